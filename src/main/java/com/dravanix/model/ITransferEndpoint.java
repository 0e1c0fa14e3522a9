package com.dravanix.model;

/**
 * ISender, IRecipient 트랜스퍼 엔드포인트의 공통 인터페이스.
 * @see com.dravanix.dto.UserInfoDTO
 * @see com.dravanix.dto.RecipientDTO
 */
public interface ITransferEndpoint extends IEntity {

	/* bean getter / setter */

	public String getAddress();

	public String getName();

	/**
	 * IRecipient adds a public key hash and lock on top of this key.
	 */
	public String getPublicKey();

}
