/*
 * Builds a root managed object whose children come from XML files in conf/mzone under the server
 * home directory, and registers that root as an MBean. onStart rebuilds the child list. run
 * registers the MBean and then waits on run_lock, redoing unregister, rebuild and register
 * whenever rebuildMBeanTree sets reload. onStop unregisters the MBean and sets stop with a notify,
 * so run leaves its loop and calls completed(). In each file, every 'object' element names a class
 * that is loaded and created with its no-argument constructor, and the result is kept only if it
 * is a ManagedObject.
 */
package network365.management.slee.services.core;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanRegistrationException;
import javax.management.ObjectInstance;

import network365.management.N365ManagementException;
import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.mbean_server.MBeanServerFactory;
import network365.management.sdk.utils.MBeanFinder;
import network365.management.slee.agent.ServerConfig;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class MzoneConfigurationService extends CoreService {

    /**
     * Set by registerMBean and used by unregisterMBean for the name to remove; it is not cleared
     * after unregistering.
     */
    private ObjectInstance rootMBean;

    /**
     * The logger for this class
     */
    private static final Logger log = Logger.getLogger("mzone.slee.EventLog");

    /**
     * A relative path, resolved against sleeHome in the constructor.
     */
    public static final String MZONE_CONFIG_DIR = "conf" + File.separator
            + "mzone";

    public static final String TYPE = "DomainRoot";

    /**
     * Cleared and refilled by rebuildMObjectTree; getChildren iterates this list itself, not a
     * copy.
     */
    private ArrayList managedChildren;

    /**
     * Static values returned by the getters below.
     */
    private static String name = "mzone-services";

    private static String displayName = "mzoneServices";

    private static String location = "localhost";

    /**
     * Guards stop and reload; run waits on it, and onStop and rebuildMBeanTree notify it.
     */
    private Object run_lock = new Object();

    /**
     * True ends run's wait loop and makes onStop skip its notify and log lines.
     */
    private boolean stop = false;

    /**
     * Set by rebuildMBeanTree and cleared by run just before it rebuilds.
     */
    private boolean reload = false;

    private File mzoneConfigFiles[] = null;

    // Get the mzone home directories and configuration directory
    private static String sleeHome = null;

    /**
     * sleeHome and confDir are static, so each construction overwrites them for all instances.
     */
    private static File confDir = null;

    public MzoneConfigurationService() throws Exception {
        super();
        managedChildren = new ArrayList();
        try {
            sleeHome = ServerConfig.getServerConfig().getHomeDir()
                    .getCanonicalPath();
        } catch (IOException e) {
            log.error("mzone Configuration service failed to determine the SLEE home directory",
                    e);
        }
        // If the home lookup failed, sleeHome keeps its earlier value (null at first), and a null
        // parent makes this the relative path conf/mzone.
        confDir = new File(sleeHome, MZONE_CONFIG_DIR);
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

    public Iterator getChildren() {
        return managedChildren.iterator();
    }

    /**
     * Runs before run. If the directory can't be listed, it logs, sets stop, calls completed() and
     * returns normally instead of throwing.
     */
    public void onStart() throws Exception {
        try {
            rebuildMObjectTree();
        } catch (N365ManagementException e) {
            log.error("mzone Configuration service unexpected exception while processing '"
                    + confDir + "', details: " + e);
            synchronized (run_lock) {
                stop = true;
            }
            completed();
            return;
        }
        // Cleared after a successful rebuild so that a later run waits again; this write is made
        // outside run_lock.
        stop = false;
    }

    /**
     * Errors from unregistering are swallowed. A service already marked stopped returns before the
     * notify and the log lines.
     */
    public void onStop() throws Exception {
        try {
            unregisterMBean();
        } catch (Exception e) {
        }

        synchronized (run_lock) {
            if (stop) {
                return;
            }
            log.info("Stopping mzone Configuration management services...");
            stop = true;
            run_lock.notify();
        }
        log.info("mzone Configuration management services stopped.");
    }

    /**
     * A registration failure sets stop and returns without calling completed(). Otherwise the loop
     * waits, and each wake-up checks reload before the while condition rechecks stop.
     */
    public void run() {
        try {
            log.info("Initializing mzone Configuration management services...");
            registerMBean();
            log.info("mzone Configuration management services initialized.");
        } catch (N365ManagementException e) {
            stop = true;
            return;
        }

        synchronized (run_lock) {
            while (!stop) {
                try {
                    // A notify sent while run is not waiting is lost, but reload stays set and is
                    // handled on the next wake-up.
                    run_lock.wait();
                } catch (InterruptedException e) {
                }

                if (reload) {
                    // Reconstruct the beans
                    reload = false;
                    // The old root is removed before the list is rebuilt. Registration then runs
                    // even if the rebuild failed, using the list as loadConfig left it, for
                    // example empty when the directory can't be listed.
                    unregisterMBean();
                    try {
                        rebuildMObjectTree();
                    } catch (N365ManagementException e) {
                        log.error("mzone Configuration service failed to reload managed objects");
                    }

                    try {
                        registerMBean();
                    } catch (N365ManagementException e) {
                    }
                }
            }
        }

        // Reached once stop is set, marking the run as ended.
        completed();
    }

    /**
     * Only sets the flag and notifies; the rebuild itself happens on the thread inside run.
     * Nothing here actually throws despite the declaration.
     */
    public void rebuildMBeanTree() throws N365ManagementException {
        synchronized (run_lock) {
            reload = true;
            run_lock.notify();
        }
    }

    /**
     * Synchronized on this instance, like loadConfig, registerMBean and unregisterMBean.
     */
    public synchronized void rebuildMObjectTree() throws N365ManagementException {
        managedChildren.clear();
        loadConfig();
    }

    private synchronized void loadConfig() throws N365ManagementException {
        // listFiles returns null when confDir is not a directory or cannot be read. The filter
        // keeps regular files whose names end in lowercase ".xml", so "a.XML" is skipped.
        mzoneConfigFiles = confDir.listFiles(new XmlFileFilter());

        /*
         * check if directory cannot be read.
         */
        if (mzoneConfigFiles == null) {
            String msg = "mzone Configuration service failed to search the mzone configuration directory '"
                    + confDir + "', " + "it is not readable; "
                    + "any mzone configuration located in here will not be processed.";
            log.warn(msg);
            throw new N365ManagementException(N365ManagementException.INTERNAL, msg);
        }

        // An empty directory loads nothing and logs nothing here.
        if (mzoneConfigFiles.length > 0) {
            log.info("mzone Configuration service is processing mzone configuration files located in '"
                    + confDir + "'");
        }

        /*
         * Load each managed object definition file
         */
        for (int i = 0; i < mzoneConfigFiles.length; i++) {
            // A file that fails to parse has already been logged by loadXmlFile and is skipped
            // here so the rest still load; listFiles gives no guaranteed order.
            try {
                loadXmlFile(mzoneConfigFiles[i]);
            } catch (N365ManagementException re) {
            }
        }

    }

    private void loadXmlFile(File mzoneXmlFile) throws N365ManagementException {
        // Checked again because the file may change between listing and reading.
        if (mzoneXmlFile.isFile() && mzoneXmlFile.canRead()) {
            try {
                // Get the root element and it's children.
                SAXBuilder sb = new SAXBuilder();
                Document doc = sb.build(mzoneXmlFile);
                Element rootElement = doc.getRootElement();

                log.info("mzone Configuration service is processing configuration file '"
                        + mzoneXmlFile.toString() + "'");

                // Iterate through object tags
                Iterator objects = rootElement.getChildren("object").iterator();
                // Only direct children of the root named 'object' count.
                if (!objects.hasNext()) {
                    log.warn("No 'object' elements found, ignoring configuration file '"
                            + mzoneXmlFile.toString() + "'");
                }

                while (objects.hasNext()) {
                    Element obj = (Element) objects.next();

                    // Name and Class attributes
                    Attribute name = obj.getAttribute("name");
                    Attribute objClass = obj.getAttribute("class");
                    // A missing name attribute is logged as null; only the class attribute is
                    // required.
                    log.info("mzone Configuration service is loading '" + name
                            + "', class='" + objClass + "'");
                    if (objClass == null) {
                        log.error("mzone Configuration service found an object without a class: " + name);
                        continue;
                    }

                    // Now create the bean
                    try {
                        // For example, class="a.b.C" loads a.b.C and calls its public no-argument
                        // constructor; an instance that is not a ManagedObject is logged and
                        // dropped.
                        Class clazz = Class.forName(objClass.getValue());
                        Object o = null;
                        try {
                            o = clazz.newInstance();
                            if (o instanceof ManagedObject) {
                                managedChildren.add(o);
                            } else {
                                log.error("mzone Configuration service detected an invalid managed object:"
                                        + name.getValue());
                            }
                        } catch (Exception instanciationError) {
                            log.error("mzone Configuration service is unable to initialize class "
                                    + objClass);
                        }
                    } catch (ClassNotFoundException classEx) {
                        log.error("mzone Configuration service failed to locate class: "
                                + objClass.getValue(), classEx);
                    }

                }

            }

            catch (JDOMException e) {
                // Parse errors are logged with the file path and rethrown, so loadConfig skips the
                // whole file.
                StringBuffer msg = new StringBuffer(128);

                msg.append("mzone Configuration service failed to parse managed object file [");
                msg.append(mzoneXmlFile.toString());
                msg.append("]");

                String logMsg = msg.toString();
                log.error(logMsg, e);
                throw new N365ManagementException(N365ManagementException.INTERNAL, e);

            }
        } else {
            // A listed entry that is no longer a readable file only produces a warning.
            StringBuffer msg = new StringBuffer(128);
            msg.append("The mzone configuration managed object file [");
            msg.append(mzoneXmlFile.toString());
            msg.append("] is not a file or cannot be read. This file is being ignored.");
            String logMsg = msg.toString();
            log.warn(logMsg);
        }
    }

    /**
     * The MBean comes from MBeanFinder for this object and is registered with a null ObjectName,
     * which JMX lets the MBean supply itself; any failure is logged and wrapped.
     */
    private synchronized void registerMBean() throws N365ManagementException {
        try {
            Object mb = MBeanFinder.findMBeanForObject(this);
            rootMBean = MBeanServerFactory.getInstance().getMBeanServer()
                    .registerMBean(mb, null);
        } catch (Exception e) {
            log.error("mzone Configuration service failed to locate and register root MBean",
                    e);
            throw new N365ManagementException(N365ManagementException.INTERNAL, e);
        }

        log.info("Registered mzone Configuration service root mbean: "
                + rootMBean.getObjectName().getCanonicalName());
    }

    /**
     * Does nothing before the first registration; JMX failures are logged and not passed on.
     */
    private synchronized void unregisterMBean() {
        if (rootMBean != null) {
            try {
                MBeanServerFactory.getInstance().getMBeanServer()
                        .unregisterMBean(rootMBean.getObjectName());
            } catch (InstanceNotFoundException e) {
                log.error("mzone Configuration service failed to locate and unregister root MBean",
                        e);
                return;
            } catch (MBeanRegistrationException e) {
                log.error("mzone Configuration service failed to unregister root MBean",
                        e);
                return;
            } catch (JMException e) {
                log.error("mzone Configuration service failed to unregister root MBean",
                        e);
                return;
            }

            log.info("mzone Configuration service unregistered root mbean: "
                    + rootMBean.getObjectName().getCanonicalName());
        }
    }

    class XmlFileFilter implements FileFilter {

        public boolean accept(File f) {
            return (f != null && f.isFile() && f.getName().endsWith(".xml"));
        }

    }
}
