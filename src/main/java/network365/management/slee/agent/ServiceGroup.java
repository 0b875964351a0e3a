package network365.management.slee.agent;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectContainer;
import network365.management.sdk.api.ManagedObjectListener;
import network365.management.slee.AdminAlreadyExistsException;
import network365.management.slee.AdminNotFoundException;
import network365.management.slee.services.ManagedService;

import org.apache.log4j.Category;

/**
 * An instance of a class that identifies a Service Group and may
 * contain child ManagedObjects.
 */
public final class ServiceGroup  implements ManagedObject
{
/**
 * Log4j Category for this class.
 */
private static Category log =
 Category.getInstance(ServiceGroup.class.getName());
  ManagedObjectContainer moc = null;
  public static final String TYPE = "ServiceGroup";
  public static final String name = "Service Group";
  private String childTreeNodeType = null;
  private String defaultPluginName = null;
  private ServiceGroupConfig serviceGroupCfg = null;

/**
  * Get the iterator for the children.
  */
  public Iterator getChildren() { return moc.getObjectIterator(); };

 /**
  * Get the objects display name
  * @return a more friendly name than name, suitable for use in tables, trees and property sheets
  */
  public String getDisplayName(){return name;};

/**
  * Get the node location. This identifies the logical node that holds this ManagedOjbect. Normally it
  * corresponds to host name or address but may not. The value has no implications how this ManagedObject
  * is accessed and may not even identify a physical address.
  * @return node location.
  */
  public String getLocation(){return "localhost";};

/**
  * Get the node heading.
  * @return node heading.
  */
  public String getName(){return name;};

/**
  * Get the node type. It is permissible for two or more ManagedObjects to be of the same type.
  *
  */
  public String getType(){return TYPE;};

/**
  * Register a Listener on this object
  * @param mol the listener to register
  */
  public void registerManagedObjectListener(ManagedObjectListener mol) {moc.registerListener(mol);};

/**
 * Un-register a Listener on this object
 * @param mol the listener to un-register
 */
  public void unregisterManagedObjectListener(ManagedObjectListener mol) {moc.unRegisterListener(mol);}

  /** This constructor is only present to enable the serviceGroup to be instantiated via the object factory and used as a place holder.
   */
  public ServiceGroup(){}


 /**
  * Create the object.
  * @param n the name of the service group
  * @param childTreeNodeType the child tree node type. This allows different tree types to be presented for different
  * types of object. For example different icons, sets of properties associated with it and connectivity tests
  * @param defaultPluginName the default plugin name, or null if empty
  */
  public ServiceGroup(String n, String childTreeNodeType, String defaultPluginName) throws Exception
  {
    moc = new ManagedObjectContainer();
    if (childTreeNodeType == null || childTreeNodeType.equals("")) childTreeNodeType = "Service";
    this.childTreeNodeType = childTreeNodeType;
    if (defaultPluginName == null || defaultPluginName.equals("")) defaultPluginName = null;
    this.defaultPluginName = defaultPluginName;
    if (n == null || n.equals("")) {
      throw new IllegalArgumentException("ServiceGroup name constructor parameter cannot be empty");
    }
    // register ourselves in the Service Group
    ServerConfig cfg = ServerConfig.getServerConfig();
    if (cfg == null) throw new Exception("Server Config not available");
     ServiceManagerConfig svcMgrCfg =  cfg.getServiceManagerConfig();
     if (svcMgrCfg == null) throw new Exception("Service Manager Config not available");
     try {
       serviceGroupCfg  = svcMgrCfg.createServiceGroup(n);
     }
     catch(AdminAlreadyExistsException ex) {
       try {
         serviceGroupCfg  = svcMgrCfg.openServiceGroup(n);
       }
       catch(AdminNotFoundException e){
         // should not occur
         throw new Exception("Service Manager Group could not be located");
       }
     }
    registerChildren();
  }


  /**
   * Registers the managed services of the service group as children of this
   * object. The iteration is restarted if the service list changes meanwhile.
   *
   * @throws Exception if registration fails
   */
  private void registerChildren() throws Exception
  {
    for (;;){
       try {
         Iterator it = serviceGroupCfg.getServiceNameIterator();
         while (it.hasNext()) {
           String serviceName = (String)it.next();
           try {
             PluginInstanceConfig serviceCfg = serviceGroupCfg.openService(serviceName);
             Object obj = serviceCfg.getPlugin();
             if (obj instanceof ManagedService){
               ManagedService ms = (ManagedService) obj;
               ms.setName(serviceCfg.getName());
               ms.setDisplayName(serviceCfg.getName());
               ms.setLocation("localhost");
               moc.add((ManagedObject) obj);
             }
          }
           catch(Exception ex){
              log.error("Failed to register child object [" + serviceName + "] "  + ex.toString() );
           }
         }
       }
    catch(ConcurrentModificationException ex) {
      // Usually transient in nature
      continue;
    }
    break;
     }
  }


}
