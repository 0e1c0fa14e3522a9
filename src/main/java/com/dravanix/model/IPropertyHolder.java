package com.dravanix.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds plain name/value pairs, unlike IPropertyProvider, which holds IProperty entities.
 */
public interface IPropertyHolder {

	/* bean getter / setter */

	public void put(String name, Serializable value);

	public Serializable getValue(String name);

	/**
	 * 모든 속성 값 맵을 반환한다.
	 */
	public Map<String, Serializable> getAllProperties();

}
