/*
 * Holds a read-only description of the API: its version, build number, supported API levels and
 * feature names, all fixed at construction because the class has no setters.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXApiInfo;

import java.util.List;

public class ApiInfoREST implements DRAVANIXApiInfo {

	private String		version;
	private String		buildNumber;

	private List<String> apiLevels;
	private List<String> features;

	/**
	 * Both lists are kept by reference as given, so later changes the caller makes to them show
	 * through the getters.
	 */
	public ApiInfoREST(String version, String buildNumber, List<String> apiLevels, List<String> features) {
		this.version = version;
		this.buildNumber = buildNumber;
		this.apiLevels = apiLevels;
		this.features = features;
	}


	@Override
	public List<String> getApiLevels() {
		return apiLevels;
	}

	@Override
	public List<String> getFeatures() {
		return features;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

}
