package com.dravanix.model;

/**
 * IFolder 는 IShare 의 상위 인터페이스. IFolder 는 폴더와 파일 개체를 담기 위한 컨테이너 역할을 한다.
 */
public interface IFolder extends INode, Cloneable, IStateAware {

	/**
	 * No state 10 is declared here; values go 0, 20, 30.
	 */
	public static final int STATE_NEW 							= 0;
	public static final int STATE_PERSISTED 					= 20;
	public static final int STATE_DELETION_STARTED 		= 30;

	/**
	 * Narrows Object.clone to return IFolder and makes it public.
	 */
	public IFolder clone() throws CloneNotSupportedException;

}
