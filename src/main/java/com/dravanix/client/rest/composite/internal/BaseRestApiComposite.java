/*
 * Makes composites stoppable: execute wraps any executor in a StopableRestApiExecutor, or reuses
 * it if it already is one, and passes that wrapper to executeComposite.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.client.rest.executor.StopableRestApiExecutor;

public abstract class BaseRestApiComposite<T> implements IRestApiComposite<T> {
	
	/**
	 * Set on each execute call; stopExecution before the first execute does nothing because this
	 * is still null.
	 */
	private StopableRestApiExecutor wrappedExecutor;
	
	@Override
	public T execute(IRestApiExecutor executor, IClientEventPublisher publisher) throws Exception {
		// Reusing an existing wrapper avoids wrapping it a second time.
		if (executor instanceof StopableRestApiExecutor) {
			wrappedExecutor = (StopableRestApiExecutor) executor;
		} else {
			wrappedExecutor = new StopableRestApiExecutor(executor);
		}
		return executeComposite(wrappedExecutor, publisher);
	}
	
	public void stopExecution() {
		if (wrappedExecutor != null) {
			wrappedExecutor.stop();
		}
	}

	public abstract T executeComposite(IRestApiExecutor executor, IClientEventPublisher publisher) throws Exception;
}
