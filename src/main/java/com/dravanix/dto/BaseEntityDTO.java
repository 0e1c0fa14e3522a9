/*
 * Gives client-side entities a uuid as their only identity. Jackson maps them through fields of
 * any visibility and public getters, and ignores unknown JSON properties. The numeric id is
 * unavailable, and release does nothing.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Base DTO for all entities. Maps on org.codehaus.jackson.
 * 
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, isGetterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseEntityDTO extends BaseDTO implements Serializable,
		IEntity {

	private static final long serialVersionUID = -3151622284751419448L;

	private String uuid;

	@Override
	public String getUuid() {
		return uuid;
	}

	/**
	 * Marked JsonIgnore so that serializing a DTO never calls this getter, which would throw.
	 */
	@Override
	@JsonIgnore
	public Long getId() {
		throw new UnsupportedOperationException(
				"The id is not supported at client side. Use the uuid instead!");
	}

	@Override
	public void release() {
	}
}
