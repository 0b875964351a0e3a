package network365.management.slee.agent;

import network365.management.slee.ConfigFormatException;

import org.jdom.Element;

/**
 * The EventLog has fixed category and filename (defined below).
 */
public class EventLog extends Log {

  // The EventLog is in fact a singleton. Here is the only instance
  private static EventLog eventLog;

  private static final int DEFAULT_EVENT_LOG_LEVEL = 1;
  // EventLog category --------------------------------------
  private static final String EVENT_LOG_CATEGORY = "EventLog";
  private static final String DEFAULT_EVENT_LOG_FILE = "slee-events.log";
  // EventLog XML element
  static final String OBJECT_ELEMENT_NAME = "eventlog";

  /**
   * Does not invoke Log initialize method.
   */
  EventLog() {
    this(EVENT_LOG_CATEGORY, DEFAULT_EVENT_LOG_FILE, DEFAULT_EVENT_LOG_LEVEL);
  }

  private EventLog(String category, String fileName, int level) {
    super(category, fileName, level);
  }

  public static synchronized EventLog getEventLog() {
    if (eventLog == null) {
      eventLog = new EventLog();
      eventLog.initialize();
    }
    return eventLog;
  }

  public static synchronized void setEventLog(EventLog logger) {
    eventLog = logger;
  }

  // configuration file methods ---------------------------------------------
  synchronized Element save() {
    Element rc = saveConfig();
    rc.setName(OBJECT_ELEMENT_NAME);
    return rc;
  }

  /**
   * Callback provided so classes such as Eventlog
   * Can use the Log superclass loadConfig method
   * Then set the OBJECT_ELEMENT_NAME (i.e. name of the root element)
   */
  synchronized void load(Element logElement) throws ConfigFormatException {
    String name = logElement.getName();
    if (OBJECT_ELEMENT_NAME.equals(name)) {
      loadConfig(logElement);
    }
  }
}
