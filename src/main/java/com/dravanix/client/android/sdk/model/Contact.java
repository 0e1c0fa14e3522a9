/*
 * Serializable holder for a contact's name, thumbnail URI, email and registration check state.
 * Equality, the hash code and toString all depend on the email alone.
 */
package com.dravanix.client.android.sdk.model;

import android.os.Parcel;

import java.io.Serializable;

public class Contact implements Serializable {

	public enum RegisterState {
		NOT_CHECKED, REGISTERED, NOT_REGISTERED, IN_CHECK;
	}

	private String mName;
	private String mThumbnailUri;
	private String mEmail;
	/**
	 * New contacts start as NOT_CHECKED; the Parcel constructor does not read a state, so it keeps
	 * this default.
	 */
	private RegisterState state = RegisterState.NOT_CHECKED;

	public Contact(String name, String thumbnailUri, String email) {
		setName(name);
		setThumbnailUri(thumbnailUri);
		setEmail(email);
	}

	public Contact(Parcel in) {
		// Reads email, then name, then thumbnail; the writer must use the same order.
		setEmail(in.readString());
		setName(in.readString());
		setThumbnailUri(in.readString());
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getThumbnailUri() {
		return mThumbnailUri;
	}

	public void setThumbnailUri(String thumbnailUri) {
		mThumbnailUri = thumbnailUri;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public RegisterState getState() {
		return state;
	}

	public void setState(RegisterState state) {
		this.state = state;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the email feeds the hash, matching equals; a null email hashes as 0, giving 31.
		result = prime * result + ((mEmail == null) ? 0 : mEmail.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Contact other = (Contact) obj;
		if (mEmail == null) {
			if (other.mEmail != null)
				return false;
		} else if (!mEmail.equals(other.mEmail))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return mEmail;
	}
}
