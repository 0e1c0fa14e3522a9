/*
 * Mutable mail bean implementing DRAVANIXMail, with its uuid inherited from ObjectREST. It is
 * built either with the no-argument constructor and one setter per field, or with the
 * seven-argument constructor, which sets the subject, body, sender, the three recipient lists and
 * the encryption flag in one step. Getters return the stored values unchanged.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXMail;

import java.util.List;

/**
 * A mail as sent to and read from the server. Dates are epoch milliseconds.
 */
public class MailREST extends ObjectREST implements DRAVANIXMail {

	private static final long serialVersionUID = -7384651029384756102L;

	/**
	 * Primitive, so false unless set; every other field starts as null.
	 */
	private boolean encrypted;
	private String subject;
	private String from;
	/**
	 * The lists are kept by reference, not copied, so later changes to the caller's list show
	 * through the getter.
	 */
	private List<String> toRecipients;
	private List<String> ccRecipients;
	private List<String> bccRecipients;
	/**
	 * Boxed Long, so an unset date reads as null rather than 0.
	 */
	private Long createdDate;
	private Long sentDate;
	private String folderUuid;
	private String body;
	/**
	 * Boxed as well, so null when never set.
	 */
	private Long expirationPeriod;

	public MailREST() {}

	/**
	 * The parameters come in the order subject, body, from, unlike the fields; the dates, the
	 * folder and the expiration period stay null.
	 */
	public MailREST(String subject, String body, String from, List<String> toRecipients, List<String> ccRecipients,
			List<String> bccRecipients, boolean encrypted) {
		this.subject = subject;
		this.body = body;
		this.from = from;
		this.toRecipients = toRecipients;
		this.ccRecipients = ccRecipients;
		this.bccRecipients = bccRecipients;
		this.encrypted = encrypted;
	}

	@Override
	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	@Override
	public List<String> getToRecipients() {
		return toRecipients;
	}

	public void setToRecipients(List<String> toRecipients) {
		this.toRecipients = toRecipients;
	}

	@Override
	public List<String> getCcRecipients() {
		return ccRecipients;
	}

	public void setCcRecipients(List<String> ccRecipients) {
		this.ccRecipients = ccRecipients;
	}

	@Override
	public List<String> getBccRecipients() {
		return bccRecipients;
	}

	public void setBccRecipients(List<String> bccRecipients) {
		this.bccRecipients = bccRecipients;
	}

	@Override
	public Long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Long createdDate) {
		this.createdDate = createdDate;
	}

	@Override
	public Long getSentDate() {
		return sentDate;
	}

	public void setSentDate(Long sentDate) {
		this.sentDate = sentDate;
	}

	@Override
	public String getFolderUuid() {
		return folderUuid;
	}

	public void setFolderUuid(String folderUuid) {
		this.folderUuid = folderUuid;
	}

	@Override
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public Long getExpirationPeriod() {
		return expirationPeriod;
	}

	public void setExpirationPeriod(Long expirationPeriod) {
		this.expirationPeriod = expirationPeriod;
	}

}
