package com.dravanix.client.rest.executor;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.rest.call.IRestApiCall;
import com.dravanix.client.rest.call.IRestApiResponseDelegate;
import com.dravanix.client.rest.composite.internal.IRestApiComposite;
import com.dravanix.client.rest.exception.ExecutionStoppedByUserException;
import com.dravanix.service.http.IHttpMethod;

/**
 * Passes everything on to the wrapped executor until {@link #stop()} is called. From then on every
 * call and composite throws {@link ExecutionStoppedByUserException}; a synchronous call that was
 * running when stop came throws it on return. Nested composites run on this executor, so a stop
 * reaches them too.
 */
public class StopableRestApiExecutor implements IRestApiExecutor {

	private final IRestApiExecutor delegate;
	private volatile boolean stopped;

	public StopableRestApiExecutor(IRestApiExecutor delegate) {
		this.delegate = delegate;
	}

	public void stop() {
		stopped = true;
	}

	/**
	 * Thrown here rather than by the delegate, which may wrap what it throws.
	 */
	private void checkStopped() {
		if (stopped) {
			throw new ExecutionStoppedByUserException();
		}
	}

	@Override
	public <T extends IHttpMethod, E> IRestApiCall<T, E> executeApiCall(IRestApiCall<T, E> apiCall, IRestApiResponseDelegate<E> responseDelegate) {
		checkStopped();
		return delegate.executeApiCall(apiCall, responseDelegate);
	}

	@Override
	public <T extends IHttpMethod, E> E executeApiCallSynchronous(IRestApiCall<T, E> apiCall) {
		checkStopped();
		E result = delegate.executeApiCallSynchronous(apiCall);
		checkStopped();
		return result;
	}

	@Override
	public <T> T executeCompositeSynchronous(IRestApiComposite<T> composite) throws Exception {
		return executeCompositeSynchronous(composite, this);
	}

	@Override
	public <T> T executeCompositeSynchronous(IRestApiComposite<T> composite, IClientEventPublisher publisher) throws Exception {
		return executeCompositeSynchronous(composite, publisher, this);
	}

	@Override
	public <T> T executeCompositeSynchronous(IRestApiComposite<T> composite, IRestApiExecutor executor) throws Exception {
		checkStopped();
		T result = delegate.executeCompositeSynchronous(composite, executor);
		checkStopped();
		return result;
	}

	@Override
	public <T> T executeCompositeSynchronous(IRestApiComposite<T> composite, IClientEventPublisher publisher, IRestApiExecutor executor) throws Exception {
		checkStopped();
		T result = delegate.executeCompositeSynchronous(composite, publisher, executor);
		checkStopped();
		return result;
	}

	@Override
	public IClientEventPublisher getPublisher() {
		return delegate.getPublisher();
	}
}
