/*
 * Holds the single outcome of a process, either a value or an error, behind a private lock so one
 * thread can publish it while others block until it arrives. Both setters store the outcome, mark
 * it set and wake all waiters, and reset clears every field for reuse.
 */
package com.dravanix.util;

import com.dravanix.model.rest.DRAVANIXError;

/**
 * Thread-safe wrapper for a result from a process.
 * 
 * @param <T> Type of the resulting object.
 */
public class SynchronizedResult<T> {
	
	private final Object syncObject;
	
	private T result;
	
	private DRAVANIXError error;
	
	/**
	 * Lets a null value or an error end the wait, not just a non-null result.
	 */
	private boolean wasSet;
	
	private boolean isFailed;
	
	public SynchronizedResult() {
		syncObject = new Object();
		
		result = null;
		error = null;
		wasSet = false;
		isFailed = false;
	}
	
	public void reset() {
		synchronized (syncObject) {
			result = null;
			error = null;
			wasSet = false;
			isFailed = false;
		}
	}
	
	public void setResult( T result ) {
		synchronized (syncObject) {
			this.result = result;
			this.wasSet = true;
			syncObject.notifyAll();
		}
	}
	
	public void setResult( DRAVANIXError error ) {
		synchronized (syncObject) {
			this.error = error;
			this.wasSet = true;
			this.isFailed = true;
			syncObject.notifyAll();
		}
	}
	
	public T tryGetResult() {
		synchronized (syncObject) {
			return result;
		}
	}
	
	/** Blocks until a result or an error has been set. */
	public T getOrWaitForResult() {
		synchronized (syncObject) {
			while ( result == null && ! wasSet ) {
				try {
					// Interrupts are swallowed, so the loop keeps waiting until an outcome is set.
					syncObject.wait();
				} catch (InterruptedException e) {}
			}
		}
		return result;
	}

	public boolean isFailed() {
		synchronized (syncObject) {
			return isFailed;
		}
	}
	
	public DRAVANIXError getError() {
		synchronized (syncObject) {
			return error;
		}
	}
	
}
