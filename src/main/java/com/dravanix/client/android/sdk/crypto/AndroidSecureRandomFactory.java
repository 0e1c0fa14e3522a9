/*
 * Supplies SecureRandom instances of the SHA1PRNG algorithm and reports that algorithm's name.
 */
package com.dravanix.client.android.sdk.crypto;

import android.util.Log;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.crypto.ISecureRandomFactory;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class AndroidSecureRandomFactory implements ISecureRandomFactory {

	private static final String TAG = AndroidClientContext.getTag(AndroidSecureRandomFactory.class);
	private static final String ALGORITHM = "SHA1PRNG";
	
	@Override
	public SecureRandom createSecureRandom() {
		// Stays null when the platform lacks the algorithm, so callers receive null rather than an
		// exception. Each call returns a new instance.
		SecureRandom sr = null;
		try
		{
			sr = SecureRandom.getInstance(ALGORITHM);
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.e(TAG, "Error creating SecureRandom", e);
		}
		return sr;
	}

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

}
