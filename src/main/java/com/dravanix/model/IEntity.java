package com.dravanix.model;

/**
 * The interface IEntity acts as a marker interface for entity objects.
 * Entity objects are persistable objects that have an id field.
 *
 */
public interface IEntity extends IUUIDAware {

	public Long getId();

	/**
	 * The bound restricts the result to IEntity subtypes.
	 */
	public Class<? extends IEntity> getType();

	/**
	 * Entity 관련된 모든 consumer object 를 release 한다.
	 */
	public void release();

}
