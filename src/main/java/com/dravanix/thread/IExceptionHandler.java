/*
 * Callback that receives an exception thrown by wrapped work.
 */
package com.dravanix.thread;

public interface IExceptionHandler {

	void handleException(Exception e);
}
