/*
 * Declares the server-side user contract. It joins many capability interfaces (sharing, groups,
 * tenant filtering, properties, sending and receiving, creation and state tracking) with accessors
 * for the account, credentials, key pair, roles and plan. Nested constants give property keys,
 * user type labels, account and license type codes, and registration state codes.
 */
package com.dravanix.model;

import com.dravanix.dto.UserDTO;
import com.dravanix.dto.UserInfoDTO;
import com.dravanix.exception.CannotChangeKeyPairException;

import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonSubTypes;

/**
 * Jackson 1.x annotation that names UserDTO and UserInfoDTO as known subtypes of this interface
 * for JSON mapping.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(value = UserDTO.class),
        @JsonSubTypes.Type(value = UserInfoDTO.class)
})
public interface IUser extends IShareMember, IUserGroupProvider, IFilteredTenantEntity, IPropertyHolder, IRecipient, ISender, IEntity, ICreationAware, IStateAware {
    int getAccountType();

    String getUsername();

    void setUsername(String username);

    String getPasswordHash();

    String getSignature();

    void setPasswordHash(String passwordHash);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    String getFirstName();

    String getLastName();

    boolean isMemberOfRole(String roleName);

    void setAutomaticallyGenerated(boolean automaticallyGenerated);

    boolean isAutomaticallyGenerated();

    void setPasswordGenerationSalt(String passwordGenerationSalt);

    void setSecuPassGenerationSalt(String secuPassGenerationSalt);

    String getPasswordGenerationSalt();

    String getSecuPassGenerationSalt();

    void setForceNewPasswordDate(long forceNewPasswordDate);

    long getForceNewPasswordDate();

    void setPublicKeyLock(String publickeyLock);

    // Declared to throw CannotChangeKeyPairException, so every caller must catch or propagate it
    // when setting the public key.
    void setPublicKey(String publicKey) throws CannotChangeKeyPairException;

    void setPrivateKey(String privateKey);

    // Redeclared from a superinterface with @Override, so one implementing method satisfies both
    // declarations.
    @Override
    String getPublicKey();

    String getPrivateKey();

    void resetPublicKeyLock();

    void resetEncryptionKeys();

    void acceptDisclaimer(IDisclaimerAcceptedDescriptor nDescriptor);

    Set<IDisclaimerAcceptedDescriptor> getDisclaimerAcceptedDescriptors();

    boolean isOverrideRoles();

    void overrideRoles(Set<IRole> roles);

    Set<IRole> getRoles();

    void setPlan(IPlan plan);

    IPlan getPlan();

    // These four name-value property methods are marked deprecated.
    @Deprecated
    void addProperty(String name, String value);

    @Deprecated
    Map<String, String> getProperties();

    @Deprecated
    String getProperty(String name);

    @Deprecated
    void removeProperty(String name);

    String getSessionId();

    void setLastCleanupReminderSent(long timeStamp);

    long getLastCleanupReminderSent();

    String getPhone();

    String getFirstAndLastName();

    String getDisplayLabel();

    String getRemoteAddress();

    String getLanguage();

    String getEmail();

    String getUserType();

    boolean isSystemUser();

    int getAssignedLicenseType();

    boolean isE2eEnabled();

    // Field names held as string constants, for referring to user properties by name.
    interface PROPERTY {
        String groups = "groups";
        String username = "username";
        String accountType = "accountType";
        String assignedLicenseType = "assignedLicenseType";
    }

    String USERNAME_SUPERUSER = "admin";
    String TYPE_STANDARD = "Standard";
    String TYPE_ANONYMOUS = "Anonymous";
    String TYPE_SUBMIT = "Submit";
    String TYPE_SYSTEM = "System";

    int ACCOUNT_TYPE_GUEST = 0;
    int ACCOUNT_TYPE_PARTNER = 1;
    int ACCOUNT_TYPE_EMPLOYEE = 2;
    // License type codes reuse the int range of account types but form a separate scheme: the
    // value 2 means EMPLOYEE as an account type and FULL as a license type.
    int LICENSE_TYPE_FULL = 2;
    int LICENSE_TYPE_FREE = 0;

    // Registration state codes; the values rise in the declared order from 10 to 40, with gaps
    // between them.
    int STATE_NEW = 10;
    int STATE_EMAIL_CONFIRMATION_SENT = 20;
    int STATE_EMAIL_CONFIRMED = 32;
    int STATE_E2E_ENABLED = 34;
    int STATE_TOKEN_SENT = 36;
    int STATE_TOKEN_CONFIRMED = 37;
    int STATE_PASSWORD_SET = 38;
    int STATE_REGISTERED = 40;
}
