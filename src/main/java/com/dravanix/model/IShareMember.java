package com.dravanix.model;

/**
 * IShareMember 는 인스턴스 별로 개별 String address 를 가진다.
 *
 */
public interface IShareMember extends IEntity, IRecipient, IUserGroupProvider, IStateAware {

	public String getName();

	/**
	 * Redeclares the address getter inherited via IRecipient; each member has its own address.
	 */
	public String getAddress();

}
