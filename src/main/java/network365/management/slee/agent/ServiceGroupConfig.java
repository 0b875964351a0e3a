package network365.management.slee.agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import network365.management.slee.AdminAlreadyExistsException;
import network365.management.slee.AdminNotFoundException;
import network365.management.slee.ConfigFormatException;
import network365.management.slee.utils.ReadOnlyIterator;

import org.jdom.Element;

/**
 * Encapsulates configuration operations performed on a Service Group;
 * also provides detailed access to Services within the Service Group.
 */
public final class ServiceGroupConfig
{
    // Private -----------------------------------------------------------------

    private ServerConfig serverConfig;
    private ServiceManagerConfig parent;
    private String name;
    private HashMap serviceMap;
    private List serviceList;
    private boolean coreService;

    // XML Config Defs ---------------------------------------------------------

    static final String OBJECT_ELEMENT_NAME = "group";
    public static final String SERVICEGROUP_NAME_ATTR = "name";

/**
 *  Initialize this service group.
 */
    ServiceGroupConfig(ServerConfig sc, ServiceManagerConfig smc, String sgName,
            boolean coreSvc)
    {
        // Prepare simple members
        serverConfig = sc;
        parent = smc;
        name = sgName;
        coreService = coreSvc;

        // Map is used for fast lookup, list is for ordering.
        serviceMap = new HashMap();
        serviceList = Collections.synchronizedList( new ArrayList() );
    }

/**
 *  Returns the name of the service group
 *
 */
    public final synchronized String getName() { return name; }

/**
 *  Returns true if this is a core service.
 *
 */
    public boolean isCoreService()
    {
        return coreService;
    }

/**
 * Obtain the service with the specified name.
 *
* @throws AdminNotFoundException if the service does not exist in this group.
 */
    public synchronized ServiceConfig openService(String serviceName)
    throws AdminNotFoundException
    {
        // Validate
        PluginInstanceConfig.validateName(serviceName);
        // Obtain managed object
        ServiceConfig service;
        if ((service = (ServiceConfig)serviceMap.get(serviceName)) != null)
        {
            // Job done
            return service;
        }
        throw new AdminNotFoundException("Service " + serviceName + " does not exist");
    }

/**
 * Create a new service with the specified name. It must not have 
 * the same name as an existing service.
 *
 * @param serviceName Name of new service
 * @param pluginName Name of plugin the service makes use of.
 *
 * @throws AdminAlreadyExistsException if a service already exists with the
 * specified name.
 */
    public synchronized ServiceConfig createService( String serviceName, String pluginName )
    throws AdminAlreadyExistsException
    {
        // Validate
        PluginInstanceConfig.validateName(serviceName);
        PluginConfig.validateName( pluginName );

        // Create a new service object and register it
        ServiceConfig sc = new ServiceConfig( serverConfig, this, serviceName,
            pluginName );
        sc.validatePluginAccessible();
        registerService( sc );
        // Job done
        return sc;
    }

/**
 * Delete a service.
 *
 * @param serviceName Name of service to remove
 *
 * @throws AdminNotFoundException if the service does not exist in this group
 */
    public synchronized void deleteService( String serviceName )
    throws AdminNotFoundException
    {
        // Validate
        PluginInstanceConfig.validateName( serviceName );

        // Obtain the service
        ServiceConfig service = 
            (ServiceConfig)serviceMap.get( serviceName );

        if ( service == null )
            throw new AdminNotFoundException( "Service " + serviceName + " does not exist" );

        // Stop the service
        service.stop();
        service.shutdown();
        
        // Remove the service from list and map        
        serviceMap.remove(service.getName());
        serviceList.remove(serviceList.indexOf(service.getName()));
    }

/**
 * Obtain a read-only iterator on the names of all services in this group.
 * The iterator is thread safe.
 *
 * @see ReadOnlyIterator
 */
    public synchronized Iterator getServiceNameIterator()
    {
        // Create read only Iterator and serve it to client
        return new ReadOnlyIterator( serviceList.iterator() );
    }

 /**
 * Make sure the new name is legal.
 */
    static boolean isValidName(String name)
    {
        /* Check characters are legal */
        return PluginInstanceConfig.isValidName(name);
    }

/**
 * Exports all configuration of this object to elements.
 *
 */
    synchronized Element save()
    {
	Element el = new Element( OBJECT_ELEMENT_NAME );
	// Clear list of child elements
	List children = 
	    new ArrayList();

	// Save attributes
	el.setAttribute( SERVICEGROUP_NAME_ATTR, name );

        Iterator it = serviceList.iterator();
        while (it.hasNext()) {
    	  String id = (String)it.next();
          try
          {
            ServiceConfig sc = openService( id );
	    children.add(sc.save());
          } catch (AdminNotFoundException ex) {
            /*
             * This shouldn't happen as we are synchronized.
             * Just ignore it.
             */
          }
        }
        // Add all child elements
        el.setChildren( children );

	return el;
    }

/**
 * Configure object from element.
 *
 */

    synchronized void load(Element el)
	throws ConfigFormatException
    {
	// Validate the configuration element
	String elSGName = el.getName();

	if (!OBJECT_ELEMENT_NAME.equals( elSGName ))
	    throw new ConfigFormatException
		( "Service Group load expected to find element " +
		  OBJECT_ELEMENT_NAME + " but found " + elSGName);

        // Retrieve name of service group
	String sgName = el.getAttributeValue( SERVICEGROUP_NAME_ATTR );

	if ( sgName == null || sgName.equals( "" ) )
	    throw new ConfigFormatException
		( "Service Group is missing a value for its " + 
		  SERVICEGROUP_NAME_ATTR + " attribute" );
        name = sgName;

        // Add the services within the service group.

        List sgChildren = el.getChildren( "service" );
        for ( Iterator i = sgChildren.iterator(); i.hasNext(); )
        {
            Element svc = ( Element ) i.next();

            // Load the service
            ServiceConfig sc =
                new ServiceConfig( serverConfig, this, "", "" );
            sc.load( svc );
            // Add this to our directory of service config objects
            try
            {
                registerService( sc );
            }
            // Keep searching for other services when configuration file contains
            // duplicates of the same service
            catch ( AdminAlreadyExistsException ex ) { }
            catch ( IllegalArgumentException ex ) { }
        }
    }

 /**
 * Registers a service, undoing any partial registration on failure.
 */
    private void registerService(ServiceConfig sc )
        throws AdminAlreadyExistsException
    {
        // Ensure the name is valid
        String svcName = sc.getName();
        if ( ! PluginInstanceConfig.isValidName( svcName ) )
            throw new IllegalArgumentException( "Service name '" + svcName + 
                                                "' contains invalid characters"
                                               );

        // Ensure the service config does not already exist
        // Obtain managed object
        if ( ( (ServiceConfig) serviceMap.get( svcName ) ) != null )
       {
            // Signal to the caller that a service with this name already exists.
            throw new AdminAlreadyExistsException( "Service name '" + svcName + "' already exists" );
        }
        
        try
        {
            // Register service
            serviceMap.put( svcName, sc );
            serviceList.add( svcName );
        }
        // In case of problem, unregister it all.
	    catch ( Throwable t )
	    {
            int i;
            if ( ( i = serviceList.indexOf( svcName ) ) >= 0 )
                serviceList.remove( i );
            serviceMap.remove( svcName );
	        throw new RuntimeException(  "Unexpected error registering Service name '" +
	            svcName + "': " + t.toString() );
	    }
    }

}
