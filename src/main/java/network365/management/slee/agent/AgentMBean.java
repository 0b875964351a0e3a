/*
 * Exposes the Agent as a JMX model MBean whose one operation saves the server configuration, and
 * gives each of the agent's child managed objects its own registered MBean. When the MBean server
 * registers it, preRegister keeps the server and a name, registers an MBean for each current
 * child, and only then subscribes to the agent as a listener, so creation and destruction notices
 * can add or remove child MBeans. The objectNameCache map is shared by these paths and records
 * which child owns which registered name, so notices and preDeregister can unregister them later.
 * Attributes are not supported, invoke dispatches by operation name and signature, and the
 * notification and persistence methods do nothing.
 */
package network365.management.slee.agent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;
import javax.management.modelmbean.InvalidTargetObjectTypeException;
import javax.management.modelmbean.ModelMBean;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;

import network365.management.N365ManagementException;
import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectListener;
import network365.management.sdk.jmx.BaseDescriptor;
import network365.management.sdk.jmx.GeneratedTreeModel;
import network365.management.sdk.jmx.MBeanDescriptor;
import network365.management.sdk.jmx.OperationDescriptor;
import network365.management.sdk.utils.AttributeInfo;
import network365.management.sdk.utils.MBeanFinder;

import org.apache.log4j.Category;

/**
 * Every ModelMBean and DynamicMBean call is answered by the methods below rather than delegated,
 * and the metadata stays fixed because setModelMBeanInfo and setManagedResource do nothing.
 */
public class AgentMBean implements ManagedObjectListener, ModelMBean,
   MBeanRegistration
{
   private static final Category log = Category.getInstance(AgentMBean.class.getName());


   /**
    * UI mgmt property
    */
   public final static String moGroup = "configuration";

   /**
    * UI mgmt property
    */
   public final static String moInterface = "raw";

   /**
    * Built once in the static block and returned by getMBeanInfo for every instance, so all
    * AgentMBeans describe the same interface: no attributes, no constructors, no notifications and
    * one saveConfiguration operation.
    */
   private static ModelMBeanInfoSupport modelMBeanInfo;

   static {
      // attributes: none are exposed
      ArrayList attributes = new ArrayList();
      // The list gives attribute order and the table maps each name to its AttributeInfo; both are
      // empty, so the array has length zero and the loop never runs. Adding an attribute means
      // adding its name to the list and its info to the table under the same key.
      Hashtable attributeTable = new Hashtable();
      ModelMBeanAttributeInfo[] mmbAttributes = new ModelMBeanAttributeInfo[attributeTable.size()];
      int i = 0;
      for (Iterator it = attributes.iterator(); it.hasNext(); ++i) {
         String name = (String)it.next();
         AttributeInfo info = (AttributeInfo)attributeTable.get(name);
         mmbAttributes[i] = new ModelMBeanAttributeInfo(info.getName(),
            info.getType(),
            info.getDescription(),
            info.isReadable(), info.isWritable(), info.isIs(),
            info.getDescriptor());
      }

      Hashtable operationTable;
      ArrayList parameters;
      ArrayList operations;

      operationTable = new Hashtable();
      parameters = new ArrayList();
      operations = new ArrayList();

      // Each operation block clears the shared table and parameter list before describing its own
      // parameters; saveConfiguration takes none, so it gets an empty MBeanParameterInfo array.
      operationTable.clear();
      parameters.clear();
      {
         BaseDescriptor desc;
         desc = new OperationDescriptor();
         desc.setField("name", "saveConfiguration");
         desc.setField("displayName", "");
         // Declared with return type void and impact ACTION; invoke must accept this same name
         // with an empty signature for clients built from this metadata to call it.
         operations.add(new ModelMBeanOperationInfo("saveConfiguration", "Save the slee configuration to disk",
            (MBeanParameterInfo[])parameters.toArray(new MBeanParameterInfo[0]),
            "void", MBeanOperationInfo.ACTION, desc));
      }

      ModelMBeanOperationInfo tmmbOperations[] = (ModelMBeanOperationInfo[])operations.toArray(new ModelMBeanOperationInfo[0]);

      ModelMBeanConstructorInfo tmmbConstructors[] = new ModelMBeanConstructorInfo[0];
      ModelMBeanNotificationInfo tmmbNotifications[] = new ModelMBeanNotificationInfo[0];
      BaseDescriptor bd;
      bd = new MBeanDescriptor();
      bd.setField("name", "network365.management.slee.agent.AgentMBean");
      modelMBeanInfo =
         new ModelMBeanInfoSupport("network365.management.slee.agent.AgentMBean",
            "Use the tree object in the left pane to navigate the installed and runnable services " +
            "currently configured. You can manage the configuration for an individual service as " +
            "well as requesting that service to start or stop.",
            mmbAttributes, tmmbConstructors,tmmbOperations,  tmmbNotifications, bd);
   }

   private MBeanServer mbeanServer;
   /**
    * Name this MBean was registered under; set in preRegister and used by makeChildName as the
    * base of every child name, so no child can be named before registration starts.
    */
   private ObjectName mbeanName;
   private Agent managedObject;
   /**
    * Maps each child managed object to the ObjectName its MBean was registered under. An entry is
    * added only after registration succeeds and removed only after unregistration succeeds, so it
    * lists what preDeregister must clean up. Lookups rely on the child's equals and hashCode.
    */
   private Hashtable objectNameCache;


   /**
    * A child name keeps the parent's domain and key properties, adds a key named by the parent's
    * Type value holding the parent's Name, then overwrites Type, Name and DisplayName with the
    * child's own. For example a parent Type=Agent,Name=main gives a child with Type=Service,Name=x
    * the extra key Agent=main.
    */
   private ObjectName makeChildName(ManagedObject mo)
      throws MalformedObjectNameException, N365ManagementException
   {

      String domainName = mbeanName.getDomain();
      Hashtable table = new Hashtable(mbeanName.getKeyPropertyList());

      table.put(mbeanName.getKeyProperty("Type"), mbeanName.getKeyProperty("Name"));

      String name = mo.getName();
      String type = mo.getType();
      String dname = mo.getDisplayName();
      // In preRegister this RuntimeException is caught and logged per child; in notifyChildCreated
      // it is not caught and reaches the caller.
      if (GeneratedTreeModel.hasInvalidChars(type) ||
         GeneratedTreeModel.hasInvalidChars(name)) {
         throw new RuntimeException("Object has invalid characters. The following chars are not " +
            "allowed. :,=*?");
      }

      // Nulls become placeholders because Hashtable rejects null values.
      table.put("Type", type != null ? type : "MissingType");
      table.put("Name", name != null ? name : "MissingName");
      table.put("DisplayName", dname != null ? dname : "MissingDisplayName");

      // Group and interface come from MBeanFinder for the child, unlike the fixed moGroup and
      // moInterface used for this MBean's own name.
      table.put("X-N365-ManagementGroup", MBeanFinder.findMoGroupForObject(mo));
      table.put("X-N365-ManagementInterface", MBeanFinder.findMoInterfaceForObject(mo));

      return new ObjectName(domainName, table);
   }

   /**
    * Accepts a plain Object but rejects anything other than an Agent with
    * IllegalArgumentException, so managedObject is always an Agent.
    */
   public AgentMBean(Object mo)
   {
      if (!(mo instanceof Agent)) {
         throw new IllegalArgumentException
            ("MBean initialized with inappropriate object type");
      }
      this.managedObject = (Agent)mo;
      this.objectNameCache = new Hashtable();
   }

   /**
    * Constructor for AgentMBean.
    */
   public AgentMBean(Agent agent)
   {
      this.managedObject = agent;
      this.objectNameCache = new Hashtable();
   }


   public void notifyChildCreated(ManagedObject mo)
   {
      // Null objects and objects already in the cache are ignored, so a repeated creation notice
      // never registers a second MBean.
      if (mo != null && !objectNameCache.containsKey(mo)) {
         // instantiate an mbean
         try {
            Object mBean = MBeanFinder.findMBeanForObject(mo);
            ObjectName childName = makeChildName(mo);
            // Uses the mbeanServer kept by preRegister; the listener is subscribed only at the end
            // of preRegister, so notices arrive after it is set.
            mbeanServer.registerMBean(mBean, childName);

            // Cached only after registerMBean succeeds; on failure the error is logged, not
            // thrown, and the object stays uncached so a later notice can try again.
            objectNameCache.put(mo, childName);
         }
         catch (N365ManagementException e) {
            StringBuffer sb = new StringBuffer(128);
            sb.append("N365 mgmt exception registering object, type=[");
            sb.append(mo.getType());
            sb.append("], name=[");
            sb.append(mo.getName());
            sb.append("]");
            log.error(sb.toString(), e);
         }
         catch (JMException e) {
            StringBuffer sb = new StringBuffer(128);
            sb.append("JMX exception registering object, type=[");
            sb.append(mo.getType());
            sb.append("], name=[");
            sb.append(mo.getName());
            sb.append("]");
            log.error(sb.toString(), e);
         }
      }
   }

   public void notifyChildDestroyed(ManagedObject mo)
   {
      // Only objects this MBean registered are unregistered; null or unknown objects are ignored.
      if (mo != null && objectNameCache.containsKey(mo)) {
         // destroy an mbean
         try {
            ObjectName objectName = (ObjectName)objectNameCache.get(mo);
            mbeanServer.unregisterMBean(objectName);

            // Removed only after unregistration succeeds; if it fails the entry stays and
            // preDeregister tries again.
            objectNameCache.remove(mo);
         }
         catch (JMException e) {
            StringBuffer sb = new StringBuffer(128);
            sb.append("JMX exception deregistering object, type=[");
            sb.append(mo.getType());
            sb.append("], name=[");
            sb.append(mo.getName());
            sb.append("]");
            log.error(sb.toString(), e);
         }
      }
   }

   /***************************************************************************
    * MBeanRegistration implementation
    **************************************************************************/
   public ObjectName preRegister(MBeanServer mbeanServer, ObjectName name)
      throws Exception
   {
      // Kept for child registration and unregistration in the listener methods and preDeregister.
      this.mbeanServer = mbeanServer;

      // With no name from the caller, one is built in the server's default domain from the agent's
      // type, name, display name and location plus the fixed moGroup and moInterface.
      if (name == null) {
         String type = managedObject.getType();
         String n = managedObject.getName();
         if (GeneratedTreeModel.hasInvalidChars(type) ||
            GeneratedTreeModel.hasInvalidChars(n)) {
            throw new RuntimeException("Object has invalid characters. The following chars are not " +
               "allowed. :,=*?");
         }

         Hashtable table = new Hashtable();
         table.put("Type", type);
         table.put("Name", n);
         table.put("DisplayName", managedObject.getDisplayName());
         table.put("Location", managedObject.getLocation());

         // fixed mgmt group and interface
         table.put("X-N365-ManagementGroup", moGroup);
         table.put("X-N365-ManagementInterface", moInterface);

         name = new ObjectName(mbeanServer.getDefaultDomain(), table);
      }
      // Stored before any child is registered because makeChildName derives every child name from
      // it.
      this.mbeanName = name;


      // register all the current children
      Iterator children = managedObject.getChildren();
      // Children that are not ManagedObject instances are skipped, and a failure of any Exception
      // type is logged per child so the remaining children still register.
      if (children != null) {
         while (children.hasNext()) {
            Object obj = children.next();
            if (obj instanceof ManagedObject) {
               try {
                  Object mBean = MBeanFinder.findMBeanForObject(obj);
                  ObjectName childName = makeChildName((ManagedObject)obj);

                  mbeanServer.registerMBean(mBean, childName);
                  objectNameCache.put(obj, childName);
               }
               catch (Exception e) {
                  ManagedObject mo = (ManagedObject)obj;
                  StringBuffer sb = new StringBuffer(128);
                  sb.append("JMX exception registering object, type=[");
                  sb.append(mo.getType());
                  sb.append("], name=[");
                  sb.append(mo.getName());
                  sb.append("]");
                  log.error(sb.toString(), e);
               }
            }
         }
      }

      // register as a listener to the managedObject
      managedObject.registerManagedObjectListener(this);

      // The MBean server registers this MBean under the returned name.
      return this.mbeanName;
   }

   public void postRegister(Boolean r)
   {
   }

   public void preDeregister()
      throws Exception
   {
      // Unsubscribed first so no creation notice can add to the cache while it is being emptied.
      managedObject.unregisterManagedObjectListener(this);
      // just unregister all children, don't automatically stop them
      for (Iterator it = objectNameCache.values().iterator(); it.hasNext();) {
         ObjectName mbeanToUnregister = (ObjectName)it.next();
         try {
            mbeanServer.unregisterMBean(mbeanToUnregister);
         }
         catch (JMException e) {
            StringBuffer sb = new StringBuffer(128);
            sb.append("Failed to unregister MBean, object name=[");
            sb.append(mbeanToUnregister.toString());
            sb.append("]");
            log.error(sb.toString(), e);
         }
      }
      // Cleared even for names whose unregistration failed, so those MBeans stay on the server
      // with no record here.
      this.objectNameCache.clear();
   }

   public void postDeregister()
   {
   }


   /***************************************************************************
    * this implementation doesn't support this
    **************************************************************************/
   public void setModelMBeanInfo(ModelMBeanInfo mi)
      throws MBeanException, RuntimeOperationsException
   {
   }

   /**
    * this implementation doesn't support this
    */
   public void setManagedResource(Object managedResource, String is)
      throws MBeanException, RuntimeOperationsException,
      InstanceNotFoundException, InvalidTargetObjectTypeException
   {
   }

   /***************************************************************************
    * DynamicMBean's impl
    **************************************************************************/
   public MBeanInfo getMBeanInfo()
   {
      // The same shared static object for every instance.
      return modelMBeanInfo;
   }

   public Object getAttribute(String name)
      throws AttributeNotFoundException, MBeanException, ReflectionException
   {
      // No attributes are exposed, so every name fails.
      throw new AttributeNotFoundException();
   }

   public AttributeList getAttributes(String[] names)
   {
      // Names that fail are left out, so with no attributes the result is always an empty list
      // rather than an exception.
      AttributeList list = new AttributeList();
      for (int i = 0; i < names.length; i++) {
         try {
            String name = names[i];
            Object value = getAttribute(name);
            list.add(new Attribute(name, value));
         }
         catch (AttributeNotFoundException e) {
         }
         catch (MBeanException e) {
         }
         catch (ReflectionException e) {
         }
      }
      return list;
   }

   public void setAttribute(Attribute attr)
      throws AttributeNotFoundException, InvalidAttributeValueException,
      MBeanException, ReflectionException
   {
      String name = attr.getName();
      Object value = attr.getValue();
      // Every write fails whatever the name or value.
      throw new AttributeNotFoundException();
   }

   public AttributeList setAttributes(AttributeList list)
   {
      // Only attributes that were both set and read back are returned; as both calls always throw
      // here, the result is empty.
      AttributeList resultList = new AttributeList();
      for (Iterator it = list.listIterator(); it.hasNext();) {
         Attribute attr = (Attribute)it.next();
         try {
            setAttribute(attr);
            resultList.add(new Attribute(attr.getName(),
               getAttribute(attr.getName())));
         }
         catch (AttributeNotFoundException e) {
         }
         catch (InvalidAttributeValueException e) {
         }
         catch (MBeanException e) {
         }
         catch (ReflectionException e) {
         }
      }
      return resultList;
   }


   /**
    * A null signature matches only an operation with no parameters; otherwise lengths must be
    * equal and each type name equal as a string, in order. For example an empty expected list
    * matches null or new String[0], but not {"java.lang.String"}.
    */
   private boolean signaturesMatch(ArrayList opSig, String[] sig)
   {
      if (sig != null) {
         if (opSig.size() == sig.length) {
            for (int i = 0; i < sig.length; i++) {
               if (!sig[i].equals(opSig.get(i))) {
                  return false;
               }
            }
            return true;
         }
         else {
            return false;
         }
      }
      else {
         return (opSig.size() == 0) ? true : false;
      }
   }


   public Object invoke(String name, Object params[], String signature[])
      throws MBeanException, ReflectionException
   {
      // Each supported operation fills this list with its parameter type names before matching.
      ArrayList sig = new ArrayList();

      if (name.equals("saveConfiguration")) {
         sig.clear();
         if (signaturesMatch(sig, signature)) {
            try {
               // Any exception from the agent, including the one it throws when configuration
               // saving is disabled, reaches the caller wrapped in an MBeanException.
               managedObject.saveConfiguration();
               return null;
            }
            catch (Exception e) {
               throw new MBeanException(e);
            }
         }
      }

      // Reached for an unknown name or a known name with the wrong signature; for example
      // invoke("saveConfiguration", null, {"int"}) reports "Method not found:
      // saveConfiguration(int)".
      StringBuffer sb = new StringBuffer(128);
      sb.append("Method not found: ");
      sb.append(name);
      sb.append("(");

      if (signature != null) {
         for (int i = 0; i < signature.length; ++i) {
            sb.append(signature[i]);
            if (i < signature.length - 1) {
               sb.append(", ");
            }
         }
      }
      sb.append(")");

      String msg = sb.toString();
      throw new ReflectionException(new NoSuchMethodException(msg));
   }

   /***************************************************************************
    * this implementation doesn't support this
    **************************************************************************/
   public void load()
      throws MBeanException, RuntimeOperationsException, InstanceNotFoundException
   {
   }


   /**
    * this implementation doesn't support this
    */
   public void store()
      throws MBeanException, RuntimeOperationsException,
      InstanceNotFoundException
   {
   }


   /***************************************************************************
    * ModelMBeanBroadcaster, NotificationEmitter implementation
    **************************************************************************/
   public void addAttributeChangeNotificationListener(NotificationListener inlistener,
                                                      String inAttributeName,
                                                      Object inhandBack)
      throws MBeanException, RuntimeOperationsException, IllegalArgumentException
   {
   }

   public void removeAttributeChangeNotificationListener(
      NotificationListener inlistener,
      String inAttributeName)
      throws MBeanException, RuntimeOperationsException, ListenerNotFoundException
   {
   }

   public void sendAttributeChangeNotification(Attribute inOldValue, Attribute inNewValue)
      throws MBeanException, RuntimeOperationsException
   {
   }

   public void sendAttributeChangeNotification(AttributeChangeNotification inNotification)
      throws MBeanException, RuntimeOperationsException
   {
   }

   public void sendNotification(Notification inNotification)
      throws MBeanException, RuntimeOperationsException
   {
   }

   public void sendNotification(String inMessage)
      throws MBeanException, RuntimeOperationsException
   {
   }

   /**
    * Listeners are not stored, so removing one never throws ListenerNotFoundException and no
    * notification ever reaches them.
    */
   public void addNotificationListener(NotificationListener inlistener,
                                       NotificationFilter infilter,
                                       Object inhandBack)
      throws java.lang.IllegalArgumentException
   {
   }

   public void removeNotificationListener(NotificationListener inlistener)
      throws ListenerNotFoundException
   {
   }

   public MBeanNotificationInfo[] getNotificationInfo()
   {
      // Empty, matching the empty notification list in the static metadata.
      return new MBeanNotificationInfo[0];
   }
}
