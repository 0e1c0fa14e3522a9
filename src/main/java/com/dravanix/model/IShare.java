/*
 * Share entity that is at once a folder, sender, recipient and creation-tracked entity. It has an
 * owner and members, flags for read-only members and owner-only invites, encryption, expiry values
 * and an integer security level.
 */
package com.dravanix.model;

import java.util.List;

public interface IShare extends IFolder, IEntity, IRecipient, ISender, ICreationAware {

	public static final String URL_SCHEME_NAME_PREFIX = "share://";

	public static final String SECURITY_LEVEL_1_STRING = "LEVEL_1";
	public static final String SECURITY_LEVEL_2_STRING = "LEVEL_2";
	public static final String SECURITY_LEVEL_3_STRING = "LEVEL_3";
	public static final String SECURITY_LEVEL_4_STRING = "LEVEL_4";

	/**
	 * Stored levels are spaced ten apart from 0, so level n is (n-1)*10; for example, LEVEL_3 is
	 * 20.
	 */
	public static final int SECURITY_LEVEL_1 = 0;
	public static final int SECURITY_LEVEL_2 = 10;
	public static final int SECURITY_LEVEL_3 = 20;
	public static final int SECURITY_LEVEL_4 = 30;

	/**
	 * Equals 10, the step between adjacent stored levels; SECURITY_LEVEL_1 + 2 * 10 gives 20,
	 * which is SECURITY_LEVEL_3.
	 */
	public static final int SECURITY_LEVEL_OFFSET_VALUE = SECURITY_LEVEL_2 - SECURITY_LEVEL_1;

	/* bean getter / setter */

	public boolean isRenameable();

	public boolean isPermanent();

	public String getIdentifier();

	public void setIdentifier(String identifier);

	public IShareMember getShareOwner();

	public void setShareOwner(IShareMember shareOwner);

	public List<IShareMember> getShareMembers();

	public void addShareMember(IShareMember shareMember);

	public boolean isReadonlyForMembers();

	public void setReadonlyForMembers(boolean readonlyForMembers);

	public boolean isOnlyOwnerInvites();

	public void setOnlyOwnerInvites(boolean onlyOwnerInvites);

	public boolean isEncrypted();

	public void setEncrypted(boolean encrypted);

	public int getSecurityLevel();

	public long getExpirationDate();

	public long getExpirationPeriod();

}
