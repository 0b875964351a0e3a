/*
 * Exposes a ManagementConnector to a JMX server as a model MBean whose metadata is fixed and built
 * once in a static initializer. Attribute reads, writes and operation calls are matched by name
 * and forwarded to the wrapped connector. When registered, the MBean names itself if no name was
 * given, registers MBeans for the connector's existing children under names derived from its own,
 * and records each child name in objectNameCache. It then listens to the connector so that later
 * child creation and destruction add or remove registrations, and before deregistration it stops
 * listening and unregisters every cached child. preRegister must therefore run before any child
 * notification, because it sets the server and the parent name those callbacks use.
 */
package network365.management.sdk.connector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.JMException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;

import network365.management.N365ManagementException;
import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.jmx.BaseDescriptor;
import network365.management.sdk.jmx.GeneratedTreeModel;
import network365.management.sdk.jmx.MBeanDescriptor;
import network365.management.sdk.jmx.OperationDescriptor;
import network365.management.sdk.utils.AttributeInfo;
import network365.management.sdk.utils.MBeanFinder;

import org.apache.log4j.Category;

/**
 * JMX model MBean for the management connector, preloaded with its metadata.
 */
public class ManagementConnectorMBean
  implements network365.management.sdk.api.ManagedObjectListener,
               javax.management.modelmbean.ModelMBean,
               javax.management.MBeanRegistration 
{
  /**
   * Used to log child registration and deregistration failures, which are recorded here rather
   * than passed to the caller.
   */
  private static final Category log = Category.getInstance(ManagementConnectorMBean.class.getName());

  /**
   * Managed object group management path.
   * A group path is used to group managed objects into a common grouping.
   */
  public static final String moGroup = "configuration";

  /**
   * Managed object interface management path.
   * An interface path is used to describe the mechanism
   * through which a managed object can be accessed.
   */
  public static final String moInterface = "raw";

  /**
   * Built once by the static block and shared by every instance; getMBeanInfo hands out this same
   * object.
   */
  private static ModelMBeanInfoSupport modelMBeanInfo;

  /**
   * Set in preRegister; child registration in notifyChildCreated and preDeregister depends on it,
   * so those paths need this MBean to be registered first.
   */
  private MBeanServer mbeanServer;
  /**
   * The name this MBean is registered under; makeChildName copies its domain and key properties,
   * so it must be assigned before any child name is built.
   */
  private ObjectName mbeanName; 
  /**
   * The connector that every attribute read, write and operation is forwarded to, and whose
   * children get their own MBeans.
   */
  private ManagementConnector managedObject;
  /**
   * Maps each child ManagedObject to the ObjectName it was registered under; the keys prevent a
   * second registration of the same child and the values drive unregistration.
   */
  private Hashtable /* ManagedObject, javax.management.ObjectName */ objectNameCache;

  /**
   * Metadata is built in three passes: each attribute's description, display name and descriptor
   * fields are set and stored, then its access rights and Java type are set, and finally all
   * attributes are copied into ModelMBeanAttributeInfo entries.
   */
  static 
  {
    // Attributes
    ArrayList attrOrder = new ArrayList();
    // attrMap gives lookup by name for the later passes; attrOrder keeps declaration order,
    // because Hashtable iteration order is not defined and the published attribute order should be
    // stable.
    Hashtable attrMap = new Hashtable();
    AttributeInfo a = null;

    // Attribute: port
    a = new AttributeInfo("port", "The TCP/IP port number on which new connections are received.");
    a.setDisplayName("Management Connector Port");
    attrMap.put("port", a);
    attrOrder.add("port");

    // Attribute: rmiRegistryPort
    a = new AttributeInfo("rmiRegistryPort", "The RMI registry port number used by the Management Connector.");
    a.setDisplayName("RMI Registry Port");
    attrMap.put("rmiRegistryPort", a);
    attrOrder.add("rmiRegistryPort");

    // Attribute: authenticationRequired
    a = new AttributeInfo("authenticationRequired", "This option controls whether or not management connections are authenticated. If enabled, each incoming management request is authenticated. Before enabling this option, at least one system account must be configured. Otherwise, no management connections will be accepted.");
    a.setDisplayName("Authentication Required");
    attrMap.put("authenticationRequired", a);
    attrOrder.add("authenticationRequired");

    // Attribute: startUpMode
    a = new AttributeInfo("startUpMode", "Services can be automatically started by the system, left as manual in which case you must explicitly start and stop them, or marked as disabled in which case they will not be managed by the system.");
    a.setDisplayName("Startup Mode");
    attrMap.put("startUpMode", a);
    attrOrder.add("startUpMode");
    // The field is added to the same AttributeInfo instance already stored in attrMap, so adding
    // it after the put still reaches the stored entry. The value string is passed through
    // unchanged.
    a.addDescriptorField("x-n365-edittool", "listbox:0=Disabled,1=Manual,2=Automatic");

    // Attribute: state
    a = new AttributeInfo("state", "The current activation state of the service");
    a.setDisplayName("State");
    attrMap.put("state", a);
    attrOrder.add("state");
    // Visibility values are recorded only as descriptor fields; nothing in this class reads them
    // back.
    a.addDescriptorField("visibility", "2");

    // Attribute: stateMsg
    a = new AttributeInfo("stateMsg", "The current activation state of the service");
    a.setDisplayName("State");
    attrMap.put("stateMsg", a);
    attrOrder.add("stateMsg");
    a.addDescriptorField("visibility", "1");

    // Attribute: serviceState
    a = new AttributeInfo("serviceState", "The current state of the service.");
    a.setDisplayName("Service State");
    attrMap.put("serviceState", a);
    attrOrder.add("serviceState");
    a.addDescriptorField("visibility", "2");

    // Attribute: serviceStateMsg
    a = new AttributeInfo("serviceStateMsg", "The current state of the service.");
    a.setDisplayName("Service State");
    attrMap.put("serviceStateMsg", a);
    attrOrder.add("serviceStateMsg");
    a.addDescriptorField("visibility", "1");

    // Attribute: startTime
    a = new AttributeInfo("startTime", "The time this service is scheduled to start. Times must be specified in the following format - 'HH:mm:ss' e.g. 18:30:00 is 6:30 PM.");
    a.setDisplayName("Start time");
    attrMap.put("startTime", a);
    attrOrder.add("startTime");
    a.addDescriptorField("visibility", "1");

    // Attribute: endTime
    a = new AttributeInfo("endTime", "The time this service is scheduled to stop. Times must be specified in the following format - 'HH:mm:ss' e.g. 18:30:00 is 6:30 PM.");
    a.setDisplayName("End time");
    attrMap.put("endTime", a);
    attrOrder.add("endTime");
    a.addDescriptorField("visibility", "1");

    // Second pass: port is a readable and writable Integer, which matches setAttribute accepting
    // only an Integer value for port.
    a = (AttributeInfo) attrMap.get("port");
    a.setReadable(true);
    a.setType("java.lang.Integer");
    a = (AttributeInfo) attrMap.get("port");
    a.setWritable(true);

    a = (AttributeInfo) attrMap.get("rmiRegistryPort");
    a.setReadable(true);
    a.setType("java.lang.Integer");
    a = (AttributeInfo) attrMap.get("rmiRegistryPort");
    a.setWritable(true);

    // setIs(true) flags a boolean is-style getter, which fits the Boolean type declared on the
    // line above.
    a = (AttributeInfo) attrMap.get("authenticationRequired");
    a.setReadable(true);
    a.setType("java.lang.Boolean");
    a.setIs(true);
    a = (AttributeInfo) attrMap.get("authenticationRequired");
    a.setWritable(true);

    // state, stateMsg, serviceState and serviceStateMsg never get setWritable, so they are
    // published as read-only. setAttribute has no branch for them either, so writing any of them
    // ends in AttributeNotFoundException.
    a = (AttributeInfo) attrMap.get("state");
    a.setReadable(true);
    a.setType("java.lang.Integer");

    a = (AttributeInfo) attrMap.get("stateMsg");
    a.setReadable(true);
    a.setType("java.lang.String");

    a = (AttributeInfo) attrMap.get("serviceState");
    a.setReadable(true);
    a.setType("java.lang.Integer");

    a = (AttributeInfo) attrMap.get("serviceStateMsg");
    a.setReadable(true);
    a.setType("java.lang.String");

    // The 'HH:mm:ss' format is only stated in the description; setAttribute checks only that the
    // value is a String and leaves any parsing to the connector.
    a = (AttributeInfo) attrMap.get("startTime");
    a.setReadable(true);
    a.setType("java.lang.String");
    a = (AttributeInfo) attrMap.get("startTime");
    a.setWritable(true);

    a = (AttributeInfo) attrMap.get("endTime");
    a.setReadable(true);
    a.setType("java.lang.String");
    a = (AttributeInfo) attrMap.get("endTime");
    a.setWritable(true);

    // startUpMode is configured last here, but its published position comes from attrOrder, where
    // it is fourth.
    a = (AttributeInfo) attrMap.get("startUpMode");
    a.setReadable(true);
    a.setType("java.lang.Integer");
    a = (AttributeInfo) attrMap.get("startUpMode");
    a.setWritable(true);

    // Sizing the array from attrMap works only because every name was added once to both attrMap
    // and attrOrder. A new attribute must go into both, or the array length and the fill loop
    // disagree.
    ModelMBeanAttributeInfo[] attributes = new ModelMBeanAttributeInfo[attrMap.size()];
    Iterator attrIter = attrOrder.iterator();
    int nextAttr = 0;

    while (attrIter.hasNext()) 
    {
      a = (AttributeInfo) attrMap.get((String) attrIter.next());
      // Each entry takes its name, type, description, access flags and descriptor from the
      // AttributeInfo filled in by the two passes above.
      attributes[nextAttr] = new ModelMBeanAttributeInfo(a.getName(), 
                                                         a.getType(),
                                                         a.getDescription(),
                                                         a.isReadable(),
                                                         a.isWritable(),
                                                         a.isIs(),
                                                         a.getDescriptor());

      ++nextAttr;
    }

    // Operations
    Hashtable paramMap = new Hashtable();
    Collection param_types = new ArrayList();
    ArrayList opOrder = new ArrayList();
    BaseDescriptor _op_descriptor = null;
    paramMap.clear();
    param_types.clear();

    // Operation: restart
    _op_descriptor = new OperationDescriptor();
    _op_descriptor.setField("name", "restart");
    _op_descriptor.setField("displayName", "restart");
    // restart is an ACTION returning void with no parameters; it is the only operation whose
    // display name is set to its own name.
    opOrder.add(new ModelMBeanOperationInfo("restart", 
                                            "Restart the management conenctor. You need to reconnect to the Mbean server",
                                            (MBeanParameterInfo[]) param_types.toArray(new MBeanParameterInfo[0]), 
                                            "void",
                                            ModelMBeanOperationInfo.ACTION,
                                            _op_descriptor));

    paramMap.clear();
    param_types.clear();

    // Operation: start
    _op_descriptor = new OperationDescriptor();
    _op_descriptor.setField("name", "start");
    _op_descriptor.setField("displayName", "");
    // start, stop and reset are declared in the same way, with an empty displayName field.
    opOrder.add(new ModelMBeanOperationInfo("start", 
                                            "Start the service.",
                                            (MBeanParameterInfo[]) param_types.toArray(new MBeanParameterInfo[0]), 
                                            "void",
                                            ModelMBeanOperationInfo.ACTION,
                                            _op_descriptor));

    paramMap.clear();
    param_types.clear();

    // Operation: stop
    _op_descriptor = new OperationDescriptor();
    _op_descriptor.setField("name", "stop");
    _op_descriptor.setField("displayName", "");
    opOrder.add(new ModelMBeanOperationInfo("stop", 
                                            "Stop the service.",
                                            (MBeanParameterInfo[]) param_types.toArray(new MBeanParameterInfo[0]), 
                                            "void",
                                            ModelMBeanOperationInfo.ACTION,
                                            _op_descriptor));

    paramMap.clear();
    param_types.clear();

    // Operation: reset
    _op_descriptor = new OperationDescriptor();
    _op_descriptor.setField("name", "reset");
    _op_descriptor.setField("displayName", "");
    opOrder.add(new ModelMBeanOperationInfo("reset", 
                                            "Reset the service. This clears any service state of ERROR, resetting it to be STOPPED.",
                                            (MBeanParameterInfo[]) param_types.toArray(new MBeanParameterInfo[0]), 
                                            "void",
                                            ModelMBeanOperationInfo.ACTION,
                                            _op_descriptor));

    // toArray keeps insertion order, so operations are published as restart, start, stop, reset.
    ModelMBeanOperationInfo[] operations = (ModelMBeanOperationInfo[]) opOrder.toArray(new ModelMBeanOperationInfo[0]);
    // No constructors or notifications are advertised, consistent with getNotificationInfo
    // returning an empty array.
    ModelMBeanConstructorInfo[] constructors = new ModelMBeanConstructorInfo[0];
    ModelMBeanNotificationInfo[] notifications = new ModelMBeanNotificationInfo[0];

    // MBean-level descriptor that names this class and is passed into the shared
    // ModelMBeanInfoSupport.
    BaseDescriptor _mbean_descriptor = new MBeanDescriptor();
    _mbean_descriptor.setField("name", "network365.management.sdk.connector.ManagementConnectorMBean");
    _mbean_descriptor.setField("test-field", "");

    // The class name, description, the three arrays and the descriptor are combined into the
    // single metadata object returned by getMBeanInfo.
    modelMBeanInfo = new ModelMBeanInfoSupport("network365.management.sdk.connector.ManagementConnectorMBean",
                                               "This connector provides management console API access through an RMI connection. Changes to settings will only take effect when the connector is re-started. Note that changes to these settings may result in management console access being disabled. Please ensure that corresponding configuration changes are made for management consoles using this protocol.",
                                               attributes,
                                               constructors,
                                               operations,
                                               notifications,
                                               _mbean_descriptor);
  }

  /**
   * Builds a child's name from this MBean's name: every parent key is kept, the parent's Type
   * value becomes a key holding the parent's Name, and Type, Name and DisplayName are overwritten
   * with the child's. Example: parent d:Type=Connector,Name=mc gives d:Connector=mc,Type=<child
   * type>,Name=<child name>,... plus the group and interface keys.
   */
  private ObjectName makeChildName(ManagedObject obj)
    throws javax.management.MalformedObjectNameException,
           network365.management.N365ManagementException
  {
    String domain = mbeanName.getDomain();
    // Copied into a new Hashtable that this method then changes, so the parent's name object is
    // not modified. The parent name must carry Type and Name keys, because a Hashtable rejects
    // null keys and values.
    Hashtable keys = new Hashtable(mbeanName.getKeyPropertyList());

    // Copy parent type/name to parent attribute
    String parentAttr = mbeanName.getKeyProperty("Type");
    String parentValue = mbeanName.getKeyProperty("Name");
    keys.put(parentAttr, parentValue);

    String name = obj.getName();
    String type = obj.getType();
    String displayName = obj.getDisplayName();
	 
    // The invalid-character check throws an unchecked RuntimeException. In notifyChildCreated
    // neither catch clause handles it, so it reaches the notifier; in preRegister the catch of
    // Exception logs it and moves on to the next child.
    if (GeneratedTreeModel.hasInvalidChars(type) ||
        GeneratedTreeModel.hasInvalidChars(name)) {
        throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
    }
    else {
        // A null type or name is replaced by a placeholder instead of failing the Hashtable put.
        keys.put("Type", (type != null) ? type : "MissingType");
        keys.put("Name", (name != null) ? name : "MissingName");
        // Unlike Type and Name, a display name with reserved characters is not rejected; it is
        // quoted with ObjectName.quote so it can still form a valid key value.
        keys.put("DisplayName", (displayName != null) ? (GeneratedTreeModel.hasInvalidChars(displayName) ? ObjectName.quote(displayName) : displayName) : "MissingDisplayName");

        // Group and interface come from MBeanFinder for each child, whereas this MBean's own name
        // uses the moGroup and moInterface constants.
        keys.put("X-N365-ManagementGroup", MBeanFinder.findMoGroupForObject(obj));
        keys.put("X-N365-ManagementInterface", MBeanFinder.findMoInterfaceForObject(obj));

        return new ObjectName(domain, keys);
    }
  }

  /**
   * Accepts only a ManagementConnector; any other object, including null, fails instanceof and
   * raises IllegalArgumentException. Both constructors start with an empty child cache.
   */
  public ManagementConnectorMBean(Object resource)
  {
    // Validate the resource is a managed object
    if (resource instanceof ManagementConnector) {
      // Capture the ManagementConnector instance
      this.managedObject = (ManagementConnector) resource;
      this.objectNameCache = new Hashtable();
    }
    else {
      throw new IllegalArgumentException("MBean initialized with inappropriate object type");
    }
  }

  /**
   * Performs no check, so a null resource is accepted here and fails only when it is first used.
   */
  public ManagementConnectorMBean(ManagementConnector resource)
  {
    this.managedObject = resource;
    this.objectNameCache = new Hashtable();
  }

  /**
   * Ignores null and already-cached children. The name is cached only after registerMBean
   * succeeds, so a failed registration leaves no entry and a later notification for the same
   * object tries again.
   */
  public void notifyChildCreated(ManagedObject created)
  {
     if (created != null && !objectNameCache.containsKey(created))
     {
       try {
         Object newChild = MBeanFinder.findMBeanForObject(created);
         ObjectName newChildName = makeChildName(created);
         mbeanServer.registerMBean(newChild, newChildName);

         // Cache so we can remove the MBean later
         objectNameCache.put(created, newChildName);
       }
       catch (N365ManagementException mgmtEx) {
         // Failures are logged with the child's type and name and not rethrown, so the caller's
         // notification flow continues.
         StringBuffer msg = new StringBuffer(128);
         msg.append("N365 mgmt exception registering object, type=[");
         msg.append(created.getType());
         msg.append("], name=[");
         msg.append(created.getName());
         msg.append("]");
         log.error(msg.toString(), mgmtEx);
       }
       catch (JMException jmxEx) {
         StringBuffer msg = new StringBuffer(128);
         msg.append("JMX exception registering object, type=[");
         msg.append(created.getType());
         msg.append("], name=[");
         msg.append(created.getName());
         msg.append("]");
         log.error(msg.toString(), jmxEx);
       }
     }
  }

  /**
   * Acts only on children this MBean registered. The cache entry is removed only after
   * unregistration succeeds; on a JMX failure the entry stays and a later notification can retry.
   */
  public void notifyChildDestroyed(ManagedObject destroyed)
  {
     if (destroyed != null && objectNameCache.containsKey(destroyed))
     {
       try {
         mbeanServer.unregisterMBean((ObjectName) objectNameCache.get(destroyed));

         // Remove from cache
         objectNameCache.remove(destroyed);
       }
       catch (JMException jmxEx) {
         StringBuffer msg = new StringBuffer(128);
         msg.append("JMX exception deregistering object, type=[");
         msg.append(destroyed.getType());
         msg.append("], name=[");
         msg.append(destroyed.getName());
         msg.append("]");
         log.error(msg.toString(), jmxEx);
       }
     }
  }

  /**
   * The server is stored first because child registration below uses it. With no name given, the
   * name is built in the server's default domain from the connector's type, name, display name and
   * location plus the group and interface constants; the display name and location must be
   * non-null, since a Hashtable rejects null values.
   */
  public ObjectName preRegister(MBeanServer server, ObjectName name)
    throws Exception 
  { 
    this.mbeanServer = server;

    // If no name has been assigned
    if (name == null) {
      String type = managedObject.getType();
      String objectName = managedObject.getName();
	 
      // An exception thrown here aborts this MBean's registration before any child is registered.
      if (GeneratedTreeModel.hasInvalidChars(type) ||
          GeneratedTreeModel.hasInvalidChars(objectName)) {
          throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
      }

      Hashtable keys = new Hashtable();
      keys.put("Type", type);
      keys.put("Name", objectName);
      keys.put("DisplayName", managedObject.getDisplayName());
      keys.put("Location", managedObject.getLocation());

      keys.put("X-N365-ManagementGroup", moGroup);
      keys.put("X-N365-ManagementInterface", moInterface);

      name = new ObjectName(server.getDefaultDomain(), keys);
    }

    // Must be assigned before the child loop, because makeChildName reads the parent's domain and
    // keys from this field.
    this.mbeanName = name;

    // Create the mbeans of existing child resources
    Iterator children = managedObject.getChildren();

    if (children != null) {
      while (children.hasNext()) {
        Object child = children.next();
        if (child instanceof ManagedObject) {
          try {
            Object newChild = MBeanFinder.findMBeanForObject(child);
            ObjectName newChildName = makeChildName((ManagedObject) child);
            mbeanServer.registerMBean(newChild, newChildName);

            // Cache so we can remove the MBean later
            objectNameCache.put(child, newChildName);
          }
          catch (Exception ex) {
            ManagedObject mo = (ManagedObject) child;
            StringBuffer msg = new StringBuffer(128);
            msg.append("JMX exception registering object, type=[");
            msg.append(mo.getType());
            msg.append("], name=[");
            msg.append(mo.getName());
            msg.append("]");
            log.error(msg.toString(), ex);
          }
        }
      }
    }
 
    // Subscribe to resource updates
    managedObject.registerManagedObjectListener(this);

    // The JMX server registers this MBean under the returned name.
    return mbeanName; 
  }

  /**
   * All setup happens in preRegister, so nothing remains to do here.
   */
  public void postRegister(Boolean registrationDone) {}

  /**
   * Stops child notifications from the connector before the cache is walked. Each cached child is
   * unregistered on its own, a failure is logged without stopping the loop, and the cache is
   * cleared afterwards whatever the outcome.
   */
  public void preDeregister()
    throws Exception 
  { 
    managedObject.unregisterManagedObjectListener(this);
    // Deregister any children as well
    Iterator children = objectNameCache.values().iterator();

    while (children.hasNext()) {
      ObjectName childName = (ObjectName) children.next();

      try {
        mbeanServer.unregisterMBean(childName);
      }
      catch (JMException jmxEx) {
        StringBuffer msg = new StringBuffer(128);
        msg.append("Failed to unregister MBean, object name=[");
        msg.append(childName.toString());
        msg.append("]");
        log.error(msg.toString(), jmxEx);
      }
    }

    // Clear the object name cache
    objectNameCache.clear();
  }

  /**
   * No cleanup remains after deregistration, because preDeregister already released the children
   * and the listener.
   */
  public void postDeregister() {}

  /**
   * The published metadata stays the static modelMBeanInfo whatever info is passed in.
   */
  public void setModelMBeanInfo(ModelMBeanInfo info)
    throws javax.management.MBeanException,
           javax.management.RuntimeOperationsException
  {
    // Not implemented
  }

  public void setManagedResource(Object resource, String type)
    throws javax.management.MBeanException,
           javax.management.RuntimeOperationsException,
           javax.management.InstanceNotFoundException,
           javax.management.modelmbean.InvalidTargetObjectTypeException
  {
    // Not implemented
  }

  /**
   * Every instance returns the same static object, so all connector MBeans report identical
   * metadata.
   */
  public MBeanInfo getMBeanInfo()
  {
    return modelMBeanInfo;
  }

  /**
   * Dispatches on an exact, case-sensitive name match. Any exception from a getter is wrapped in
   * MBeanException; a null name throws NullPointerException inside the try and is wrapped the same
   * way. A name with no branch falls through to AttributeNotFoundException.
   */
  public Object getAttribute(String name)
    throws javax.management.AttributeNotFoundException,
           javax.management.MBeanException,
           javax.management.ReflectionException
  {
    try {
      if (name.equals("port")) {
        return managedObject.getPort();
      }
      else if (name.equals("rmiRegistryPort")) {
        return managedObject.getRMIRegistryPort();
      }
      else if (name.equals("authenticationRequired")) {
        return managedObject.getAuthenticationRequired();
      }
      else if (name.equals("state")) {
        return managedObject.getState();
      }
      else if (name.equals("stateMsg")) {
        return managedObject.getStateMsg();
      }
      else if (name.equals("serviceState")) {
        return managedObject.getServiceState();
      }
      else if (name.equals("serviceStateMsg")) {
        return managedObject.getServiceStateMsg();
      }
      else if (name.equals("startTime")) {
        return managedObject.getStartTime();
      }
      else if (name.equals("endTime")) {
        return managedObject.getEndTime();
      }
      else if (name.equals("startUpMode")) {
        return managedObject.getStartUpMode();
      }
    }
    catch (Exception ex) {
      throw new javax.management.MBeanException(ex);
    }

    throw new javax.management.AttributeNotFoundException();
  }

  /**
   * Reads each name separately and leaves out any that fail, so the result can be shorter than the
   * request. For example, {"port", "bogus"} returns a list holding only port. A null array fails
   * on its length.
   */
  public AttributeList getAttributes(String[] attrNames)
  {
    AttributeList al = new AttributeList();

    for (int a = 0; a < attrNames.length; ++a)
    {
      try {
        String attrName = attrNames[a];
        Object attrValue = getAttribute(attrName);
        al.add(new Attribute(attrName, attrValue));
      }
      catch (javax.management.AttributeNotFoundException attrEx) {
        // Ignore it
      }
      catch (javax.management.MBeanException beanEx) {
        // Ignore it
      }
      catch (javax.management.ReflectionException refEx) {
        // Ignore it
      }
    }

    return al;
  }

  /**
   * Each writable attribute accepts exactly one value class; for example, port given as a Long is
   * rejected with InvalidAttributeValueException. The read-only and unknown names reach
   * AttributeNotFoundException at the end.
   */
  public void setAttribute(Attribute attr)
    throws javax.management.AttributeNotFoundException,
           javax.management.InvalidAttributeValueException,
           javax.management.MBeanException,
           javax.management.ReflectionException
  {
    // A null Attribute fails here, outside the try, so its NullPointerException is not wrapped.
    String name = attr.getName();
    Object value = attr.getValue();

    try {
      if (name.equals("port")) 
      {
        if (value instanceof Integer) {
          managedObject.setPort(((Integer) value).intValue());
          return;
        }
        else {
          throw new javax.management.InvalidAttributeValueException();
        }
      }
      else if (name.equals("rmiRegistryPort")) 
      {
        if (value instanceof Integer) {
          managedObject.setRMIRegistryPort(((Integer) value).intValue());
          return;
        }
        else {
          throw new javax.management.InvalidAttributeValueException();
        }
      }
      else if (name.equals("authenticationRequired")) 
      {
        if (value instanceof Boolean) {
          managedObject.setAuthenticationRequired(((Boolean) value).booleanValue());
          return;
        }
        else {
          throw new javax.management.InvalidAttributeValueException();
        }
      }
      else if (name.equals("startTime")) 
      {
        if (value instanceof String) {
          managedObject.setStartTime((String) value);
          return;
        }
        else {
          throw new javax.management.InvalidAttributeValueException();
        }
      }
      else if (name.equals("endTime")) 
      {
        if (value instanceof String) {
          managedObject.setEndTime((String) value);
          return;
        }
        else {
          throw new javax.management.InvalidAttributeValueException();
        }
      }
      else if (name.equals("startUpMode")) 
      {
        if (value instanceof Integer) {
          managedObject.setStartUpMode(((Integer) value).intValue());
          return;
        }
        else {
          throw new javax.management.InvalidAttributeValueException();
        }
      }
    }
    catch (Exception ex) {
      // The InvalidAttributeValueException thrown inside the try is caught by this general catch;
      // rethrowing it as-is keeps it from being wrapped in MBeanException along with setter
      // failures.
      if (ex instanceof javax.management.InvalidAttributeValueException) {
        throw (javax.management.InvalidAttributeValueException) ex;
      }
      else {
        throw new javax.management.MBeanException(ex);
      }
    }

    // Reached only when the name matched none of the writable attributes.
    throw new javax.management.AttributeNotFoundException();
  }

  /**
   * Each attribute is written and then read back, so the result holds the connector's value after
   * the write, not the submitted one. Failures are left out; if the write succeeds but the
   * read-back fails, the change is applied yet missing from the result.
   */
  public AttributeList setAttributes(AttributeList attrs)
  {
    AttributeList al = new AttributeList();
    Iterator iter = attrs.listIterator();

    while (iter.hasNext())
    {
      Attribute attr = (Attribute) iter.next();

      try {
        setAttribute(attr);
        al.add(new Attribute(attr.getName(), getAttribute(attr.getName())));
      }
      catch (javax.management.AttributeNotFoundException attrEx) {
        // Ignore it
      }
      catch (javax.management.InvalidAttributeValueException invalidEx) {
        // Ignore it
      }
      catch (javax.management.MBeanException beanEx) {
        // Ignore it
      }
      catch (javax.management.ReflectionException refEx) {
        // Ignore it
      }
    }

    return al;
  }

  /**
   * Compares type names element by element with exact string equality, and treats a null jmxTypes
   * as an empty signature. Examples: an empty list matches null and new String[0], but not
   * {"int"}.
   */
  private boolean signaturesMatch(ArrayList javaTypes, String[] jmxTypes)
  {
    if (jmxTypes != null) {
      // Check argument counts match
      if (javaTypes.size() == jmxTypes.length) {
        // check each argument for a match as well
        for (int t = 0; t < jmxTypes.length; ++t) {
          String testType = (String) javaTypes.get(t);
          String matchType = jmxTypes[t];

          if (!matchType.equals(testType))
          {
            // mismatch
            return false ;
          }
        }
        // all matched
        return true;
      }
      else {
        // mismatch
        return false;
      }
    }
    else if (javaTypes.size() == 0) {
      // match both empty signatures
      return true;
    }
    else {
      // mismatch
      return false;
    }
  }

  /**
   * Each operation is matched by name, then by signature against classes, which is cleared before
   * each check and stays empty because no operation takes parameters. operParams is never read. A
   * matching name with a non-empty signature falls through to the not-found error.
   */
  public Object invoke(String operName, Object[] operParams, String[] signature)
    throws javax.management.MBeanException,
           javax.management.ReflectionException
  {
    ArrayList classes = new ArrayList();

    if (operName.equals("restart"))
    {
      classes.clear();

      if (signaturesMatch(classes, signature))
      {
        try {
          managedObject.restart();
          return null;
        }
        catch (Exception ex) {
          throw new javax.management.MBeanException(ex);
        }
      }
    }

    if (operName.equals("start"))
    {
      classes.clear();

      if (signaturesMatch(classes, signature))
      {
        try {
          managedObject.start();
          return null;
        }
        catch (Exception ex) {
          throw new javax.management.MBeanException(ex);
        }
      }
    }

    if (operName.equals("stop"))
    {
      classes.clear();

      if (signaturesMatch(classes, signature))
      {
        try {
          managedObject.stop();
          return null;
        }
        catch (Exception ex) {
          throw new javax.management.MBeanException(ex);
        }
      }
    }

    if (operName.equals("reset"))
    {
      classes.clear();

      if (signaturesMatch(classes, signature))
      {
        try {
          managedObject.reset();
          return null;
        }
        catch (Exception ex) {
          throw new javax.management.MBeanException(ex);
        }
      }
    }

    // Example: invoke("stop", null, {"int"}) builds the message "Method not found: stop(int)".
    StringBuffer sig = new StringBuffer(128);
    sig.append("Method not found: ");
    sig.append(operName);
    sig.append("(");

    if (signature != null) {
      for (int s = 0; s < signature.length; ++s) {
        sig.append(signature[s]);

        // The separator goes only between entries, so no trailing comma appears before the closing
        // parenthesis.
        if (s < (signature.length - 1)) {
          sig.append(", ");
        }
      }
    }
  
    sig.append(")");

    String message = sig.toString();
    // The NoSuchMethodException is wrapped because invoke declares only MBeanException and
    // ReflectionException.
    throw new javax.management.ReflectionException(new java.lang.NoSuchMethodException(message));
  }

  /**
   * No persistence: attribute values live only in the connector, and load reads nothing.
   */
  public void load()  
    throws javax.management.MBeanException,
           javax.management.RuntimeOperationsException,
           javax.management.InstanceNotFoundException
  {
    // Not implemented
  }

  /**
   * store writes nothing; values set through setAttribute go straight to the connector.
   */
  public void store()  
    throws javax.management.MBeanException,
           javax.management.RuntimeOperationsException,
           javax.management.InstanceNotFoundException
  {
    // Not implemented
  }

  /**
   * The listener is not retained, so attribute changes produce no callbacks.
   */
  public void addAttributeChangeNotificationListener(javax.management.NotificationListener listener, String attrName, Object context)
    throws javax.management.MBeanException,
           javax.management.RuntimeOperationsException,
           java.lang.IllegalArgumentException
  {
    // Not implemented
  }

  public void removeAttributeChangeNotificationListener(javax.management.NotificationListener listener, String attrName)
    throws javax.management.MBeanException,
           javax.management.RuntimeOperationsException,
           javax.management.ListenerNotFoundException
  {
    // Not implemented
  }

  /**
   * Nothing is emitted, in line with the empty notification list in the metadata.
   */
  public void sendAttributeChangeNotification(Attribute oldValue, Attribute newValue)
    throws javax.management.MBeanException,
           javax.management.RuntimeOperationsException
  {
    // Not implemented
  }

  public void sendAttributeChangeNotification(javax.management.AttributeChangeNotification notification)
    throws javax.management.MBeanException,
           javax.management.RuntimeOperationsException
  {
    // Not implemented
  }

  public void sendNotification(javax.management.Notification notification)
    throws javax.management.MBeanException,
           javax.management.RuntimeOperationsException
  {
    // Not implemented
  }

  public void sendNotification(String notification)
    throws javax.management.MBeanException,
           javax.management.RuntimeOperationsException
  {
    // Not implemented
  }

  /**
   * Registered listeners are dropped, so they never receive anything from this MBean.
   */
  public void addNotificationListener(javax.management.NotificationListener listener, javax.management.NotificationFilter filter, Object context)
    throws java.lang.IllegalArgumentException
  {
    // Not implemented
  }

  public void removeNotificationListener(javax.management.NotificationListener listener)
    throws javax.management.ListenerNotFoundException
  {
    // Not implemented
  }

  /**
   * A new empty array on each call, matching the zero notifications declared in the static
   * metadata.
   */
  public MBeanNotificationInfo[] getNotificationInfo()
  {
    // No notifications published
    return new MBeanNotificationInfo[0];
  }
}
