/*
 * Exposes a Log4jLoggerManager as a hand-written JMX ModelMBean whose only operations are create
 * and delete, and which mirrors the manager's child objects as separately registered MBeans. When
 * the server registers it, preRegister records the server and the name, registers an MBean for
 * every current child, then subscribes to the manager so that notifyChildCreated and
 * notifyChildDestroyed keep the server in step. objectNameCache, keyed by child object, records
 * what has been registered; it stops duplicate registrations and tells preDeregister what to
 * remove. The MBean metadata is built once in the static block and shared by every instance;
 * attribute access always fails with AttributeNotFoundException, and the notification methods do
 * nothing.
 */
package network365.management.sdk.log_configuration;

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
 * Each instance wraps one logger manager; the server must call preRegister before any child
 * notification arrives, because mbeanServer and mbeanName are only set there.
 */
public class Log4jLoggerManagerMBean implements ManagedObjectListener, ModelMBean, MBeanRegistration {



    private static final Category log = Category.getInstance(Log4jLoggerManagerMBean.class.getName());

    /** MBEAN manegment group */
  public static final String moGroup = "configuration";

    /** MBEAN managemnet interface */
    public static final String moInterface = "raw";

    /**
     * Built once by the static initializer and returned by getMBeanInfo for every instance; it
     * never changes per instance, since setModelMBeanInfo ignores its argument.
     */
    private static ModelMBeanInfoSupport modelMBeanInfo = null;

    /**
     * Null until preRegister runs; every child registration and unregistration goes through it.
     */
    private MBeanServer mbeanServer = null;

    /**
     * The name this MBean is registered under; its domain and key properties are the base for
     * every child name.
     */
    private ObjectName mbeanName = null;

    private Log4jLoggerManager managedObject = null;

    /**
     * Maps each child ManagedObject to the ObjectName it was registered under, so a repeated
     * create notification is ignored and teardown knows what to unregister; lookups rely on the
     * child's equals and hashCode.
     */
    private Hashtable objectNameCache = null;



    /**
     * Builds a child's name by copying this MBean's key properties, adding one extra key named by
     * this MBean's Type value with its Name as the value, then overwriting Type, Name and
     * DisplayName with the child's own values. For example, parent "d:Type=Mgr,Name=loggers" and a
     * child of type Logger named root give "d:Mgr=loggers,Type=Logger,Name=root,DisplayName=..."
     * plus the two management keys. A Location key on the parent is carried over unchanged.
     */
    private ObjectName makeChildName(ManagedObject mo) throws MalformedObjectNameException, N365ManagementException {
        String domain = mbeanName.getDomain();
        Hashtable keyAttributes = new Hashtable(mbeanName.getKeyPropertyList());
        keyAttributes.put(mbeanName.getKeyProperty("Type"), mbeanName.getKeyProperty("Name"));
        String childName = mo.getName();
        String typeValue = mo.getType();
        String displayNameValue = mo.getDisplayName();
        // The character check runs before the null defaults below. A type or name containing any
        // of : , = * ? raises a RuntimeException, which notifyChildCreated does not catch but
        // preRegister logs.
        if (GeneratedTreeModel.hasInvalidChars(typeValue) || GeneratedTreeModel.hasInvalidChars(childName)) {
            throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
        }
        // Hashtable rejects null values, so these placeholders let a child with a missing type,
        // name or display name still be given a name.
        if (typeValue == null) {
            typeValue = "MissingType";
        }
        if (childName == null) {
            childName = "MissingName";
        }

        if (displayNameValue == null) {
            displayNameValue = "MissingDisplayName";
        }

        keyAttributes.put("Type", typeValue);
        keyAttributes.put("Name", childName);
        keyAttributes.put("DisplayName", displayNameValue);

       // The group and interface are looked up per child through MBeanFinder and are not copied
       // from this MBean's own keys.
       keyAttributes.put("X-N365-ManagementGroup", MBeanFinder.findMoGroupForObject(mo));

        final String mgmnInterface = MBeanFinder.findMoInterfaceForObject(mo);
        keyAttributes.put("X-N365-ManagementInterface", mgmnInterface);

        // The parent's domain is reused, so every child sits in the same domain as this MBean.
        return new ObjectName(domain, keyAttributes);
    }

    /**
     * Accepts only a Log4jLoggerManager and rejects any other object with
     * IllegalArgumentException, so managedObject always has that type.
     */
    public Log4jLoggerManagerMBean(Object mo) {
        if (mo instanceof Log4jLoggerManager) {
            this.managedObject = (Log4jLoggerManager)mo;
            this.objectNameCache = new Hashtable();
            return;
        }
        throw new IllegalArgumentException("MBean initialized with inappropriate object type");
    }

   public Log4jLoggerManagerMBean (Log4jLoggerManager mo) {
        this.managedObject = mo;
        this.objectNameCache = new Hashtable();
    }

    /**
     * Called when the manager gains a child; registers the MBean that MBeanFinder supplies, under
     * makeChildName's name. Null children and children already cached are ignored, so repeated
     * notifications register only once. The cache entry is added only after registration succeeds.
     * Management and JMX failures are logged with the child's type and name and are not rethrown.
     */
    public void notifyChildCreated(ManagedObject mo) {
        if (mo == null) {
            return;
        }
        if (objectNameCache.containsKey(mo)) {
            return;
        }
        try {
            Object mbean = MBeanFinder.findMBeanForObject(mo);
            final ObjectName on = makeChildName(mo);
            mbeanServer.registerMBean(mbean, on);
            objectNameCache.put(mo, on);
        } catch (N365ManagementException e) {
            StringBuffer msg = new StringBuffer(128);
            msg.append("N365 mgmt exception registering object, type=[");
            msg.append(mo.getType());
            msg.append("], name=[");
            msg.append(mo.getName());
            msg.append("]");
            log.error(msg.toString(), e);
        } catch (JMException e) {
            StringBuffer msg = new StringBuffer(128);
            msg.append("JMX exception registering object, type=[");
            msg.append(mo.getType());
            msg.append("], name=[");
            msg.append(mo.getName());
            msg.append("]");
             log.error(msg.toString(), e);
        }
    }

    /**
     * Unregisters the MBean recorded for a removed child and ignores children that were never
     * registered. If unregistration fails, the error is logged and the cache entry stays, so
     * preDeregister tries that name again.
     */
    public void notifyChildDestroyed(ManagedObject mo) {
        if (mo == null) {
            return;
        }
        if (objectNameCache.containsKey(mo) == false) {
            return;
        }
        try {
            mbeanServer.unregisterMBean((ObjectName)objectNameCache.get(mo));
            objectNameCache.remove(mo);
        } catch (JMException e) {
            StringBuffer msg = new StringBuffer(128);
            msg.append("JMX exception deregistering object, type=[");
            msg.append(mo.getType());
            msg.append("], name=[");
            msg.append(mo.getName());
            msg.append("]");
            log.error(msg.toString(), e);
        }
    }

    /**
     * mbeanServer is stored first because the child registrations below, and any later
     * notification, use it. When no name is supplied, one is built in the server's default domain
     * from the manager's type, name, display name and location, plus the fixed group
     * "configuration" and interface "raw", the same values as moGroup and moInterface.
     */
    public ObjectName preRegister(MBeanServer mbeanServer, ObjectName mbeanName)
                                                       throws Exception {
        this.mbeanServer = mbeanServer;

        if (mbeanName == null) {
            String typeValue = managedObject.getType();
            String name = managedObject.getName();
            // The same character rule as makeChildName; here a failure aborts the registration of
            // this MBean itself.
            if (GeneratedTreeModel.hasInvalidChars(typeValue) || GeneratedTreeModel.hasInvalidChars(name)) {
                throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
            }
            Hashtable keyAttributes = new Hashtable();
            keyAttributes.put("Type", typeValue);
            keyAttributes.put("Name", name);
            keyAttributes.put("DisplayName", managedObject.getDisplayName());
            keyAttributes.put("Location", managedObject.getLocation());
            keyAttributes.put("X-N365-ManagementGroup", "configuration");
            keyAttributes.put("X-N365-ManagementInterface", "raw");
            mbeanName = new ObjectName(mbeanServer.getDefaultDomain(), keyAttributes);
        }
        this.mbeanName = mbeanName;

        // Existing children are registered before the listener is attached at the end, so children
        // created afterwards arrive through notifyChildCreated. Children that are not
        // ManagedObjects are skipped, and a failure for one child is logged without stopping the
        // others.
        Iterator moChildren = managedObject.getChildren();
        if (moChildren != null) {
            while (moChildren.hasNext()) {
                Object moChild = moChildren.next();
                if (moChild instanceof ManagedObject) {
                    try {
                        Object mbean = MBeanFinder.findMBeanForObject(moChild);
                        final ObjectName on = makeChildName((ManagedObject)moChild);
                        mbeanServer.registerMBean(mbean, on);
                        objectNameCache.put(moChild, on);
                    } catch (Exception e) {
                        ManagedObject mo = (ManagedObject)moChild;
                        StringBuffer msg = new StringBuffer(128);
                        msg.append("JMX exception registering object, type=[");
                        msg.append(mo.getType());
                        msg.append("], name=[");
                        msg.append(mo.getName());
                        msg.append("]");
                        log.error(msg.toString(), e);
                    }
                }
            }
        }
        managedObject.registerManagedObjectListener(this);
        // The server registers this MBean under the returned name, whether it was supplied or
        // built above.
        return mbeanName;
    }

    public void postRegister(Boolean registrationDone) {
    }

    /**
     * Detaches the listener first so that no child is added during teardown. Then it unregisters
     * every cached child, logging failures and carrying on, and finally empties the cache,
     * including names whose unregistration failed.
     */
    public void preDeregister() throws Exception {
        managedObject.unregisterManagedObjectListener(this);
        Iterator iter = objectNameCache.values().iterator();
        while (iter.hasNext()) {
            ObjectName objectName = (ObjectName)iter.next();
            try {
                this.mbeanServer.unregisterMBean(objectName);
            } catch (JMException e) {
                StringBuffer msg = new StringBuffer(128);
                msg.append("Failed to unregister MBean, object name=[");
                msg.append(objectName.toString());
                msg.append("]");
                log.error(msg.toString(), e);
            }
        }
        objectNameCache.clear();
    }

    public void postDeregister() {
    }

    /**
     * The metadata stays the shared static modelMBeanInfo whatever is passed here.
     */
    public void setModelMBeanInfo(ModelMBeanInfo mbeanInfo) throws javax.management.MBeanException, RuntimeOperationsException {
    }

    /**
     * The managed resource stays the one given to the constructor.
     */
    public void setManagedResource(Object mr, String mrt) throws javax.management.MBeanException, RuntimeOperationsException, InstanceNotFoundException, InvalidTargetObjectTypeException {
    }

    public MBeanInfo getMBeanInfo() {
        return Log4jLoggerManagerMBean.modelMBeanInfo;
    }

    /**
     * The static metadata declares no attributes, so every name fails here.
     */
    public Object getAttribute(String name) throws AttributeNotFoundException, MBeanException, ReflectionException {
        throw new AttributeNotFoundException();
    }

    /**
     * Names that fail are skipped; since getAttribute always fails, the returned list is always
     * empty.
     */
    public AttributeList getAttributes(String[] names) {
        AttributeList results = new AttributeList();
        int namesLength = names.length;

        for (int i = 0; i < namesLength; i++) {
            try {
                String currentName = names[i];
                Object currentValue = this.getAttribute(currentName);
                results.add(new Attribute(currentName, currentValue));
            } catch (AttributeNotFoundException | MBeanException | ReflectionException ignored) {
            }
        }

        return results;
    }

    /**
     * Fails for every attribute, whatever its name or value.
     */
    public void setAttribute(Attribute value) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
        String name = value.getName();
        Object newval = value.getValue();
        throw new AttributeNotFoundException();
    }

    /**
     * Each attribute is set and then read back, and a failure skips it. With the two methods above
     * always failing, the returned list is always empty.
     */
    public AttributeList setAttributes(AttributeList values) {
        AttributeList accumulator = new AttributeList();

        Iterator iter = values.listIterator();
        while (iter.hasNext()) {
            Attribute val = (Attribute)iter.next();
            try {
                setAttribute(val);
                String name = val.getName();
                Object value = getAttribute(name);
                accumulator.add(new Attribute(name,value));
            } catch (AttributeNotFoundException | InvalidAttributeValueException | MBeanException | ReflectionException ignored) {
            }
        }

        return accumulator;
    }

    /**
     * Compares the expected type names with the caller's signature, position by position. A null
     * signature matches only an empty expected list. For example, expected [String] against
     * {"java.lang.String","java.lang.String"} fails on length before any element is compared.
     */
    private boolean signaturesMatch(ArrayList params, String[] signature) {
        if (signature != null) {
            if (params.size() == signature.length) {
                for (int i = 0; i < signature.length; i++) {
                    String expected = signature[i];
                    String actual = (String)params.get(i);
                    if (expected.equals(actual) == false) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        } else {
            if (params.size() == 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Dispatches first by name, then by exact signature; params must hold at least as many entries
     * as the signature lists. An argument of the wrong class gives ReflectionException, and an
     * exception from the manager is wrapped in MBeanException. A name or signature that matches
     * neither operation falls through to the NoSuchMethodException at the end.
     */
    public Object invoke(String opname,
                         Object[] params,
                         String[] signature) throws MBeanException,
                                                             ReflectionException {
        

        // Reused for each candidate operation and cleared before it is filled.
        ArrayList mySignature = new ArrayList();
        // check for create(String loggerName, String appenderName, String level)
        if (opname.equals("create")) {
            mySignature.clear();
              mySignature.add("java.lang.String");
              mySignature.add("java.lang.String");
              mySignature.add("java.lang.String");

            if (signaturesMatch(mySignature, signature)) {
                int currentParam = 0;
                String loggerName = null;
                String appenderName = null;
                String level = null;
                try {
                    // Arguments are read in signature order: logger name, appender name, level.
                    loggerName = (String)params[currentParam++];
                    appenderName = (String)params[currentParam++];
                    level = (String)params[currentParam++];
                } catch (ClassCastException e) {
                    StringBuffer msg = new StringBuffer(128);
                    msg.append("Invalid argument type for operation [");
                    msg.append(opname);
                    msg.append("]");
                    String msgStr = msg.toString();
                    throw new ReflectionException(e, msgStr);
                }
                try {
                            // Both operations are declared void, so a successful call returns
                            // null.
                            managedObject.create(loggerName, appenderName, level);
                            return null;
                } catch (Exception e) {
                    throw new javax.management.MBeanException(e);
                }
            }
        }
        // check for delete(String loggerName)
        if (opname.equals("delete")) {
            mySignature.clear();
              mySignature.add("java.lang.String");

            if (signaturesMatch(mySignature, signature)) {
                int currentParam = 0;
                String loggerName = null;
                try {
                    loggerName = (String)params[currentParam++];
                } catch (ClassCastException e) {
                    StringBuffer msg = new StringBuffer(128);
                    msg.append("Invalid argument type for operation [");
                    msg.append(opname);
                    msg.append("]");
                    String msgStr = msg.toString();
                    throw new ReflectionException(e, msgStr);
                }
                try {
                            managedObject.delete(loggerName);
                            return null;
                } catch (Exception e) {
                    throw new javax.management.MBeanException(e);
                }
            }
        }
        // For example, a two-argument delete yields "Method not found: delete(java.lang.String,
        // java.lang.String)", and a null signature yields "delete()".
        StringBuffer msg = new StringBuffer(128);
        msg.append("Method not found: ");
        msg.append(opname);
        msg.append("(");
        for (int i = 0; signature != null && i < signature.length; i++) {
            msg.append(signature[i]);
            if (i < signature.length - 1) {
                msg.append(", ");
            }
        }
        msg.append(")");
        String msgStr = msg.toString();
        throw new ReflectionException(new NoSuchMethodException(msgStr));
    }

    /**
     * Persistence is not supported; load and store do nothing.
     */
    public void load() throws javax.management.MBeanException, RuntimeOperationsException, InstanceNotFoundException {
    }
    public void store() throws javax.management.MBeanException, RuntimeOperationsException, InstanceNotFoundException {
    }
    public void addAttributeChangeNotificationListener(NotificationListener listener, String name, Object handback)  throws javax.management.MBeanException, RuntimeOperationsException, IllegalArgumentException  {
    }

    public void removeAttributeChangeNotificationListener(NotificationListener listener, String name) throws javax.management.MBeanException, RuntimeOperationsException, ListenerNotFoundException {
    }

    public void sendAttributeChangeNotification(Attribute oldV, Attribute newValue) throws javax.management.MBeanException, RuntimeOperationsException {
    }

    public void sendAttributeChangeNotification(AttributeChangeNotification notification) throws javax.management.MBeanException, RuntimeOperationsException {
    }

    public void sendNotification(Notification notification) throws javax.management.MBeanException, RuntimeOperationsException {
    }

    public void sendNotification(String ntfyText) throws javax.management.MBeanException, RuntimeOperationsException {
    }

    /**
     * Listeners are not kept, which agrees with getNotificationInfo reporting no notifications.
     */
    public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws java.lang.IllegalArgumentException {
    }

    public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
    }

    public MBeanNotificationInfo[] getNotificationInfo() {
        return new MBeanNotificationInfo[0];
    }

    // ********************************* STATIC CONFIGURATION ********************************* 
    static {

        //  Fill in attributes
        ArrayList attUsed = new ArrayList();
        // attInfo gets no entries, so mmbAttributes has length zero and the loop below never runs;
        // the MBean publishes no attributes.
        Hashtable attInfo = new Hashtable();


        ModelMBeanAttributeInfo[] mmbAttributes = new ModelMBeanAttributeInfo[attInfo.size()];
        int attIndex = 0;

        Iterator atts = attUsed.iterator();
        while (atts.hasNext()) {
            String attName = (String)atts.next();
            AttributeInfo aInfo = (AttributeInfo)attInfo.get(attName);
            mmbAttributes[attIndex] = new ModelMBeanAttributeInfo(aInfo.getName(), aInfo.getType(), aInfo.getDescription(), aInfo.isReadable(), aInfo.isWritable(), aInfo.isIs(), aInfo.getDescriptor());
            attIndex++;
        }


        // Fill in the operations
        Hashtable paramNames = new Hashtable();
        // Each parameter's description is looked up by name in paramNames, and a name missing from
        // it falls back to "No description".
        ArrayList reflectParameters = new ArrayList();
        ArrayList operations = new ArrayList();
        MBeanParameterInfo[] reflectParams = null;

        //  Fill in info for create
        paramNames.clear();
                // The three parameters must stay in the same order that invoke reads them: logger,
                // appender, level.
                paramNames.put("loggerName", "The name of the logger.");
                paramNames.put("appender", "The name of the appender.");
                paramNames.put("level", "The level of detail for the logging events.");
        reflectParameters.clear();

        if (paramNames.containsKey("loggerName")) {
             reflectParameters.add(new MBeanParameterInfo("loggerName", "java.lang.String", (String)paramNames.get("loggerName")));
        } else {
            reflectParameters.add(new MBeanParameterInfo("loggerName", "java.lang.String", "No description"));
        }

        if (paramNames.containsKey("appender")) {
             reflectParameters.add(new MBeanParameterInfo("appender", "java.lang.String", (String)paramNames.get("appender")));
        } else {
            reflectParameters.add(new MBeanParameterInfo("appender", "java.lang.String", "No description"));
        }

        if (paramNames.containsKey("level")) {
             reflectParameters.add(new MBeanParameterInfo("level", "java.lang.String", (String)paramNames.get("level")));
        } else {
            reflectParameters.add(new MBeanParameterInfo("level", "java.lang.String", "No description"));
        }
        reflectParams = (MBeanParameterInfo[])reflectParameters.toArray(new MBeanParameterInfo[]{});

        OperationDescriptor od1 = new OperationDescriptor();
        od1.setField("name", "create");
        od1.setField("displayName", "Create");
        // Published as a void ACTION whose three String parameters match the signature invoke
        // checks for "create".
        operations.add(new ModelMBeanOperationInfo("create", "Create a new log4j logger." , reflectParams, "void", MBeanOperationInfo.ACTION, od1));

        //  Fill in info for delete
        paramNames.clear();
                paramNames.put("loggerName", "The name of the logger which is to be deleted.");
        reflectParameters.clear();

        if (paramNames.containsKey("loggerName")) {
             reflectParameters.add(new MBeanParameterInfo("loggerName", "java.lang.String", (String)paramNames.get("loggerName")));
        } else {
            reflectParameters.add(new MBeanParameterInfo("loggerName", "java.lang.String", "No description"));
        }
        reflectParams = (MBeanParameterInfo[])reflectParameters.toArray(new MBeanParameterInfo[]{});

        OperationDescriptor od2 = new OperationDescriptor();
        od2.setField("name", "delete");
        od2.setField("displayName", "Delete");
        // Published with one String parameter, matching the signature invoke checks for "delete".
        operations.add(new ModelMBeanOperationInfo("delete", "Delete an existing logger from the log4j configuration." , reflectParams, "void", MBeanOperationInfo.ACTION, od2));



         ModelMBeanOperationInfo[] operArray = (ModelMBeanOperationInfo[])operations.toArray(new ModelMBeanOperationInfo[]{});

        // constructors
        ModelMBeanConstructorInfo[] constr = new ModelMBeanConstructorInfo[] {};

        // notifications
        ModelMBeanNotificationInfo[] notis = new ModelMBeanNotificationInfo[] {};


        BaseDescriptor des = new MBeanDescriptor();
        des.setField("name", "network365.management.sdk.log_configuration.Log4jLoggerManagerMBean");

        // The class name in the metadata is this class's fully qualified name.
        modelMBeanInfo = new ModelMBeanInfoSupport("network365.management.sdk.log_configuration.Log4jLoggerManagerMBean",
                                                   "The log4j loggers currently configured in mzone management.",
                                                   mmbAttributes,
                                                   constr,
                                                   operArray,
                                                   notis,
                                                   des);

    }
    // ********************************* STATIC CONFIGURATION ********************************* 

}
