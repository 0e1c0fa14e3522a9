/*
 * Client-side user record built on UserInfoDTO. It adds an email address, key material, salts,
 * tenant and reseller references, a plan, flags and group membership. The effective role set is
 * derived: getRoles unions the roles of every group with additionalRoles and caches the result
 * until a group change marks it dirty. End-to-end mode switches on once both a public and a
 * private key are set, in either order, and getPublicKey hides the key until then.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.IPlan;
import com.dravanix.model.IRole;
import com.dravanix.model.IUserGroup;
import com.dravanix.user.UserHelper;
import com.dravanix.util.Assert;
import com.dravanix.util.HashUtil;
import com.dravanix.util.PhoneUtil;
import com.dravanix.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class UserDTO extends UserInfoDTO {

	private static final long serialVersionUID = -7194700446732506468L;

	// Member is a system user
	private boolean systemUser = false;
	// Member is a super user
	private boolean superUser = false;
	// Email

	private String address;

	// Public Key

	private String publicKeyHash;

	private String publicKeyLock;

	private String publicKey;

	private String privateKey;

	// Last Login
	private Date lastLogin;
	// Groups
	private Set<IUserGroup> groups = new HashSet<IUserGroup>();

	private boolean sendUserData = false;

	private boolean forceNewPassword = false;

	/**
	 * Set only by setPublicKey or setPrivateKey when the other key is already present; nothing
	 * here clears it.
	 */
	private boolean e2eEnabled;

	private Set<IRole> roles;

	/**
	 * Raised by addGroup, setGroups and removeAllGroups; cleared when getRoles rebuilds the cache.
	 */
	private boolean rolesDirty;

	private String tenantUUID;

	private String resellerUUID;

	private String passwordGenerationSalt;

	private String secuPassGenerationSalt;
	
	private IPlan plan;

	/**
	 * Additional roles which are not derived from the groups of this user.
	 */
	private Set<IRole> additionalRoles = new HashSet<IRole>();

	UserDTO() {
	}

	/**
	 * The email is stored as the address, through setEmail.
	 */
	public UserDTO(String username, String email) {
		super(username);
		setEmail(email);
	}

	public UserDTO(String username, String email, boolean systemUser) {
		this(username, email);
		this.systemUser = systemUser;
	}

	@Override
	@JsonSerialize
	public String getPublicKey() {
		// Returns null while e2eEnabled is false, even if a key has been stored.
		return e2eEnabled ? this.publicKey : null;
	}

	@Override
	@JsonDeserialize
	/**
	 * Sets the public key. The user becomes e2e enabled once a private key is
	 * set as well.
	 * @param publicKey
	 */
	public void setPublicKey(String publicKey) {
		Assert.notNull(publicKey, "Public Key cannot be null!");
		this.publicKey = publicKey;
		// Switches e2e on only if a private key was set earlier; otherwise setPrivateKey switches
		// it on later.
		if (privateKey != null) {
			e2eEnabled = true;
		}
	}

	@Override
	@JsonDeserialize
	public String getPublicKeyHash() {
		// Reads the raw field rather than getPublicKey, so the hash exists even before e2e is
		// enabled.
		if (StringUtil.isEmpty(publicKeyHash)
				&& StringUtil.isNotEmpty(publicKey)) {
			generatePublicKeyHash();
		}
		return publicKeyHash;
	}

	@Override
	public void generatePublicKeyHash() {
		Assert.notNullOrEmpty(publicKey,
				"A public key must be set in order to generate its hash.");
		// Overwrites any cached hash; setPublicKey does not touch the hash, so a hash computed for
		// an earlier key stays until this runs.
		this.publicKeyHash = HashUtil.createSHA512(publicKey);
	}

	@Override
	public String getPublicKeyLock() {
		return publicKeyLock;
	}

	@JsonSerialize
	public Date getLastLogin() {
		return lastLogin;
	}

	@Override
	@JsonSerialize
	public boolean isSystemUser() {
		return systemUser;
	}

	@JsonSerialize
	public boolean isSuperUser() {
		return this.superUser;
	}

	@JsonDeserialize
	public void setSuperUser(boolean isSuperUser) {
		this.superUser = isSuperUser;
	}

	@JsonDeserialize
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@JsonDeserialize
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@JsonDeserialize
	public void setEmail(String email) {
		setAddress(email);
	}

	@Override
	@JsonDeserialize
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * These three account checks are constant true for client-side users.
	 */
	@JsonSerialize
	public boolean isAccountNonExpired() {
		return true;
	}

	@JsonSerialize
	public boolean isAccountNonLocked() {
		return true;
	}

	@JsonSerialize
	public boolean isCredentialsNonExpired() {
		return true;
	}

	@Override
	public boolean isE2eEnabled() {
		return e2eEnabled;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return UserDTO.class;
	}

	@Override
	public Set<IRole> getRoles() {
		// A null groups field, possible after setGroups(null), yields a fresh empty set and leaves
		// the cache untouched.
		if (groups == null) {
			return new HashSet<IRole>();
		} else {
			// Rebuilds on first use or after a group change. For example, groups holding {A,B} and
			// {B} plus additional {C} give {A,B,C}. The cached field itself is returned, not a
			// copy.
			if (roles == null || rolesDirty) {
				roles = new HashSet<IRole>();
				for (IUserGroup g : groups) {
					roles.addAll(g.getRoles());
				}
				roles.addAll(additionalRoles);
				rolesDirty = false;
			}
		}
		return roles;
	}

	@Override
	public boolean isMemberOfRole(String roleName) {
		return UserHelper.isMemberOfRole(roleName, getRoles());
	}

	@JsonDeserialize
	public void setSendUserData(boolean mode) {
		this.sendUserData = mode;
	}

	@JsonSerialize
	public boolean isSendUserData() {
		return sendUserData;
	}

	@Override
	@JsonSerialize
	public Set<IUserGroup> getGroups() {
		// Returns a read-only view, so group changes must go through addGroup, setGroups or
		// removeAllGroups.
		if (groups == null)
			groups = new HashSet<IUserGroup>();
		return Collections.unmodifiableSet(groups);
	}

	@Override
	public void addGroup(IUserGroup g) {
		Assert.notNull(g, "Group to add must not be null!");
		this.rolesDirty = true;
		this.groups.add(g);
	}

	public void setPhone(String phone) {
		// Null or empty input leaves the current phone unchanged; any other value is normalized by
		// PhoneUtil before it is stored.
		if (StringUtil.isNotEmpty(phone)) {
			this.phone = PhoneUtil.normalizePhoneNumber(phone);
		}
	}

	public void setForceNewPassword(boolean mode) {
		this.forceNewPassword = mode;
	}

	public boolean isForceNewPassword() {
		return this.forceNewPassword;
	}

	@Override
	public String getUserType() {
		String userType;
		boolean submitUser = true;
		// A system user is System regardless of roles. Otherwise a user with no roles, or with
		// ROLE_ANONYMOUS alone, is Anonymous.
		if (isSystemUser()) {
			userType = "System";
		} else {
			List<IRole> roles = new ArrayList<IRole>();
			roles.addAll(getRoles());
			if (roles == null
					|| (roles != null && roles.size() == 0)
					|| (roles != null && (roles.size() == 1 && roles.get(0)
							.getName().equals("ROLE_ANONYMOUS")))) {
				userType = "Anonymous";
			} else {
				// Stops at the first of ROLE_ADMIN, ROLE_RECEIVER, ROLE_SENDER or ROLE_UI_USER and
				// skips other names. For example, {ROLE_X, ROLE_SENDER} gives Standard and
				// {ROLE_X} gives Submit.
				for (IRole role : roles) {
					if (role.getName().equals("ROLE_ADMIN")) {
						submitUser = false;
					} else if (role.getName().equals("ROLE_RECEIVER")) {
						submitUser = false;
					} else if (role.getName().equals("ROLE_SENDER")) {
						submitUser = false;
					} else if (role.getName().equals("ROLE_UI_USER")) {
						submitUser = false;
					} else {
						continue;
					}
					break;
				}
				userType = submitUser ? "Submit" : "Standard";
			}
		}
		return userType;
	}

	@Override
	public String getEmail() {
		// Email and address share one field; setEmail writes through setAddress, which here
		// accepts null.
		return address;
	}

	@Override
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public void removeAllGroups() {
		// Clears the set in place, so any view obtained from getGroups now shows it empty.
		this.rolesDirty = true;
		this.groups.clear();
	}

	@Override
	public void setGroups(Set<IUserGroup> groups) {
		this.rolesDirty = true;
		// Keeps the caller's set itself rather than a copy.
		this.groups = groups;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	@Override
	public String getPrivateKey() {
		if (privateKey == null)
			return null;
		else
			return privateKey;
	}

	@Override
	public void setPrivateKey(String privateKey) {
		Assert.notNull(privateKey, "Private Key cannot be null!");
		this.privateKey = privateKey;
		// Mirror of setPublicKey: e2e turns on only once both keys are present.
		if (publicKey != null) {
			e2eEnabled = true;
		}
	}

	@Override
	public String getPasswordGenerationSalt() {
		return passwordGenerationSalt;
	}

	@Override
	public void setPasswordGenerationSalt(String salt) {
		this.passwordGenerationSalt = salt;
	}

	@Override
	public String getSecuPassGenerationSalt() {
		return secuPassGenerationSalt;
	}

	@Override
	public void setSecuPassGenerationSalt(String salt) {
		this.secuPassGenerationSalt = salt;
	}

	@Override
	public String getTenantUUID() {
		return tenantUUID;
	}

	@Override
	public void setTenantUUID(String uuid) {
		this.tenantUUID = uuid;
	}

	@Override
	public String getResellerUUID() {
		return resellerUUID;
	}

	@Override
	public void setResellerUUID(String resellerUUID) {
		this.resellerUUID = resellerUUID;
	}

	@Override
	public void setPlan(IPlan plan) {
		this.plan = plan;
	}

	@Override
	public IPlan getPlan() {
		return plan;
	}
}
