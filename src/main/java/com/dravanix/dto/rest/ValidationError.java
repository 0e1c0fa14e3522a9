/*
 * Collects string keys that name validation failures, grouped by subject: mail recipients, users,
 * tenants and null values. The interface declares no methods and only shares constants, and every
 * key starts with dravanix.error.validation. followed by a dotted subject path.
 */
package com.dravanix.dto.rest;

public interface ValidationError {
	public static final String MAIL_INVALID_RECIPIENT = "dravanix.error.validation.mail.invalid.recipient";

	public static final String USER_ALREADY_EXISTS = "dravanix.error.validation.user.alreadyExists";
	/**
	 * Each user field from tenant to reseller has one key for an empty value and one for an
	 * invalid value, so a missing value and a malformed one are reported apart.
	 */
	public static final String USER_TENANT_EMPTY = "dravanix.error.validation.user.tenant.isEmpty";
	public static final String USER_TENANT_INVALID = "dravanix.error.validation.user.tenant.invalid";
	public static final String USER_MAIL_EMPTY = "dravanix.error.validation.user.mail.isEmpty";
	public static final String USER_MAIL_INVALID = "dravanix.error.validation.user.mail.isInvalid";
	public static final String USER_PHONE_EMPTY = "dravanix.error.validation.user.phone.isEmpty";
	public static final String USER_PHONE_INVALID = "dravanix.error.validation.user.phone.isInvalid";
	public static final String USER_PLAN_EMPTY = "dravanix.error.validation.user.plan.isEmpty";
	public static final String USER_PLAN_INVALID = "dravanix.error.validation.user.plan.invalid";
	public static final String USER_RESELLER_EMPTY = "dravanix.error.validation.user.reseller.isEmpty";
	public static final String USER_RESELLER_INVALID = "dravanix.error.validation.user.reseller.invalid";

	public static final String TENANT_NAME_EMPTY = "dravanix.error.validation.tenant.name.isEmpty";

	/**
	 * A generic key for a null value that is not tied to any particular field.
	 */
	public static final String VALUE_IS_NULL = "dravanix.error.validation.value.null";
}
