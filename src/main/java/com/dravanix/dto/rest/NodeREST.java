package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXNode;

/**
 * Base of files and folders: a uuid and a name.
 */
public abstract class NodeREST extends ObjectREST implements DRAVANIXNode {

	private static final long serialVersionUID = 5190283746510293847L;

	private String name;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
