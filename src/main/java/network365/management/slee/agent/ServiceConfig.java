package network365.management.slee.agent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import network365.management.slee.AdminNotFoundException;
import network365.management.slee.ConfigFormatException;
import network365.management.slee.services.ManagedService;

import org.jdom.Element;

/**
 * Class which holds information about a core service.
 */
public final class ServiceConfig extends PluginInstanceConfig implements ServiceContext {
    /**
     * Service is disabled.
     */
    public static final int SERVICE_STARTUP_DISABLED = 0;

    /**
     * Service is started manually.
     */
    public static final int SERVICE_STARTUP_MANUAL = 1;

    /**
     * Service is started automatically.
     */
    public static final int SERVICE_STARTUP_AUTOMATIC = 2;

    /** The services group configuration this configuration belongs to */
    private ServiceGroupConfig parent;

    /** Used for logging operations associated with this service */
    private EventLogContext log;

    /** The service */
    private ManagedService service;

    /** The service startup mode */
  private int startUpMode;
    /** The service start time */
  private Date startTime;
    /** The service end time */
  private Date endTime;

    // Utility class that parses the configuration times
  private static final String pattern = "HH:mm:ss";
  /**
   * One formatter is shared by all instances. It parses and prints only a time of day
   * ("HH:mm:ss"), so toDate() moves each parsed time onto today's date.
   */
  private static SimpleDateFormat format =  new SimpleDateFormat(pattern);

  static final String OBJECT_ELEMENT_NAME = "service";
  private static final String SERVICE_SERVICE_STARTUP_ATTR = "startup";
  private static final String SERVICE_STARTTIME = "starttime";
  private static final String SERVICE_ENDTIME = "endtime";
  private static final String SERVICE_SERVICE_STARTUP_VALUE_DISABLED = "disabled";
  private static final String SERVICE_SERVICE_STARTUP_VALUE_MANUAL = "manual";
  private static final String SERVICE_SERVICE_STARTUP_VALUE_AUTOMATIC = "automatic";


  /** Constructor - this is done only by the factory method */
  ServiceConfig(ServerConfig scfg, ServiceGroupConfig gcfg,
    String name, String plugName) {
      // Requires the server's installed components config to be loaded already. gcfg must be
      // non-null because makeEventLogContext() reads its name.
      super(scfg, scfg.getInstalledComponentsConfig().
        getInstalledServicesConfig(), name, plugName);
    this.parent = gcfg;
    makeEventLogContext();
    startUpMode = SERVICE_STARTUP_AUTOMATIC;
  }

  /**
   * Get the service start time.
   * @return start time.
   */
  public synchronized Date getStartTime() {
    // Once the service is loaded, times come from the service's own strings and resolve to today;
    // before that, the stored Date is returned.
    if (service == null) return startTime;
    else return  toDate(service.getStartTime(), null);
  }

  /**
   * Set the service start time.
   * @param d start Time.
   */
  public synchronized void setStartTime(Date d) {
    this.startTime = d;
  }

  /**
   * Is the service timed. A timed service is restricted to run during a set period
   * each day
   * @return true if the service is timed.
   */
  public boolean isTimed() {
    // Before loading, setting either time makes the service timed; once loaded, both times must be
    // present.
    if (service == null) return startTime != null || endTime != null;
    else return service.getStartTime() != null && service.getEndTime() != null;
  }

  /**
   * Get the service end time.
   * @return end Time.
   */
  public synchronized Date getEndTime() {
    // The start text is passed so that an end earlier than the start lands on the next day. For
    // example, start 22:00:00 and end 02:00:00 give an end of 02:00 tomorrow.
    if (service == null) return endTime;
    else return  toDate(service.getEndTime(), service.getStartTime());
  }

  /**
   * Set the service end time.
   * @param d end Time.
   */
  public synchronized void setEndTime(Date d) {
    this.endTime = d;
  }

  /**
   * Return the services start up mode.
   * @return the services start up mode.
   * @see #SERVICE_STARTUP_AUTOMATIC
   * @see #SERVICE_STARTUP_MANUAL
   * @see #SERVICE_STARTUP_DISABLED
   */
  public synchronized int getStartUpMode() {
    if (service == null) return startUpMode;
    else return service.getStartUpMode();
  }

  /**
   * Set the service start up mode.
   * @param mode  the services start up mode.
   * @see #SERVICE_STARTUP_AUTOMATIC
   * @see #SERVICE_STARTUP_MANUAL
   * @see #SERVICE_STARTUP_DISABLED
   */
  public synchronized void setStartUpMode(int mode) {
    this.startUpMode = mode;
  }

  /**
   * The services state; 0 if the service has not been loaded.
   * @return service state
   */
  public synchronized int getState() {
    if (service  != null) return service.getState();
    else return 0;
  }

  /**
   * Must be called to load the services plug in and initialise the service.
   * Must be called before service can be started
   * @throws Exception
   */
  public synchronized void loadService() throws Exception {
    // Only the first call loads; a second call throws. The context captures mode and times as they
    // are now, so later setters do not reach the loaded service.
    if (service == null){
      // assign the log to the service configuration and set initial context
      // for this new service
      try {
        service = (ManagedService) getPlugin();
      }
      catch(AdminNotFoundException e) {
        log.error("The service plugin " + this.getPluginName() +
          " could not be found");
        throw e;
      }
      catch(PluginInstantiationException e) {
        log.error("The service plugin " + this.getPluginName() +
          " could not be instantiated");
        throw e;
      }
      catch(PluginLoaderException e) {
        log.error("The service plugin " + this.getPluginName() +
          " could not be loaded; reason: " + e.getMessage());
        throw e;
      }

      // The context name is "group/service", for example "g1/s1".
      InitialContext ctx = new InitialContext(log, parent.getName() + "/" +
        getName(), startUpMode, startTime, endTime);
      service.setServiceContext(ctx);
    }
    else {
      String msg = "Service already initialised";
      log.error(msg);
      Exception e = new Exception(msg);
      throw e;
    }
  }

  /**
   * Must be called to start the service
   * @throws Exception
   */
  public synchronized void start() throws Exception {

    if (service == null) {
      String msg = "Service initialisation failed to loadService not called.";
      log.error(msg);
      Exception e = new Exception(msg);
      throw e;
    }
    try {
      log.debug("Starting...");
      service.start();
    }
    catch(Exception ex) {
      log.error("The service reported a startup error: " + ex.toString());
      throw ex;
    }
    catch(Throwable th) {
      log.error("The service reported a startup error: " + th.toString());
      // Errors that are not Exceptions are rethrown as a plain Exception that carries only their
      // text.
      throw new Exception(th.toString());
    }
    log.debug("Started");
  }


  /**
   * Stops this service
   */
  public synchronized void stop() {
    // Stopping a service that was never loaded does nothing. Stop failures are logged and not
    // rethrown.
    if (service == null) return;

    try {
      log.debug("Stopping...");
      service.stop();
    }
    catch(Throwable th) {
      log.error("The service reported a shutdown error: " + th.toString());
    }
    log.debug("Stopped");
  }

  /**
   * Shuts down this service
   */
  public synchronized void shutdown() {
    service.shutdown();
  }



    //-------------------------------------------------------------
  // Interface implementation for Logger
  //-------------------------------------------------------------

  /**
   * Log an event
   * @param eventType a value (ERROR, WARN, DEBUG, INFO) indicating the severity of the event.
   * @param msg the message to log
   */
  public synchronized void logEvent(int eventType, Object msg){
    log.logEvent(eventType, msg);
  }


  /**
   * Log an event
   * @param eventType a value (ERROR, WARN, DEBUG, INFO) indicating the severity of the event.
   * @param subType a value identifying a category of event
   * @param msg the message to log
   */
  public synchronized void logEvent(int eventType, int subType, Object msg){
    log.logEvent(eventType, msg);
  }

  /**
   * Create a JDOM Element that identifies this object and its contents.
   */
  synchronized Element save() {
    Element objectElement = super.save(OBJECT_ELEMENT_NAME);

    // The service start up mode; automatic is the default and is not written
    String value;
    int mode = getStartUpMode();
    switch(mode) {
      case SERVICE_STARTUP_DISABLED:
        value = SERVICE_SERVICE_STARTUP_VALUE_DISABLED;
        break;
      // Automatic is omitted because load() treats a missing attribute as automatic.
      case SERVICE_STARTUP_AUTOMATIC:
    	value = null;
        break;
      case SERVICE_STARTUP_MANUAL:
        value = SERVICE_SERVICE_STARTUP_VALUE_MANUAL;
        break;
        // Any unrecognised mode is saved as disabled.
        default:
          value = SERVICE_SERVICE_STARTUP_VALUE_DISABLED;
    }
     if (value != null) objectElement.setAttribute(SERVICE_SERVICE_STARTUP_ATTR, value);


    // The service start time
    String starttime = (service != null) ? service.getStartTime() : (startTime != null ? format.format(startTime) : null);
    if (starttime != null && !starttime.equals("")) {
      objectElement.setAttribute(SERVICE_STARTTIME,starttime);
    }
    // The service end time
    String endtime = (service != null) ? service.getEndTime() : (endTime != null ? format.format(endTime) : null);
    if (endtime != null && !endtime.equals("")) {
      objectElement.setAttribute(SERVICE_ENDTIME,endtime);
    }

    return objectElement;
  }

  /**
   * Load settings from a JDOM Element.  The element is assumed to have
   * the format generated by save().
   *
   * @param objectElement object element
   * @throws ConfigFormatException if the format of the element is incorrect
   */
  synchronized void load(Element objectElement)
    throws ConfigFormatException {
    super.load(objectElement, OBJECT_ELEMENT_NAME);
    // Rebuilt after super.load() because the name used in the log context may have changed.
    makeEventLogContext();
    // The Service start up mode
    String value = objectElement.getAttributeValue(SERVICE_SERVICE_STARTUP_ATTR);
    // An empty or missing attribute means automatic. Any other unknown value is a format error.
    if (value == null || value.equals("")) {
      startUpMode = SERVICE_STARTUP_AUTOMATIC;
    }
    else if (value.equals(SERVICE_SERVICE_STARTUP_VALUE_DISABLED))
      startUpMode =  SERVICE_STARTUP_DISABLED;
    else if (value.equals(SERVICE_SERVICE_STARTUP_VALUE_MANUAL))
      startUpMode =  SERVICE_STARTUP_MANUAL;
    else if (value.equals(SERVICE_SERVICE_STARTUP_VALUE_AUTOMATIC))
      startUpMode =  SERVICE_STARTUP_AUTOMATIC;
    else throw new ConfigFormatException("Service has an unrecognised value '" +
           value + "' for its " + SERVICE_SERVICE_STARTUP_ATTR  + " attribute" );

    // Restore the service start time
    String starttime = objectElement.getAttributeValue(SERVICE_STARTTIME);
    if (starttime != null && !starttime.equals("")) {
      startTime = toDate(starttime, null);
    }
    // Restore the service end time
    String endtime = objectElement.getAttributeValue(SERVICE_ENDTIME);
    if (endtime != null && !endtime.equals("")) {
      endTime = toDate(endtime, starttime);
      // Check to see if the period crosses midnight
      if (startTime != null && endTime.before(startTime)) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        calendar.add(Calendar.DATE, 1);
        endTime = calendar.getTime();
      }
    }

  }

  // Changes the plain text into a Date. Handles period that crosses midnight
  private synchronized Date toDate(String text, String startText) {
    // Returns null for empty input and for text that cannot be parsed; the parse failure is
    // logged.
    if (text == null || text.length() == 0) return null;
    try {
      Date sd = null;
      if (startText != null) {
        // First convert the start to a date and extract just the hours, minutes and seconds
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(startText));
        Calendar today = Calendar.getInstance();
        // Only hours, minutes and seconds are copied onto the current date; milliseconds keep the
        // current clock value.
        today.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        today.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        today.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        sd = today.getTime();
      }

      // Now convert the current argument to a date and extract just the hours,minutes and seconds
       Date d  = format.parse(text);
       Calendar calendar = Calendar.getInstance();
       calendar.setTime(d);
       Calendar today = Calendar.getInstance();
       today.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
       today.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
       today.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
       d = today.getTime();

      if (sd != null) {
        // The period crosses midnight
        if (d.before(sd)) {
          // Change its date to tomorrow ie the next day
          today.add(Calendar.DAY_OF_YEAR, 1);
          d = today.getTime();
        }
       }
       return d;
    }
    catch(ParseException e) {
      log.error("Service " +  this.getPluginName() +
        " has invalid date specifier " + text);
      return null;
    }

  }

  private synchronized void  makeEventLogContext() {
    String name = getName();
    // An empty name is shown as "unknown" in the log context.
    if (name.equals("")) {
      name = "unknown";
    }
    log = new EventLogContext("ServiceConfig " +
      parent.getName() + "/" + name);
  }


}
