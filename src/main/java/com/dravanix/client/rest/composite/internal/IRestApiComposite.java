/*
 * One server-side operation, possibly made of several API calls, run against an executor and
 * reporting progress through a publisher, yielding a T.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.rest.executor.IRestApiExecutor;

public interface IRestApiComposite<T> {

	T execute(IRestApiExecutor executor, IClientEventPublisher publisher) throws Exception;
}
