/*
 * Holds a service's name, start-up mode and start and end times, all fixed at construction, and
 * sends logged events to the EventLogContext it was given.
 */
package network365.management.slee.agent;

import java.util.Date;

public class InitialContext implements ServiceContext {
	EventLogContext log;
	Date startTime;
	Date endTime;
	int startUpMode;
	String name;

	public InitialContext(EventLogContext context, String name, int startUpMode, Date startTime, Date endTime) {
		this.log = context;
		this.name = name;
		this.startUpMode = startUpMode;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getName() {
		return name;
	}

	public Date getEndTime() {
		return endTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public int getStartUpMode() {
		return startUpMode;
	}

	/**
	 * The logId argument is not passed on; only severity and the object reach the log.
	 */
	public void logEvent(int severity, int logId, Object obj) {
		log.logEvent(severity, obj);
	}

	public void logEvent(int severity, Object obj) {
		log.logEvent(severity, obj);
	}
}
