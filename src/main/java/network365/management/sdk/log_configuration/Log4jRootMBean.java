/*
 * Exposes a log4j root configuration object (Log4jRoot) as a JMX model MBean and mirrors its
 * children into the MBean server. On registration, preRegister records the server and builds a
 * name if none was given. It then registers an MBean for each current child under a name derived
 * from this one, and subscribes to the root's child-created and child-destroyed events. Those
 * events register or unregister child MBeans as the tree changes, and objectNameCache remembers
 * each child's name so preDeregister can remove them all. The MBean itself publishes no
 * attributes, operations or notifications: reads, writes and invocations are all rejected.
 */
package network365.management.sdk.log_configuration;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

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
import network365.management.sdk.utils.AttributeInfo;
import network365.management.sdk.utils.MBeanFinder;

import org.apache.log4j.Category;

public class Log4jRootMBean implements ManagedObjectListener, ModelMBean, MBeanRegistration {

	private static final  Category log = Category.getInstance(Log4jRootMBean.class.getName());
	
	/**
	 * Management group and interface values for this MBean; preRegister writes the same literals
	 * into the X-N365 key properties of a name it generates.
	 */
	public static final String moGroup = "configuration";
	public static final String moInterface = "raw";
	
	/**
	 * Root whose children are mirrored; set by a constructor and not replaced afterwards, since
	 * setManagedResource ignores its arguments.
	 */
	private Log4jRoot managedObject;
    /**
     * Built once in the static initializer and shared by every instance; getMBeanInfo returns it
     * unchanged.
     */
    private static ModelMBeanInfoSupport modelMBeanInfo;
    /**
     * This field and mbeanName are set only in preRegister; makeChildName and both child
     * notifications read them, so they must not run before registration.
     */
    private MBeanServer mbeanServer;
    private ObjectName mbeanName;
    /**
     * Maps each ManagedObject child to the ObjectName its MBean was registered under. An entry is
     * added only after a successful registration, and notifyChildDestroyed and preDeregister read
     * it to find the names to unregister.
     */
    private Hashtable objectNameCache;
    
    /**
     * Derives a child's name from this MBean's name. All parent key properties are kept, the
     * parent's Type value becomes a key holding the parent's Name, and Type, Name and DisplayName
     * are replaced by the child's. For a parent Type=Root,Name=main and a child
     * Type=Appender,Name=a1, the result holds Root=main, Type=Appender and Name=a1, plus the
     * parent's other keys such as Location.
     */
    private ObjectName makeChildName(ManagedObject child)
    throws MalformedObjectNameException, N365ManagementException
    {
    	String domain = mbeanName.getDomain();
    	// Hashtable rejects null keys and values, so a parent name without a Type or Name key
    	// makes the put below throw NullPointerException.
    	Hashtable keys = new Hashtable(this.mbeanName.getKeyPropertyList());
    	keys.put(this.mbeanName.getKeyProperty("Type"),
    			this.mbeanName.getKeyProperty("Name"));
    	
    	String childName = child.getName();
    	String childType = child.getType();
    	String childDisplayName = child.getDisplayName();
    	// Checked before the null defaults below; a type or name with any of the listed characters
    	// aborts with a RuntimeException that the caller must handle.
    	if (GeneratedTreeModel.hasInvalidChars(childType) || GeneratedTreeModel.hasInvalidChars(childName))
    		throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
    	
    	// Null type, name or display name fall back to placeholders because a Hashtable cannot
    	// hold null values.
    	keys.put("Type", (childType != null) ? childType : "MissingType");
    	keys.put("Name", (childName != null) ? childName : "MissingName");
    	keys.put("DisplayName", (childDisplayName != null) ? childDisplayName : "MissingDisplayName");
    	keys.put("X-N365-ManagementGroup", MBeanFinder.findMoGroupForObject(child));
    	keys.put("X-N365-ManagementInterface", MBeanFinder.findMoInterfaceForObject(child));
    	
    	return new ObjectName(domain, keys);
    }
    
    /**
     * Assembles the shared ModelMBeanInfo. Both tables start empty and paramArray holds no keys,
     * so the loop runs zero times. The info therefore carries zero attributes, operations,
     * constructors and notifications; only the descriptor's name field and the description are
     * set.
     */
    static
    {
        List paramArray;
        ModelMBeanAttributeInfo[] attrArray;
        ModelMBeanOperationInfo[] operArray;
        ModelMBeanConstructorInfo[] consArray;
        ModelMBeanNotificationInfo[] notifArray;
        BaseDescriptor tempDesc;
        Hashtable attrTable;
        Hashtable operTable;
        int attrIndex;

        paramArray = new ArrayList();
        attrTable = new Hashtable();
        operTable = new Hashtable();

        // Sized from attrTable but filled from paramArray's keys, so each key placed in paramArray
        // needs a matching AttributeInfo in attrTable.
        attrArray = new ModelMBeanAttributeInfo[attrTable.size()];
        attrIndex = 0;
        for (Iterator iter = paramArray.iterator(); iter.hasNext();)
        {
            String key;
            AttributeInfo ai;

            key = (String) iter.next();
            ai = (AttributeInfo) attrTable.get(key);

            attrArray[attrIndex++] = new ModelMBeanAttributeInfo(
                    ai.getName(),
                    ai.getType(),
                    ai.getDescription(),
                    ai.isReadable(),
                    ai.isWritable(),
                    ai.isIs(),
                    ai.getDescriptor());
        }

        operArray = new ModelMBeanOperationInfo[ operTable.size()];

        consArray = new ModelMBeanConstructorInfo[0];
        notifArray = new ModelMBeanNotificationInfo [0];
        tempDesc = new MBeanDescriptor();

        tempDesc.setField("name", Log4jRootMBean.class.getName());
        String description = "Centralized view of mzone management- log4j configuration.";
        modelMBeanInfo =
                new ModelMBeanInfoSupport(Log4jRootMBean.class.getName(),
                        description,
                        attrArray,
                        consArray,
                        operArray,
                        notifArray, tempDesc);
    }

    /**
     * Rejects anything that is not a Log4jRoot with IllegalArgumentException; null also fails the
     * instanceof test and is rejected.
     */
    public Log4jRootMBean(Object managedObject) {
        if (managedObject instanceof Log4jRoot)
            this.managedObject = (Log4jRoot) managedObject;
        else
            throw new IllegalArgumentException(
                "MBean initialized with inappropriate object type");
        this.objectNameCache = new Hashtable();
    }

    /**
     * Performs no check, so a null root is accepted here and only fails later when preRegister
     * calls into it.
     */
    public Log4jRootMBean(Log4jRoot managedObject) {
        this.managedObject = managedObject;
        this.objectNameCache = new Hashtable();
    }

    /**
     * Registers an MBean for a new child, found through MBeanFinder, under makeChildName's name.
     * Null and already-cached children are ignored, so repeated notifications register once.
     * Failures are logged and leave no cache entry, so a later notification for the same child
     * tries again. A RuntimeException from makeChildName is not caught and reaches the caller.
     */
    public void notifyChildCreated(ManagedObject mo) {
    	if ((mo != null) && (!this.objectNameCache.containsKey(mo)))
    		try {
    			Object mbean = MBeanFinder.findMBeanForObject(mo);
    			ObjectName newONCached = makeChildName(mo);

    			this.mbeanServer.registerMBean(mbean, newONCached);
    			this.objectNameCache.put(mo, newONCached);
    		} catch (N365ManagementException mee) {
    			StringBuffer msg = new StringBuffer(128);
    			msg.append("N365 mgmt exception registering object, type=[");
    			msg.append(mo.getType());
    			msg.append("], name=[");
    			msg.append(mo.getName());
    			msg.append("]");
    			log.error(msg.toString(), mee);
    		} catch (JMException jmxe) {
    			StringBuffer msg = new StringBuffer(128);
    			msg.append("JMX exception registering object, type=[");
    			msg.append(mo.getType());
    			msg.append("], name=[");
    			msg.append(mo.getName());
    			msg.append("]");
    			log.error(msg.toString(), jmxe);
    		}
    }

    /**
     * Unregisters a cached child's MBean. The cache entry is dropped only if unregistration
     * succeeds, so after a failure it stays for preDeregister to try again.
     */
    public void notifyChildDestroyed(ManagedObject mo)
    {
    	if ((mo != null) && (this.objectNameCache.containsKey(mo))) {
    		try {
    			this.mbeanServer.unregisterMBean((ObjectName) this.objectNameCache.get(mo));
    			this.objectNameCache.remove(mo);
    		} catch (JMException jmxe) {
    			StringBuffer msg = new StringBuffer(128);
    			msg.append("JMX exception deregistering object, type=[");
    			msg.append(mo.getType());
    			msg.append("], name=[");
    			msg.append(mo.getName());
    			msg.append("]");
    			log.error(msg.toString(), jmxe);
    		}
    	}
    }

    /**
     * Runs before the server registers this MBean, and the server uses the name returned. A null
     * name is replaced by one in the server's default domain, built from the root's type, name,
     * display name and location plus the fixed group and interface values. Invalid characters
     * abort registration. Current children are registered first, and the listener is attached
     * last, once mbeanServer and mbeanName exist for the notification handlers.
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name)
        throws Exception {
        this.mbeanServer = server;

        if (name == null) {
            String objectType = this.managedObject.getType();
            String objectName = this.managedObject.getName();

            if (GeneratedTreeModel.hasInvalidChars(objectType) || GeneratedTreeModel.hasInvalidChars(objectName)) {
                throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
            }

            Hashtable keys = new Hashtable();
            keys.put("Type", objectType);
            keys.put("Name", objectName);
            // Hashtable rejects nulls, so a null display name or location throws
            // NullPointerException here and registration fails.
            keys.put("DisplayName", this.managedObject.getDisplayName());
            keys.put("Location", this.managedObject.getLocation());
            keys.put("X-N365-ManagementGroup", "configuration");
            keys.put("X-N365-ManagementInterface", "raw");
            name = new ObjectName(server.getDefaultDomain(), keys);
        }
        this.mbeanName = name;

        Iterator childIter = this.managedObject.getChildren();
        if (childIter != null) {
            while (childIter.hasNext()) {
                Object child = childIter.next();
                // Children that are not ManagedObject instances are skipped without a log entry.
                if ((child instanceof ManagedObject)) {
                    try {
                        Object mbean = MBeanFinder.findMBeanForObject(child);
						ObjectName newONCached = makeChildName((ManagedObject) child);
                        server.registerMBean(mbean, newONCached);
                        this.objectNameCache.put(child, newONCached);
                    } catch (Exception e) {
                        ManagedObject mo = (ManagedObject) child;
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
        this.managedObject.registerManagedObjectListener(this);

        return this.mbeanName;
    }

    public void postRegister(Boolean registrationDone) {
    }

    /**
     * Detaches the listener first so no child events arrive while the cache is walked, then
     * unregisters every cached child MBean. Failures are logged and the loop carries on. The cache
     * is cleared whether or not each unregistration succeeded.
     */
    public void preDeregister() throws Exception {
        this.managedObject.unregisterManagedObjectListener(this);
        for (Iterator iter = this.objectNameCache.values().iterator(); iter.hasNext();) {
            ObjectName childONCached = (ObjectName) iter.next();
            try {
                this.mbeanServer.unregisterMBean(childONCached);
            } catch (JMException e) {
                StringBuffer msg = new StringBuffer(128);
                msg.append("Failed to unregister MBean, object name=[");
                msg.append(childONCached.toString());
                msg.append("]");
                log.error(msg.toString(), e);
            }
        }
        this.objectNameCache.clear();
    }

    public void postDeregister() {
    }

    /**
     * Does nothing; getMBeanInfo keeps returning the static info whatever is passed here.
     */
    public void setModelMBeanInfo(ModelMBeanInfo info)
            throws MBeanException, RuntimeOperationsException {
    }

    /**
     * Ignored; the managed resource stays the one given to the constructor.
     */
    public void setManagedResource(Object mr, String mr_type)
            throws MBeanException, RuntimeOperationsException,
            InstanceNotFoundException, InvalidTargetObjectTypeException {
    }

    public MBeanInfo getMBeanInfo() {
        return modelMBeanInfo;
    }

    /**
     * No attributes are defined, so every read throws AttributeNotFoundException.
     */
    public Object getAttribute(String attrName)
        throws AttributeNotFoundException, MBeanException, ReflectionException {
        throw new AttributeNotFoundException();
    }

    /**
     * Failed attributes are left out of the result rather than thrown. Because getAttribute always
     * throws, the returned list is always empty; a null array throws NullPointerException.
     */
    public AttributeList getAttributes(String[] attrNames) {
        AttributeList list = new AttributeList();

        for (int i=0; i < attrNames.length; i++) {
            try {
                String attrName = attrNames[i];
                Object value = getAttribute(attrName);
                list.add(new Attribute(attrName, value));
            } catch (AttributeNotFoundException anfe) {
            } catch (MBeanException mbe) {
            } catch (ReflectionException re) {
            }
        }
        return list;
    }

    /**
     * Reads name and value but stores nothing; every write throws AttributeNotFoundException.
     */
    public void setAttribute(Attribute attribute)
            throws AttributeNotFoundException, InvalidAttributeValueException,
            MBeanException, ReflectionException {
        attribute.getName();
        attribute.getValue();
        throw new AttributeNotFoundException();
    }

    /**
     * Returns only attributes that were both set and read back. Since setAttribute always throws,
     * every entry is skipped and the result is empty.
     */
    public AttributeList setAttributes(AttributeList attributes) {
        AttributeList list = new AttributeList();

        Iterator i = attributes.listIterator();
        while (i.hasNext()) {
            Attribute attr = (Attribute) i.next();
            try {
                setAttribute(attr);
                String name = attr.getName();
                Object value = getAttribute(name);
                list.add(new Attribute(name, value));
            } catch (AttributeNotFoundException anfe) {
            } catch (InvalidAttributeValueException iave) {
            } catch (MBeanException mbe) { 
            } catch (ReflectionException re) { }
            
        }
        return list;
    }

    /**
     * True when the expected type names equal the signature element by element. A null signature
     * counts as zero parameters, so it matches only an empty list. For example, [int] matches
     * {"int"} but not {"long"} or null.
     */
    private boolean signaturesMatch(ArrayList paramTypes, String[] signature)
    {
        if (signature != null)
        {
            if (paramTypes.size() != signature.length)
                return false;
            for (int lcv = 0; lcv < signature.length; lcv++)
            {
                Object type = paramTypes.get(lcv);
                String paramType = signature[lcv];
                if (!paramType.equals(type))
                    return false;
            }
        }
        else if (paramTypes.size() != 0)
          return false;

        return true;
    }

    /**
     * No operations exist, so every call fails with a ReflectionException wrapping
     * NoSuchMethodException whose message shows the requested signature. For example, op with
     * {"int", "java.lang.String"} gives Method not found: op(int, java.lang.String), and a null
     * sig gives op().
     */
    public Object invoke(String operName, Object[] opArgs, String[] sig)
        throws MBeanException, ReflectionException {
        ArrayList paramTypes = new ArrayList();

        StringBuffer msg = new StringBuffer(128);

        msg.append("Method not found: ");
        msg.append(operName);
        msg.append("(");
        for (int i=0; sig != null && i < sig.length; i++) {
            msg.append(sig[i]);
            if (i < sig.length - 1) {
                msg.append(", ");
            }
        }
        msg.append(")");
        String argError = msg.toString();
        throw new ReflectionException(new NoSuchMethodException(argError));
    }

    /**
     * Persistence is not supported; load and store do nothing.
     */
    public void load()
    throws MBeanException, RuntimeOperationsException,
    InstanceNotFoundException
    {
    }

    public void store()
    throws MBeanException, RuntimeOperationsException,
    InstanceNotFoundException
    {
    }

    /**
     * This and the following listener and notification methods accept their calls and do nothing,
     * so no listener is ever notified.
     */
    public void addAttributeChangeNotificationListener(NotificationListener listener, String attributeName, Object handback)
    throws MBeanException, RuntimeOperationsException,
    IllegalArgumentException
    {
    }

    public void removeAttributeChangeNotificationListener(NotificationListener listener, String attributeName)
    throws MBeanException, RuntimeOperationsException,
    ListenerNotFoundException
    {
    }

    public void sendAttributeChangeNotification(Attribute oldValue, Attribute newValue)
    throws MBeanException, RuntimeOperationsException
    {
    }

    public void sendAttributeChangeNotification(AttributeChangeNotification notification)
    throws MBeanException, RuntimeOperationsException
    {
    }

    public void sendNotification(Notification ntfyObj)
    throws MBeanException, RuntimeOperationsException
    {
    }

    public void sendNotification(String ntfyText)
    throws MBeanException, RuntimeOperationsException
    {
    }

    public void addNotificationListener(NotificationListener listener,
                                        NotificationFilter filter, Object handback)
    throws IllegalArgumentException
    {
    }

    public void removeNotificationListener(NotificationListener listener)
    throws ListenerNotFoundException
    {
    }

    /**
     * Matches the empty notification list in the static info.
     */
    public MBeanNotificationInfo[] getNotificationInfo() {
        return new MBeanNotificationInfo [0];
    }
}
