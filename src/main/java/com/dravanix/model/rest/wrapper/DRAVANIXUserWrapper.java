package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXUser;

public interface DRAVANIXUserWrapper extends DRAVANIXErrorWrapper, DRAVANIXMetaWrapper {
	
	/**
	 * Keys looked up in the getMeta() map inherited from DRAVANIXMetaWrapper.
	 */
	static final String META_OLD_PASSWORD = "oldPassword";
	static final String META_NEW_ENCRYPTED_PRIVATE_KEY = "newEncryptedPrivateKey";
	DRAVANIXUser getUser();
}
