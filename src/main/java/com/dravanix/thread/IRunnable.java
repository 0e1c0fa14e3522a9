/*
 * Unit of work like Runnable, except that doRun may throw checked exceptions.
 */
package com.dravanix.thread;

public interface IRunnable {
	
	void doRun() throws Exception;
}
