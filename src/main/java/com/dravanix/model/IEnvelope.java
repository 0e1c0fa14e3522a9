package com.dravanix.model;

/* 각각의 recipient 에게 발송되는 메일 데이터 객체 */
public interface IEnvelope extends IStateAware {

	/**
	 * Shares 0 with IFolder.STATE_NEW, but here 10 means sent and 20 means fetched.
	 */
	public static final int STATE_NEW 							= 0;
	public static final int STATE_SENT 							= 10;
	public static final int STATE_FETCHED 						= 20;

	/* bean getter / setter */

	public IRecipient getRecipient();

	public IMessage getMessage();

	public ISender getSender();

	public IFolder getAttachmentFolder();

	public long getValidityPeriod();

	public long getSentTimestamp();

	public long getFetchedTimestamp();

}
