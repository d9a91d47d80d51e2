package com.cysanix.smarttouch.sem.tools.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.cymetor.utils.LOG;

/**
 * Runs the workers one at a time, in order. isWorking is true from execute until the last queued
 * worker has ended, so the components keep off the card meanwhile.
 */
public class WorkerPoolExecutor {
	private static WorkerPoolExecutor instance = null;

	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "sem-worker");
			t.setDaemon(true);
			return t;
		}
	});
	private final AtomicInteger pending = new AtomicInteger();

	public static synchronized WorkerPoolExecutor getInstance() {
		if (instance == null)
			instance = new WorkerPoolExecutor();
		return instance;
	}

	public boolean isWorking() {
		return pending.get() > 0;
	}

	public void execute(final AbstractWorker worker) {
		pending.incrementAndGet();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					worker.run();
				} catch (Throwable t) {
					LOG.error(t);
				} finally {
					pending.decrementAndGet();
				}
			}
		});
	}
}
