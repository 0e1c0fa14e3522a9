package com.dravanix.model;

/**
 * IEntity 를 상속하는 DTO 의 수퍼 인터페이스.
 * IEntity 객체가 폴더인 경우엔 하위 객체를 담을 수 있다.
 *
 * @see IFolder
 */
public interface INode extends IEntity {

	/* bean getter / setter */

	@Deprecated
	public Long getShareId();

	/**
	 * Deprecated together with getShareId. Parent links are the UUID strings set through
	 * setParentUuid.
	 */
	@Deprecated
	public void setShareId(Long shareId);

	public String getParentUuid();

	public void setParentUuid(String parentUuid);

	public String getName();

	public void setName(String name);

}
