/*
 * Client-side base for entities that carry properties. The rank can be read but not changed. Every
 * property operation and setRank throw UnsupportedOperationException, and those throwing members
 * are hidden from Jackson.
 */
package com.dravanix.dto;

import com.dravanix.model.IProperty;
import com.dravanix.model.IPropertyProvider;

import java.io.Serializable;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;

public abstract class BasePropertyProviderEntityDTO extends BaseEntityDTO
		implements IPropertyProvider {

	private static final long serialVersionUID = -5043612722220950815L;

	/**
	 * Defaults to -1; no method here changes it, because setRank throws.
	 */
	private int rank = -1;

	@Override
	public int getRank() {
		return rank;
	}

	@Override
	@JsonIgnore
	public void setRank(int rank) {
		throw new UnsupportedOperationException(
				"Method not supported on client side.");
	}

	@Override
	@JsonIgnore
	public Set<IProperty> getProperties() {
		throw new UnsupportedOperationException(
				"Method not supported on client side.");
	}

	@Override
	@JsonIgnore
	public Serializable getProperty(String key) {
		throw new UnsupportedOperationException(
				"Method not supported on client side.");

	}

	@Override
	@JsonIgnore
	public void addProperty(IProperty property) {
		throw new UnsupportedOperationException(
				"Method not supported on client side.");
	}

	@Override
	@JsonIgnore
	public long getLastPropertyAddedTimestamp() {
		throw new UnsupportedOperationException(
				"Method not supported on client side.");
	}

	/**
	 * Wraps the pair in a ConfigPropertyDTO and hands it to addProperty(IProperty), which throws
	 * here, so this call throws too unless a subclass overrides that method.
	 */
	@Override
	public void addProperty(String key, Serializable value) {
		addProperty(new ConfigPropertyDTO(key, value));
	}

}
