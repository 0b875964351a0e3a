/*
 * Manages log4j SNMP trap appenders by keeping a name-keyed map of wrappers and writing their
 * settings to the log4j properties file. Construction runs load, which reads the properties and
 * scans the root logger and every current logger for appenders of the SNMP trap class, wrapping
 * each name once. create builds an appender and persists each setting through save, and delete
 * strips the same keys. Both of these rewrite the file and reconfigure log4j from the shared props
 * object. loadProps resolves the file URL once, caches it, and refills props on every call, so
 * every edit follows a fresh loadProps.
 */
package network365.management.sdk.log_configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;

/**
 * This class is responsible for managing log4j SNMPTrapAppenders. All data
 * is saved to the log4j properties file.
 */

public class SNMPTrapAppenderManager implements ManagedObject {

    /**
     * Value returned by getType.
     */
    public static final String TYPE = "SNMPTrapAppenderManager";
    private static final Logger log = Logger.getLogger(SNMPTrapAppenderManager.class);

    /**
     * Maps appender name to its wrapper; exists, delete and getSNMPTrapAppender look names up
     * here, and every put or remove is paired with the same change to managedObjects.
     */
    private HashMap appenderMap;
    private ManagedObjectContainer managedObjects;

    /**
     * Compared, ignoring case, with each found appender's class name in load, and written by
     * create as the value of the bare log4j.appender.<name> key.
     */
    private String SNMP_APPENDER_TYPE = "org.apache.log4j.ext.SNMPTrapAppender";
    private String SNMP_APPENDER_LAYOUT = "org.apache.log4j.PatternLayout";
    /**
     * Written by create into the ImplementationClassName key of every new appender.
     */
    private String SNMP_APPENDER_IMPL_CLASS = "org.apache.log4j.ext.JoeSNMPTrapSender";

    private String name;
    private String displayName;
    private String location;
    /**
     * Shared in-memory copy of the properties file; loadProps clears and reloads it, so save and
     * delete make their change after loadProps and store it before returning.
     */
    private Properties props = new Properties();
    /**
     * Null until the first loadProps, which fills it from the system property or the classpath
     * resource; later reads and, through URL.getFile, all writes use this same URL.
     */
    private String propertiesURL = null;

    public final static String APPENDER_TAG = "log4j.appender.";
    public final static String LOG4J_CONFIGURATION = "log4j.configuration";
    public final static String LOG4J_PROPERTIES = "log4j.properties";

    /**
     * Because load runs here, a failure to read the properties or scan loggers makes construction
     * throw N365ManagementException.
     */
    public SNMPTrapAppenderManager() throws N365ManagementException {
        name = "SNMPTrapAppenderManager";
        displayName = "Log4j SNMP Trap Appenders";
        location = "localhost";
        appenderMap = new HashMap();
        managedObjects = new ManagedObjectContainer();
        load();
    }

    public boolean exists(String aName) {
        return appenderMap.containsKey(aName);
    }

    /**
     * Scans the root logger first, then each current logger. A name already in the map is skipped,
     * so an appender attached to several loggers is wrapped once, and existing entries are never
     * replaced or removed here. Any exception is logged and rethrown as a plain
     * N365ManagementException.
     */
    public synchronized void load() throws N365ManagementException {
        try {
            SNMPTrapAppender temp = null;
            loadProps();
            Logger root = Logger.getRootLogger();
            Enumeration allAppenders = root.getAllAppenders();
            while (allAppenders.hasMoreElements()) {
                Appender a = (Appender) allAppenders.nextElement();
                // Matches on the exact class name, so subclasses of the SNMP trap appender are not
                // picked up.
                if (a.getClass().getName().equalsIgnoreCase(SNMP_APPENDER_TYPE)) {
                    temp = new SNMPTrapAppender(this, (org.apache.log4j.ext.SNMPTrapAppender) a);
                    if ((SNMPTrapAppender) appenderMap.get(temp.getName()) == null) {
                        appenderMap.put(temp.getName(), temp);
                        managedObjects.add(temp);
                    }
                }
            }
            // The repository's current loggers do not include the root logger, which is why it is
            // scanned separately above.
            Enumeration loggers = root.getLoggerRepository().getCurrentLoggers();
            while (loggers.hasMoreElements()) {
                Logger l = (Logger) loggers.nextElement();
                if (loggers != null) {
                    allAppenders = l.getAllAppenders();
                    while (allAppenders.hasMoreElements()) {
                        Appender a = (Appender) allAppenders.nextElement();
                        if (a.getClass().getName().equalsIgnoreCase(SNMP_APPENDER_TYPE)) {
                            temp = new SNMPTrapAppender(this, (org.apache.log4j.ext.SNMPTrapAppender) a);
                            if ((SNMPTrapAppender) appenderMap.get(temp.getName()) == null) {
                                appenderMap.put(temp.getName(), temp);
                                managedObjects.add(temp);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            String msg = "Unable to load the logging details";
            log.error(msg, e);
            throw new N365ManagementException(msg);
        }
    }

    /**
     * The name must pass TreeObjectName.isAlphaNum before anything else, since it becomes part of
     * property keys such as log4j.appender.<name>.ManagementHost. The log4j appender built here
     * supplies the values that are written. Each save reconfigures log4j from the file, so log4j's
     * running appenders come from those properties.
     */
    public void create(String name, String managementHost, Integer managementHostTrapListenPort, String enterpriseOID, String localIPAddress, Integer localTrapSendPort, Integer genericTrapType, Integer specificTrapType, String communityString, String rootAppenderThreshold, String conversionPattern) throws N365ManagementException {
        SNMPTrapAppender temp = null;
        if (!(TreeObjectName.isAlphaNum(name))) {
            String msg = "Unable to create appender, the name can only contain alpha numeric characters";
            log.warn(msg);
            throw new N365ManagementException(msg);
        }
        loadProps();
        org.apache.log4j.ext.SNMPTrapAppender appender = new org.apache.log4j.ext.SNMPTrapAppender();

        try {
            appender.setName(name);
            appender.setCommunityString(communityString);
            appender.setEnterpriseOID(enterpriseOID);
            appender.setGenericTrapType(genericTrapType);
            // Stack-trace forwarding is fixed to true for every appender created here and saved
            // the same way below.
            appender.setForwardStackTraceWithTrap("true");
            appender.setImplementationClassName(SNMP_APPENDER_IMPL_CLASS);
            appender.setLocalIPAddress(localIPAddress);
            appender.setLocalTrapSendPort(localTrapSendPort);
            appender.setManagementHost(managementHost);
            appender.setManagementHostTrapListenPort(managementHostTrapListenPort);
            appender.setSpecificTrapType(specificTrapType);
            // log4j's Priority.toPriority returns DEBUG for a string it does not recognise, so an
            // unknown threshold name does not fail.
            appender.setThreshold(Priority.toPriority(rootAppenderThreshold));
            PatternLayout layout = new PatternLayout(conversionPattern);
            appender.setLayout(layout);
            temp = new SNMPTrapAppender(this, appender);
            // The null key writes log4j.appender.<name> with the class name, the entry
            // PropertyConfigurator needs to instantiate the appender. It is written first. Each of
            // the fourteen save calls re-reads and rewrites the file and reconfigures log4j once.
            save(temp, null, SNMP_APPENDER_TYPE);
            save(temp, "ImplementationClassName", SNMP_APPENDER_IMPL_CLASS);
            save(temp, "ManagementHost", temp.getManagementHost());
            save(temp, "ManagementHostTrapListenPort", String.valueOf(temp.getManagementHostTrapListenPort()));
            save(temp, "EnterpriseOID", temp.getEnterpriseOID());
            save(temp, "LocalIPAddress", temp.getLocalIPAddress());
            save(temp, "LocalTrapSendPort", String.valueOf(temp.getLocalTrapSendPort()));
            save(temp, "GenericTrapType", String.valueOf(temp.getGenericTrapType()));
            save(temp, "SpecificTrapType", String.valueOf(temp.getSpecificTrapType()));
            save(temp, "CommunityString", temp.getCommunityString());
            save(temp, "ForwardStackTraceWithTrap", "true");
            // String.valueOf on the threshold stores its text form, the form Priority.toPriority
            // reads back.
            save(temp, "Threshold", String.valueOf(temp.getThreshold()));
            save(temp, "layout", SNMP_APPENDER_LAYOUT);
            save(temp, "layout.ConversionPattern", conversionPattern);

            // The wrapper enters the map and container only after every setting has been written.
            appenderMap.put(temp.getName(), temp);
            managedObjects.add(temp);
            if (log.isDebugEnabled()) {
                StringBuffer sb = new StringBuffer(128);
                sb.append("Created SNMP Trap appender [");
                sb.append(name);
                sb.append("]");
                String msg = sb.toString();
                log.debug(msg);
            }
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer(128);
            sb.append("Unable to add the new log4j snmp trap appender [");
            sb.append(name);
            sb.append("]");
            String msg = sb.toString();
            log.error(msg, e);
            throw new N365ManagementException(msg);
        }
    }

    /**
     * An unknown name throws INVALID_PARAM, which the first catch rethrows unchanged. Any other
     * failure is logged and wrapped in a plain N365ManagementException.
     */
    public synchronized void delete(String name) throws N365ManagementException {
        SNMPTrapAppender appender = null;
        File f = null;
        try {
            appender = (SNMPTrapAppender) appenderMap.get(name);
            if (appender == null) {
                String msg = new StringBuffer().append("The appender [").append(name).append("] does not exist.").toString();
                log.warn(msg);
                throw new N365ManagementException(N365ManagementException.INVALID_PARAM, msg);
            }
            loadProps();
            // URL.getFile keeps only the path part, so file:/opt/app/log4j.properties becomes
            // /opt/app/log4j.properties, which is then opened for writing.
            String fileName = new URL(propertiesURL).getFile();
            f = new File(fileName);
            OutputStream os = new FileOutputStream(f);
            // Removes the bare key and then the thirteen suffixed keys that create writes,
            // fourteen removals in all to match create's fourteen saves.
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).toString());
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).append(".ImplementationClassName").toString());
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).append(".ManagementHost").toString());
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).append(".ManagementHostTrapListenPort").toString());
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).append(".EnterpriseOID").toString());
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).append(".LocalIPAddress").toString());
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).append(".LocalTrapSendPort").toString());
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).append(".GenericTrapType").toString());
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).append(".SpecificTrapType").toString());
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).append(".CommunityString").toString());
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).append(".ForwardStackTraceWithTrap").toString());
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).append(".Threshold").toString());
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).append(".layout").toString());
            props.remove(new StringBuffer().append(APPENDER_TAG).append(name).append(".").append("layout.ConversionPattern").toString());
            try {
                props.store(os, null);
            } finally {
                os.close();
            }
            //call to properly reconfigure log4j so that the appender is also removed from the logging details
            //so it can be stopped
            LogManager.resetConfiguration();
            PropertyConfigurator.configure(props);
            // The map and container change only after the file is stored and log4j reconfigured.
            appenderMap.remove(name);
            managedObjects.remove(appender);
            if (log.isDebugEnabled()) {
                StringBuffer sb = new StringBuffer(128);
                sb.append("Deleted appender [");
                sb.append(name);
                sb.append("]");
                String msg = sb.toString();
                log.debug(msg);
            }
        } catch (N365ManagementException nf) {
            throw nf;
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer(128);
            sb.append("Unable to remove appender [");
            sb.append(name);
            sb.append("]");
            String msg = sb.toString();
            log.error(msg, e);
            throw new N365ManagementException(msg);
        }
    }

    /**
     * A null or empty key writes log4j.appender.<name> itself; otherwise the key is appended after
     * a dot. For example, name trap1 with key layout.ConversionPattern gives
     * log4j.appender.trap1.layout.ConversionPattern. Only IOException is caught and wrapped here;
     * a loadProps failure propagates as its own exception.
     */
    public synchronized void save(SNMPTrapAppender appender, String key, String value) throws N365ManagementException {
        String fileName = "";
        File f = null;
        try {
            loadProps();
            fileName = new URL(propertiesURL).getFile();
            f = new File(fileName);
            OutputStream os = new FileOutputStream(f);
            String toSave = "";
            if (key == null || key.equals(""))
                toSave = new StringBuffer().append(APPENDER_TAG).append(appender.getName()).toString();
            else
                toSave = new StringBuffer().append(APPENDER_TAG).append(appender.getName()).append(".").append(key).toString();
            props.setProperty(toSave, value);
            try {
                // Properties.store writes every entry in props, so other loggers' settings are
                // rewritten too, and the original file's comment lines and key order are not kept.
                props.store(os, null);
            } finally {
                os.close();
            }
            //reconfigure log4j so that the saved setting takes effect
            LogManager.resetConfiguration();
            PropertyConfigurator.configure(props);
        } catch (IOException e) {
            StringBuffer sb = new StringBuffer(128);
            sb.append("Unable to save log4j setting for appender [");
            sb.append(appender.getName());
            sb.append("]");
            String msg = sb.toString();
            log.error(msg, e);
            throw new N365ManagementException(msg);
        }
    }

    /**
     * Unlike exists, an unknown name is logged at error level and raised as INVALID_PARAM.
     */
    public synchronized SNMPTrapAppender getSNMPTrapAppender(String name) throws N365ManagementException {
        SNMPTrapAppender appender = (SNMPTrapAppender) appenderMap.get(name);
        if (appender == null) {
            StringBuffer sb = new StringBuffer(128);
            sb.append("Appender with name [");
            sb.append(name);
            sb.append("] does not exist");
            String msg = sb.toString();
            log.error(msg);
            throw new N365ManagementException(N365ManagementException.INVALID_PARAM, msg);
        }
        return appender;
    }

    /**
     * Resolution order: the log4j.configuration system property, which must be a full URL string
     * because it is passed to new URL, else log4j.properties found on the classpath. The result is
     * cached, so later changes to the system property have no effect.
     */
    public synchronized void loadProps() throws N365ManagementException {
        InputStream is = null;
        try {
            if (propertiesURL == null) {
                //first try the system property
                propertiesURL = System.getProperty(LOG4J_CONFIGURATION);
                if (propertiesURL == null) {
                    //fall back to log4j.properties on the classpath
                    URL url = Loader.getResource(LOG4J_PROPERTIES);
                    propertiesURL = url.toString();
                    is = url.openStream();
                } else {
                    is = new URL(propertiesURL).openStream();
                }
            } else {
                is = new URL(propertiesURL).openStream();
            }
            // Clearing first stops keys deleted from the file by another writer from lingering in
            // props.
            props.clear();
            props.load(is);
            is.close();
        } catch (IOException ie) {
            StringBuffer sb = new StringBuffer(128);
            sb.append("Unable to load log4j settings");
            String msg = sb.toString();
            log.error(msg, ie);
            throw new N365ManagementException(msg);
        }
    }

    public String getType() {
        return SNMPTrapAppenderManager.TYPE;
    }

    public String getName() {
        return this.name;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getLocation() {
        return this.location;
    }

    public void registerManagedObjectListener(ManagedObjectListener targetObject) {
        managedObjects.registerListener(targetObject);
    }

    public void unregisterManagedObjectListener(ManagedObjectListener targetObject) {
        managedObjects.unRegisterListener(targetObject);
    }

    /**
     * Iterates the wrappers added by load and create, less those removed by delete.
     */
    public Iterator getChildren() {
        return managedObjects.getObjectIterator();
    }
}
