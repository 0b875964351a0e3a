package network365.management.sdk.mbean_server;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.remote.JMXConnectorServer;

public class MBeanServerFactory
{

   private static MBeanServerFactory singleton = null;

   private MBeanServer mbeanServer = null;

   private static JMXConnectorServer cntorServer = null;

   /**
    * Gets the singleton instance of MBeanServerFactory.
    *
    * @return the singleton instance.
    */
   public synchronized static MBeanServerFactory getInstance() throws JMException
   {
      if(singleton == null)
         singleton = new MBeanServerFactory();
      return singleton;
   }

   /**
    * Releases the current MBeanServer.
    */
   public synchronized static void releaseMBeanServer()
   {
      // If the factory is null, then there's no agent running
      if(singleton == null)
         return;

      // Release the MBeanServer
      javax.management.MBeanServerFactory.releaseMBeanServer(singleton.getMBeanServer());
      singleton = null;
   }

   private MBeanServerFactory()
   {
      // Create the agent
      String domainKey = this.getManagamentServerDomain();
      this.mbeanServer = javax.management.MBeanServerFactory.createMBeanServer(domainKey);
   }

   private String getManagamentServerDomain()
   {
      String key = System.getProperty("management.server.domain");
      if(key != null)
         return key;
      else
         return "mzone-sdk";
   }

   /**
    * @return a reference to the agent MBean server
    */
   public MBeanServer getMBeanServer()
   {
      return this.mbeanServer;
   }

   /**
    * @return a reference to the JMX connector server
    */
   public JMXConnectorServer getJMXConnectorServer()
   {
      return cntorServer;
   }

}
