/*
 * Serializable REST view of a user, read as UserREST. It carries identity, credentials and salts,
 * state and account codes, links to plan, tenant and reseller, and role and group names.
 */
package com.dravanix.model.rest;

import com.dravanix.dto.rest.UserREST;

import java.io.Serializable;
import java.util.Collection;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as = UserREST.class)
public interface DRAVANIXUser extends Serializable {
    String getUuid();

    String getUsername();

    String getEmail();

    String getPassword();

    String getPasswordGenerationSalt();

    boolean isEnabled();

    int getState();

    String getFirstName();

    String getLastName();

    String getName();

    int getAccountType();

    String getLanguage();

    String getUserType();

    /**
     * The force-new-password date is a primitive long, while getCreatedDate returns a boxed Long
     * that can be null.
     */
    long getForceNewPasswordDate();

    Long getCreatedDate();

    String getPlanUuid();

    String getTenantUuid();

    String getResellerUuid();

    Collection<String> getRoleNames();

    Collection<String> getUserGroupNames();

    String getDisplayLabel();

    String getCompany();

    String getPhone();

    String getSecuPassGenerationSalt();

    boolean isE2eEnabled();
}
