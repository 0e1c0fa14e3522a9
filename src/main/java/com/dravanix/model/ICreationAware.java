package com.dravanix.model;

/**
 * IEntity 를 상속받는 DTO 가 생성된 시간과 생성자를 알 수 있도록 해주는 인터페이스.
 */
public interface ICreationAware extends IEntity {

	/* bean getter / setter */

	public String getCreatedBy();

	/**
	 * Boxed Long, so the value may be null.
	 */
	public Long getCreatedDate();

}
