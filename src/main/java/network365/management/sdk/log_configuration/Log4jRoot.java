/*
 * Builds the root of the log4j management tree: a fixed-name object whose children are the
 * appender, logger and SNMP trap appender managers, held in a ManagedObjectContainer. The
 * constructor wires the managers to each other. Listener registration is passed straight to the
 * container, so a registered listener hears about changes to those children.
 */
package network365.management.sdk.log_configuration;

import java.util.Iterator;

import network365.management.N365ManagementException;
import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectContainer;
import network365.management.sdk.api.ManagedObjectListener;

import org.apache.log4j.Logger;

public class Log4jRoot implements ManagedObject {



    // Logger
    private static Logger log = Logger.getLogger(Log4jRoot.class.getName());

    public static final String TYPE = "Log4jRoot";
    private String name = "managementLog4j";
    private String displayName = "Log4j Configuration";
    private String location = "localhost";
    /**
     * Holds the three managers and the listeners registered on this root.
     */
    private ManagedObjectContainer log4jObjects;

    /**
     * The managers are added before their cross-references are set. Any N365ManagementException is
     * logged and not rethrown, so the constructor always returns.
     */
    public Log4jRoot() {
        try {
            log4jObjects = new ManagedObjectContainer();

            SNMPTrapAppenderManager trapAppenderManager = new SNMPTrapAppenderManager();
            Log4jAppenderManager appenderManager = new Log4jAppenderManager();
            Log4jLoggerManager loggerManager = new Log4jLoggerManager();

            log4jObjects.add(appenderManager);
            log4jObjects.add(loggerManager);
            log4jObjects.add(trapAppenderManager);
            // Set up cross reference
            appenderManager.setLogManager(loggerManager);
            loggerManager.setLogAppenderManager(appenderManager);
            loggerManager.setTrapAppenderManager(trapAppenderManager);
        } catch (N365ManagementException e) {
            log.error(e.getMessage(), e);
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

    /**
     * Returns the container's iterator over the managers.
     */
    public Iterator getChildren() {
        return log4jObjects.getObjectIterator();
    }

    public void registerManagedObjectListener(ManagedObjectListener listener) {
       this.log4jObjects.registerListener(listener);
    }

    public void unregisterManagedObjectListener(ManagedObjectListener listener) {
       this.log4jObjects.unRegisterListener(listener);
    }

}
