package com.dravanix.model;

import com.dravanix.dto.SubmitBoxDTO;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Entity model object representing a submitbox - a box to which arbitrary users can upload data, even without registration / authentication.
 *
 */
@JsonDeserialize(as = SubmitBoxDTO.class)
public interface ISubmitBox extends IEntity {

	/* bean getters / setters */

	public String getName();

	public void setName(String name);

	public String getTitle();

	public String getDescription();

	public String getWelcomeMessage();

	public boolean isEnabled();

	public void setEnabled(boolean enabled);

	/**
	 * The box refers to its recipient by UUID string rather than holding an IRecipient reference.
	 */
	public String getRecipientUuid();
}
