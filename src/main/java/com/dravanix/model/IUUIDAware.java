package com.dravanix.model;

/**
 * Root of the model hierarchy; every entity and IAccessible inherits getUuid from here.
 */
public interface IUUIDAware {

	/* bean getter / setter */

	/**
	 * Returns the globally unique identifier (UUID) of this object.
	 */
	public String getUuid();
}
