/*
 * Starts an IRunnable on a new thread, wrapped in RunnableWrapper with the invoker's current
 * exception handler. The default handler rethrows as RuntimeException, which ends that thread.
 */
package com.dravanix.thread;

public class RunnableInvoker {

	private IExceptionHandler exceptionHandler = new RuntimeThrowingExceptionHandler();
	
	private static class RuntimeThrowingExceptionHandler implements IExceptionHandler {
		@Override
		public void handleException(final Exception e) {
			throw new RuntimeException(e);
			
		}
	}
	
	public Thread invoke(final IRunnable runnable, final boolean daemon) {
		final RunnableWrapper wrapper = new RunnableWrapper(runnable, exceptionHandler);
		final Thread thread = new Thread(wrapper);
		thread.setDaemon(daemon);
		thread.start();
		return thread;
	}
	
	
	/**
	 * Null restores the rethrowing default, so the field never holds null and passes
	 * RunnableWrapper's null check.
	 */
	public void setExceptionHandler(final IExceptionHandler exceptionHandler) {
		if (exceptionHandler == null) {
			this.exceptionHandler = new RuntimeThrowingExceptionHandler();
		} else {
			this.exceptionHandler = exceptionHandler;
		}
	}

	public IExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}
	
}
