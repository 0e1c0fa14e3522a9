/*
 * Static checks of whether a role or group set contains an entry whose name equals the given one,
 * plus a read of the user's E2E flag.
 */
package com.dravanix.user;

import com.dravanix.model.IRole;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;

import java.util.Set;

public class UserHelper {

	private UserHelper() {

	}

	/**
	 * Case-sensitive match. Roles must be non-null, unlike groups below, where a null or empty set
	 * yields false.
	 */
	public static boolean isMemberOfRole(final String roleName, final Set<? extends IRole> roles) {
		for (final IRole role : roles) {
			if (role.getName().equals(roleName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isMemberOfGroup(final String groupName, final Set<IUserGroup> groups) {
		if (groups == null || groups.size() == 0) {
			return false;
		}
		for (final IUserGroup group : groups) {
			if (group.getName().equals(groupName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isE2EAccount(final IUser user) {
		return user.isE2eEnabled();
	}
}
