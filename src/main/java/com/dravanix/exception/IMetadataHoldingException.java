package com.dravanix.exception;

import java.util.Map;

/**
 * Interface which shows that this {@link Exception} can hold more information than a simple message and a cause.
 * The information can be retrieved via the given {@link Map}.<br>
 * <br>
 * This information can than be used from the invoker of this {@link Exception}.
 * 
 */
public interface IMetadataHoldingException {

  /**
   * @return Returns more information in a {@link Map} that is transported along with this {@link Exception}.
   */
  Map<String, String> getMetadata();

}
