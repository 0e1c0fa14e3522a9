/*
 * Holds one name and Serializable value pair as an IProperty entity; the name is fixed once
 * constructed, while setValue can replace the value.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.IProperty;

import java.io.Serializable;

/**
 * A named property value.
 */
public class ConfigPropertyDTO extends BaseEntityDTO implements IProperty {

	private static final long serialVersionUID = -4418203756190283746L;

	private String name;
	private Serializable value;

	public ConfigPropertyDTO(String name, Serializable value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Serializable getValue() {
		return value;
	}

	@Override
	public void setValue(Serializable value) {
		this.value = value;
	}

	/**
	 * Reports this class itself as the entity type, even for a subclass.
	 */
	@Override
	public Class<? extends IEntity> getType() {
		return ConfigPropertyDTO.class;
	}

}
