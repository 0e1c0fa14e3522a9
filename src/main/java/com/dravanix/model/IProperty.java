package com.dravanix.model;

import java.io.Serializable;

/**
 * Abstracted description of a "property" entry (name and value).
 *
 * property name 은 의미를 나타내는 접두사를 값의 일부로 포함한다.
 */
public interface IProperty extends IEntity {

	/* bean getter / setter */

	public String getName();

	/**
	 * Value is any Serializable, so callers must cast it to the type they expect.
	 */
	public Serializable getValue();

	public void setValue(Serializable value);

}
