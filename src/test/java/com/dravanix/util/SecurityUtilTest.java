/*
 * Tests the role and licence checks on users. A helper builds a user with one group holding the
 * given roles and a fixed licence type. The first test ties licensed roles and the licence type to
 * the licence, licensed-account and guest checks. The second checks each admin predicate and which
 * roles a user may not edit.
 */
package com.dravanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravanix.dto.RoleDTO;
import com.dravanix.dto.UserDTO;
import com.dravanix.dto.UserGroupDTO;
import com.dravanix.model.IRole;
import com.dravanix.model.IUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class SecurityUtilTest {

    private static UserDTO user(final int licenseType, boolean systemUser, String... roles) {
        UserGroupDTO group = new UserGroupDTO("group");
        for (String role : roles) {
            // A role is marked licensed when its name is listed in IRole.LICENSED_ROLES.
            group.addRole(new RoleDTO(role, Arrays.asList(IRole.LICENSED_ROLES).contains(role)));
        }
        // The anonymous subclass makes getAssignedLicenseType return the given value.
        UserDTO user = new UserDTO("user", "user@example.org", systemUser) {
            @Override
            public int getAssignedLicenseType() {
                return licenseType;
            }
        };
        user.addGroup(group);
        return user;
    }

    @Test
    public void licenceIsRequiredByALicensedRoleAndGrantedByAFullLicence() {
        UserDTO sender = user(IUser.LICENSE_TYPE_FULL, false, IRole.SENDER_EXTERNAL, IRole.SENDER);
        assertTrue(SecurityUtil.isLicenseRequired(sender));
        assertTrue(SecurityUtil.isLicensedAccount(sender));
        assertFalse(SecurityUtil.isGuestUser(sender));

        UserDTO receiver = user(IUser.LICENSE_TYPE_FREE, false, IRole.RECEIVER);
        assertFalse(SecurityUtil.isLicenseRequired(receiver));
        assertFalse(SecurityUtil.isLicensedAccount(receiver));
        assertTrue(SecurityUtil.isGuestUser(receiver));
    }

    @Test
    public void rolePredicatesAndTheRolesAUserMayNotEdit() {
        // This user holds the root, reseller admin and tenant admin roles yet is expected to be
        // neither reseller admin, tenant admin nor super admin.
        UserDTO root = user(0, true, IRole.ROOT, IRole.RESELLER_ADMIN, IRole.TENANT_ADMIN);
        UserDTO admin = user(0, false, IRole.ADMIN, IRole.TENANT_ADMIN);
        UserDTO userAdmin = user(0, false, IRole.USER_ADMIN);
        assertFalse(SecurityUtil.isResellerAdmin(root));
        assertFalse(SecurityUtil.isTenantAdmin(root));
        assertTrue(SecurityUtil.isTenantAdmin(admin));
        assertTrue(SecurityUtil.isAdmin(admin));
        assertFalse(SecurityUtil.isAdmin(userAdmin));
        assertFalse(SecurityUtil.isSuperAdmin(root));
        // The super admin check expects true for a system user with no groups and false for the
        // same user when it is not a system user.
        assertTrue(SecurityUtil.isSuperAdmin(new UserDTO("admin", "admin@example.org", true)));
        assertFalse(SecurityUtil.isSuperAdmin(new UserDTO("admin", "admin@example.org", false)));

        // Root may edit every role, and a tenant admin may edit all roles but ROOT. A user admin
        // may edit neither ROOT nor ADMIN, and a null user gets the same set.
        assertEquals(Collections.emptySet(), SecurityUtil.calculateRolesUserIsNotAllowedToEdit(root));
        assertEquals(Collections.singleton(IRole.ROOT), SecurityUtil.calculateRolesUserIsNotAllowedToEdit(admin));
        HashSet<String> rootAndAdmin = new HashSet<String>(Arrays.asList(IRole.ROOT, IRole.ADMIN));
        assertEquals(rootAndAdmin, SecurityUtil.calculateRolesUserIsNotAllowedToEdit(userAdmin));
        assertEquals(rootAndAdmin, SecurityUtil.calculateRolesUserIsNotAllowedToEdit(null));
        try {
            // A user with no admin role gets IllegalArgumentException, not an empty set.
            SecurityUtil.calculateRolesUserIsNotAllowedToEdit(user(0, false, IRole.SENDER));
            fail("a plain user may not edit roles");
        } catch (IllegalArgumentException expected) {
        }
    }
}
