/*
 * Role entity plus constants describing role names and how they relate. Role names are built from
 * PREFIX. DEPENDENCIES_X arrays list what X builds on, and DEPENDENTS_X arrays list the reverse.
 * For example, DEPENDENCIES_SENDER_EXTERNAL holds SENDER, and DEPENDENTS_SENDER holds
 * SENDER_EXTERNAL. Two final arrays name licensed and customizable roles.
 */
package com.dravanix.model;

import com.dravanix.dto.RoleDTO;
import com.dravanix.license.Module;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * IRole 개체는 IUserGroupProvider 개체 자신이 어느 권한 그룹에 속해있는가를 의미한다.
 */
@JsonDeserialize(as = RoleDTO.class)
public interface IRole extends IEntity {

	public static final String PREFIX = "ROLE_";
	/**
	 * These match the array constant names below: PREFIX_DEPENDENCIES plus a role name without
	 * ROLE_, such as ADMIN, gives DEPENDENCIES_ADMIN.
	 */
	public static final String PREFIX_DEPENDENTS = "DEPENDENTS_";
	public static final String PREFIX_DEPENDENCIES = "DEPENDENCIES_";

	public static final String ROOT = PREFIX + "ROOT";
	public static final String ANONYMOUS = PREFIX + "ANONYMOUS";

	public static final String ADMIN = PREFIX + "ADMIN";
	public static final String RESELLER_ADMIN = PREFIX + "RESELLER_ADMIN";
	public static final String TENANT_ADMIN = PREFIX + "TENANT_ADMIN";
	public static final String USER_ADMIN = PREFIX + "USER_ADMIN";
	public static final String UI_USER = PREFIX + "UI_USER";
	public static final String SENDER = PREFIX + "SENDER";
	public static final String SENDER_EXTERNAL = PREFIX + "SENDER_EXTERNAL";
	public static final String RECEIVER = PREFIX + "RECEIVER";
	public static final String SUBMITTER = PREFIX + "SUBMITTER";
	public static final String SUBMITBOX_OWNER = PREFIX + "SUBMITBOX_OWNER";
	public static final String SHARES_CAN_CREATE = PREFIX + "SHARES_CAN_CREATE";
	public static final String SHARES_CAN_INVITE = PREFIX + "SHARES_CAN_INVITE";
	public static final String SHARES_CAN_WRITE = PREFIX + "SHARES_CAN_WRITE";

	/**
	 * RESELLER_ADMIN and TENANT_ADMIN both list ADMIN, which in turn lists USER_ADMIN and UI_USER.
	 */
	public static final String DEPENDENCIES_ADMIN[] = new String[] { USER_ADMIN, UI_USER };
	public static final String DEPENDENCIES_RESELLER_ADMIN[] = new String[] { ADMIN, USER_ADMIN, UI_USER };
	public static final String DEPENDENCIES_TENANT_ADMIN[] = new String[] { ADMIN, USER_ADMIN, UI_USER };
	public static final String DEPENDENCIES_USER_ADMIN[] = new String[] { UI_USER };

	public static final String DEPENDENCIES_SENDER[] = new String[] { UI_USER };
	public static final String DEPENDENCIES_SENDER_EXTERNAL[] = new String[] { SENDER, UI_USER };
	public static final String DEPENDENCIES_SUBMITBOX_OWNER[] = new String[] { RECEIVER, UI_USER };
	/**
	 * RECEIVER has an explicitly empty list, whereas UI_USER has no DEPENDENCIES_ constant at all.
	 */
	public static final String DEPENDENCIES_RECEIVER[] = new String[] {};

	/**
	 * These mix role names with Module keys, so not every entry starts with ROLE_;
	 * SHARES_CAN_CREATE also lists SHARES_CAN_WRITE.
	 */
	public static final String DEPENDENCIES_SHARES_CAN_CREATE[] = new String[] { Module.MODULE_REMOTE_API, Module.MODULE_SHARES, SHARES_CAN_WRITE, Module.MODULE_SECUPASS };
	public static final String DEPENDENCIES_SHARES_CAN_INVITE[] = new String[] { Module.MODULE_REMOTE_API, Module.MODULE_SHARES, Module.MODULE_SECUPASS };
	public static final String DEPENDENCIES_SHARES_CAN_WRITE[] = new String[] { Module.MODULE_REMOTE_API, Module.MODULE_SHARES, Module.MODULE_SECUPASS };


	/**
	 * For each X in DEPENDENTS_Y below, DEPENDENCIES_X contains Y. For example, ADMIN, USER_ADMIN,
	 * SENDER, SENDER_EXTERNAL and SUBMITBOX_OWNER all list UI_USER.
	 */
	public static final String DEPENDENTS_USER_ADMIN[] = new String[] { ADMIN };
	public static final String DEPENDENTS_UI_USER[] = new String[] { ADMIN, USER_ADMIN, SENDER, SENDER_EXTERNAL, SUBMITBOX_OWNER };
	public static final String DEPENDENTS_SENDER[] = new String[] { SENDER_EXTERNAL };
	public static final String DEPENDENTS_RECEIVER[] = new String[] { SUBMITBOX_OWNER };

	public static final String DEPENDENTS_SHARES_CAN_WRITE[] = new String[] { SHARES_CAN_CREATE };

	/**
	 * Includes Module.MODULE_REPORTING, a module key rather than a ROLE_ name.
	 */
	public static final String LICENSED_ROLES[] = new String[] {
			ADMIN,
			USER_ADMIN,
			SHARES_CAN_CREATE,
			Module.MODULE_REPORTING,
			SHARES_CAN_INVITE,
			SENDER_EXTERNAL,
			SUBMITBOX_OWNER,
			TENANT_ADMIN,
			RESELLER_ADMIN,
		};

	public static final String CUSTOMIZABLE_ROLES[] = new String[] {
			ADMIN,
			USER_ADMIN,
			UI_USER,
			SENDER,
			RECEIVER,
			SENDER_EXTERNAL,
			TENANT_ADMIN,
			RESELLER_ADMIN,
	};


	/* bean getter / setter */

	public boolean isLicensed();

	public String getName();

}
