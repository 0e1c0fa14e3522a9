/*
 * Entity recording an accepted disclaimer by its hash, the date and a license hash.
 */
package com.dravanix.model;

import java.util.Date;

public interface IDisclaimerAcceptedDescriptor extends IEntity {

	/* bean getter / setter */

	public String getDisclaimerHash();

	public Date getDateAccepted();

	public String getLicenseHash();

	/* inner class */

	public static enum DisclaimerType {

		LOGIN_DISCLAIMER(2),
		DOWNLOAD_DISCLAIMER(3);

		/**
		 * Integer code returned by getValue(); LOGIN is 2, DOWNLOAD is 3.
		 */
		private int value;

		private DisclaimerType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

	}
}
