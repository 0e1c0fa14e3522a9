package com.dravanix.model;

import java.io.Serializable;
import java.util.Set;

/**
 * IPropertyProvider 인터페이스를 상속받는 인터페이스/클래스들은
 * 각각의 IProperty 개체를 Set 객체로 보유할 수 있다.
 */
public interface IPropertyProvider {

	/* bean getter / setter */

	public Set<IProperty> getProperties();

	/**
	 * Returns only the value; getProperties gives the IProperty entries themselves.
	 */
	public Serializable getProperty(String name);

	public void addProperty(IProperty prop);

	public void addProperty(String name, Serializable value);

	public int getRank();

	public void setRank(int rank);

	public long getLastPropertyAddedTimestamp();

}
