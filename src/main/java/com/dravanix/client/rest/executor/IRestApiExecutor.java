package com.dravanix.client.rest.executor;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.rest.call.IRestApiCall;
import com.dravanix.client.rest.call.IRestApiResponseDelegate;
import com.dravanix.client.rest.composite.internal.IRestApiComposite;
import com.dravanix.service.http.IHttpMethod;

/**
 * Runs REST-API calls and composites. Composites get the executor passed in, so the one given to
 * the overloads that take an executor is the one their nested calls run on.
 */
public interface IRestApiExecutor {

	/**
	 * Runs the call in the background and hands the outcome to the delegate.
	 * @return the call that was passed in.
	 */
	<T extends IHttpMethod, E> IRestApiCall<T, E> executeApiCall(IRestApiCall<T, E> apiCall, IRestApiResponseDelegate<E> delegate);

	/**
	 * Runs the call on the calling thread. Failures come out as unchecked exceptions.
	 * @return the result of the call.
	 */
	<T extends IHttpMethod, E> E executeApiCallSynchronous(IRestApiCall<T, E> apiCall);

	<T> T executeCompositeSynchronous(IRestApiComposite<T> composite) throws Exception;

	<T> T executeCompositeSynchronous(IRestApiComposite<T> composite, IClientEventPublisher publisher) throws Exception;

	<T> T executeCompositeSynchronous(IRestApiComposite<T> composite, IRestApiExecutor executor) throws Exception;

	<T> T executeCompositeSynchronous(IRestApiComposite<T> composite, IClientEventPublisher publisher, IRestApiExecutor executor) throws Exception;

	IClientEventPublisher getPublisher();
}
