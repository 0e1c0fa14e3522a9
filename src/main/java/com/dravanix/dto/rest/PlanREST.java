/*
 * Plan record identified by a uuid from ObjectREST and tied to a reseller by uuid string, with a
 * flag telling whether it is the default plan.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXPlan;

public class PlanREST extends ObjectREST implements DRAVANIXPlan {

	private static final long serialVersionUID = 8364019283746501928L;

	private String resellerUuid;
	private String name;
	/**
	 * Primitive, so false unless set.
	 */
	private boolean defaultPlan;

	@Override
	public String getResellerUuid() {
		return resellerUuid;
	}

	public void setResellerUuid(String resellerUuid) {
		this.resellerUuid = resellerUuid;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isDefaultPlan() {
		return defaultPlan;
	}

	public void setDefaultPlan(boolean defaultPlan) {
		this.defaultPlan = defaultPlan;
	}

}
