/*
 * Drives a service's lifecycle through a volatile state field (STOPPED, STARTING, STARTED,
 * STOPPING, ERROR). The synchronized start, stop, reset, completed and shutdown methods change
 * that state or set flags, and one control thread per instance performs the actual transitions.
 * That thread holds a private mutex, runs stateChange, then waits for a notify. stateChange calls
 * the subclass's onStart or onStop and, after a start, submits the instance itself as a job to
 * ServicesThreadPool; the job's run reports its end through completed. setServiceContext supplies
 * the start-up mode, the name, the times and the log that stateChange writes failures to.
 */
package network365.management.slee.services;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectListener;
import network365.management.slee.agent.ConfigurationSupport;
import network365.management.slee.agent.EventLogContext;
import network365.management.slee.agent.ServiceConfig;
import network365.management.slee.agent.ServiceContext;
import network365.management.slee.agent.ServicesThreadPool;

/**
 * Base class for managed services that are started and stopped through a
 * control thread.
 */
public abstract class ManagedServiceImpl implements Runnable, ManagedObject,
        ConfigurationSupport {

    /**
     * Used both to format the context's dates in setServiceContext and to check the strings given
     * to setStartTime and setEndTime, so stored times carry no date part.
     */
    private final String pattern = "HH:mm:ss";

    /**
     * The logger for this class
     */
    private EventLogContext log;

    protected String name;

    protected String displayName;

    protected String location;

    /**
     * Guards writes of the lifecycle state and the service state; it is not the object the control
     * thread waits on, which start creates separately.
     */
    private Object lock = new Object();

    private SimpleDateFormat format = new SimpleDateFormat(pattern);

    /**
     * Cleared just before the instance is submitted to the pool and set by completed(); the
     * control thread reads it at shutdown to decide whether one last stop is needed.
     */
    volatile boolean run_completed = false;

    /**
     * Set as the control thread's final action; shutdown and setShutdown return early once it is
     * true.
     */
    volatile boolean control_completed = false;

    /**
     * Managed Objects States
     */
    public final static int STOPPED = 0;

    public final static int STARTING = 1;

    public final static int STARTED = 2;

    public final static int STOPPING = 3;

    /**
     * Set when onStart or onStop throws; start and stop ignore a service in this state until reset
     * moves it back to STOPPED.
     */
    public final static int ERROR = 4;

    /**
     * Managed Objects SERVICE States
     */
    public final static int SERVICE_OK = 0;

    /**
     * The service state is kept apart from the lifecycle state and changes only through
     * setServiceState.
     */
    public final static int SERVICE_ERROR = -1;

    /**
     * Only start reads it, returning at once when it equals
     * ServiceConfig.SERVICE_STARTUP_DISABLED.
     */
    private int startUpMode;

    /**
     * Volatile so the getters and the switch statements see writes made on the control thread.
     */
    private volatile int state = STOPPED;

    private String stateMsg = "Stopped";

    private int serviceState = SERVICE_OK;

    /**
     * Starts non-null, so getServiceStateMsg falls back to the code's text only after
     * setServiceState has been given a null message.
     */
    private String serviceStateMsg = "OK";

    /**
     * Null means unset; the getters turn it into an empty string.
     */
    private String startTime = null;

    private String endTime = null;

    private ServiceContext context = null;

    /**
     * Created by the first start that gets past the checks, then reused for every later start and
     * stop.
     */
    private ManagedServiceThread controlThread;

    /**
     * Returns the current state
     */
    public Integer getState() {
        return new Integer(state);
    }

    /**
     * Returns the current state message
     */
    public String getStateMsg() {
        // The text is derived from state on every call and overwrites stateMsg; for example state
        // 3 gives "Stopping", and any value outside 0 to 4 gives "Unknown".
        switch (state) {
        case STOPPED:
            stateMsg = "Stopped";
            break;
        case STARTING:
            stateMsg = "Starting";
            break;
        case STARTED:
            stateMsg = "Started";
            break;
        case STOPPING:
            stateMsg = "Stopping";
            break;
        case ERROR:
            stateMsg = "Error";
            break;
        default:
            stateMsg = "Unknown";
            break;
        }
        return stateMsg;
    }

    /**
     * Returns a integer state code. 0 means OK, anything else means error
     */
    public Integer getServiceState() {
        return new Integer(serviceState);
    }

    /**
     * Returns the service state message, if there is any.
     */
    public String getServiceStateMsg() {
        if (serviceStateMsg != null) {
            return serviceStateMsg;
        }
        switch (serviceState) {
        case SERVICE_OK:
            return "OK";
        case SERVICE_ERROR:
            return "Error";
        default:
            return "Unknown";
        }
    }

    /**
     * The start time, or an empty string if none is set
     */
    public String getStartTime() {
        return (startTime == null) ? "" : startTime;
    }

    /**
     * Null or empty clears the time. Otherwise the text must parse strictly as HH:mm:ss from its
     * start: "08:30:00" is stored exactly as given, while "25:00:00" fails because hour 25 is out
     * of range when leniency is off.
     */
    public void setStartTime(String s) throws Exception {
        try {
            if (s == null || s.length() == 0) {
                startTime = null;
            } else {
                format.setLenient(false);
                format.parse(s);
                startTime = s;
            }
        } catch (ParseException e) {
            throw new Exception("Invalid date format. Use " + pattern);
        }
    }

    /**
     * The end time, or an empty string if none is set
     */
    public String getEndTime() {
        return (endTime == null) ? "" : endTime;
    }

    /**
     * Same rules as setStartTime, applied to the end time.
     */
    public void setEndTime(String e) throws Exception {
        try {
            if (e == null || e.length() == 0) {
                endTime = null;
            } else {
                format.setLenient(false);
                format.parse(e);
                endTime = e;
            }
        } catch (ParseException ex) {
            throw new Exception("Invalid date format. Use " + pattern);
        }

    }

    /**
     * One of the startUp modes
     */
    public Integer getStartUpMode() {
        return new Integer(startUpMode);
    }

    /**
     * One of the startUp modes
     */
    public void setStartUpMode(Integer startUpMode) {
        // A null argument throws NullPointerException on unboxing.
        this.startUpMode = startUpMode.intValue();
    }

    public void setName(String _name) {
        this.name = _name;
    }

    public void setDisplayName(String _displayName) {
        this.displayName = _displayName;
    }

    public void setLocation(String _location) {
        this.location = _location;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLocation() {
        return location;
    }

    public abstract Iterator getChildren();

    /**
     * Called only by the control thread's stateChange while it holds its mutex; an exception
     * thrown here moves the state to ERROR and logs its message.
     */
    public abstract void onStart() throws Exception;

    public abstract void onStop() throws Exception;

    /**
     * Runs on a ServicesThreadPool thread after each successful start; calling completed() is how
     * its end reaches the state.
     */
    public abstract void run();

    public abstract String getType();

    public abstract void registerManagedObjectListener(ManagedObjectListener mol);

    public abstract void unregisterManagedObjectListener(
            ManagedObjectListener mol);

    public abstract void setConfiguration(Properties newConfig) throws Exception;

    public abstract Properties getConfiguration();

    /**
     * Stores code and message together under lock; with a null message, getServiceStateMsg reports
     * the code as OK, Error or Unknown.
     */
    public void setServiceState(int code, String msg) {
        synchronized (lock) {
            this.serviceState = code;
            this.serviceStateMsg = msg;
        }
    }

    /**
     * Called both from the synchronized public methods and from the control thread, which does not
     * hold this object's monitor, so it uses the separate lock.
     */
    private void setState(int state) {
        synchronized (lock) {
            this.state = state;
        }
    }

    /**
     * Dates are reduced to their HH:mm:ss text, and a null start or end time leaves the current
     * value. The log created here is the one stateChange writes errors to.
     */
    public void setServiceContext(ServiceContext context) {
        this.context = context;
        startUpMode = context.getStartUpMode();
        name = context.getName();
        Date d;
        if ((d = context.getStartTime()) != null) {
            startTime = format.format(d);
        }
        if ((d = context.getEndTime()) != null) {
            endTime = format.format(d);
        }
        log = new EventLogContext("Service " + name);
    }

    /**
     * Holds its owner explicitly as outer; start passes the same instance as both outer and job.
     */
    private static class ManagedServiceThread extends Thread {
        /**
         * Chooses the branch of stateChange: true runs onStop, false runs onStart.
         */
        volatile boolean doStop;

        /**
         * A force flag records a request made while the opposite transition is in progress.
         * stateChange consumes it after that transition finishes, and setting one flag clears the
         * other.
         */
        volatile boolean forceStop;

        volatile boolean forceStart;

        /**
         * Ends the wait loop in run once set.
         */
        volatile boolean shutdown;

        ServicesThreadPool pool;

        ManagedServiceImpl job = null;

        /**
         * The object the thread waits on; setDoStop and setShutdown notify it.
         */
        Object mutex = null;

        private final ManagedServiceImpl outer;

        public ManagedServiceThread(ManagedServiceImpl outer,
                ManagedServiceImpl job, boolean doStop, Object lock) {
            this.outer = outer;
            shutdown = false;
            pool = ServicesThreadPool.getInstance();
            this.job = null;
            mutex = null;
            this.job = job;
            this.doStop = doStop;
            mutex = lock;
        }

        /**
         * The flag is written before the notify, so the woken loop's stateChange sees it; while
         * stateChange is running, this call blocks until the loop waits again.
         */
        public void setDoStop(boolean doStop) {
            this.doStop = doStop;
            synchronized (mutex) {
                mutex.notify();
            }
        }

        /**
         * Sets flags only, with no notify; stateChange reads forceStop in its start branch, right
         * after onStart.
         */
        public void forceStop() {
            forceStop = true;
            forceStart = false;
        }

        public void forceStart() {
            forceStart = true;
            forceStop = false;
        }

        /**
         * False only records the flag; true wakes the loop unless the thread has already finished.
         */
        public void setShutdown(boolean shutdown) {
            this.shutdown = shutdown;
            if (!shutdown) {
                return;
            }
            if (outer.control_completed) {
                return;
            }
            synchronized (mutex) {
                mutex.notify();
            }
        }

        /**
         * The first pass runs stateChange with no notify, so the doStop given at construction
         * (false from start) starts the service at once. After shutdown, if the job has not called
         * completed(), the thread clears forceStart and runs one more stop.
         */
        public void run() {
            synchronized (mutex) {
                while (true) {
                    if (shutdown) {
                        break;
                    }
                    stateChange();
                    try {
                        // Any wake-up, whether a notify, an interrupt or a spurious return, leads
                        // to another stateChange with the current doStop.
                        mutex.wait();
                    } catch (InterruptedException x) {
                    }
                }
                // ensure run stops
                if (!outer.run_completed) {
                    forceStart = false;
                    doStop = true;
                    stateChange();
                }
            }
            // Written after the mutex is released, marking the thread as done for shutdown and
            // setShutdown.
            outer.control_completed = true;
        }

        /**
         * Example: start from STOPPED sets STARTING with doStop false, so this calls onStart, sets
         * STARTED and submits the job. If stop arrived during STARTING, forceStop makes it call
         * onStop and end STOPPED without submitting. In the same way, a start during STOPPING
         * makes the stop branch restart the service and resubmit the job.
         */
        public void stateChange() {
            if (doStop) {
                try {
                    outer.onStop();
                    outer.setState(STOPPED);
                    if (forceStart) {
                        forceStart = false;
                        outer.onStart();
                        outer.setState(STARTED);
                        // Cleared before submitting, so completed() from the new run takes effect
                        // and shutdown sees a live run.
                        outer.run_completed = false;
                        pool.addJob(job);
                    }
                } catch (Exception e) {
                    outer.setState(ERROR);
                    outer.log.error(e.getMessage());
                }

            } else {
                try {
                    outer.onStart();
                    outer.setState(STARTED);
                    if (forceStop) {
                        forceStop = false;
                        outer.onStop();
                        outer.setState(STOPPED);
                    } else {
                        outer.run_completed = false;
                        pool.addJob(job);
                    }
                } catch (Exception e) {
                    outer.setState(ERROR);
                    outer.log.error(e.getMessage());
                }
            }
        }
    }

    /**
     * A STOPPING service only gets forceStart and keeps its state. From STOPPED it becomes
     * STARTING, then either gets a new control thread, whose first pass starts it, or wakes the
     * existing thread with doStop false.
     */
    public synchronized void start() throws Exception {
        if (startUpMode == ServiceConfig.SERVICE_STARTUP_DISABLED) {
            return;
        }
        switch (state) {
        case STOPPED:
            break;
        case ERROR:
            return;
        case STARTED:
            return;
        case STARTING:
            return;
        case STOPPING:
            controlThread.forceStart();
            return;
        }
        setState(STARTING);
        if (controlThread == null) {
            controlThread = new ManagedServiceThread(this, this, false,
                    new Object());
            controlThread.start();
        } else {
            controlThread.setDoStop(false);
        }
    }

    /**
     * Only STARTED falls through to STOPPING and a wake-up with doStop true; during STARTING the
     * stop is recorded as forceStop instead.
     */
    public synchronized void stop() throws Exception {
        switch (state) {
        case STOPPED:
            return;
        case STOPPING:
            return;
        case STARTING:
            controlThread.forceStop();
            return;
        case ERROR:
            return;
        }
        setState(STOPPING);
        controlThread.setDoStop(true);
    }

    /**
     * Leaves the control thread alone, so the next start reuses it through setDoStop(false).
     */
    public synchronized void reset() {
        if (state == ERROR) {
            setState(STOPPED);
        }
    }

    /**
     * Calls after the first do nothing until the control thread clears run_completed for a new
     * run; the state goes to STOPPED without onStop being called.
     */
    public synchronized void completed() {
        if (run_completed) {
            return;
        }
        run_completed = true;
        setState(STOPPED);
    }

    /**
     * Does nothing if no control thread was ever created; otherwise the thread leaves its loop and
     * runs a final stop when the job has not completed.
     */
    public synchronized void shutdown() {
        if (control_completed) {
            return;
        }
        if (controlThread != null) {
            controlThread.setShutdown(true);
        }
    }

}
