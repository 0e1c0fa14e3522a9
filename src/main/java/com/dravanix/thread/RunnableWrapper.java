/*
 * Adapts IRunnable to Runnable, passing any exception from doRun to the handler.
 */
package com.dravanix.thread;

import com.dravanix.util.Assert;

public class RunnableWrapper implements Runnable {

	private IExceptionHandler exceptionHandler;
	
	private IRunnable runnable;
	

	/**
	 * Leaves the handler null, so run rethrows runtime exceptions unchanged and wraps checked ones
	 * in RuntimeException.
	 */
	public RunnableWrapper(final IRunnable runnable) {
		this.runnable = runnable;
	}
			
	/**
	 * Unlike the one-argument form, this constructor rejects a null handler.
	 */
	public RunnableWrapper(final IRunnable runnable, final IExceptionHandler exceptionHandler) {
		Assert.notNull(exceptionHandler, "Exception handler may not be null!");
		this.exceptionHandler = exceptionHandler;
		this.runnable = runnable;
	}

	@Override
	public final void run() {
		try {
			runnable.doRun();
		} catch (final Exception e) {
			if (exceptionHandler == null) {
				throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			}
			exceptionHandler.handleException(e);
		}
	}
}
