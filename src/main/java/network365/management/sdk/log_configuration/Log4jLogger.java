package network365.management.sdk.log_configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import network365.management.N365ManagementException;
import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectListener;

import org.apache.log4j.Logger;

/**
 * This class holds the log4j level as well as the appender(s) of a logger.
 */
public class Log4jLogger implements ManagedObject
{
	
	private static final org.apache.log4j.Logger log =
		Logger.getLogger(Log4jLogger.class.getName());	
	
	public static final String TYPE = "Log4jLogger";

	private String level = null;
	private String appender = null;
	
	private String name;
	private String displayName;
	private String location;	
	private Log4jLoggerManager parent;

	/**
	 * A null logger leaves every field null. The level is null when the logger has no level of its
	 * own.
	 */
	public Log4jLogger(Log4jLoggerManager parent,Logger logger, String appender) throws N365ManagementException {
		try {
			this.parent = parent;
			if (logger != null) {
				name = logger.getName();
				displayName = logger.getName();
				location = "localhost";
				level = (logger.getLevel() != null) ? logger.getLevel().toString() : null;
				this.appender = appender;
			}
		} catch (Exception e) {
			String errMsg = "Unable to set management log4j configuration settings";
			log.error(errMsg, e);
			throw new RuntimeException(errMsg);
		}		
	}
	
	public synchronized String getLevel() {
		return level;
	}
	
	public synchronized void setLevel(String _level) {
		// The field is updated before saving, so it keeps the new value even when the save throws.
		this.level = _level;

		try {
			parent.save(this,level,appender);
		} catch (N365ManagementException e) {
			String errMsg = "Unable to set management log4j configuration settings";
			log.error(errMsg, e);
			throw new RuntimeException(errMsg);	
		}		
	}
	
	public String getAppender() {
		return appender;
	}

	public synchronized void setAppender(String appender) throws N365ManagementException {
		// split them by comma separated list, check to make sure all the
		// appenders exist.
		List appenderList = new ArrayList();
		// The value is split only when it contains a comma. Then commas and spaces both separate
		// names, so "a, b" gives [a, b], while "a b" is checked as one name.
		if (appender.indexOf(',') != -1) {
			// comma or space separated list.
			StringTokenizer st = new StringTokenizer(appender,", ");
			while (st.hasMoreTokens()) {
				appenderList.add(st.nextToken());
			}
		} else {
			appenderList.add(appender);
		}
			
		// now make sure all the appenders in the list exist
		for (int i=0; i < appenderList.size(); i++) {
			checkAppenderExists((String)appenderList.get(i));
		}
		
		// made it here (appender existed) , save the value.
		this.appender = appender;
		try {
			parent.save(this,level,appender);
		} catch (N365ManagementException e) {
			String errMsg = "Unable to set management log4j configuration settings";
			log.error(errMsg, e);
			throw new RuntimeException(errMsg);	
		}		
	}	
	
	private void checkAppenderExists(String appenderName) throws N365ManagementException{
		// A name is accepted if either the log appender manager or the trap appender manager knows
		// it.
		if (!parent.getLogAppenderManager().exists(appenderName) && !parent.getTrapAppenderManager().exists(appenderName)) {
			String msg = "Appender [" + appenderName + "] does not exist.";
			log.warn(msg);
		    throw new N365ManagementException(msg);
		}		
	}
	
	// Object must use this field in specific, when generating a
	// JMX MBean tree.
	//
	public String getType()
	{
		return TYPE;
	}
    
	// Required by ManagedObject interface
	//
	public String getName()
	{
		return name;
	}

	// Required by ManagedObject interface
	//
	public synchronized String getDisplayName()
	{
		return displayName;
	}

	public String getLocation()
	{
		return location;
	}

	public Iterator getChildren()
	{
		// No children, so no child MBeans are registered under a logger.
		return null;
	}

	public void registerManagedObjectListener(ManagedObjectListener listener)
	{
	}
	
	public void unregisterManagedObjectListener(ManagedObjectListener listener)
	{
	}
	

}
