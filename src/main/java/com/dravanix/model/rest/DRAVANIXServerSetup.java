/*
 * Server setup data, read as ServerSetupREST: the admin password and its generation salt, the
 * admin email, the base URL and the license key.
 */
package com.dravanix.model.rest;

import com.dravanix.dto.rest.ServerSetupREST;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as = ServerSetupREST.class)
public interface DRAVANIXServerSetup {
    String getAdminPassword();

    String getAdminPasswordGenerationSalt();

    String getAdminEmailAddress();

    String getBaseURL();

    String getLicenseKey();
}
