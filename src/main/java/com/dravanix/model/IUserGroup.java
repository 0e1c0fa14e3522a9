/*
 * Declares the user group contract: a named, described entity that holds a set of roles which can
 * be added and removed. It also defines group type codes and fixed role lists keyed by well-known
 * group names. Jackson builds a UserGroupDTO whenever JSON is read into this interface.
 */
package com.dravanix.model;

import com.dravanix.dto.UserGroupDTO;

import java.io.Serializable;
import java.util.Set;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as = UserGroupDTO.class)
public interface IUserGroup extends IPropertyProvider, IEntity {
    String GUEST = "GROUP_GUEST";
    String ANONYMOUS = "GROUP_ANONYMOUS";
    String EMPLOYEE = "GROUP_EMPLOYEE";
    String RESELLER_ADMIN = "GROUP_RESELLER_ADMIN";
    String TENANT_ADMIN = "GROUP_TENANT_ADMIN";
    String ROOT = "GROUP_ROOT";
    String ADMIN = "GROUP_ADMIN";

    /**
     * Holds five of the seven group names above; GUEST and ADMIN are not in it, so a loop over
     * this array skips those two.
     */
    String[] ALL_GROUP_NAMES = {ROOT, TENANT_ADMIN, RESELLER_ADMIN, EMPLOYEE, ANONYMOUS};
    String ROLES_PREFIX = "ROLES_";
    /**
     * Role lists per group: ROOT has every ADMIN role plus ROLE_ROOT. TENANT_ADMIN and
     * RESELLER_ADMIN lack the receiver and sender roles, and GUEST lacks ROLE_SENDER_EXTERNAL
     * compared with EMPLOYEE.
     */
    String[] ROLES_GROUP_ADMIN = new String[]{"ROLE_ADMIN", "ROLE_USER_ADMIN", "ROLE_UI_USER", "ROLE_ANONYMOUS", "ROLE_RECEIVER", "ROLE_SENDER", "ROLE_SENDER_EXTERNAL"};
    String[] ROLES_GROUP_TENANT_ADMIN = new String[]{"ROLE_TENANT_ADMIN", "ROLE_ADMIN", "ROLE_USER_ADMIN", "ROLE_UI_USER", "ROLE_ANONYMOUS"};
    String[] ROLES_GROUP_RESELLER_ADMIN = new String[]{"ROLE_RESELLER_ADMIN", "ROLE_ADMIN", "ROLE_USER_ADMIN", "ROLE_UI_USER", "ROLE_ANONYMOUS"};
    String[] ROLES_GROUP_ROOT = new String[]{"ROLE_ROOT", "ROLE_ADMIN", "ROLE_USER_ADMIN", "ROLE_UI_USER", "ROLE_ANONYMOUS", "ROLE_RECEIVER", "ROLE_SENDER", "ROLE_SENDER_EXTERNAL"};
    String[] ROLES_GROUP_EMPLOYEE = new String[]{"ROLE_UI_USER", "ROLE_ANONYMOUS", "ROLE_RECEIVER", "ROLE_SENDER", "ROLE_SENDER_EXTERNAL"};
    String[] ROLES_GROUP_GUEST = new String[]{"ROLE_UI_USER", "ROLE_ANONYMOUS", "ROLE_RECEIVER", "ROLE_SENDER"};
    String[] ROLES_GROUP_ANONYMOUS = new String[]{"ROLE_ANONYMOUS"};
    String[] ROLES_GROUP_CUSTOM_MINIMUM = new String[]{"ROLE_ANONYMOUS"};
    String[] GROUPS_FIXED_ROLES = new String[]{ANONYMOUS};

    int TYPE_COUNTED = 10;
    int TYPE_PARTNER = 20;
    int TYPE_NOT_COUNTED = 30;

    Set<IRole> getRoles();

    int getUserGroupType();

    void addRole(IRole role);

    String getName();

    void setName(String name);

    void setDescription(String description);

    String getDescription();

    void removeRole(IRole role);

    /**
     * Redeclared from a superinterface, with the value typed as Serializable.
     */
    @Override
    Serializable getProperty(String key);

    boolean isSystemGroup();

    boolean isMemberOfRole(String roleName);
}
