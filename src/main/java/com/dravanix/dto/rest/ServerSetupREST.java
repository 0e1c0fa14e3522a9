/*
 * Holds the values for first server setup: the administrator's email address and password, a
 * password generation salt, the base URL and a licence key. All of them are fixed at construction
 * because the class has no setters.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXServerSetup;

public class ServerSetupREST implements DRAVANIXServerSetup {

	private String adminEmailAddress;
	private String adminPassword;
	private String adminPasswordGenerationSalt;
	private String baseURL;
	private String licenseKey;

	/**
	 * This constructor is package-private, so code outside com.dravanix.dto.rest has to supply all
	 * five values through the public constructor.
	 */
	ServerSetupREST() {
	}

	public ServerSetupREST(String adminEmailAddress,
			String adminPassword,
			String adminPasswordGenerationSalt,
			String baseURL,
			String licenseKey) {
		this.adminEmailAddress = adminEmailAddress;
		this.adminPassword = adminPassword;
		this.adminPasswordGenerationSalt = adminPasswordGenerationSalt;
		this.baseURL = baseURL;
		this.licenseKey = licenseKey;
	}

	@Override
	public String getAdminEmailAddress() {
		return adminEmailAddress;
	}

	@Override
	public String getAdminPassword() {
		return adminPassword;
	}

	@Override
	public String getAdminPasswordGenerationSalt() {
		return adminPasswordGenerationSalt;
	}

	@Override
	public String getBaseURL() {
		return baseURL;
	}

	@Override
	public String getLicenseKey() {
		return licenseKey;
	}

}
