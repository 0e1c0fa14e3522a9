/*
 * Exposes a mutable set of user groups with add, remove and remove-all operations.
 */
package com.dravanix.model;

import java.util.Set;

public interface IUserGroupProvider {
    Set<IUserGroup> getGroups();
    void addGroup(IUserGroup group);
    void removeGroup(IUserGroup group);
    void removeAllGroups();
}
