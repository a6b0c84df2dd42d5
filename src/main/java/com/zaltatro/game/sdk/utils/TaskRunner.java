/*
 * Hands every task to one static cached thread pool, which starts threads as needed and reuses
 * idle ones. execute returns at once.
 */
package com.zaltatro.game.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the calling thread, on a shared pool.
 */
public class TaskRunner {

	private static ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
