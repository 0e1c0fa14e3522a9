/*
 * Bean of the server's build number, version, API levels and feature names, filled through
 * setters; unlike the other REST objects here it has no uuid and implements Serializable itself.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXServerInformation;

import java.io.Serializable;

/**
 * What the server reports about itself; apiLevels lists the REST-API versions it offers.
 */
public class ServerInformationREST implements DRAVANIXServerInformation, Serializable {

	private static final long serialVersionUID = 4729183650192837461L;

	private String buildNumber;
	/**
	 * Both arrays are stored and returned as the same references, so a caller that edits a
	 * returned array changes this object.
	 */
	private String[] apiLevels;
	private String version;
	private String[] features;

	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}

	@Override
	public String[] getApiLevels() {
		return apiLevels;
	}

	public void setApiLevels(String[] apiLevels) {
		this.apiLevels = apiLevels;
	}

	@Override
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String[] getFeatures() {
		return features;
	}

	public void setFeatures(String[] features) {
		this.features = features;
	}

}
