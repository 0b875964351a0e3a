package network365.management.slee.agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import network365.management.sdk.utils.ParameterCheck;
import network365.management.slee.AdminAlreadyExistsException;
import network365.management.slee.AdminNotFoundException;
import network365.management.slee.ConfigFormatException;
import network365.management.slee.utils.ReadOnlyIterator;

import org.jdom.Element;

public final class ServiceManagerConfig {
   //-------------------------------------------------------------------------
   // C L A S S   V A R I A B L E S
   //-------------------------------------------------------------------------
   public static final String CORE_SERVICES_NAME = "core-services";
   static final String OBJECT_ELEMENT_NAME = "services";
   private static final String FORMAT_VERSION_ATTR = "version";
   private static final int FORMAT_VERSION_MAJOR = 1;
   private static final int FORMAT_VERSION_MINOR = 0;

   //-------------------------------------------------------------------------
   // I N S T A N C E   V A R I A B L E S
   //-------------------------------------------------------------------------

   private ServerConfig serverConfig;
   private HashMap serviceGroupMap;
   private List serviceGroupList;
   private ServiceScheduler daemon;
   private EventLogContext log;
   
   //-------------------------------------------------------------------------
   // C O N S T R U C T O R S
   //-------------------------------------------------------------------------
   ServiceManagerConfig(ServerConfig sc) {
      this.serverConfig = sc;
      this.serviceGroupMap = new HashMap();
      this.serviceGroupList = Collections.synchronizedList(new ArrayList());
   }

   //-------------------------------------------------------------------------
   // P U B L I C   A P I
   //-------------------------------------------------------------------------
   /**
    * Get the configuration details for the specified service group.
    * <p>
    * This method returns a service group configuration object.
    * 
    * @param name The service group name.
    * @return The configuration for the specified service group.
    * @exception <tt>AdminNotFoundException</tt> Thrown if the service group does not exist.
    */
   public synchronized ServiceGroupConfig openServiceGroup (String name) throws AdminNotFoundException {
      ParameterCheck.isNotNull(name, "name");

      ServiceGroupConfig group = (ServiceGroupConfig)this.serviceGroupMap.get(name);
      if (group == null) {
         throw new AdminNotFoundException ("Service Group " + name + " does not exist");
      }

      return group;
   }
   
   /**
    * Create a service group. 
    * <p>
    * This method returns a {@link ServiceGroupConfig service group configuration} object which can be used to
    * configure the new service group.
    * <p>
    * If a service group with the name specified already exists, this method throws 
    * {@link  network365.management.slee.AdminAlreadyExistsException AdminAlreadyExistsException}.
    * 
    * @param name The name of the service group to create. 
    * @return The configuration for the created Service Group.
    * @exception <tt>AdminAlreadyExistsException</tt> Thrown if a service group with the name specified already exists.
    */
   public synchronized ServiceGroupConfig createServiceGroup(String name) throws AdminAlreadyExistsException {
      ParameterCheck.isNotNull(name, "name");

      ServiceGroupConfig config = new ServiceGroupConfig(this.serverConfig, this, name, name.equals(ServiceManagerConfig.CORE_SERVICES_NAME));
      registerServiceGroup(config);
      return config;
   }
   
   /**
    * Delete a service group.  
    * <p>
    * All services of the group are stopped and shut down before the group
    * is removed.
    * 
    * @param name The name of the service group to delete
    * @exception <tt>AdminNotFoundException</tt> Thrown if the service group does not exist.
    */
   public synchronized void deleteServiceGroup(String name) throws AdminNotFoundException {
      ParameterCheck.isNotNull(name, "name");

      ServiceGroupConfig config = (ServiceGroupConfig)this.serviceGroupMap.get(name);
      if (config == null) {
         throw new AdminNotFoundException ("Service Group " + name + " does not exist");
      }
      
      //Stop services
      Iterator services = config.getServiceNameIterator();
      
      while(services.hasNext()) {
    	  String serviceName = (String) services.next();
    	  
    	  try {
    		 ServiceConfig service = config.openService(serviceName);
    		 service.stop();
    		 service.shutdown();
    	  }
    	  catch (AdminNotFoundException ignore) {}
      }

      this.serviceGroupMap.remove(config.getName());
      this.serviceGroupList.remove(this.serviceGroupList.indexOf(config.getName()));
   }
   
   /**
    * Get an <tt>Iterator</tt> over the name of the currently defined service groups.
    * <p>
    * This iterator does not allow remove operations.
    * 
    * @return An unmodifiable iterator of the Service Group names, ordered by creation time.
    */
   public synchronized Iterator getServiceGroupNameIterator() {
      return new ReadOnlyIterator(this.serviceGroupList.iterator());
   }
   
   public synchronized void startAllServices ()
   {
	 ServiceConfig[] services = getAllServices();
     for (int i=0; i<services.length; i++) {
    	 ServiceConfig service = services[i];
         log.debug ("Starting " + service.getName());
         
         try {
        	 service.loadService();  
         }catch(Exception e) {
        	log.error(e);
        	e.printStackTrace();
         }
     }
     
     daemon = new ServiceScheduler(services);
     daemon.start();
   }
   
   public synchronized void stopAllServices ()
   {
	     if (daemon == null)
	     {
	        log.warn("No ServiceScheduler running; nothing to stop within ServiceManagerConfig.stopAllServices()");
	        return;
	     }

	     daemon.shutdown(true);

	    try
	    {
	       daemon.join();
	    }
	    catch (InterruptedException e)
	    {
	    }
   }
   
   static boolean isValidName(String name) {
	      return ServerConfig.isValidName(name);
   }

   // TODO protect locks when loading
   synchronized Element save() {
      Element root = new Element(OBJECT_ELEMENT_NAME);

      root.setAttribute(FORMAT_VERSION_ATTR, new StringBuffer(64).append(FORMAT_VERSION_MAJOR).append('.').append(FORMAT_VERSION_MINOR).toString());
      
      List services = new ArrayList();
      
      Iterator iter = this.serviceGroupList.iterator();
      while (iter.hasNext()) {
         String name = (String)(iter.next());
         ServiceGroupConfig config;
         try {
            config = openServiceGroup(name);
         }
         catch (AdminNotFoundException e) {
            continue;
         }

         services.add(config.save());
      }

      root.setChildren (services);
      return root;
   }

	synchronized void load(Element node) throws ConfigFormatException {

      // check if the root node is currently what we expect
      String name = node.getName();
      if (!OBJECT_ELEMENT_NAME.equals(name))  {
         throw new ConfigFormatException ("Service manager load expected to find element " + OBJECT_ELEMENT_NAME + " but found " + name);
      }
      
      List groups = node.getChildren("group");

      //Load core service groups first
      Iterator iter = groups.iterator();
      while (iter.hasNext()) {
         Element elem = (Element)iter.next();
         String groupName = elem.getAttributeValue("name");
         if(groupName.equals(CORE_SERVICES_NAME)) {
        	 ServiceGroupConfig serviceGroup = new ServiceGroupConfig(this.serverConfig, this, "", true);
        	 serviceGroup.load(elem);
            try {
               registerServiceGroup(serviceGroup);
            }
            catch (AdminAlreadyExistsException ignore) {
            }
            catch (IllegalArgumentException ignore) {
            }            
      }
      }
      
      //Then load custom service groups
      iter = groups.iterator();
      while (iter.hasNext()) {
         Element elem = (Element)iter.next();
         String groupName = elem.getAttributeValue("name");
         if(!groupName.equals(CORE_SERVICES_NAME)) {
        	 ServiceGroupConfig serviceGroup = new ServiceGroupConfig(this.serverConfig, this, "", false);
        	 serviceGroup.load(elem);
            try {
               registerServiceGroup(serviceGroup);
            }
            catch (AdminAlreadyExistsException ignore) {
            }
            catch (IllegalArgumentException ignore) {
            }            
      }
      }

		this.log = new EventLogContext("ServiceManagerConfig");
	}

	
	// --- private ---

	// used by create and load
	private void registerServiceGroup(ServiceGroupConfig config) throws AdminAlreadyExistsException {

		String groupname = config.getName();

		// validate name
		if (!ServiceGroupConfig.isValidName(groupname))
			throw new IllegalArgumentException("Service Group name '" + groupname
					+ "' contains invalid characters");

		// check for existence
		ServiceGroupConfig group = (ServiceGroupConfig) this.serviceGroupMap
				.get(groupname);
		if (group != null)
			throw new AdminAlreadyExistsException("Service Group name '" + groupname
					+ "' already exists");

		// add to list & map, making sure each resource gets cleaned up properly
		// on an error
		try {
			this.serviceGroupMap.put(groupname, config);
			this.serviceGroupList.add(groupname);
		} catch (Throwable t) {
			int index = this.serviceGroupList.indexOf(groupname);
			if (index >= 0)
				this.serviceGroupList.remove(index);
			this.serviceGroupMap.remove(groupname);
			throw new RuntimeException("Unexpected error registering Service Group name '"
					+ groupname + "': " + t.toString());
		}
	}
	
	private ServiceConfig[] getAllServices() {
		ArrayList list = new ArrayList();

		Iterator serviceGroupNames = getServiceGroupNameIterator();

		while (serviceGroupNames.hasNext()) {
			String serviceGroupName = (String) serviceGroupNames.next();

			try {
				ServiceGroupConfig config = this.openServiceGroup(serviceGroupName);

				Iterator services = config.getServiceNameIterator();

				while (services.hasNext()) {
					String serviceName = (String) services.next();

					try {
						list.add(config.openService(serviceName));
					} catch (AdminNotFoundException e) {
						continue;
					}
				}
			} catch (AdminNotFoundException e) {
				continue;
			}
		}

		return (ServiceConfig[]) list.toArray(new ServiceConfig[0]);
	}
}
