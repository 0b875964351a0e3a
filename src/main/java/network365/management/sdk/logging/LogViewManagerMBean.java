/*
 * Exposes a LogViewManager to a JMX MBeanServer as a hand-built ModelMBean that offers five paging
 * operations over log entries and no attributes or notifications. A static block builds one
 * ModelMBeanInfoSupport shared by every instance. invoke matches an operation name and signature
 * string list against that description, unpacks the arguments and forwards the call to the wrapped
 * LogViewManager. While registered, the bean also mirrors the manager's child ManagedObjects as
 * their own MBeans. preRegister registers the existing children and subscribes to child events,
 * the notify callbacks keep a child-to-ObjectName cache in step, and preDeregister unsubscribes
 * and unregisters everything in that cache.
 */
package network365.management.sdk.logging;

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
 * Acts as the MBean itself (ModelMBean), as a listener for child creation and destruction on the
 * managed object, and as a registration callback, so one instance carries the server, its own name
 * and the child cache between those roles.
 */
public class LogViewManagerMBean implements
        ManagedObjectListener,
        ModelMBean,
        MBeanRegistration {
    /**
     * log4j category for the failures that are logged rather than thrown: child registration,
     * child deregistration and cleanup in preDeregister.
     */
    private static final Category log = Category.getInstance(LogViewManagerMBean.class);
    /**
     * Used as the X-N365-ManagementGroup key value when preRegister builds this bean's own
     * ObjectName.
     */
    public static final String moGroup = "logging";

    /**
     * Used as the X-N365-ManagementInterface key value in the ObjectName that preRegister builds.
     */
    public static final String moInterface = "log-viewing";

    /**
     * Built once when the class loads and returned by getMBeanInfo for every instance. The
     * setModelMBeanInfo method leaves it unchanged.
     */
    static private ModelMBeanInfoSupport modelMBeanInfo;

    static {
        AttributeInfo info;
        int index;
        ArrayList attrsList = new ArrayList();
        Hashtable attrsTable = new Hashtable();
        ModelMBeanAttributeInfo moAttrs[];
        Iterator iter;
        Hashtable params = new Hashtable();
        ArrayList paramsList = new ArrayList();
        ModelMBeanNotificationInfo mbeanNotifications[];
        Hashtable ops = null;
        ArrayList opsList = new ArrayList();
        ModelMBeanOperationInfo mbeanOps[];
        ModelMBeanConstructorInfo mbeanCtors[];

        // attrsList and attrsTable get no entries before this point, so moAttrs has length zero
        // and the loop body does not run. The bean therefore describes no attributes, which
        // matches getAttribute always throwing AttributeNotFoundException.
        moAttrs = new ModelMBeanAttributeInfo[attrsTable.size()];
        index = 0;
        iter = attrsList.iterator();
        while (iter.hasNext()) {
            String name;

            name = (String) iter.next();
            info = (AttributeInfo) attrsTable.get(name);
            moAttrs[index] = new ModelMBeanAttributeInfo(info.getName(),
                    info.getType(),
                    info.getDescription(),
                    info.isReadable(),
                    info.isWritable(),
                    info.isIs(),
                    info.getDescriptor());
            index++;
        }

        {
            BaseDescriptor opDescr;

            // Each operation block reuses the shared params table and paramsList, clearing both
            // first so that parameters from the previous operation do not leak into this one.
            ops = null;
            params.clear();
            params.put("count", "The number of log entries to return");
            paramsList.clear();
            // params was filled with count just above, so the description comes from the table.
            // The else branch supplies "No description" only when a parameter name has no entry.
            if (params.containsKey("count")) {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("count", "java.lang.Integer", (String) params.get("count"));
                paramsList.add(tempParamInfo);
            } else {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("count", "java.lang.Integer", "No description");
                paramsList.add(tempParamInfo);
            }

            // The descriptor carries the operation name and a displayName label. The name field
            // matches the first argument of ModelMBeanOperationInfo below.
            opDescr = new OperationDescriptor();
            opDescr.setField("name", "getFirst");
            opDescr.setField("displayName", "Get First Entries");

            // paramsList.toArray gives a new array, so clearing paramsList in the next block does
            // not change the parameters already recorded here. The return type is the class name
            // of the logging ResultSet, and the impact is ACTION.
            opsList.add(new ModelMBeanOperationInfo(
                    "getFirst",
                    "Retrieve entries from the start of the log",
                    (MBeanParameterInfo[]) paramsList.toArray(new MBeanParameterInfo[0]),
                    network365.management.sdk.logging.ResultSet.class.getName(),
                    MBeanOperationInfo.ACTION,
                    opDescr));
        }

        {
            BaseDescriptor opDescr;

            ops = null;
            params.clear();
            params.put("count", "The number of log entries to return");
            paramsList.clear();
            if (params.containsKey("count")) {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("count", "java.lang.Integer", (String) params.get("count"));
                paramsList.add(tempParamInfo);
            } else {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("count", "java.lang.Integer", "No description");
                paramsList.add(tempParamInfo);
            }

            opDescr = new OperationDescriptor();
            opDescr.setField("name", "getLast");
            opDescr.setField("displayName", "Get Last Entries");

            opsList.add(new ModelMBeanOperationInfo(
                    "getLast",
                    "Retrieve entries from the end of the log",
                    (MBeanParameterInfo[]) paramsList.toArray(new MBeanParameterInfo[0]),
                    network365.management.sdk.logging.ResultSet.class.getName(),
                    MBeanOperationInfo.ACTION,
                    opDescr));
        }

        {
            BaseDescriptor opDescr;

            ops = null;
            params.clear();
            // Hashtable iteration order is not used. The parameter order comes from the order of
            // the if blocks below (first, then count), which must match the order invoke expects
            // for get: two java.lang.Integer values.
            params.put("first", "The position of the first log entry to return");
            params.put("count", "The number of log entries to return");
            paramsList.clear();
            if (params.containsKey("first")) {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("first", "java.lang.Integer", (String) params.get("first"));
                paramsList.add(tempParamInfo);
            } else {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("first", "java.lang.Integer", "No description");
                paramsList.add(tempParamInfo);
            }
            if (params.containsKey("count")) {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("count", "java.lang.Integer", (String) params.get("count"));
                paramsList.add(tempParamInfo);
            } else {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("count", "java.lang.Integer", "No description");
                paramsList.add(tempParamInfo);
            }

            opDescr = new OperationDescriptor();
            opDescr.setField("name", "get");
            opDescr.setField("displayName", "Get Entries");

            opsList.add(new ModelMBeanOperationInfo(
                    "get",
                    "Retrieve entries from an arbitrary position in the log",
                    (MBeanParameterInfo[]) paramsList.toArray(new MBeanParameterInfo[0]),
                    network365.management.sdk.logging.ResultSet.class.getName(),
                    MBeanOperationInfo.ACTION,
                    opDescr));
        }

        {
            BaseDescriptor opDescr;

            ops = null;
            params.clear();
            params.put("count", "The number of log entries to return");
            // context is declared as java.lang.Object. invoke passes it through uncast to getNext,
            // so any value, including null, reaches the manager.
            params.put("context", "Opaque context object providing information about the previous request");
            paramsList.clear();
            if (params.containsKey("count")) {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("count", "java.lang.Integer", (String) params.get("count"));
                paramsList.add(tempParamInfo);
            } else {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("count", "java.lang.Integer", "No description");
                paramsList.add(tempParamInfo);
            }
            if (params.containsKey("context")) {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("context", java.lang.Object.class.getName(), (String) params.get("context"));
                paramsList.add(tempParamInfo);
            } else {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("context", java.lang.Object.class.getName(), "No description");
                paramsList.add(tempParamInfo);
            }

            opDescr = new OperationDescriptor();
            opDescr.setField("name", "getNext");
            opDescr.setField("displayName", "Get Next Entries");

            opsList.add(new ModelMBeanOperationInfo(
                    "getNext",
                    "Retrieve the next page of entries in the log",
                    (MBeanParameterInfo[]) paramsList.toArray(new MBeanParameterInfo[0]),
                    network365.management.sdk.logging.ResultSet.class.getName(),
                    MBeanOperationInfo.ACTION,
                    opDescr));
        }

        {
            BaseDescriptor opDescr;

            ops = null;
            params.clear();
            params.put("count", "The number of log entries to return");
            params.put("context", "Opaque context object providing information about the previous request");
            paramsList.clear();
            if (params.containsKey("count")) {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("count", "java.lang.Integer", (String) params.get("count"));
                paramsList.add(tempParamInfo);
            } else {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("count", "java.lang.Integer", "No description");
                paramsList.add(tempParamInfo);
            }
            if (params.containsKey("context")) {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("context", java.lang.Object.class.getName(), (String) params.get("context"));
                paramsList.add(tempParamInfo);
            } else {
                MBeanParameterInfo tempParamInfo;

                tempParamInfo = new MBeanParameterInfo("context", java.lang.Object.class.getName(), "No description");
                paramsList.add(tempParamInfo);
            }

            opDescr = new OperationDescriptor();
            opDescr.setField("name", "getPrevious");
            opDescr.setField("displayName", "Get Previous Entries");

            opsList.add(new ModelMBeanOperationInfo(
                    "getPrevious",
                    "Retrieve the previous page of entries in the log",
                    (MBeanParameterInfo[]) paramsList.toArray(new MBeanParameterInfo[0]),
                    network365.management.sdk.logging.ResultSet.class.getName(),
                    MBeanOperationInfo.ACTION,
                    opDescr));
        }

        // Five operations in declaration order: getFirst, getLast, get, getNext, getPrevious.
        // invoke recognises the same five names with the same parameter type lists.
        mbeanOps = (ModelMBeanOperationInfo[])
                opsList.toArray(new ModelMBeanOperationInfo[0]);
        // No constructors or notifications are advertised. This is consistent with
        // getNotificationInfo returning an empty array.
        mbeanCtors = new ModelMBeanConstructorInfo[0];
        mbeanNotifications = new ModelMBeanNotificationInfo[0];

        {
            BaseDescriptor mbeanDescr;

            // The MBean descriptor and the info's class name both use the fully qualified class
            // name of this bean.
            mbeanDescr = new MBeanDescriptor();
            mbeanDescr.setField("name", "network365.management.sdk.logging.LogViewManagerMBean");
            modelMBeanInfo = new ModelMBeanInfoSupport("network365.management.sdk.logging.LogViewManagerMBean",
                    "Managed object that provides access to a log viewer",
                    moAttrs,
                    mbeanCtors,
                    mbeanOps,
                    mbeanNotifications,
                    mbeanDescr);
        }
    }

    /**
     * Set only in preRegister. notifyChildCreated, notifyChildDestroyed and preDeregister use it,
     * so it must be assigned before any of them runs.
     */
    private MBeanServer mbeanServer;

    /**
     * The name this bean is registered under, either passed in or built in preRegister.
     * makeChildName derives every child name from it.
     */
    private ObjectName mbeanName;

    /**
     * The wrapped log viewer that receives every operation call. It is also the source of child
     * objects and of child events.
     */
    private LogViewManager managedObject;

    /**
     * Maps each child ManagedObject to the ObjectName it was registered under. A child is added
     * only after registerMBean succeeds and removed only after unregisterMBean succeeds, and
     * lookups use the child's equals/hashCode.
     */
    private Hashtable objectNameCache;

    /**
     * Builds a child's ObjectName in this bean's domain. It starts from this bean's key properties
     * and then replaces Type, Name and DisplayName with the child's values and adds the group and
     * interface that MBeanFinder reports for the child.
     */
    private ObjectName makeChildName(ManagedObject child)
            throws MalformedObjectNameException,
            N365ManagementException {
        String domain;
        Hashtable keys;
        ObjectName name;
        String nameProp;
        String typeProp;
        String displayNameProp;

        domain = mbeanName.getDomain();
        // Copies the parent's key list into a new table, so the edits below never touch mbeanName
        // itself.
        keys = new Hashtable(mbeanName.getKeyPropertyList());
        // Adds a key named by the parent's Type value, holding the parent's Name. For a parent
        // with Type=LogViewManager and Name=viewer1, the child gains LogViewManager=viewer1, and
        // then its own Type and Name overwrite the copied ones. Hashtable rejects null, so the
        // parent name must carry both Type and Name keys.
        keys.put(mbeanName.getKeyProperty("Type"), mbeanName.getKeyProperty("Name"));
        nameProp = child.getName();
        typeProp = child.getType();
        displayNameProp = child.getDisplayName();
        // Only the type and name are screened for the characters :,=*? and a RuntimeException is
        // thrown here. The display name is not screened, so a display name that ObjectName syntax
        // rejects surfaces as a MalformedObjectNameException from the constructor below.
        if (GeneratedTreeModel.hasInvalidChars(typeProp) || GeneratedTreeModel.hasInvalidChars(nameProp)) {
            throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
        }
        // Null child values are replaced with fixed placeholders, because Hashtable and ObjectName
        // both reject null values.
        keys.put("Type", typeProp != null ? typeProp : "MissingType");
        keys.put("Name", nameProp != null ? nameProp : "MissingName");
        keys.put("DisplayName", displayNameProp != null ? displayNameProp : "MissingDisplayName");
        keys.put("X-N365-ManagementGroup", MBeanFinder.findMoGroupForObject(child));
        keys.put("X-N365-ManagementInterface", MBeanFinder.findMoInterfaceForObject(child));

        // ObjectName(domain, Hashtable) fails with MalformedObjectNameException if the table is
        // empty or any key or value breaks ObjectName syntax.
        name = new ObjectName(domain, keys);

        return name;
    }

    /**
     * Accepts any object, but a value that is not a LogViewManager, including null, fails
     * instanceof and is rejected with IllegalArgumentException.
     */
    public LogViewManagerMBean(Object managedObject) {
        if (!(managedObject instanceof LogViewManager)) {
            throw new IllegalArgumentException("MBean initialized with inappropriate object type");
        }

        this.managedObject = (LogViewManager) managedObject;
        this.objectNameCache = new Hashtable();
    }

    /**
     * Performs no check, so a null manager is accepted here and fails only later, at the first
     * call such as getType in preRegister.
     */
    public LogViewManagerMBean(LogViewManager managedObject) {
        this.managedObject = managedObject;
        this.objectNameCache = new Hashtable();
    }

    /**
     * Registers a newly created child under a name derived from this bean's name. A null child is
     * ignored, and a child already in the cache is ignored, so a repeated event does not register
     * it twice.
     */
    public void notifyChildCreated(ManagedObject child) {
        if (!((child == null) ||
                (objectNameCache.containsKey(child)))) {
            try {
                Object mbean;
                ObjectName name;

                mbean = MBeanFinder.findMBeanForObject(child);
                name = makeChildName(child);
                // Relies on mbeanServer and mbeanName having been set by preRegister. A failure
                // here leaves the child out of the cache, so a later event for the same child
                // tries again.
                mbeanServer.registerMBean(mbean,
                        name);
                objectNameCache.put(child, name);
            } catch (N365ManagementException e) {
                // ManagementExceptions and JMExceptions are logged with the child's type and name
                // and are not rethrown. The RuntimeException thrown by makeChildName for invalid
                // characters is not caught here and reaches the caller.
                StringBuffer message;

                message = new StringBuffer(128);
                message.append("N365 mgmt exception registering object, type=[");
                message.append(child.getType());
                message.append("], name=[");
                message.append(child.getName());
                message.append("]");
                log.error(message.toString(), e);
            } catch (JMException e) {
                StringBuffer message;

                message = new StringBuffer(128);
                message.append("JMX exception registering object, type=[");
                message.append(child.getType());
                message.append("], name=[");
                message.append(child.getName());
                message.append("]");
                log.error(message.toString(), e);
            }
        }
    }

    /**
     * Unregisters a child's MBean only if this bean registered it, that is, if the child is in the
     * cache. Null or unknown children are ignored.
     */
    public void notifyChildDestroyed(ManagedObject child) {
        if (!((child == null) ||
                (!objectNameCache.containsKey(child)))) {
            try {
                // The cache entry is removed only after unregisterMBean returns. If unregistering
                // throws, the entry stays and preDeregister tries that name again later.
                mbeanServer.unregisterMBean((ObjectName) objectNameCache.get(child));
                objectNameCache.remove(child);
            } catch (JMException e) {
                StringBuffer message;

                message = new StringBuffer(128);
                message.append("JMX exception deregistering object, type=[");
                message.append(child.getType());
                message.append("], name=[");
                message.append(child.getName());
                message.append("]");
                log.error(message.toString(), e);
            }
        }
    }

    /**
     * Runs before the server registers this bean. It records the server, settles this bean's name,
     * registers every current child, and only then subscribes to child events.
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name)
            throws Exception {
        mbeanServer = server;
        // When the caller supplies no name, one is built in the server's default domain from the
        // manager's type, name, display name and location plus the fixed group and interface
        // values.
        if (name == null) {
            /* Create the ObjectName for this MBean */
            String moType;
            String moName;

            moType = managedObject.getType();
            moName = managedObject.getName();
            if (GeneratedTreeModel.hasInvalidChars(moType) ||
                    GeneratedTreeModel.hasInvalidChars(moName)) {
                throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
            }
            // Hashtable.put rejects null, so getDisplayName and getLocation must return non-null
            // values here, unlike in makeChildName, which uses placeholders.
            Hashtable keys = new Hashtable();
            keys.put("Type", moType);
            keys.put("Name", moName);
            keys.put("DisplayName", managedObject.getDisplayName());
            keys.put("Location", managedObject.getLocation());
            keys.put("X-N365-ManagementGroup", moGroup);
            keys.put("X-N365-ManagementInterface", moInterface);

            name = new ObjectName(server.getDefaultDomain(), keys);
        }
        // Must be assigned before the child loop, because makeChildName reads its domain and key
        // properties.
        mbeanName = name;

        {
            // getChildren may return null, which the loop condition treats as no children.
            // Elements that are not ManagedObject are skipped.
            for (Iterator i = managedObject.getChildren(); i != null && i.hasNext();) {
                Object obj = i.next();
                if (obj instanceof ManagedObject) {
                    ManagedObject child = (ManagedObject) obj;
                    try {
                        Object mbean;
                        ObjectName name2;

                        mbean = MBeanFinder.findMBeanForObject(child);
                        name2 = makeChildName(child);
                        server.registerMBean(mbean,
                                name2);
                        objectNameCache.put(child, name2);
                    } catch (Exception e) {
                        // Unlike notifyChildCreated, this loop catches every Exception, including
                        // the invalid-character RuntimeException. A bad child is therefore logged
                        // and skipped, and registration of this bean still goes ahead.
                        StringBuffer message;

                        message = new StringBuffer(128);
                        message.append("JMX exception registering object, type=[");
                        message.append(child.getType());
                        message.append("], name=[");
                        message.append(child.getName());
                        message.append("]");
                        log.error(message.toString(), e);
                    }
                }
            }
        }

        // Subscribing comes after the existing children are registered and cached. A creation
        // event for one of them is then skipped by the cache check in notifyChildCreated.
        managedObject.registerManagedObjectListener(this);
        return this.mbeanName;
    }

    /**
     * Does nothing. If registration failed (registrationDone false), the children registered in
     * preRegister stay registered and the listener stays subscribed.
     */
    public void postRegister(Boolean registrationDone) {
    }

    /**
     * Unsubscribes first so that no child event changes the cache while it is being emptied. It
     * then unregisters every cached child name and logs each failure without stopping.
     */
    public void preDeregister()
            throws Exception {
        managedObject.unregisterManagedObjectListener(this);
        for (Iterator i = this.objectNameCache.values().iterator(); i.hasNext();) {
            ObjectName name;

            name = (ObjectName) i.next();
            try {
                this.mbeanServer.unregisterMBean(name);
            } catch (JMException e) {
                StringBuffer message;

                message = new StringBuffer(128);
                message.append("Failed to unregister MBean, object name=[");
                message.append(name.toString());
                message.append("]");
                log.error(message.toString(), e);
            }
        }
        // The cache is cleared even for names whose unregistration failed, so those MBeans are no
        // longer tracked by this bean.
        this.objectNameCache.clear();
    }

    public void postDeregister() {
    }

    /**
     * Ignores its argument. getMBeanInfo keeps returning the static description built at class
     * load.
     */
    public void setModelMBeanInfo(ModelMBeanInfo mbi)
            throws MBeanException,
            RuntimeOperationsException {
    }

    /**
     * Ignores its arguments. Calls keep going to the LogViewManager given to the constructor.
     */
    public void setManagedResource(Object resource, String resourceType)
            throws MBeanException,
            RuntimeOperationsException,
            InstanceNotFoundException,
            InvalidTargetObjectTypeException {
    }

    /**
     * Returns the shared static instance, not a copy, so every bean of this class reports the same
     * info.
     */
    public MBeanInfo getMBeanInfo() {
        return modelMBeanInfo;
    }

    /**
     * No attributes are described, so every name, null included, is reported as not found.
     */
    public Object getAttribute(String name)
            throws AttributeNotFoundException,
            MBeanException,
            ReflectionException {
        throw new AttributeNotFoundException();
    }

    /**
     * Each getAttribute failure is swallowed and the name is left out. Since getAttribute always
     * throws, the result is an empty list. A null names array throws NullPointerException.
     */
    public AttributeList getAttributes(String[] names) {
        AttributeList result;

        result = new AttributeList();
        for (int i = 0; i < names.length; i++) {
            try {
                String name;

                name = names[i];
                Object value;

                value = getAttribute(name);
                result.add(new Attribute(name, value));
            } catch (AttributeNotFoundException e) {
            } catch (MBeanException e) {
            } catch (ReflectionException e) {
            }
        }
        return result;
    }

    public void setAttribute(Attribute attribute)
            throws AttributeNotFoundException,
            InvalidAttributeValueException,
            MBeanException,
            ReflectionException {
        // Reading the name and value means a null attribute throws NullPointerException rather
        // than AttributeNotFoundException. Any non-null attribute ends in
        // AttributeNotFoundException.
        attribute.getName();
        attribute.getValue();
        throw new AttributeNotFoundException();
    }

    /**
     * Attributes that fail are silently left out of the result. With setAttribute always throwing,
     * the returned list is empty for any input.
     */
    public AttributeList setAttributes(AttributeList attributes) {
        AttributeList result;
        Iterator i;

        result = new AttributeList();
        for (i = attributes.listIterator(); i.hasNext();) {
            Attribute attribute;

            attribute = (Attribute) i.next();
            try {
                setAttribute(attribute);
                result.add(new Attribute(attribute.getName(), this.getAttribute(attribute.getName())));
            } catch (AttributeNotFoundException e) {
            } catch (InvalidAttributeValueException e) {
            } catch (MBeanException e) {
            } catch (ReflectionException e) {
            }
        }
        return result;
    }

    /**
     * Compares the caller's signature strings with the expected type names position by position. A
     * null args array matches only an empty expected list. For example, expected
     * [java.lang.Integer, java.lang.Integer] against args [java.lang.Integer, int] fails at index
     * 1. A null element in args throws NullPointerException.
     */
    private boolean signaturesMatch(ArrayList expected, String[] args) {
        if (args == null) {
            if (expected.size() != 0) {
                return false;
            }
        } else {
            if (expected.size() != args.length) {
                return false;
            }

            for (int i = 0; i < args.length; i++) {
                if (!args[i].equals(expected.get(i))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Dispatches by operation name and exact signature. If a name matches but its signature does
     * not, control falls through to the other checks and then to the NoSuchMethodException at the
     * end. For example, get with signature [java.lang.Integer] ends as "Method not found:
     * get(java.lang.Integer)".
     */
    public Object invoke(String name, Object[] params, String[] signature)
            throws MBeanException, ReflectionException {
        ArrayList expected;

        expected = new ArrayList();

        // name.equals means a null operation name throws NullPointerException before any dispatch.
        if (name.equals("getFirst")) {
            expected.clear();
            expected.add("java.lang.Integer");
            if (signaturesMatch(expected, signature)) {
                Integer count; {
                    try {
                        int index;

                        index = 0;
                        // Only ClassCastException is turned into ReflectionException. A params
                        // array shorter than the matched signature throws
                        // ArrayIndexOutOfBoundsException from here unchanged, and a null element
                        // passes the cast as a null Integer.
                        count = (Integer) params[index++];
                    } catch (ClassCastException e) {
                        String message;
                        StringBuffer buf;

                        buf = new StringBuffer(128);
                        buf.append("Invalid argument type for operation [");
                        buf.append(name);
                        buf.append("]");
                        message = buf.toString();
                        throw new ReflectionException(e, message);
                    }
                }

                try {
                    ResultSet result;

                    // Any exception from the manager, checked or runtime, is wrapped in
                    // MBeanException, so a caller sees the manager's failure as the wrapped
                    // target.
                    result = managedObject.getFirst(count);
                    return result;
                } catch (Exception e) {
                    throw new MBeanException(e);
                }
            }
        }

        // Same pattern as getFirst: one java.lang.Integer count, forwarded to getLast.
        if (name.equals("getLast")) {
            expected.clear();
            expected.add("java.lang.Integer");
            if (signaturesMatch(expected, signature)) {
                Integer count; {
                    try {
                        int index;

                        index = 0;
                        count = (Integer) params[index++];
                    } catch (ClassCastException e) {
                        String message;
                        StringBuffer buf;

                        buf = new StringBuffer(128);
                        buf.append("Invalid argument type for operation [");
                        buf.append(name);
                        buf.append("]");
                        message = buf.toString();
                        throw new ReflectionException(e, message);
                    }
                }

                try {
                    ResultSet result;

                    result = managedObject.getLast(count);
                    return result;
                } catch (Exception e) {
                    throw new MBeanException(e);
                }
            }
        }

        // get takes two Integers in the order first then count, matching the parameter order
        // declared in the static block.
        if (name.equals("get")) {
            expected.clear();
            expected.add("java.lang.Integer");
            expected.add("java.lang.Integer");
            if (signaturesMatch(expected, signature)) {
                Integer first; {
                    try {
                        int index;

                        index = 0;
                        first = (Integer) params[index++];
                    } catch (ClassCastException e) {
                        String message;
                        StringBuffer buf;

                        buf = new StringBuffer(128);
                        buf.append("Invalid argument type for operation [");
                        buf.append(name);
                        buf.append("]");
                        message = buf.toString();
                        throw new ReflectionException(e, message);
                    }
                }

                Integer count; {
                    try {
                        int index;

                        index = 0;
                        // Skipping index 0 makes this read params[1], the count. The first value
                        // was already read in the block above.
                        index++;
                        count = (Integer) params[index++];
                    } catch (ClassCastException e) {
                        String message;
                        StringBuffer buf;

                        buf = new StringBuffer(128);
                        buf.append("Invalid argument type for operation [");
                        buf.append(name);
                        buf.append("]");
                        message = buf.toString();
                        throw new ReflectionException(e, message);
                    }
                }

                try {
                    ResultSet result;

                    result = managedObject.get(first, count);
                    return result;
                } catch (Exception e) {
                    throw new MBeanException(e);
                }
            }
        }

        // getNext and getPrevious take the count at params[0] and the context at params[1]. The
        // signature must be exactly java.lang.Integer, java.lang.Object, even if the caller's
        // context has a more specific class.
        if (name.equals("getNext")) {
            expected.clear();
            expected.add("java.lang.Integer");
            expected.add("java.lang.Object");
            if (signaturesMatch(expected, signature)) {
                Integer count; {
                    try {
                        int index;

                        index = 0;
                        count = (Integer) params[index++];
                    } catch (ClassCastException e) {
                        String message;
                        StringBuffer buf;

                        buf = new StringBuffer(128);
                        buf.append("Invalid argument type for operation [");
                        buf.append(name);
                        buf.append("]");
                        message = buf.toString();
                        throw new ReflectionException(e, message);
                    }
                }

                // context is read without a cast, so this ClassCastException handler cannot fire.
                // Any object, including null, is passed through.
                Object context; {
                    try {
                        int index;

                        index = 0;
                        index++;
                        context = params[index++];
                    } catch (ClassCastException e) {
                        String message;
                        StringBuffer buf;

                        buf = new StringBuffer(128);
                        buf.append("Invalid argument type for operation [");
                        buf.append(name);
                        buf.append("]");
                        message = buf.toString();
                        throw new ReflectionException(e, message);
                    }
                }

                try {
                    ResultSet result;

                    result = managedObject.getNext(count, context);
                    return result;
                } catch (Exception e) {
                    throw new MBeanException(e);
                }
            }
        }

        // Same argument handling as getNext, forwarded to getPrevious with the same count and
        // context pair.
        if (name.equals("getPrevious")) {
            expected.clear();
            expected.add("java.lang.Integer");
            expected.add("java.lang.Object");
            if (signaturesMatch(expected, signature)) {
                Integer count; {
                    try {
                        int index;

                        index = 0;
                        count = (Integer) params[index++];
                    } catch (ClassCastException e) {
                        String message;
                        StringBuffer buf;

                        buf = new StringBuffer(128);
                        buf.append("Invalid argument type for operation [");
                        buf.append(name);
                        buf.append("]");
                        message = buf.toString();
                        throw new ReflectionException(e, message);
                    }
                }

                Object context; {
                    try {
                        int index;

                        index = 0;
                        index++;
                        context = params[index++];
                    } catch (ClassCastException e) {
                        String message;
                        StringBuffer buf;

                        buf = new StringBuffer(128);
                        buf.append("Invalid argument type for operation [");
                        buf.append(name);
                        buf.append("]");
                        message = buf.toString();
                        throw new ReflectionException(e, message);
                    }
                }

                try {
                    ResultSet result;

                    result = managedObject.getPrevious(count, context);
                    return result;
                } catch (Exception e) {
                    throw new MBeanException(e);
                }
            }
        }


        {
            // Reached when no name and signature pair matched. The message lists the requested
            // signature, for example getFirst with [int] gives "Method not found: getFirst(int)".
            StringBuffer buf;
            String message;

            buf = new StringBuffer(128);
            buf.append("Method not found: ");
            buf.append(name);
            buf.append("(");
            // A null signature prints as empty parentheses. Separators go between elements only,
            // so the last one is followed directly by the closing parenthesis.
            for (int i = 0; signature != null && i < signature.length; i++) {
                buf.append(signature[i]);
                if (i < signature.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
            message = buf.toString();
            // The NoSuchMethodException is wrapped in ReflectionException, as the DynamicMBean
            // invoke contract allows for an unknown operation.
            throw new ReflectionException(new NoSuchMethodException(message));
        }
    }

    public void load()
            throws MBeanException,
            RuntimeOperationsException,
            InstanceNotFoundException {
        // Not applicable
    }

    public void store()
            throws MBeanException,
            RuntimeOperationsException,
            InstanceNotFoundException {
        // Not applicable
    }

    /**
     * Does nothing with the listener. No attribute change notifications are ever sent, which
     * matches the empty attribute list.
     */
    public void addAttributeChangeNotificationListener(NotificationListener arg0, String arg1, Object arg2)
            throws MBeanException, RuntimeOperationsException, IllegalArgumentException {
    }

    public void removeAttributeChangeNotificationListener(NotificationListener arg0, String arg1)
            throws MBeanException, RuntimeOperationsException, ListenerNotFoundException {
    }

    public void sendAttributeChangeNotification(Attribute arg0, Attribute arg1)
            throws MBeanException, RuntimeOperationsException {
    }

    public void sendAttributeChangeNotification(AttributeChangeNotification arg0)
            throws MBeanException, RuntimeOperationsException {
    }

    /**
     * Does nothing with the notification, and no listener is stored for it to reach.
     */
    public void sendNotification(Notification arg0)
            throws MBeanException, RuntimeOperationsException {
    }

    public void sendNotification(String arg0)
            throws MBeanException, RuntimeOperationsException {
    }

    /**
     * Does nothing with the listener, and removeNotificationListener likewise does nothing.
     */
    public void addNotificationListener(NotificationListener arg0, NotificationFilter arg1, Object arg2)
            throws IllegalArgumentException {
    }

    public void removeNotificationListener(NotificationListener arg0)
            throws ListenerNotFoundException {
    }

    /**
     * Matches the empty notification list declared in the static info.
     */
    public MBeanNotificationInfo[] getNotificationInfo() {
        return new MBeanNotificationInfo[0];
    }

}
