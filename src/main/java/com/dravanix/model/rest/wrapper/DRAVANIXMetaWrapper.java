package com.dravanix.model.rest.wrapper;

import java.util.Map;

/**
 * Carries string metadata only; it does not extend DRAVANIXErrorWrapper, so no getError.
 */
public interface DRAVANIXMetaWrapper {

	Map<String, String> getMeta();
}
