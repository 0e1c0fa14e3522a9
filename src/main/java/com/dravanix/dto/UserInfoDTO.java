/*
 * Carries a user's basic profile for serialization with the codehaus Jackson annotations. It
 * stores name, username, address, phone, language, flags and a few numeric fields. Of the many
 * IUser operations it must implement, it answers only those profile fields. Most other operations
 * throw UnsupportedOperationException, and many of them carry @JsonIgnore so Jackson leaves them
 * out. Display text is built from the name fields with fallbacks, and getName reuses that logic
 * rather than storing a name.
 */
package com.dravanix.dto;

import com.dravanix.model.IDisclaimerAcceptedDescriptor;
import com.dravanix.model.IEntity;
import com.dravanix.model.IPlan;
import com.dravanix.model.IRole;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.util.StringUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class UserInfoDTO extends BaseEntityDTO implements Serializable, IUser {

    private static final long serialVersionUID = 5011485307923799051L;

    private int accountType;

    /**
     * Defaults to true, so a user built here counts as enabled until setEnabled(false) is called.
     */
    private boolean enabled = true;

    protected String firstName;

    protected String lastName;

    protected String username;

    protected String address;

    protected String phone;

    private String language;

    private Long createdDate;

    protected String signature;

    private boolean automaticallyGenerated;

    private int assignedLicenseType;

    /**
     * Exposed through isLdapUser and setLdapUser, which Jackson pairs as one property named
     * ldapUser.
     */
    private boolean isLdapUser;

    //The date/time when the new password should be forced for this user
    private long forceNewPasswordDate;

    /**
     * Package-private, so code outside this package must supply a username through the public
     * constructor.
     */
    UserInfoDTO() {
    }

    /**
     * Constructor
     *
     * @param username
     */
    public UserInfoDTO(final String username) {
        this.username = username;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getEmail() {
        // Reads the same address field as getAddress, so both getters always return the same
        // value.
        return address;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    public void setLanguage(final String language) {
        this.language = language;
    }

    @Override
    public Long getCreatedDate() {
        // Boxed Long, so it can be null. No method in this class assigns it.
        return createdDate;
    }

    @Override
    public String getDisplayLabel() {
        // Uses the full name only when StringUtil.isNotEmpty accepts both parts, then the
        // username, then the address. Example: first "x" and last "y" give "x y". An empty last
        // name with username "u" gives "u". With nothing else set, the address is returned,
        // possibly null.
        if (StringUtil.isNotEmpty(firstName) && StringUtil.isNotEmpty(lastName)) {
            return firstName + " " + lastName;
        } else if (StringUtil.isNotEmpty(username)) {
            return username;
        } else {
            return address;
        }
    }

    public String getSingleDisplayLabel() {
        // Returns a single name part only when exactly one is set. First "x" alone gives "x" and
        // last "y" alone gives "y". When both are set, or neither, it falls back to
        // getDisplayLabel, giving "x y" or the username or address.
        if (StringUtil.isNotEmpty(firstName) && !StringUtil.isNotEmpty(lastName)) {
            return firstName;
        } else if (!StringUtil.isNotEmpty(firstName) && StringUtil.isNotEmpty(lastName)) {
            return lastName;
        } else {
            return getDisplayLabel();
        }
    }

    @Override
    public String getName() {
        // The name is derived on each call, so it changes when the first name, last name, username
        // or address changes.
        return getDisplayLabel();
    }

    @Override
    public Class<? extends IEntity> getType() {
        return UserInfoDTO.class;
    }

    @Override
    public boolean isAutomaticallyGenerated() {
        return automaticallyGenerated;
    }

    @Override
    public void setAutomaticallyGenerated(final boolean automaticallyGenerated) {
        this.automaticallyGenerated = automaticallyGenerated;
    }

    @Override
    public int getAccountType() {
        return accountType;
    }

    @Override
    @JsonSerialize
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    @JsonDeserialize
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    @JsonIgnore
    public String getUserType() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public boolean isMemberOfRole(final String roleName) {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public Set<IRole> getRoles() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public Set<IUserGroup> getGroups() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public boolean isSystemUser() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public String getSessionId() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public String getRemoteAddress() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public String getCreatedBy() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public Set<IDisclaimerAcceptedDescriptor> getDisclaimerAcceptedDescriptors() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @JsonIgnore
    public boolean hasAcceptedCurrentLoginDisclaimer() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public void acceptDisclaimer(final IDisclaimerAcceptedDescriptor descriptor) {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @JsonIgnore
    public void setMustAcceptLoginDisclaimer(final boolean mustAcceptLoginDisclaimer) {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @JsonIgnore
    public Long getStorageQuota() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @JsonIgnore
    public Long getTransferQuota() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public String getPublicKey() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public String getPublicKeyHash() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public String getPrivateKey() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public void addProperty(final String key, final String value) {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public Map<String, String> getProperties() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public String getProperty(final String key) {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public void removeProperty(final String key) {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public void setPrivateKey(final String privateKey) {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public void setPublicKey(final String publicKey) {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public void generatePublicKeyHash() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    public void resetEncryptionKeys() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @JsonIgnore
    public void setDeletionReminderSent(final int deletionReminderSent) {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @JsonIgnore
    public int getDeletionReminderSent() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @JsonIgnore
    public void setGroups(final Set<IUserGroup> groups) {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public void setPasswordHash(final String passwordHash) {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public int getState() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonIgnore
    public int getOldState() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    public int getAssignedLicenseType() {
        // Returns the stored field, which stays 0 because no method in this class writes it.
        return assignedLicenseType;
    }

    @Override
    @JsonIgnore
    public boolean isE2eEnabled() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    public void addGroup(final IUserGroup userGroup) {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    public void removeAllGroups() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    public String getSignature() {
        // Returned as stored. No setter here assigns it, so it is null unless set from within the
        // package hierarchy.
        return this.signature;
    }

    @JsonSerialize
    public boolean isLdapUser() {
        return isLdapUser;
    }

    public void setLdapUser(final boolean isLdapUser) {
        this.isLdapUser = isLdapUser;
    }

    @Override
    public void setPublicKeyLock(final String publicKeyLock) {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    public String getPublicKeyLock() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    public void resetPublicKeyLock() {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    /**
     * Stores the date/time when the new password should be forced for this user.
     */
    @Override
    public void setForceNewPasswordDate(long forceNewPasswordDate) {
        // Stored as given with no range check, so 0 and negative values are kept as they are.
        this.forceNewPasswordDate = forceNewPasswordDate;
    }
    
    @Override
    public long getForceNewPasswordDate() {
        return this.forceNewPasswordDate;
    }

    @Override
    public void setUsername(String username) {
        // Changing the username also changes getDisplayLabel and getName whenever either name part
        // is empty.
        this.username = username;
    }
    
    @Override
    public void overrideRoles(Set<IRole> roles) {
        throw new UnsupportedOperationException("Method not supported on this DTO!");
    }
    
    @Override
    public boolean isOverrideRoles() {
    		// Always false, consistent with overrideRoles above throwing, so no role override can
    		// be active on this object.
    		return false;
    }
    
    @Override
	public void put(String key, Serializable value) {
		// The key-value store is unavailable here, so put and getValue both throw regardless of
		// the key.
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public Serializable getValue(String key) {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public void setLastCleanupReminderSent(long lastCleanupReminderSent) {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public long getLastCleanupReminderSent() {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public void removeGroup(IUserGroup group) {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public String getPasswordHash() {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public String getPasswordGenerationSalt() {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public void setPasswordGenerationSalt(String salt) {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public String getSecuPassGenerationSalt() {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public void setSecuPassGenerationSalt(String salt) {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}
	@Override
	public String getTenantUUID() {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public void setTenantUUID(String tenantUUID) {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public String getResellerUUID() {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public void setResellerUUID(String accountUUID) {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public Map<String, Serializable> getAllProperties() {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}
	
	@Override
	public void setResellerUUIDOverwrite(String accountUUID) {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public String getFirstAndLastName() {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public void setPlan(IPlan plan) {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

	@Override
	public IPlan getPlan() {
		throw new UnsupportedOperationException("Method not supported on client side.");
	}

}
