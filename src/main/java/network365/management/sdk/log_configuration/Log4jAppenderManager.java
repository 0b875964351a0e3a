/*
 * Keeps a registry of log4j rolling file appenders and edits the log4j properties file so that
 * appenders can be created and deleted at runtime. Appenders attached to the root logger and to
 * each current logger are collected by name into appenderMap and mirrored in managedObjects, which
 * supplies the managed children. Each edit first reloads props from the resolved properties URL,
 * then rewrites the whole file and reconfigures log4j from props so live loggers take the change.
 * When a logger manager is set, delete asks it first whether any logger still uses the appender.
 */
package network365.management.sdk.log_configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import network365.management.N365ManagementException;
import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectContainer;
import network365.management.sdk.api.ManagedObjectListener;
import network365.management.sdk.jmx.TreeObjectName;

import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.Loader;

/**
 * This class is responsible for maintaining
 * a list of log4j appenders.
 */
public class Log4jAppenderManager implements ManagedObject {

	private static final Logger log = Logger.getLogger(Log4jAppenderManager.class.getName());
	/**
	 * Maps appender name to its Log4jAppender wrapper; every put or remove here is paired with the
	 * same add or remove on managedObjects so both stay in step.
	 */
	private HashMap appenderMap;
	private ManagedObjectContainer managedObjects;

	public static final String TYPE = "Log4jAppenderManager";
	/**
	 * Compared to the exact runtime class name, so subclasses of RollingFileAppender do not match
	 * and are skipped by load.
	 */
	private String ROLLING_FILE_APPENDER_TYPE = "org.apache.log4j.RollingFileAppender";
	private String name;
	private String displayName;
	//the location of the platform
	private String location;
	/**
	 * In-memory copy of the properties file; loadProps clears and refills it, so edits must be
	 * stored before the next loadProps or they are lost.
	 */
	private Properties props = new Properties();
	/**
	 * Null until the first loadProps resolves it; after that the same URL is reused for every read
	 * and write.
	 */
	private String propertiesURL = null;
	/**
	 * Stays null until setLogManager is called; delete then skips the in-use check.
	 */
	private Log4jLoggerManager loggerManager = null;

	/**
	 * Constructor.
	 *
	 * @throws N365ManagementException
	 */
	public Log4jAppenderManager() throws N365ManagementException {

		this.name = "log4jAppenderManager";
		this.displayName = "Log4j Appenders";
		this.location = "localhost";
		this.appenderMap = new HashMap();
		this.managedObjects = new ManagedObjectContainer();

		// Loading in the constructor means a missing or unreadable properties file makes
		// construction fail.
		load();
	}

	/**
	 * Set the log manager so this class can ensure
	 * that no loggers are using an appender prior to
	 * removing it.
	 *
	 * @param loggerManager the Log4jLoggerManager class.
	 */
	public void setLogManager(Log4jLoggerManager loggerManager) {

		this.loggerManager = loggerManager;
	}

	/**
	 * Determines if an appender with the given
	 * name already exists in the configuration.
	 */
	public boolean exists(String appenderName) {

		// Consults only the in-memory map, so a name present in the properties file but not
		// attached to any logger, and so not picked up by load, is reported as absent.
		boolean isAppender = false;

		if (this.appenderMap.containsKey(appenderName)) {
			isAppender = true;
		}

		return isAppender;
	}

	/**
	 * Loads all log4j rolling file appenders that are attached
	 * to the root logger or to any other current logger.
	 */
	public synchronized void load() throws N365ManagementException {

		try {
			// Resolves propertiesURL before anything else; a failure here is rewrapped by the
			// catch below.
			loadProps();
			Logger rootLogger = Logger.getRootLogger();
			Enumeration appenders = rootLogger.getAllAppenders();

			Log4jAppender mapAppender = null;
			Log4jAppender managerAppender = null;

			while (appenders.hasMoreElements()) {
				Appender appender = (Appender) appenders.nextElement();

				if (appender.getClass().getName().equalsIgnoreCase(ROLLING_FILE_APPENDER_TYPE)) {
					//log4j appender
					managerAppender = new Log4jAppender(this, (RollingFileAppender) appender);

					mapAppender = (Log4jAppender) appenderMap.get(managerAppender.getName());

					// The first wrapper seen for a name wins; calling load again only adds new
					// names and never removes entries whose appenders are no longer attached.
					if (mapAppender == null) {
						appenderMap.put(managerAppender.getName(), managerAppender);
						managedObjects.add(managerAppender);
					}
				}
			}

			// Second pass over the other loggers; an appender shared by several loggers is added
			// once because of the name check.
			Enumeration loggers = rootLogger.getLoggerRepository().getCurrentLoggers();

			while (loggers.hasMoreElements()) {
				Logger logger = (Logger) loggers.nextElement();
				
				if (loggers != null) {
					appenders = logger.getAllAppenders();

					while (appenders.hasMoreElements()) {
						Appender appender = (Appender) appenders.nextElement();

						if (appender.getClass().getName().equalsIgnoreCase(ROLLING_FILE_APPENDER_TYPE)) {
							//log4j appender
							managerAppender = new Log4jAppender(this, (RollingFileAppender) appender);

							mapAppender = (Log4jAppender) appenderMap.get(managerAppender.getName());

							if (mapAppender == null) {
								appenderMap.put(managerAppender.getName(), managerAppender);
								managedObjects.add(managerAppender);
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Any failure, including a cast error, is reported with this fixed message; the cause
			// is only logged.
			String errString = "Unable to load the logging details";
            log.error(errString, e);
			throw new N365ManagementException(errString);
		}
	}

	/**
	 * Create a log4j appender.
	 *
	 * @param appenderName the name of the appender.
	 * @param logFile the file name of the log file for the appender.
	 * @param maxFileSize the maximum rollover file size.
	 * @param maxBackupIndex the maximum number of backup files for rollover.
	 * @param conversionPattern the layout pattern for the logging data.
	 *
	 * @throws N365ManagementException
	 */
	public void create(String appenderName, String logFile, Integer maxFileSize, Integer maxBackupIndex, String conversionPattern) throws N365ManagementException {

		String errMsg = null;

		// The name is checked before the file is read, so an invalid name throws without touching
		// anything.
		if (!TreeObjectName.isAlphaNum(appenderName)) {
			errMsg = "Unable to create appender, the name can only contain alpha numeric characters";
            log.warn(errMsg);
			throw new N365ManagementException(errMsg);
		}

		// Sits outside the try, so its exception reaches the caller unwrapped.
		loadProps();

		RollingFileAppender appender = new RollingFileAppender();

		try {
			Log4jAppender.validateLogFile(logFile);
			Log4jAppender.validateMaxFileSize(maxFileSize);
			Log4jAppender.validateMaxBackupIndex(maxBackupIndex);
			appender.setName(appenderName);
			appender.setFile(logFile);
			appender.setMaxFileSize((String.valueOf(maxFileSize)));
			appender.setMaxBackupIndex((int) maxBackupIndex);

			PatternLayout layout = new PatternLayout(conversionPattern);
			appender.setLayout(layout);

			Log4jAppender manAppender = new Log4jAppender(this, appender);

			// Six separate saves, each reloading, rewriting the file and reconfiguring log4j. The
			// bare key holds the class name; the rest hold its options, read back through the
			// wrapper. If a later save fails, keys already written stay in the file and the map is
			// not updated.
			save(manAppender, null, "org.apache.log4j.RollingFileAppender");
            save(manAppender, "File", manAppender.getLogFile());
            save(manAppender, "MaxFileSize", String.valueOf(manAppender.getMaxFileSize().intValue()));
            save(manAppender, "MaxBackupIndex", String.valueOf(manAppender.getMaxBackupIndex()));
            save(manAppender, "layout", "org.apache.log4j.PatternLayout");
            save(manAppender, "layout.ConversionPattern", manAppender.getConversionPattern());

			// No duplicate check: an existing name has its file keys overwritten and its map entry
			// replaced.
			this.appenderMap.put(manAppender.getName(), manAppender);
			this.managedObjects.add(manAppender);

			if (log.isDebugEnabled()) {
				StringBuffer buffer = new StringBuffer(128);
				buffer.append("Created rolling file appender [");
				buffer.append(appenderName);
				buffer.append("]");
				errMsg = buffer.toString();
				log.debug(errMsg);
			}
		}
		catch (Exception e) {
			StringBuffer buffer = new StringBuffer(128);
			buffer.append("Unable to add the new log4j rolling file appender [");
			buffer.append(appenderName);
			buffer.append("]");
			errMsg = buffer.toString();
            log.error(errMsg, e);
			throw new N365ManagementException(errMsg + " reason: " + e.getMessage());
		}
	}

	/**
	 * Delete a log4j appender. Any loggers referencing this
	 * appender must be removed prior to removing the appender.
	 *
	 * @param appenderName the name of the appender that is 
	 * to be removed.
	 */
	public synchronized void delete(String appenderName) throws N365ManagementException {

		Log4jAppender appender = null;
		String errMsg = null;

		if (appenderName == null || appenderName.equals("")) {
			errMsg = "Unable to delete appender, please supply a valid appender name";
            log.warn(errMsg);
			throw new N365ManagementException(errMsg);
		}

		//make sure no loggers are using this appender
		String loggerName = this.loggerManager == null ? null : this.loggerManager.appenderInUse(appenderName);

		if (loggerName != null) {
			StringBuffer buffer = new StringBuffer(128);
			buffer.append("The appender [");
			buffer.append(appenderName);
			buffer.append("] is currently being used by the logger [");
			buffer.append(loggerName);
			buffer.append("] and cannot be removed. Remove support for it from any logger(s) configuration first.");
			throw new N365ManagementException(buffer.toString());
		}

		try {
			// Lookup is in the map, so appenders that exist only in the file cannot be deleted
			// here.
			appender = (Log4jAppender) this.appenderMap.get(appenderName);

			if (appender == null) {
				errMsg = "The appender [" + appenderName + "] does not exist.";
                log.warn(errMsg);
				throw new N365ManagementException(N365ManagementException.INVALID_PARAM, errMsg);
			}

			// Reload so the removals apply to the current file contents rather than a stale copy.
			loadProps();

			URL url = new URL(this.propertiesURL);
			// The path part of the URL is used as a local file path.
			String fileName = url.getFile();
			File propertiesFile = new File(fileName);
			FileOutputStream outStream = new FileOutputStream(propertiesFile);

			//remove the settings from the properties file
			props.remove(APPENDER_TAG + appenderName);
			props.remove(APPENDER_TAG + appenderName + ".File");
			props.remove(APPENDER_TAG + appenderName + ".MaxFileSize");
			props.remove(APPENDER_TAG + appenderName + ".MaxBackupIndex");
			props.remove(APPENDER_TAG + appenderName + "." + "layout.ConversionPattern");
			props.remove(APPENDER_TAG + appenderName + "." + "layout");

			try {
				props.store(outStream, null);
			} finally {
				outStream.close();
			}

			//remove the settings from the loggers
			LogManager.resetConfiguration();
			PropertyConfigurator.configure(props);

			this.appenderMap.remove(appenderName);
			this.managedObjects.remove(appender);

			if (log.isDebugEnabled()) {
				StringBuffer buffer = new StringBuffer(128);
				buffer.append("Deleted appender [");
				buffer.append(appenderName);
				buffer.append("]");
				errMsg = buffer.toString();
				log.debug(errMsg);
			}
		}
		catch (N365ManagementException e) {
			// Rethrown as is so the "does not exist" error keeps its INVALID_PARAM code instead of
			// being rewrapped below.
			throw e;
		}
		catch (Exception e) {
			StringBuffer buffer = new StringBuffer(128);
			buffer.append("Unable to remove appender [");
			buffer.append(appenderName);
			buffer.append("]");
			errMsg = buffer.toString();
            log.error(errMsg, e);
			throw new N365ManagementException(errMsg);
		}
	}

	/**
	 * Save an appender setting to the log4j properties file.
	 *
	 * @param appender - the Log4jAppender
	 * @param property - the property to be saved.
	 * @param value - the value to be saved.
	 */
	public synchronized void save(Log4jAppender appender, String property, String value) throws N365ManagementException {

		URL url = null;
		String fileName = "";

		try {
			loadProps();

			url = new URL(this.propertiesURL);
			fileName = url.getFile();
			File propertiesFile = new File(fileName);
			FileOutputStream outStream = new FileOutputStream(propertiesFile);
			// For appender "main" and property "File" the key is "log4j.appender.main.File"; a
			// null or empty property gives "log4j.appender.main", the key that holds the class
			// name.
			String setting = APPENDER_TAG + appender.getName();

			if (property != null && !property.equals("")) {
				setting += "." + property;
			}

			props.setProperty(setting, value);

			try {
				props.store(outStream, null);
			} finally {
				outStream.close();
			}

			// Resets and reconfigures all of log4j from props, so every logger and appender, not
			// only this one, is rebuilt from the file contents.
			LogManager.resetConfiguration();
			PropertyConfigurator.configure(props);
		}
		catch (IOException e) {
			StringBuffer buffer = new StringBuffer(128);
			buffer.append("Unable to save log4j setting for appender [");
			buffer.append(appender.getName());
			buffer.append("]");
			String errMsg = buffer.toString();
            log.error(errMsg, e);
			throw new N365ManagementException(errMsg);
		}
	}

	/**
	 * Returns the Log4jAppender associated with the given
	 * appender name.
	 */
	public synchronized Log4jAppender getLog4jAppender(String appenderName) throws N365ManagementException {

		// Looks only in the map; names unknown to it are rejected with INVALID_PARAM.
		Log4jAppender appender = (Log4jAppender) this.appenderMap.get(appenderName);

		if (appender == null) {
			StringBuffer buffer = new StringBuffer(128);
			buffer.append("Appender with name [");
			buffer.append(appenderName);
			buffer.append("] does not exist");
			String errMsg = buffer.toString();
            log.error(errMsg);
			throw new N365ManagementException(N365ManagementException.INVALID_PARAM, errMsg);
		}

		return appender;
	}

	/**
	 * Loads the log4j properties file so they can be modified.
	 */
	public synchronized void loadProps() throws N365ManagementException {

		URL url = null;
		InputStream inputStream = null;

		try {
			// Resolution order is the log4j.configuration system property first, then a
			// log4j.properties resource found through the log4j Loader; the chosen URL is kept as
			// a string for later calls.
			if (this.propertiesURL == null) {
				this.propertiesURL = System.getProperty(LOG4J_CONFIGURATION);

				if (this.propertiesURL == null) {
					url = Loader.getResource(LOG4J_PROPERTIES);
					this.propertiesURL = url.toString();
					inputStream = url.openStream();
				}
				else {
					url = new URL(this.propertiesURL);
					inputStream = url.openStream();
				}
			}
			else {
				url = new URL(this.propertiesURL);
				inputStream = url.openStream();
			}

			// Cleared first so keys removed from the file do not linger from an earlier load.
			this.props.clear();
			this.props.load(inputStream);
			inputStream.close();
		}
		catch (IOException e) {
			StringBuffer buffer = new StringBuffer(128);
			buffer.append("Unable to load log4j settings");
			String errMsg = buffer.toString();
            log.error(errMsg, e);
			throw new N365ManagementException(errMsg);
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

	public void registerManagedObjectListener(ManagedObjectListener moListener) {

		managedObjects.registerListener(moListener);
	}

	public void unregisterManagedObjectListener(ManagedObjectListener moListener) {

		managedObjects.unRegisterListener(moListener);
	}

	/**
	 * Iterates the Log4jAppender wrappers added by load and create, less those removed by delete.
	 */
	public Iterator getChildren() {
		return managedObjects.getObjectIterator();
	}


    /**
     * Prefix for every appender key written by save and removed by delete.
     */
    public static final String APPENDER_TAG = "log4j.appender.";
    public static final String LOG4J_CONFIGURATION = "log4j.configuration";
    public static final String LOG4J_PROPERTIES = "log4j.properties";
}
