/*
 * Carries one access descriptor to the client: a user uuid, an access key, a public-key hash and
 * the uuid of the accessible object. These four strings are set through the public constructor and
 * have no setters. Equality and hashing use exactly these four fields, with null treated as a
 * value of its own. The inherited uuid plays no part, so two descriptors with the same four
 * strings count as equal in sets and maps.
 */
package com.dravanix.dto;

import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IEntity;

import java.io.Serializable;

/**
 * Represents an access descriptor.
 * 
 */
public class AccessDescriptorDTO extends BaseEntityDTO implements
		IAccessDescriptor, Serializable {

	private static final long serialVersionUID = -1808257937298375497L;

	private String userUuid;
	private String accessKey;
	private String publicKeyHash;
	private String accessibleUuid;

	/**
	 * Leaves all four fields null; equals and hashCode still work, since null compares equal to
	 * null.
	 */
	AccessDescriptorDTO() {
	}

	public AccessDescriptorDTO(String userUuid, String accessKey,
			String publicKeyHash, String accessibleUuid) {
		this.userUuid = userUuid;
		this.accessKey = accessKey;
		this.publicKeyHash = publicKeyHash;
		this.accessibleUuid = accessibleUuid;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return AccessDescriptorDTO.class;
	}

	@Override
	public String getUserUuid() {
		return userUuid;
	}

	@Override
	public String getAccessKey() {
		return accessKey;
	}

	@Override
	public String getPublicKeyHash() {
		return publicKeyHash;
	}

	@Override
	public String getAccessibleUuid() {
		return accessibleUuid;
	}

	/**
	 * Folds in accessKey, userUuid, publicKeyHash and accessibleUuid, in that order, with the
	 * usual multiply-by-31 scheme; a null field adds 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((accessKey == null) ? 0 : accessKey.hashCode());
		result = prime * result
				+ ((userUuid == null) ? 0 : userUuid.hashCode());
		result = prime * result
				+ ((publicKeyHash == null) ? 0 : publicKeyHash.hashCode());
		result = prime * result
				+ ((accessibleUuid == null) ? 0 : accessibleUuid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so a subclass instance never equals an
		// AccessDescriptorDTO.
		if (getClass() != obj.getClass())
			return false;
		final AccessDescriptorDTO other = (AccessDescriptorDTO) obj;
		if (accessKey == null) {
			if (other.accessKey != null)
				return false;
		} else if (!accessKey.equals(other.accessKey))
			return false;
		if (userUuid == null) {
			if (other.userUuid != null)
				return false;
		} else if (!userUuid.equals(other.userUuid))
			return false;
		if (publicKeyHash == null) {
			if (other.publicKeyHash != null)
				return false;
		} else if (!publicKeyHash.equals(other.publicKeyHash))
			return false;
		// For this last field a mismatch is recorded in result instead of returning early; the
		// outcome is the same.
		if (accessibleUuid == null) {
			if (other.accessibleUuid != null)
				return false;
		} else if (!accessibleUuid.equals(other.accessibleUuid))
			result = false;
		return result;
	}
}
