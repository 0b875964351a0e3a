package network365.management.slee.agent;

import java.io.File;
import java.io.IOException;
import java.util.List;

import network365.management.sdk.utils.ParameterCheck;
import network365.management.slee.ConfigFormatException;
import network365.management.slee.utils.JDOMHelper;
import network365.management.slee.utils.VersionedFileReader;
import network365.management.slee.utils.VersionedFileWriter;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Class which holds and allows management of server configuration.
 * A singleton of this class is restored from persistent storage and changed via
 * the public interface of this and related Config objects.
 *
 * Some server configuration parameters are modifiable only via this
 * Config object and then some only via the supplied View. InstalledComponentsConfig
 * supplies the View for Component loading, for example. Others may be modifiable
 * from either the View or Config interfaces to effect operational changes or are
 * programmatically modifiable.
 *
 * The programmatic interface of this and related Config objects is partly intended
 * for use by presentation layers. Presentation layers may offer the ability to modify
 * Config data not exposed in the View of the Config. Methods for such
 * functionality are currently exposed in this Config object and the Config
 * classes instantiated from it.
 */
public final class ServerConfig{

  public static final int RUNSTATE_RUNNING  = 0;  // server running normally
  public static final int RUNSTATE_SHUTDOWN = 1;  // shutting down server
  public static final int RUNSTATE_RESTART  = 2;  // restarting server

  // Characters that are reserved for use in the core plugin names and management
  // administration fields such that these names can be used as seperators amongst
  // values in strings and keys
   public static final String CORE_RESERVED_CHARS = ":,=*?";

  public static final String DEFAULT_HOME_DIR_NAME =
    		      ".";
  public static final String DEFAULT_CONFIG_DIR_NAME = "."
    + File.separator + "conf" + File.separator +
    "slee";
  private static final String PLUGINS_CONFIG_FILE_NAME = "plugins.xml";
  private static final String SERVICES_CONFIG_FILE_NAME = "services.xml";
  private static final String SERVER_CONFIG_FILE_NAME = "server.xml";


  /**
   * An array of Strings containing comments to insert at the start of all
   * automatically generated files.
   */
  private static final String[] GENERATED_FILE_COMMENTS  = new String[] {
     "***************************************************************************",
     "                THIS IS AN AUTOMATICALLY MAINTAINED FILE!",
     "  IF THE SERVER IS ACTIVE, PLEASE MAKE CHANGES VIA THE MANAGEMENT CONSOLE",
     "                  OR YOUR CHANGES ARE LIKELY TO BE LOST!",
     "",
     "NOTE: The format of this file may change without notice.  It is not",
     "      intended for direct editing.",
     "",
     null,
     "***************************************************************************"
  };


  private File homeDir = new File(DEFAULT_HOME_DIR_NAME);
  private File configDir = new File(DEFAULT_CONFIG_DIR_NAME);
  private boolean saveEnabled = false;
  private EventLogContext   	        log;
  private InstalledComponentsConfig	installedComponentsConfig;
  private ServiceManagerConfig		serviceManagerConfig;
  private AgentManagerConfig      agentManagerConfig;


  private Object stopRequestLock = new Object();
  private volatile int stopRequestCode = RUNSTATE_RUNNING;

  /**
   * The current configuration reference variable.
   */
  private static ServerConfig theServerConfig = null;

  /**
   * Returns a reference to the current configuration object or null if
   * it has not yet been set.
   *
   * @return server configuration
   */
  public static ServerConfig getServerConfig() {
    return theServerConfig;
  }

  /**
   * @param config server configuration
   * @param lock currently ignored
   */
  public static void setServerConfig(ServerConfig config, boolean lock) {
    theServerConfig = config;
  }

  /**
   * @param config
   */
  public static void setServerConfig(ServerConfig config) {
    setServerConfig(config, true);
  }

  /**
   * Load the server configuration from the given location(s).
   *
   * @param home home directory
   * @param config system configuration directory
   * @throws Exception if the configuration cannot be loaded
   */
  public static void loadConfig(String home, String config) throws Exception {

    // Any configuration already current stays current until the new one has loaded, and is
    // replaced only at the end.
    ServerConfig sc = getServerConfig();
    ServerConfig psc = new ServerConfig();
    try {
      // Home must be set before the config directory, because setConfigDir(String) resolves its
      // name against homeDir as it stands at that call.
      if (home != null) {
      	psc.setHomeDir(home);
      }
      if (config != null) {
      	psc.setConfigDir(config);
      }
      // Saves do nothing until this is switched back on, so a freshly loaded configuration is
      // never written back by accident.
      psc.setSaveEnabled(false);
      // When no configuration exists yet, the new object is made current before loading, so
      // getServerConfig() returns it during load().
      if (sc == null) setServerConfig(psc, false);
      psc.load();
    }
    catch(IOException ex) {
      // On failure, the global reference is cleared only if it was this call that installed it; a
      // previous configuration is left in place.
      if (sc == null) setServerConfig(null, false);
      throw ex;
    }
    setServerConfig(psc);
  }

  /**
   * Tests if a name is valid for use with this plugin.  The name is checked
   * for reserved characters used by the server.
   *
   * @param name name to be tested
   * @return true if name is valid
   */
  static boolean isValidName(String name) {
    ParameterCheck.isNotNull(name, "name");
    char[] ca = name.toCharArray();
    // Check for any of the chars that are reserved for use by the management framework
    for (int pos = 0; pos < ca.length; pos++) {
    	// Any one of ":,=*?" makes the name invalid; for example "a:b" fails and "ab" passes. An
    	// empty name passes.
    	if (CORE_RESERVED_CHARS.indexOf(ca[pos]) >= 0) {
    		return false;
    	}
    }
    return true;
  }

  /**
   * Default constructor.
   */
  public ServerConfig() {

  }

  /**
   * @return the home directory
   */
  public File getHomeDir() {
    return homeDir;
  }

  /**
   * @param dir the home directory
   */
  public void setHomeDir(File dir) {
    if (dir != null) homeDir = dir;
    else
    	homeDir = new File(DEFAULT_HOME_DIR_NAME);
  }

  /**
   * @param name the home directory (it is interpreted relative to the
   * current directory)
   */
  public void setHomeDir(String name) {
    if ( (name == null) || name.equals(""))
        name = DEFAULT_HOME_DIR_NAME;
    this.setHomeDir(new File(name));
  }

  /**
   * @return the configuration directory
   */
  public File getConfigDir() {
    return configDir;
  }

  /**
   * @param dir the configuration directory
   */
  public void setConfigDir(File dir) {
    if (dir != null) configDir = dir;
    else
      configDir = new File(DEFAULT_CONFIG_DIR_NAME);
  }

  /**
   * @param name the configuration directory relative to the home directory
   */
  public void setConfigDir(String name) {
    if ( (name == null) || name.equals(""))
        name = DEFAULT_CONFIG_DIR_NAME;
    // Resolved against the current homeDir even when name is absolute. For example, home "/opt/x"
    // with name "conf" gives "/opt/x/conf", and the default gives "/opt/x/./conf/slee".
    this.setConfigDir(new File(homeDir + File.separator + name));
  }

  /**
   * @return true if the configuration can be saved
   */
  public boolean getSaveEnabled() {
    return saveEnabled;
  }

  /**
   * @param enabled true if the configuration can be saved
   */
  public void setSaveEnabled(boolean enabled) {
    saveEnabled = enabled;
  }


  /**
   * Getters are synchronized on this instance; the fields they read are assigned during load().
   */
  public synchronized InstalledComponentsConfig getInstalledComponentsConfig() {
    return installedComponentsConfig;
  }

  public synchronized ServiceManagerConfig getServiceManagerConfig() {
    return serviceManagerConfig;
  }

  public synchronized AgentManagerConfig getAgentManagerConfig() {
    return agentManagerConfig;
  }

  /**
   * Loads configuration from the configuration directory.  Configuration keeps
   * being loaded until one passes the format check or the end of the set of
   * versions is reached.
   *
   * @throws IOException if an unexpected error occurs
   */
  public void load() throws IOException {

    // Server settings are read first because they set up the global event log; until log is
    // created below, warnings only reach standard output.
    loadServerSettings();
    log = new EventLogContext("Server Configuration");

    info("Loading configuration...");


    // Plugins are loaded before services because ServiceConfig's constructor reads
    // getInstalledComponentsConfig().
    trace("Loading plugin configuration...");
    loadPluginsSettings();
    trace("Loading service configuration...");
    loadServicesSettings();
  }

  /**
   * Saves the user level configuration to the configuration directory.
   *
   * The save is done by first writing to temporary files, ensuring these have
   * been
   * created, and then renaming the files. Failure of any part of the process will
   * cause the whole operation to be rolled back.
   *
   * @throws IOException if an unexpected error occurs
   */
  public void save() throws IOException {


    if (!saveEnabled) {
      warn("Configuration save has been disabled; any changes will be lost");
      return;
    }
    info("Saving configuration...");
    VersionedFileWriter vrw = null;
    try {
      trace("Saving service configuration...");
      vrw = saveServicesSettings();
    }
    catch(IOException ex) {
      if (vrw != null) vrw.rollback();
      error(ex.toString());
      throw ex;
    }
    try {
      trace("Committing configuration...");
      // Commit promotes the temporary files written above. Only the services file is saved here.
      vrw.commit();
    }
    catch(IOException ex) {
      error(
        "Unexpected I/O error comitting configuration files in " +
          configDir.toString() + ": " + ex.toString());
      throw ex;
    }
  }

  /**
   * Start the server using the current settings.
   */
  public synchronized void startServer()
  {
    info("Starting services ...");
    getServiceManagerConfig().startAllServices();
    info("Services started.");
   }


  /**
   * Stop the server using the current settings.
   */
  public synchronized void stopServer(){
    info("Stopping services ...");
    getServiceManagerConfig().stopAllServices();
    info("Services stopped.");
  }

  /**
   * Wait for a stop request to arrive and return the stop request code.
   * @return stop request code
   */
  public int waitForStopRequest() {
    // The loop re-checks the code after every wakeup, so spurious wakeups and interrupts never end
    // the wait; it returns only RUNSTATE_SHUTDOWN or RUNSTATE_RESTART.
    for (;;) {
      synchronized(stopRequestLock) {
        // The code is checked while holding the lock that the request methods notify under, so a
        // request made before wait() is not missed. Nothing here resets it to RUNSTATE_RUNNING, so
        // later calls return at once.
        if (stopRequestCode != RUNSTATE_RUNNING) return stopRequestCode;
        try {
          stopRequestLock.wait();
        }
        catch(InterruptedException ex) {
          // ok, we'll ignore
        }
      }
    }
  }

  /**
   * Request that the server be shut down.
   */
  public void requestShutdown() {
    // The code is written before notifying, so woken waiters see it. A later request overwrites an
    // earlier one.
    stopRequestCode = RUNSTATE_SHUTDOWN;
    synchronized(stopRequestLock) {
      stopRequestLock.notifyAll();
    }
  }

  /**
   * Request that the server be restarted.
   */
  public void requestRestart() {
    stopRequestCode = RUNSTATE_RESTART;
    synchronized(stopRequestLock) {
      stopRequestLock.notifyAll();
    }
  }

  /** halt the process immediately */
  public void requestHalt() {
    // Ends the JVM with status 0 without running shutdown hooks or stopping services.
    Runtime.getRuntime().halt(0);
  }

  /**
   * Loads the plugin configuration from a file.  Older versions of the file
   * are tried in turn; if none can be loaded an empty configuration is used.
   */
  private void loadPluginsSettings() {
    // Traverse all versions of the file and stop at the first one that
    // is loaded without problems.

    VersionedFileReader vrdr =
    	new VersionedFileReader(
        new File(configDir, PLUGINS_CONFIG_FILE_NAME));
    File currFile = null;
    try {
      // prepare() gives the newest version and previous() steps back through older ones until it
      // returns null.
      currFile = vrdr.prepare();
    }
    catch(IOException ex) {
      // no current file, load no data, probably initializing
    }
    InstalledComponentsConfig currCfg = null;
    // Only XML and format errors fall back to an older version; any other exception propagates out
    // of load().
    while (currFile != null) {
      try {
        Element root = JDOMHelper.load(currFile);
        currCfg = new InstalledComponentsConfig(this);
        currCfg.load(root);
        break;
      }
      catch(JDOMException ex) {
        warn("XML error loading file " + currFile.toString() +
          "; " + ex.getMessage());
        warn("Checking for older version" );
      }
      catch(ConfigFormatException ex) {
        warn("Configuration format error loading file " +
          currFile.toString() + "; " + ex.getMessage());
        warn("Checking for older version" );
      }
      // A config object that failed part-way through loading is discarded rather than kept.
      currCfg = null;
      currFile = vrdr.previous();
    }
    // With no readable version, an empty plugin configuration is used, so the server can still
    // start.
    if (currCfg ==  null) { // no configuration loaded
      warn("Could not find a valid file " +
           vrdr.getFullName());

          // Create a new InstalledComponents Config
          currCfg = new InstalledComponentsConfig(this);
    }
    installedComponentsConfig = currCfg;
  }


  private void loadServicesSettings() {
    // Traverse all versions of the file and stop at the first one that
    // is loaded without problems.

    VersionedFileReader vrdr =
      new VersionedFileReader(
        new File(configDir, SERVICES_CONFIG_FILE_NAME));
    File currFile = null;
    try {
      currFile = vrdr.prepare();
    }
    catch(IOException ex) {
      // no current file, load no data, probably initializing
    }
    ServiceManagerConfig currCfg = null;
    // Same fallback rules as the plugin loader: newest readable version wins, else an empty
    // configuration.
    while (currFile != null) {
      try {
        Element root = JDOMHelper.load(currFile);
        currCfg = new ServiceManagerConfig(this);
        currCfg.load(root);
        break;
      }
      catch(JDOMException ex) {
        warn("XML error loading file " + currFile.toString() +
          "; " + ex.getMessage());
        warn("Checking for older version" );
      }
      catch(ConfigFormatException ex) {
        warn("Configuration format error loading file " +
          currFile.toString() + "; " + ex.getMessage());
        warn("Checking for older version" );
      }
      currCfg = null;
      currFile = vrdr.previous();
    }
    if (currCfg ==  null) { // no configuration loaded
      warn("Could not find a valid file " +
           vrdr.getFullName());

          // Create a new ServiceManager Config
          currCfg = new ServiceManagerConfig(this);
    }
    serviceManagerConfig = currCfg;
  }


  private VersionedFileWriter saveServicesSettings() throws IOException {
    // Create the writer for this file.  Records for the file will be written
    // to temporary files in the configuration directory, then promoted only
    // if all save operations were succesful.  If an error occurs, the
    // VersionedFileWriter object will be used to roll back the changes.
    VersionedFileWriter vfw = new VersionedFileWriter(
      new File(configDir, SERVICES_CONFIG_FILE_NAME));
      try {
        // The document goes to the writer's temporary file; it is promoted only when save() calls
        // commit().
        File f  = vfw.prepare();
        Element root = serviceManagerConfig.save();
        JDOMHelper.save(root, GENERATED_FILE_COMMENTS, f);
      }
      catch(IOException ex) {
        vfw.rollback();
        throw new IOException("Failed to save account configuration: " +
          ex.toString());
      }
      return vfw;

  }


  private static final int FORMAT_VERSION_MAJOR = 1;
  private static final int FORMAT_VERSION_MINOR = 0;
  private static final String OBJECT_ELEMENT_NAME = "server";


  private void loadServerSettings() {
    // Traverse all versions of the file and stop at the first one that
    // is loaded without problems.

    VersionedFileReader vrdr =
      new VersionedFileReader(
        new File(configDir, SERVER_CONFIG_FILE_NAME));
    File currFile = null;
    try {
      currFile = vrdr.prepare();
    }
    catch(IOException ex) {
      // no current file, load no data, probably initializing
    }
    AgentManagerConfig amCfg = null;
    EventLog evlg = null;
    while (currFile != null) {
      try {
        Element root = JDOMHelper.load(currFile);
        String name;

        name = root.getName();
        // A file whose root is not "server" counts as a format error and the next older version is
        // tried.
        if (!OBJECT_ELEMENT_NAME.equals(name)) {
            throw new ConfigFormatException(
              "Server Settings load expected to find element " +
              OBJECT_ELEMENT_NAME + " but found " +
              name);
        }

        // Only the first "agentmanager" and first "eventlog" children are read; any further ones
        // are ignored.
        List amch = root.getChildren("agentmanager");
        if (amch.size()>= 1) {
          Element amChildElement = (Element)amch.get(0);
          amCfg = new AgentManagerConfig();
          amCfg.load(amChildElement);
        }
        List elch = root.getChildren("eventlog");
        if (elch.size()>= 1) {
          Element el = (Element)elch.get(0);
          evlg = new EventLog();
          evlg.load(el);
        }
        break;
        }
      catch(JDOMException ex) {
        warn("XML error loading file " + currFile.toString() +
          "; " + ex.getMessage());
        warn("Checking for older version" );
      }
      catch(ConfigFormatException ex) {
        warn("Configuration format error loading file " +
          currFile.toString() + "; " + ex.getMessage());
        warn("Checking for older version" );
      }
      evlg = null;
      currFile = vrdr.previous();
    }
    // This also covers a readable file that has no "eventlog" element, which gets a default event
    // log.
    if (evlg == null) { // no configuration loaded
      warn("No event log settings in configuration file " +
            vrdr.getFullName());
      evlg=new EventLog();
    }
    if (amCfg == null) { // no configuration loaded
      amCfg=new AgentManagerConfig();
    }

    agentManagerConfig = amCfg;

    // The event log is initialized before it is published globally.
    evlg.initialize();
    EventLog.setEventLog(evlg);
  }

  private void trace(Object message) {
    if (log != null) log.trace(message);
  }

  private void info(Object message) {
    if (log != null) log.info(message);
  }

  private void warn(Object message) {
    if (log != null) log.warn(message);
    // Warnings and errors always go to standard output as well, since they may be raised before
    // log exists.
    System.out.println("Warning: " + message.toString());
  }

  private void error(Object message) {
    if (log != null) log.error(message);
    System.out.println("Error: " + message.toString());
  }
}
