package network365.management.slee.agent;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import mx4j.log.Log;
import mx4j.log.Log4JLogger;

import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectListener;
import network365.management.sdk.mbean_server.MBeanServerFactory;

import org.apache.log4j.Logger;

/**
 * Singleton lifecycle holder for the SLEE: it loads configuration, starts the management listener,
 * the MBean server and the services, and tears them down in reverse order.
 */
public final class Agent implements ManagedObject
{
   private static Logger log = Logger.getLogger("mzone.slee.EventLog");

   private MBeanServer mbeanServer;

   private ServiceManager serviceManager;

   private AgentManager agentManager;

   private boolean serverStarted;

   private boolean isAlive = true;

   private String statusMsg = null;

   private String homeDir;

   private String configDir = ServerConfig.DEFAULT_CONFIG_DIR_NAME;

   private boolean configSaveEnabled = true;

   private static Agent ourInstance;

   /**
    * Lazily creates the single Agent. It is synchronized so that concurrent first callers all get
    * the same instance.
    */
   public synchronized static Agent getInstance()
   {
      if (ourInstance == null) {
         ourInstance = new Agent();
      }
      return ourInstance;
   }

   /**
    * Constructor for Agent.
    */
   protected Agent()
   {
   }

   public MBeanServer getAgentMBeanServer()
   {
      return mbeanServer;
   }

   public void setHomeDir(String homeDir)
   {
      this.homeDir = homeDir;
   }

   public void setConfigDir(String configDir)
   {
      this.configDir = configDir;
   }

   public void setConfigSaveEnabled(boolean configEnabled)
   {
      this.configSaveEnabled = configEnabled;
   }

   public boolean isAlive()
   {
      return isAlive;
   }

   public String statusDescription()
   {
      return statusMsg;
   }

   /**
    * Loads and parses server configuration.
    */
   public void loadConfig() throws Exception
   {
      // may throw a parsing exception
      try {
         ServerConfig.loadConfig(homeDir, configDir);
      }
      catch (Exception e) {
         // Marks the agent dead before rethrowing, so isAlive reports the failure to whoever polls
         // it.
         isAlive = false;
         log.error("Error: Failed to load a valid server configuration from " + configDir);
         // unrecoverable error encountered
         throw e;
      }
   }

   public void start() throws Exception
   {
      // Resets the flag so an agent that failed or stopped earlier can be started again.
      isAlive = true;
      statusMsg = "Ok. Slee is starting";
      ServerConfig config = ServerConfig.getServerConfig();
      if (config == null) {
         isAlive = false;
         statusMsg = "Error. Slee startup failed; no server configuration was loaded";
         // this should never happen
         throw new Exception("Server config was not loaded");
      }
      // Start the management interface
      AgentManagerConfig managerConfig = config.getAgentManagerConfig();
      // The management listener starts before the MBean server, so a port or password failure
      // aborts startup before any MBeans exist and there is nothing to clean up.
      if (managerConfig.getActive()) {
         agentManager = new AgentManager(this, managerConfig.getPort(), managerConfig.getPassword());
         try {
            agentManager.start();
         }
         catch (Exception e) {
            isAlive = false;
            statusMsg = "Error. Slee startup failed. AgentManager failed to start.";
            log.error("Failed to start agent manager. " + e.toString());
            // unrecoverable error encountered
            throw e;
         }
      }
      // install a Log redirector
      try {
         // this will create the default mbeanServer...
         Log.redirectTo(new Log4JLogger());

         // ...which we grab back here
         mbeanServer = MBeanServerFactory.getInstance().getMBeanServer();

         // do the startup, create and register mbeans
         config.startServer();
         // Set only after startServer returns, so stop() calls stopServer only for a server that
         // actually started.
         serverStarted = true;

         // Start the ServiceManager which may start additional services
         serviceManager = new ServiceManager(mbeanServer);
         serviceManager.start();

      }
      catch (JMException e) {
         log.error("MBeanException during agent startup; cleaning up first");
         isAlive = false;
         statusMsg = "Error. Slee startup failure; mbean server exception";
         // try to clean up
         stop();
         // Nested MBeanExceptions are unwrapped to the innermost target, so the caller sees the
         // real cause rather than layers of JMX wrappers.
         if (e instanceof MBeanException) {
            Exception targetEx = ((MBeanException)e).getTargetException();
            while (targetEx instanceof MBeanException) {
               targetEx = ((MBeanException)targetEx).getTargetException();
            }
            throw targetEx;
         }
         throw e;
      }
      catch (Exception e) {
         isAlive = false;
         statusMsg = "Error. Slee startup failure; ServiceManager failed to start, or JDMK failure.";
         // try to clean up
         log.error("Exception during startup; cleaning up first");
         stop();
         // unrecoverable error encountered
         throw e;
      }
      // Reached only after a complete start, so a failed start never switches ServerConfig saving
      // on.
      if (this.configSaveEnabled) {
         ServerConfig.getServerConfig().setSaveEnabled(true);
      }
      else {
         log.warn("Configuration save manually disabled. Any configuration changes you make will be lost.");
      }

      statusMsg = "Ok. Slee has started.";
      
   }

   public void stop()
   {
      // Can run after a partial start, because each step below is guarded by a null check or by
      // serverStarted.
      isAlive = false;
      statusMsg = "Ok. Slee is stopping.";
      // Services stop before the server they run in, and leftover MBeans are removed last.
      try {
         // do all the server shutdown
         if (serviceManager != null) {
            serviceManager.stop();
         }
         if (serverStarted) {
            ServerConfig.getServerConfig().stopServer();
            serverStarted = false;
         }
         unregisterOtherMBeans();
         statusMsg = "Ok. Slee has stopped.";
      }
      catch (Exception e) {
         statusMsg = "Error. Slee failed during shutdown.";
         log.warn("Exception during shutdown: " + e);
         // Dropping these handles means a repeated stop() skips the service manager and the MBean
         // sweep.
         mbeanServer = null;
         // jdmk may not be in a working state, so simplify our
         // remaining work by disabling configSave at this point, so we
         // can complete the shutdown.
         serviceManager = null;
         ServerConfig sc = ServerConfig.getServerConfig();
         if (sc != null) {
            sc.setSaveEnabled(false);
         }
      }
      finally {
         // release the mbean server; this will clear any mbeans the user may have
         // installed that were not removed before shutdown.
         MBeanServerFactory.releaseMBeanServer();
         // clear our handle on it
         if (agentManager != null) {
            agentManager.stop();
            agentManager = null;
         }
      }
      try {
         // When saving is disabled, saveConfiguration always throws. That warning is swallowed
         // here, and only real save failures are logged.
         saveConfiguration();
      }
      catch (Exception e) {
         // ok, well, not that big of a deal, just means any config changes we made
         // during the last stop/start cycle were not persisted. The server will recover
         // from this we just want to log this
         if (configSaveEnabled != false) {
            log.error("Error: Exception trying to save configuration changes: " + e);
            statusMsg = "Error. Slee failed to persist configuration changes during shutdown.";
         }
      }
      // release the configuration
      ServerConfig.setServerConfig(null);
   }

   private void unregisterOtherMBeans()
      throws InstanceNotFoundException, MBeanRegistrationException
   {
      if (mbeanServer != null) {
         boolean noExtraMBeans = true;
         // Walks every registered name. The first unregister failure ends the sweep and propagates
         // to stop().
         Set mbeans = mbeanServer.queryNames(null, null);
         for (Iterator it = mbeans.iterator(); it.hasNext();) {
            ObjectName mbeanName = (ObjectName)it.next();
            try {
               // The JMImplementation domain holds the server's own delegate, and the RMI registry
               // naming bean is kept. Everything else is removed.
               if (mbeanName.toString().startsWith("JMImplementation") ||
                  mbeanName.toString().equals("Naming:type=rmiregistry")) {
                  continue;
               }
            }
            catch (Exception e) {}
            if (noExtraMBeans == true) {
               noExtraMBeans = false;
            }
            log.info("   Unregistering mbean for " + mbeanName.toString());
            mbeanServer.unregisterMBean(mbeanName);
         }
      }
   }

   /**
    * Tests whether an agent is already running by connecting to the
    * configured agent manager port.
    * @return Returns a boolean indicating whether server is already running
    * @throws Exception if no server configuration was loaded
    */
   public boolean isAlreadyRunning()
      throws Exception
   {
      ServerConfig config = ServerConfig.getServerConfig();
      if (config == null) {
         // this should never happen
         throw new Exception("Server config was not loaded");
      }
      AgentManagerConfig managerConfig = config.getAgentManagerConfig();
      // Without an active manager there is no port to probe, so false is returned without any
      // connection attempt.
      if (managerConfig.getActive()) {
         return AgentManager.testConnect(managerConfig.getPort(),
            managerConfig.getPassword());
      }
      else {
         return false;
      }
   }

   public int waitForStopRequest()
   {
      return ServerConfig.getServerConfig().waitForStopRequest();
   }

   /**
    * Begins the shutdown procedure.
    */
   public void requestShutdown()
   {
      ServerConfig.getServerConfig().requestShutdown();
   }

   /**
    * Begins the restart procedure.
    */
   public void requestRestart()
   {
      ServerConfig.getServerConfig().requestRestart();
   }

   public void saveConfiguration()
      throws Exception
   {
      // Disabled saving is always reported as an exception, never as a silent no-op. A missing
      // configuration, by contrast, is skipped silently.
      if (configSaveEnabled) {
         try {
            ServerConfig config = ServerConfig.getServerConfig();
            if (config != null) {
               config.save();
            }
         }
         catch (IOException e) {
            log.error("An unexpected error ocurred saving the configuration. Any changes made will be lost and the " +
               "server will attempt to recover its last-known-good settings at startup.");
            throw new Exception("Configuration Save operation failed, check permissions on configuration file " +
               "services.xml");
         }
      }
      else {
         throw new Exception("Warning: Configuration Save disabled, no changes were saved.");
      }
   }

   public Iterator getChildren()
   {
      // Agent reports no children and no identity; AgentMBean.preRegister treats the null iterator
      // as having no children.
      return null;
   }

   public String getDisplayName()
   {
      return null;
   }

   public String getLocation()
   {
      return null;
   }

   public String getName()
   {
      return null;
   }

   public String getType()
   {
      return null;
   }

   public void registerManagedObjectListener(ManagedObjectListener listener)
   {
   }

   public void unregisterManagedObjectListener(ManagedObjectListener listener)
   {
   }

}
