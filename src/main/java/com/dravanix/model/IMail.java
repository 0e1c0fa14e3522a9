/*
 * Created mail holding one sender, its recipients and envelopes, plus a shared message, attachment
 * folder and validity period.
 */
package com.dravanix.model;

import java.util.Collection;

public interface IMail extends ICreationAware {

	/* bean getter / setter */

	public ISender getSender();

	public Collection<IEnvelope> getEnvelopes();

	public Collection<IRecipient> getRecipients();

	public long getValidityPeriod();

	public IMessage getMessage();

	public IFolder getAttachmentFolder();

}
