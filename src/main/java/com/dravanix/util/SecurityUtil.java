package com.dravanix.util;

import com.dravanix.model.IRole;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.model.IUserGroupProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Static helpers for role, group and license checks, string masking and random keys.
 */
public class SecurityUtil {

	/**
	 * A security level encoding the fact, that a user has not permission to set any security level, not even "NO_ACCESS_ROOT".
	 */
	public static final int NO_SECURITY_LEVELS_ALLOWED = -1;

	private static final int SECURE_RANDOM_AUTHENTICATION_KEY_LENGTH = 40;

	private SecurityUtil() {
		// Private constructor for utility class
	}

	/**
	 * Keeps the first and last character and masks the rest, keeping the length: "secret" becomes
	 * "s****t". Null stays null and "" stays "". One character becomes "*", and two keep only the
	 * first: "ab" becomes "a*".
	 */
	public static String obfuscateString(String str) {
		String obfuscated = null;
		if (str != null) {
			int length = str.length();
			if (length == 0) {
				obfuscated = str;
			} else if (length == 1) {
				obfuscated = "*";
			} else if (length == 2) {
				obfuscated = str.charAt(0) + "*";
			} else {
				StringBuilder nonObfuscated = new StringBuilder();
				nonObfuscated.append(str.charAt(0));
				for (int i = 1; i < length - 1; ++i) {
					nonObfuscated.append('*');
				}
				nonObfuscated.append(str.charAt(length - 1));
				obfuscated = nonObfuscated.toString();
			}
		}
		return obfuscated;
	}

	public static boolean isSubmitBoxEnablingAllowed(IUser currentUser) {
		return isUserInRole(currentUser, "ROLE_SUBMITBOX_OWNER");
	}

	/**
	 * Checks if the given user is an anonymous user.
	 *
	 * @param currentUser Check if this user is anonymous
	 * @return <true>, if the given user is an anonymous user.
	 */
	public static boolean isAnonymousUser(IUser currentUser) {
		// A null user gives false, because the first check fails before currentUser is
		// dereferenced. A user with ROLE_ADMIN or named "admin" is never anonymous, even with
		// ROLE_ANONYMOUS.
		return isUserInRole(currentUser, "ROLE_ANONYMOUS") &&
			!isUserInRole(currentUser, "ROLE_ADMIN") &&
			currentUser.isSystemUser() &&
			!"admin".equals(currentUser.getUsername());
	}

	/**
	 * Checks if the given user is a guest user.
	 *
	 * @param currentUser Check if this user is a guest user.
	 * @return <true>, if the given user is an guest user
	 */
	public static boolean isGuestUser(IUser currentUser) {
		// currentUser must not be null here.
		return !currentUser.isSystemUser() && !isLicenseRequired(currentUser);
	}

	/**
	 * A null user or role gives false instead of an exception.
	 */
	public static boolean isUserInRole(IUser user, IRole role) {
		boolean isUserInRole = false;
		if (role != null && user != null) {
			isUserInRole = user.getRoles().contains(role);
		}
		return isUserInRole;
	}

	public static boolean isUserInRole(IUser user, String role) {
		boolean isUserInRole = false;
		if (role != null && user != null) {
			isUserInRole = user.isMemberOfRole(role);
		}
		return isUserInRole;
	}

	/**
	 * A null or empty collection gives false. When roles is non-empty, role must not be null.
	 */
	public static boolean containsRole(Collection<? extends IRole> roles, String role) {
		boolean containsRole = false;
		if (roles != null && !roles.isEmpty()) {
			for (IRole storedRole : roles) {
				if (role.equals(storedRole.getName())) {
					containsRole = true;
					break;
				}
			}
		}
		return containsRole;
	}

	public static boolean isLicensedAccount(IUser user) {
		return user.getAssignedLicenseType() == 2;
	}

	public static boolean isLicenseRequired(IUser user) {
		Set<IUserGroup> groups = user.getGroups();
		// group type 10 marks groups whose members need a license
		return containsGroupOfType(groups, 10);
	}

	/**
	 * groups must not be null. An empty set gives false.
	 */
	public static boolean containsGroupOfType(Set<IUserGroup> groups, int userGroupType) {
		boolean hasGroup = false;
		for (IUserGroup group : groups) {
			if (group.getUserGroupType() == userGroupType) {
				hasGroup = true;
				break;
			}
		}
		return hasGroup;
	}

	public static String generateRandomKey() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Group names are compared exactly, including case.
	 */
	public static boolean isUserInGroup(IUserGroupProvider userWithGroups, String grpName) {
		boolean isInGroup = false;
		for (IUserGroup group : userWithGroups.getGroups()) {
			if (group.getName().equals(grpName)) {
				isInGroup = true;
				break;
			}
		}
		return isInGroup;
	}

	/**
	 * Empty input or "NONE" gives an empty array. "ALL" returns the shared constant array itself,
	 * so writing into the result would change that constant.
	 */
	public static String[] convertGroupsStringToArray(String groupsString) {
		String[] groupsAsArray;
		if (StringUtil.isEmpty(groupsString) || "NONE".equals(groupsString)) {
			groupsAsArray = new String[0];
		} else if ("ALL".equals(groupsString)) {
			groupsAsArray = IUserGroup.ALL_GROUP_NAMES;
		} else {
			String[] split = groupsString.split(",");
			List<String> groups = new ArrayList<>();
			for (String s : split) {
				if (!StringUtil.isEmpty(s)) {
					// prefix with GROUP_ if not already prefixed
					String group = s;
					// Entries already starting with "GROUP_" are kept verbatim, not trimmed or
					// upper-cased. Others become, for example, " x" to "GROUP_X". Any name not in
					// the known list throws IllegalArgumentException.
					if (!group.startsWith("GROUP_")) {
						group = "GROUP_" + group.trim().toUpperCase();
					}
					if (!ArrayUtil.contains(IUserGroup.ALL_GROUP_NAMES, group)) {
						throw new IllegalArgumentException("Unsupported group name found: " + group);
					}
					groups.add(group);
				}
			}
			groupsAsArray = ArrayUtil.toArray(groups, new String[groups.size()]);
		}
		return groupsAsArray;
	}

	/**
	 * Only a system user named exactly "admin" counts; roles are not consulted.
	 */
	public static boolean isSuperAdmin(IUser user) {
		if (!user.isSystemUser()) {
			return false;
		}
		return "admin".equals(user.getUsername());
	}

	public static boolean isAdmin(IUser user) {
		return isUserInRole(user, "ROLE_ADMIN");
	}

	public static boolean isUserAdmin(IUser user) {
		return isUserInRole(user, "ROLE_USER_ADMIN");
	}

	/**
	 * Checks if the given user has the system role ROLE_ROOT.
	 *
	 * @param user Check if this user is ROOT.
	 * @return <true>, if the given user is ROOT.
	 */
	public static boolean isRootUser(IUser user) {
		return isUserInRole(user, "ROLE_ROOT");
	}

	public static boolean validateSecurityLevel(int securityLevel) {
		// Valid levels are non-negative multiples of 10. 0 and 20 pass, but 15 and
		// NO_SECURITY_LEVELS_ALLOWED (-1) fail.
		return securityLevel >= 0 && securityLevel % 10 == 0;
	}

	/**
	 * Calculates the names of the system roles that can not be edited by the given user.
	 *
	 * @param loggedInUser The logged in user with system roles;
	 *                    a <code>null</code> value is allowed.
	 * @return List of names of system roles that can not be edited by given user
	 */
	public static Set<String> calculateRolesUserIsNotAllowedToEdit(IUser loggedInUser) {
		// ROOT gets an empty set. ADMIN may not edit ROLE_ROOT. USER_ADMIN and a null user may
		// edit neither ROOT nor ADMIN, and any other non-null user throws
		// IllegalArgumentException.
		Set<String> declaredAttributeUnModifiableRoles = new HashSet<>();
		boolean userIsNotRoot = !isUserInRole(loggedInUser, "ROLE_ROOT");
		if (userIsNotRoot) {
			declaredAttributeUnModifiableRoles.add("ROLE_ROOT");
			boolean userIsNotAdmin = !isUserInRole(loggedInUser, "ROLE_ADMIN");
			if (userIsNotAdmin) {
				declaredAttributeUnModifiableRoles.add("ROLE_ADMIN");
				// no admin, maybe user admin or NULL (may have no user and is then handled as anonymous user)
				boolean userIsNotUserAdmin = !isUserInRole(loggedInUser, "ROLE_USER_ADMIN");
				if (userIsNotUserAdmin && loggedInUser != null) {
					throw new IllegalArgumentException("Logged in user is neither ROOT nor ADMIN nor USER_ADMIN so this");
				}
			}
		}
		return declaredAttributeUnModifiableRoles;
	}

	/**
	 * Checks if the given user has an assigned system role {@code ROLE_RESELLER_ADMIN} and that the user is not a {@code ROLE_ROOT}.
	 *
	 * @param user Check if this user has the reseller admin role.
	 * @return <true>, if the given user has the reseller admin role and is not a root.
	 */
	public static boolean isResellerAdmin(IUser user) {
		boolean isResellerAdmin = false;

		if (user != null) {
			boolean isRootUser = isRootUser(user);
			if (isUserInRole(user, "ROLE_RESELLER_ADMIN") && !isRootUser) {
				isResellerAdmin = true;
			}
		}
		return isResellerAdmin;
	}

	/**
	 * Checks if the given user has an assigned system role {@code ROLE_TENANT_ADMIN} and that the user is not a {@code ROLE_ROOT}.
	 *
	 * @param user Check if this user has the tenant admin role.
	 * @return <true>, if the given user has the tenant admin role and is not a root.
	 */
	public static boolean isTenantAdmin(IUser user) {
		boolean isTenantAdmin = false;

		if (user != null) {
			boolean isRootUser = isRootUser(user);
			if (isUserInRole(user, "ROLE_TENANT_ADMIN") && !isRootUser) {
				isTenantAdmin = true;
			}
		}
		return isTenantAdmin;
	}

	public static final String generateSecureRandomAuthenticationKey() {
		// 40 letters and digits drawn from a SecureRandom. Start and end of 0 let the library
		// choose its default range, and the null char array means no fixed alphabet.
		return RandomStringUtils.random(SECURE_RANDOM_AUTHENTICATION_KEY_LENGTH, 0, 0, true, true, null,
				CryptoUtil.getInstance().createSecureRandom());
	}
}
