package com.dravanix.client.rest.exception;

/**
 * Thrown by a stopped executor. Unchecked, so it passes through executeApiCallSynchronous.
 */
public class ExecutionStoppedByUserException extends RuntimeException {

	private static final long serialVersionUID = -2716340958123478561L;

	public ExecutionStoppedByUserException() {
		super("Execution stopped by user");
	}

}
