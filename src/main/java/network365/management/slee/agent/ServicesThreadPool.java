package network365.management.slee.agent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pool of threads that run the services' jobs. A job may run for the
 * whole life of its service, so each job gets a thread of its own.
 */
public final class ServicesThreadPool implements ThreadPool {

	private static ServicesThreadPool ourInstance;

	private ExecutorService executor = Executors.newCachedThreadPool();

	public synchronized static ServicesThreadPool getInstance() {
		if (ourInstance == null) {
			ourInstance = new ServicesThreadPool();
		}
		return ourInstance;
	}

	private ServicesThreadPool() {
	}

	public void addJob(Runnable job) {
		executor.execute(job);
	}

	public Stats getStats() {
		return new Stats();
	}
}
