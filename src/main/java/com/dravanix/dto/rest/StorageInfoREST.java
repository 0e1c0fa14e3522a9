/*
 * Reports a storage quota and the amount of storage used, along with a minimum size and a minimum
 * age recorded next to the used amount.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXStorageInfo;

import java.io.Serializable;

public class StorageInfoREST implements DRAVANIXStorageInfo, Serializable {

	private static final long serialVersionUID = -3276038386139786197L;

	private long minimumAge, minimumSize;
	private long quota, storageUsed;

	/**
	 * A constructor that is not given storageUsed leaves it at 0.
	 */
	public StorageInfoREST() {}

	public StorageInfoREST(long quota) {
		this.quota = quota;
	}

	public StorageInfoREST(long quota, long storageUsed) {
		this.quota = quota;
		this.storageUsed = storageUsed;
	}

	/**
	 * Each of the two setters replaces storageUsed and one minimum while leaving the other minimum
	 * as it was, which is 0 if it was never set. Calling both setters keeps the storageUsed from
	 * the second call.
	 */
	public void setStorageUsedWithMinimumSize(long storageUsed, long minimumSize) {
		this.storageUsed = storageUsed;
		this.minimumSize = minimumSize;
	}

	public void setStorageUsedWithMinimumAge(long storageUsed, long minimumAge) {
		this.storageUsed = storageUsed;
		this.minimumAge = minimumAge;
	}

	@Override
	public long getMinimumSize() {
		return minimumSize;
	}

	@Override
	public long getMinimumAge() {
		return minimumAge;
	}

	@Override
	public long getQuota() {
		return quota;
	}

	@Override
	public long getStorageUsed() {
		return storageUsed;
	}


}
