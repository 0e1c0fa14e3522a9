/*
 * Tenant record: a uuid from ObjectREST, a name and a reseller's uuid, each set and read through
 * plain accessors.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXTenant;

public class TenantREST extends ObjectREST implements DRAVANIXTenant {

	private static final long serialVersionUID = -1928374650192837465L;

	private String name;
	private String resellerUuid;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getResellerUuid() {
		return resellerUuid;
	}

	public void setResellerUuid(String resellerUuid) {
		this.resellerUuid = resellerUuid;
	}

}
