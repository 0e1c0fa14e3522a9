package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXObject;

/**
 * Base of the REST objects that are identified by a uuid.
 */
public abstract class ObjectREST implements DRAVANIXObject {

	private static final long serialVersionUID = -2874650192837465019L;

	private String uuid;

	public ObjectREST() {}

	public ObjectREST(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
