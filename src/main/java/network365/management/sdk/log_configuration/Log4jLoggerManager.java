/*
 * Keeps a registry of log4j loggers as managed objects, backed by a log4j properties file. The
 * constructor calls load, which reads the properties through loadProps. It wraps the root logger,
 * taking its appenders from log4j.rootLogger. It also wraps each current logger that has a rolling
 * file, SNMP trap or JDBC appender attached. create, delete and save first reload the properties,
 * then rewrite the file, then reset log4j and reconfigure it from the same Properties object.
 * loggingMap and managedObjects hold the same Log4jLogger instances, keyed by name in the map. The
 * container also carries the listeners registered through this class.
 */
package network365.management.sdk.log_configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import network365.management.N365ManagementException;
import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectContainer;
import network365.management.sdk.api.ManagedObjectListener;
import network365.management.sdk.jmx.TreeObjectName;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;

/**
 * Managed object holding the configured log4j loggers
 *
 */

public class Log4jLoggerManager
    implements ManagedObject {
  /**
   * Logs this manager's own warnings, errors and debug messages, separate from the loggers it
   * manages.
   */
  private static final Logger log = Logger.getLogger(Log4jLoggerManager.class.getName());
  /** map holding name of loggers to Log4j Logger objects */
  private HashMap loggingMap;
  /**
   * Holds the same Log4jLogger objects as loggingMap; it is what getChildren iterates and where
   * listeners are registered.
   */
  private ManagedObjectContainer managedObjects;
  private Log4jAppenderManager logAppenderManager;
  private SNMPTrapAppenderManager trapAppenderManager;
  public static final String TYPE = "Log4jLoggerManager";
  private String name;
  private String displayName;
  private String location;
  /**
   * In-memory copy of the properties file. loadProps clears and refills it; save and delete edit
   * it, write it back to the file and feed it to PropertyConfigurator.
   */
  private Properties props = new Properties();
  /**
   * Stays null until the first loadProps, which resolves it once; later calls reuse that URL.
   */
  private String propertiesURL = null;
  public static final String ROOT_TAG = "root";
  public static final String LOGGER_TAG = "log4j.logger.";
  public static final String LOGGER_ADDITIVITY_TAG = "log4j.additivity.";
  /**
   * Its value has the form "level, appender, appender"; load takes everything after the first
   * comma as the root's appender list.
   */
  public static final String ROOT_LOGGER_TAG = "log4j.rootLogger";
  public static final String LOG4J_CONFIGURATION = "log4j.configuration";
  public static final String LOG4J_PROPERTIES = "log4j.properties";
  public static final String ROLLING_FILE_APPENDER_TYPE =
      "org.apache.log4j.RollingFileAppender";
  /**
   * Compared case-insensitively with appender class names in load.
   */
  private String SNMP_APPENDER_TYPE = "org.apache.log4j.ext.SNMPTrapAppender";
  private String JDBC_APPENDER_TYPE = "org.apache.log4j.jdbcplus.JDBCAppender";

  /**
   * Because load runs here, construction throws N365ManagementException if the properties cannot
   * be read or lack log4j.rootLogger.
   */
  public Log4jLoggerManager()
      throws
      N365ManagementException {
    name = "log4jLoggerManager";
    displayName = "Log4j Loggers";
    location = "localhost";
    loggingMap = new HashMap();
    managedObjects = new ManagedObjectContainer();
    load();
  }

  public Log4jAppenderManager getLogAppenderManager() {
    return logAppenderManager;
  }

  public void setLogAppenderManager(Log4jAppenderManager obj) {
    logAppenderManager = obj;
  }

  public SNMPTrapAppenderManager getTrapAppenderManager() {
    return trapAppenderManager;
  }

  public void setTrapAppenderManager(SNMPTrapAppenderManager obj) {
    trapAppenderManager = obj;
  }

  /**
   * Adds to the existing map rather than rebuilding it, so entries with an existing name are
   * replaced in loggingMap.
   */
  public synchronized void load()
      throws
      N365ManagementException {
    String appenders = "";
    try {
      // Get the log4j settings from the properties file
      loadProps();
      // Ask log4j for its active loggers
      Log4jLogger log4jLogger;
      Logger root = Logger.getRootLogger();
      // Load the root logger property
      String rootProp = props.getProperty(ROOT_LOGGER_TAG);
      if (rootProp != null) {
        // Example: "INFO, file, trap" gives index 4 and appenders " file, trap", leading space
        // kept. A value with no comma, or one starting with a comma, leaves appenders empty.
        int index = rootProp.indexOf(",", 0);
        if (index > 0) {
          appenders = rootProp.substring(index + 1);
        }
      }
      else {
        // Thrown inside the try, so the catch below replaces it with the generic load message.
        throw new N365ManagementException("no root logger");
      }
      // The root's appender list comes from the properties text, not from the appenders attached
      // at runtime.
      log4jLogger = new Log4jLogger(this, root, appenders);
      loggingMap.put(log4jLogger.getName(), log4jLogger);
      managedObjects.add(log4jLogger);

      // Get all the loggers
      Enumeration loggers = ( (Category) root).getLoggerRepository().
          getCurrentLoggers();
      // Create all loggers and their indiviual properties
      while (loggers.hasMoreElements()) {
        Logger lg = (Logger) loggers.nextElement();
        if (lg != null) {
          Enumeration appEnum = ( (Category) lg).getAllAppenders();
          Vector attachedAppenders = new Vector(4);
          while (appEnum.hasMoreElements()) {
            Appender app = (Appender) appEnum.nextElement();
            String clsName = app.getClass().getName();
            // Only these three appender classes count. A logger whose appenders are all of other
            // types, for example console only, is not registered.
            if (clsName.equalsIgnoreCase(ROLLING_FILE_APPENDER_TYPE)
                || clsName.equalsIgnoreCase(SNMP_APPENDER_TYPE)
                || clsName.equalsIgnoreCase(JDBC_APPENDER_TYPE)) {
              attachedAppenders.add(app.getName());
            }
          }
          int size = attachedAppenders.size();
          if (size > 0) {
            StringBuffer buf = new StringBuffer(64);
            // Joins the names with ", "; appenders "a" and "b" give "a, b".
            for (int i = 0; i < size; i++) {
              buf.append( (String) attachedAppenders.elementAt(i));
              if (i != (size - 1)) {
                buf.append(", ");
              }
            }
            log4jLogger = new Log4jLogger(this, lg, buf.toString());
            loggingMap.put(log4jLogger.getName(), log4jLogger);
            managedObjects.add(log4jLogger);
          }
        }
      }
    }
    catch (Exception ex) {
      // Every failure, including a missing root logger, surfaces as this single message; the cause
      // goes only to the log.
      String message = "Unable to load the logging details";
      log.error(message, ex);
      throw new N365ManagementException(message);
    }
  }

  public void create(String loggerName, String appender, String level)
      throws
      N365ManagementException {
    Log4jLogger log4jLogger = null;

    // check that the logger name is alpha numeric
    if (TreeObjectName.isAlphaNum(loggerName))
    {
      try {
        // Returns the existing logger of that name if there is one, otherwise a new one.
        Logger lg = (Logger) Logger.getInstance(loggerName);
        // set the level
        ( (Category) lg).setLevel(Level.toLevel(level));
        log4jLogger = new Log4jLogger(this, lg, appender);
        // Make the log4j changes persistent
        save(log4jLogger, level, appender);
        loggingMap.put(log4jLogger.getName(), log4jLogger);
        managedObjects.add(log4jLogger);
        if (log.isDebugEnabled()) {
          StringBuffer buf = new StringBuffer(128);
          buf.append("Created logger [");
          buf.append(loggerName);
          buf.append("]");
          String message = buf.toString();
          log.debug(message);
        }
      }
      catch (Exception ex) {
        StringBuffer buf = new StringBuffer(128);
        buf.append("Unable to add the new log4j logger [");
        buf.append(loggerName);
        buf.append("]");
        String message = buf.toString();
        log.error(message, ex);
        throw new N365ManagementException(message);
      }
    }
    else
    {
      String message = "Unable to create logger, the name can only contain alpha numeric characters";
      log.warn(message);
      throw new N365ManagementException(N365ManagementException.INVALID_PARAM, message);
    }
  }

  /**
   * remove - the name of the logger
   */
  public synchronized void delete(String name)
      throws
      N365ManagementException {
    // Checks the name is in loggingMap before touching the file, so an unknown name leaves the
    // properties untouched.
    Log4jLogger log4jLogger = null;
    // A null or empty name goes straight to the INVALID_PARAM branch.
    if (name != null && name.equals("") == false) {
      try {
        log4jLogger = (Log4jLogger) loggingMap.get(name);
        if (log4jLogger == null) {
          String message = "The logger [" + name + "] does not exist.";
          log.warn(message);
          throw new N365ManagementException(N365ManagementException.INVALID_PARAM,
                  message);
        }
        loadProps();
        // Save the log4j.properties without the logger
        String file = (new URL(propertiesURL)).getFile();
        File propertyFile = new File(file);
        OutputStream out = new FileOutputStream(propertyFile);
        // remove the reference to the logger from the properties
        props.remove(LOGGER_TAG + name);
        // Removes both the logger's level/appender entry and its additivity entry.
        props.remove(LOGGER_ADDITIVITY_TAG + name);
        // store all the properties in the file
        try {
          props.store(out, null);
        } finally {
          out.close();
        }
        // apply the changes
        LogManager.resetConfiguration();
        PropertyConfigurator.configure(props);
        loggingMap.remove(name);
        managedObjects.remove(log4jLogger);
        if (log.isDebugEnabled()) {
          StringBuffer buf = new StringBuffer(128);
          buf.append("Deleted logger [");
          buf.append(name);
          buf.append("]");
          String message = buf.toString();
          log.debug(message);
        }
      }
      catch (N365ManagementException ex) {
        // Rethrown as is, so the INVALID_PARAM code for an unknown name is not replaced by the
        // generic message below.
        throw ex;
      }
      catch (Exception ex) {
        StringBuffer buf = new StringBuffer(128);
        buf.append("Unable to remove logger [");
        buf.append(name);
        buf.append("]");
        String message = buf.toString();
        log.error(message, ex);
        throw new N365ManagementException(message);
      }
    }
    else {
      String message =
          "Failed to delete logger. Please supply a valid logger name";
      log.warn(message);
      throw new N365ManagementException(N365ManagementException.INVALID_PARAM,
              message);
    }
  }

  /**
   * save
   *
   * @param logger Log4jLogger
   */
  public synchronized void save(Log4jLogger logger, String level,
                                String appender)
      throws
      N365ManagementException {
    // line builds the property key and tLine its value.
    StringBuffer line = new StringBuffer(256);
    StringBuffer tLine = new StringBuffer(256);
    try {
      loadProps();
      // Save the log4j.properties with the given property
      String file = (new URL(propertiesURL)).getFile();
      File propertyFile = new File(file);
      OutputStream out = new FileOutputStream(propertyFile);
      // check if this is the root logger
      if (logger.getName().equalsIgnoreCase(ROOT_TAG)) {
        line.append(ROOT_LOGGER_TAG);
      }
      else {
        // set the property
        line.append(LOGGER_TAG);
        line.append(logger.getName());
      }
      // Level "WARN" with appender "file" gives the value "WARN, file"; any existing value for the
      // key is overwritten.
      tLine.append(level);
      tLine.append(", ");
      tLine.append(appender);
      props.setProperty(line.toString(), tLine.toString());
      // store all the properties in the file
      try {
        props.store(out, null);
      } finally {
        out.close();
      }
      // apply the changes
      LogManager.resetConfiguration();
      PropertyConfigurator.configure(props);
    }
    catch (Exception ex) {
      StringBuffer buf = new StringBuffer(128);
      buf.append("Unable to save log4j setting for logger [");
      buf.append(logger.getName());
      buf.append("]");
      String message = buf.toString();
      log.error(message, ex);
      throw new N365ManagementException(message);
    }
  }

  /**
   * getLog4jLogger
   *
   * @param name String
   * @return Log4jLogger
   */
  public synchronized Log4jLogger getLog4jLogger(String name)
      throws
      N365ManagementException {
    // Exact, case-sensitive lookup by the name the logger was registered under.
    Log4jLogger logger = (Log4jLogger) loggingMap.get(name);
    if (logger == null) {
      StringBuffer buf = new StringBuffer(128);
      buf.append("Logger with name [");
      buf.append(name);
      buf.append("] does not exist");
      String message = buf.toString();
      log.warn(message);
      throw new N365ManagementException(N365ManagementException.INVALID_PARAM,
              message);
    }
    return logger;
  }

  /**
   * Returns the name of a logger using the given appender, or null if none does.
   */
  public synchronized String appenderInUse(String name) {
    String logger = null;

    // A null name returns null without scanning the loggers.
    if(name == null) {
        return null;
    }

    Iterator i = loggingMap.entrySet().iterator();
    while (i.hasNext()){
      Map.Entry entry = (Map.Entry) i.next();
      Log4jLogger logApp = (Log4jLogger) entry.getValue();
      if ( (logApp.getAppender() != null)) {
        // Splits the list on commas, ignoring surrounding whitespace. " file, trap" becomes
        // ["file", "trap"], and the name must match one entry exactly. When several loggers use
        // the appender, which one is returned depends on HashMap order.
        if (Arrays.asList(logApp.getAppender().trim().split("\\s*,\\s*")).contains(name)) {
          logger = (String) entry.getKey();
          break;
        }
      }
    }
    return logger;
  }

  /**
   * loadProps
   */
  public synchronized void loadProps() throws N365ManagementException {
    InputStream istream = null;
    try {
      // Resolution order: the log4j.configuration system property as a URL first, then
      // log4j.properties found through log4j's Loader.
      if (propertiesURL == null) {
        propertiesURL = System.getProperty(LOG4J_CONFIGURATION);
        if (propertiesURL == null) {
          URL url = Loader.getResource(LOG4J_PROPERTIES);
          propertiesURL = url.toString();
          istream = url.openStream();
        }
        else {
          istream = (new URL(propertiesURL)).openStream();
        }
      }
      else {
        istream = (new URL(propertiesURL)).openStream();
      }
      // Cleared before loading, so keys that are no longer in the file do not linger in props.
      props.clear();
      props.load(istream);
      istream.close();
    }
    catch (IOException ex) {
      // Only IOException is caught here; the caller gets a generic message and the cause is
      // logged.
      StringBuffer buf = new StringBuffer(128);
      buf.append("Unable to load log4j settings");
      String message = buf.toString();
      log.error(message, ex);
      throw new N365ManagementException(message);
    }
  }

  public String getType() {
    return TYPE;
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

  public void registerManagedObjectListener(ManagedObjectListener listener) {
    managedObjects.registerListener(listener);
  }

  public void unregisterManagedObjectListener(ManagedObjectListener listener) {
    managedObjects.unRegisterListener(listener);
  }

  /**
   * Iterates the container's Log4jLogger children, which are the same objects as those in
   * loggingMap.
   */
  public Iterator getChildren() {
    return managedObjects.getObjectIterator();
  }

}
