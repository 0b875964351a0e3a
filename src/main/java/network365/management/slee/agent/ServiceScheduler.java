package network365.management.slee.agent;

import java.util.Date;

import network365.management.slee.services.ManagedServiceImpl;
import network365.management.slee.utils.CalendarHelper;
import network365.management.slee.utils.SleepFactory;

/**
 * Checks every service once per interval milliseconds and starts or stops it by startup mode.
 * After shutdown is requested, it stops all services itself.
 */
public class ServiceScheduler extends Thread {
	boolean start = false;

	boolean stop = false;

	/**
	 * Volatile because shutdown(boolean) is called from another thread while run reads this flag.
	 */
	volatile boolean keepRunning = true;

	boolean waitForShutdown = true;

	ServiceConfig[] services;

	int interval = 1000;

	int TTL = 120000;

	int window = 2500;

	public ServiceScheduler(ServiceConfig[] services) {
		this.services = services;
	}

	/**
	 * Only requests the stop. The current pass and its sleep finish first, then the private
	 * shutdown runs on this thread.
	 */
	public void shutdown(boolean waitForShutdown) {
		this.keepRunning = false;
		this.waitForShutdown = waitForShutdown;
	}

	@Override
	public void run() {
		while (keepRunning) {
			try {
				ServiceConfig service = null;
				for (int i = 0; i < this.services.length; i++) {
					service = this.services[i];
					int state = service.getState();

					// manual startup: nothing to do
					if (service.getStartUpMode() == ServiceConfig.SERVICE_STARTUP_MANUAL) {
						continue;
					}
					// startup disabled: make sure the service is stopped
					if (service.getStartUpMode() == ServiceConfig.SERVICE_STARTUP_DISABLED) {
						if (!isStopped(service.getState())) {
							service.stop();
						}
						continue;
					}
					// automatic startup: start automatically, honouring the time frame if timed
					if (service.getStartUpMode() == ServiceConfig.SERVICE_STARTUP_AUTOMATIC) {
						if (service.isTimed()) {
							Date start = service.getStartTime();
							Date stop = service.getEndTime();
							Date current = CalendarHelper.getInstance()
									.getTime();

							// if service should be running
							if (this.shouldBeRunning(start, stop, current)) {
								// check if service is not running
								if (this.isStopped(state)) {
									// start and stop are cleared before acting, so a decision
									// never carries over to the next service.
									this.start = true;
								}
								// service should not be running
							} else {
								// check if service is running
								if (this.isStarted(state)) {
									// check if service hit time to stop it
									if (this.shouldBeStopped(start, stop,
											current))
										this.stop = true;
								}
							}
						} else {
							if (service.getStartUpMode() == ServiceConfig.SERVICE_STARTUP_AUTOMATIC) {
								// If service is not running then start service
								if (this.isStopped(state))
									this.start = true;
							}
						}
					}

					if (this.start) {
						this.start = false;
						try {
							service.start();
						} catch (Exception e)
						{
						}

					} else if (this.stop) {
						this.stop = false;
						service.stop();
					}
				}
				SleepFactory.getInstance().sleep(interval);
			} catch (InterruptedException e) {
				continue;
			}
		}
		this.shutdown();
	}

	private void shutdown() {
		for (int i = 0; i < services.length; i++) {
			this.services[i].stop();
		}

		// Returning here also skips the per-service shutdown calls below.
		if (!this.waitForShutdown)
			return;

		boolean wait = true;
		long time = 0;
		// With the 1000 ms interval and 120000 ms TTL, this is at most 120 sleeps that are not
		// interrupted.
		while (wait && time < TTL) {
			try {
				SleepFactory.getInstance().sleep(this.interval);
				time += this.interval;
			} catch (InterruptedException e) {
			}

			wait = false;
			for (int i = 0; i < services.length; i++) {
				int state = this.services[i].getState();
				// the error state is treated as final, like the stopped state
				if (!isStopped(state) && (state != ManagedServiceImpl.ERROR)) {
					wait = true;
					break;
				}
			}
		}

		for (int i = 0; i < services.length; i++) {
			this.services[i].shutdown();
		}

	}

	private boolean isStarted(int state) {
		return state == ManagedServiceImpl.STARTED;
	}

	private boolean isStopped(int state) {
		return state == ManagedServiceImpl.STOPPED;
	}

	// Without a stop time, a start time that passed at most `window`
	// milliseconds ago still counts as reached.
	public boolean shouldBeRunning(Date start, Date stop, Date current) {
		// A null start always counts as running. With no stop time, a start 2000 ms ago gives true
		// and 3000 ms ago gives false.
		boolean matched = false;
		long diff = 0L;

		if (start == null) {
			matched = true;
		} else {
			diff = current.getTime() - start.getTime();
			matched = (diff == 0L);
		}

		if (!matched) {
			if (stop == null) {
				if (diff < 0L) {
					return false;
				} else if (diff <= this.window) {
					return true;
				} else {
					return false;
				}
			} else if ((diff > 0) && current.before(stop)) {
				return true;
			}
			return false;
		}

		return true;
	}

	public boolean shouldBeStopped(Date start, Date stop, Date current) {
		if (stop == null) {
			if (current.before(start)) {
				return true;
			}
			return false;
		} else if (current.before(start)) {
			return true;
		}

		if (current.after(stop)) {
			return true;
		}

		// Reaching the stop time exactly also counts as time to stop.
		if ((stop.getTime() - current.getTime()) == 0L) {
			return true;
		}

		return false;
	}
}
