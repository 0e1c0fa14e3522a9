/*
 * Mutable bean of a user's account data implementing DRAVANIXUser, built through its implicit
 * no-argument constructor and one setter per field, with the uuid coming from ObjectREST. It holds
 * identity values (username, e-mail, names, company, phone), password-related values (the password
 * and two generation salts), status values (enabled, state, account type, end-to-end flag) and
 * links to a plan, a tenant and a reseller by uuid string. Getters return the stored references as
 * they are, so a collection set here stays shared with the caller.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXUser;

import java.util.Collection;

/**
 * A user as sent to and read from the server. state is one of the IUser state codes.
 */
public class UserREST extends ObjectREST implements DRAVANIXUser {

	private static final long serialVersionUID = 6150293847561029384L;

	private String username;
	private String email;
	private String password;
	private String passwordGenerationSalt;
	private boolean enabled;
	/**
	 * Primitive int, so it reads 0 when never set.
	 */
	private int state;
	private String firstName;
	private String lastName;
	private String name;
	/**
	 * Also a primitive int, and 0 by default.
	 */
	private int accountType;
	private String language;
	/**
	 * A string, unlike the numeric accountType; the two are stored independently.
	 */
	private String userType;
	/**
	 * Primitive long, so an unset value reads as 0, while createdDate is a boxed Long and reads as
	 * null.
	 */
	private long forceNewPasswordDate;
	private Long createdDate;
	private String planUuid;
	private String tenantUuid;
	private String resellerUuid;
	/**
	 * Held as any Collection, so order and duplicates follow whatever collection the setter
	 * received.
	 */
	private Collection<String> roleNames;
	private Collection<String> userGroupNames;
	private String displayLabel;
	private String company;
	private String phone;
	/**
	 * Copied onto the login credentials once logged in (see Accounts.logIn).
	 */
	private String secuPassGenerationSalt;
	/**
	 * Primitive, so false when unset.
	 */
	private boolean e2eEnabled;

	@Override
	public String getUsername() {
		return username;
	}

	/**
	 * The setters store values unchecked; the formats of e-mail, phone and language are not
	 * validated here.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getPasswordGenerationSalt() {
		return passwordGenerationSalt;
	}

	public void setPasswordGenerationSalt(String passwordGenerationSalt) {
		this.passwordGenerationSalt = passwordGenerationSalt;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Stored on its own; it is not derived from firstName and lastName.
	 */
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	@Override
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	@Override
	public long getForceNewPasswordDate() {
		return forceNewPasswordDate;
	}

	public void setForceNewPasswordDate(long forceNewPasswordDate) {
		this.forceNewPasswordDate = forceNewPasswordDate;
	}

	@Override
	public Long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Long createdDate) {
		this.createdDate = createdDate;
	}

	@Override
	public String getPlanUuid() {
		return planUuid;
	}

	public void setPlanUuid(String planUuid) {
		this.planUuid = planUuid;
	}

	@Override
	public String getTenantUuid() {
		return tenantUuid;
	}

	public void setTenantUuid(String tenantUuid) {
		this.tenantUuid = tenantUuid;
	}

	@Override
	public String getResellerUuid() {
		return resellerUuid;
	}

	public void setResellerUuid(String resellerUuid) {
		this.resellerUuid = resellerUuid;
	}

	@Override
	public Collection<String> getRoleNames() {
		return roleNames;
	}

	/**
	 * Stores the reference itself, so later changes to the caller's collection show through
	 * getRoleNames.
	 */
	public void setRoleNames(Collection<String> roleNames) {
		this.roleNames = roleNames;
	}

	@Override
	public Collection<String> getUserGroupNames() {
		return userGroupNames;
	}

	public void setUserGroupNames(Collection<String> userGroupNames) {
		this.userGroupNames = userGroupNames;
	}

	@Override
	public String getDisplayLabel() {
		return displayLabel;
	}

	public void setDisplayLabel(String displayLabel) {
		this.displayLabel = displayLabel;
	}

	@Override
	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	@Override
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String getSecuPassGenerationSalt() {
		return secuPassGenerationSalt;
	}

	public void setSecuPassGenerationSalt(String secuPassGenerationSalt) {
		this.secuPassGenerationSalt = secuPassGenerationSalt;
	}

	@Override
	public boolean isE2eEnabled() {
		return e2eEnabled;
	}

	public void setE2eEnabled(boolean e2eEnabled) {
		this.e2eEnabled = e2eEnabled;
	}

}
