/*
 * Client-side role identified by an authority name and a licensed flag; getName, getAuthority and
 * toString all return the authority. Equality uses the inherited uuid when both sides have one.
 * Otherwise it compares authority and licensed.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.IRole;

import java.io.Serializable;

public class RoleDTO extends BaseEntityDTO implements Serializable, IRole {

	private static final long serialVersionUID = -5232139281545951596L;

	private String authority;
	private boolean licensed;

	RoleDTO() {
	}

	public RoleDTO(String authority) {
		this.authority = authority;
	}

	public RoleDTO(String authority, boolean licensed) {
		this.authority = authority;
		this.licensed = licensed;
	}

	@Override
	public String getName() {
		return authority;
	}

	public String getAuthority() {
		return authority;
	}

	/**
	 * Multiplies the authority's hash in with 31, then adds 1 when not licensed and 0 when
	 * licensed. For example, a null authority that is unlicensed gives 31*1+0+1 = 32.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((authority == null) ? 0 : authority.hashCode());
		result = result + (licensed ? 0 : 1);
		return result;
	}

	@Override
	public boolean isLicensed() {
		return licensed;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final RoleDTO other = (RoleDTO) obj;
		// When both uuids are set, authority and licensed are not consulted: two roles with equal
		// uuids but different authorities are equal.
		if (other.getUuid() != null && this.getUuid() != null) {
			result = other.getUuid().equals(this.getUuid());
		} else {

			if (authority == null) {
				if (other.authority != null)
					return false;
			} else if (!authority.equals(other.authority))
				return false;

			if (licensed != other.isLicensed()) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return RoleDTO.class;
	}

	@Override
	public String toString() {
		// Null when the role came from the no-argument constructor.
		return getName();
	}

}
