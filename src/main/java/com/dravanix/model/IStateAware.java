package com.dravanix.model;

/**
 * IStateAware 를 상속받는 entity 개체들은 int 자료형 상태 필드를 가진다.
 *
 */
public interface IStateAware extends IEntity {

	public int getState();

	/**
	 * Prior state value. Meaning of the numbers comes from sub-interfaces such as IFolder and
	 * IEnvelope.
	 */
	public int getOldState();

}
