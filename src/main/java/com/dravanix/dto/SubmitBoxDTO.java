/*
 * Carries a submit box's settings as an ISubmitBox entity; each field is read through a getter,
 * and only name and enabled can also be written through setters.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.ISubmitBox;

/**
 * Jackson fills the fields without setters through the field visibility of BaseEntityDTO.
 */
public class SubmitBoxDTO extends BaseEntityDTO implements ISubmitBox {

	private static final long serialVersionUID = 2093847561029384756L;

	private String name;
	private String title;
	private String description;
	private String welcomeMessage;
	/**
	 * A primitive, so false whenever it is not filled.
	 */
	private boolean enabled;
	/**
	 * The recipient is referred to by uuid string, not held as an object.
	 */
	private String recipientUuid;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getWelcomeMessage() {
		return welcomeMessage;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String getRecipientUuid() {
		return recipientUuid;
	}

	/**
	 * Returns this class, not the interface, as the entity type.
	 */
	@Override
	public Class<? extends IEntity> getType() {
		return SubmitBoxDTO.class;
	}

}
