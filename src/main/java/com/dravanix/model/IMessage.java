/*
 * Message entity with subject, plain and HTML bodies; only subject and body have setters.
 */
package com.dravanix.model;

public interface IMessage extends IEntity, IAccessible {

	/* bean getter / setter */

	public String getSubject();

	public String getBody();

	public String getHTMLBody();

	public void setSubject(String subject);

	public void setBody(String body);

}
