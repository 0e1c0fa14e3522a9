package com.dravanix.model;

/**
 * Entity model object representing an invitation (to a share/folder).
 *
 */
public interface IInvitation extends IEntity {

	/* bean getter / setter */

	public IUser getSender();

	public void setSender(IUser sender);

	public IUser getRecipient();

	/**
	 * Creation date as a Long, not a Date; ICreationAware is not used here.
	 */
	public Long getCreationDate();

}
