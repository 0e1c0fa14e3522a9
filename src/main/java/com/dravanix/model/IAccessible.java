package com.dravanix.model;

/**
 * IAccessible 을 상속한 인터페이스는 개체 고유의 uuid 를 가진다.
 * IAccessible 는 IAccessDescriptor 관계를 통해 사용자들로부터 접근될 수 있다.
 */
public interface IAccessible extends IUUIDAware {

}
