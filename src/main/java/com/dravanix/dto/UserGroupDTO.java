/*
 * Holds a user group's name, description, role set and flags as a transferable entity. Roles are
 * kept in a mutable hash set that callers reach directly through the getter. The group type is not
 * stored reliably: each call to getUserGroupType recomputes it from the current roles. Equality,
 * hashing and toString rely on the name alone.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.IRole;
import com.dravanix.model.IUserGroup;
import com.dravanix.user.UserHelper;

import java.util.HashSet;
import java.util.Set;

public class UserGroupDTO extends BasePropertyProviderEntityDTO implements IUserGroup {

    private static final long serialVersionUID = 7547325484561186236L;

    private String name;

    private String description;

    /**
     * Starts empty, so a new group has no roles and its computed type is 30 until a role is added.
     */
    private Set<IRole> roles = new HashSet<IRole>();

    private boolean systemGroup;

    private int userGroupType;

    /**
     * Constructor
     */
    public UserGroupDTO() {
    }

    /**
     * Constructor
     *
     * @param name
     */
    public UserGroupDTO(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public void addRole(final IRole role) {
        roles.add(role);
    }

    @Override
    public void removeRole(final IRole role) {
        roles.remove(role);
    }

    @Override
    public Set<IRole> getRoles() {
        // Returns the field itself rather than a copy, so a caller that adds or removes entries
        // here changes this group's roles and its next computed type.
        return roles;
    }

    /**
     * Updates the user group type: 10 if any role is licensed, otherwise 30
     */
    private void updateUserGroupType() {
        // The loop stops at the first licensed role. Example: roles {a (unlicensed), b (licensed)}
        // gives 10, and an empty set skips the loop and keeps 30.
        int type = 30;
        for (final IRole role : getRoles()) {
            if (role.isLicensed()) {
                type = 10;
                break;
            }
        }
        userGroupType = type;
    }

    @Override
    public Class<? extends IEntity> getType() {
        return UserGroupDTO.class;
    }

    @Override
    public int getUserGroupType() {
        // The stored value is overwritten on every read, so a number passed to setUserGroupType is
        // never returned by this getter.
        updateUserGroupType();
        return userGroupType;
    }

    /**
     * @param userGroupType the userGroupType to set
     */
    public void setUserGroupType(final int userGroupType) {
        this.userGroupType = userGroupType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the name feeds the hash, matching equals below. Renaming a group while it sits in a
        // hash-based collection changes its hash.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass is never equal to a plain
        // UserGroupDTO, even with the same name.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final UserGroupDTO other = (UserGroupDTO) obj;
        // Two groups with equal names are equal whatever their roles or description. Two unnamed
        // groups are also equal.
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Gives null for a group built with the no-argument constructor and never named.
        return getName();
    }

    @Override
    public boolean isSystemGroup() {
        return systemGroup;
    }

    @Override
    public boolean isMemberOfRole(final String roleName) {
        // Passes the live role set, so the answer reflects any roles added since construction.
        return UserHelper.isMemberOfRole(roleName, getRoles());
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(final String description) {
        this.description = description;
    }
}
