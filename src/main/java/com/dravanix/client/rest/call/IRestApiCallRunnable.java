package com.dravanix.client.rest.call;

/**
 * A Runnable that also reports whether it is currently running.
 */
public interface IRestApiCallRunnable extends Runnable {
	
	/**
	 * 
	 * @return false in case this runnable has not yet started or already stopped.
	 * Returns true in case the runnable object is actually running (in case this is run
	 * in a thread) 
	 */
	public boolean isRunning();
}
