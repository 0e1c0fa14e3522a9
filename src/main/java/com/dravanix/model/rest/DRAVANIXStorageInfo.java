/*
 * Storage figures as primitive longs: quota, amount used, and minimum size and age values.
 */
package com.dravanix.model.rest;

public interface DRAVANIXStorageInfo {
    long getQuota();

    long getStorageUsed();

    long getMinimumSize();

    long getMinimumAge();
}
