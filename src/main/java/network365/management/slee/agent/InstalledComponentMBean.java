/*
 * Exposes one InstalledComponent through JMX as a read-only ModelMBean with three String
 * attributes (className, status and description), no operations, no constructors and no
 * notifications. The static block builds that metadata once, and every instance shares it. When
 * registered, preRegister fixes this bean's ObjectName, registers an MBean for each child the
 * component already has, caches each child's ObjectName, and then subscribes to the component so
 * later child creation and destruction register or unregister MBeans. preDeregister reverses this:
 * it drops the subscription and then unregisters every cached child. Setters, invoke and the
 * notification methods either do nothing or reject the call.
 */
package network365.management.slee.agent;

import java.util.ArrayList;
import java.util.Collection;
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

public class InstalledComponentMBean implements ManagedObjectListener, ModelMBean, MBeanRegistration {
	
	private static final Category log = Category.getInstance(InstalledComponentMBean.class.getName());
	/**
	 * These two constants become the X-N365-ManagementGroup and X-N365-ManagementInterface key
	 * values in the name that preRegister derives for this bean.
	 */
	public static final String moGroup = "configuration";
	public static final String moInterface = "raw";
	/**
	 * Built once in the static block and returned unchanged by getMBeanInfo; setModelMBeanInfo
	 * never replaces it.
	 */
	private static ModelMBeanInfoSupport modelMBeanInfo;
	
	static
	{
		// A Hashtable does not keep insertion order, so this list records the order in which
		// attributes are copied into the metadata array.
		ArrayList attributeOrder = new ArrayList();
		
		Hashtable attributes = new Hashtable();
		AttributeInfo ai = null;
		
		{
			ai = new AttributeInfo("className", "The class that implements the service");
			ai.setDisplayName("Class Name");
			attributes.put("className", ai);
			attributeOrder.add("className");
			
			ai.addDescriptorField("visibility", "1");
		}
		
		{
			ai = new AttributeInfo("status", "The configuration status of the service type");
			ai.setDisplayName("Service Status");
			attributes.put("status", ai);
			attributeOrder.add("status");
			
			ai.addDescriptorField("visibility", "1");
		}
		
		{
			ai = new AttributeInfo("description", "Short description of the service");
			ai.setDisplayName("Service Description");
			attributes.put("description", ai);
			attributeOrder.add("description");
			
			ai.addDescriptorField("visibility", "1");
		}
		
		// A second pass looks each attribute up by name and marks it readable with type String;
		// writability is never set here.
		ai = (AttributeInfo) attributes.get("className");
		ai.setReadable(true);
		ai.setType("java.lang.String");
		
		ai = (AttributeInfo) attributes.get("status");
		ai.setReadable(true);
		ai.setType("java.lang.String");
		
		ai = (AttributeInfo) attributes.get("description");
		ai.setReadable(true);
		ai.setType("java.lang.String");
		
		// The array is sized from the table but filled in list order, so both must hold exactly
		// the same names, or the index overruns the array or leaves null slots.
		ModelMBeanAttributeInfo[] attributeArray = new ModelMBeanAttributeInfo[attributes.size()];
		int ctr = 0;
		
		for(Iterator i = attributeOrder.iterator(); i.hasNext();) {
			AttributeInfo a = (AttributeInfo) attributes.get((String)i.next());
			attributeArray[ctr] = new ModelMBeanAttributeInfo(a.getName(),a.getType(),a.getDescription(),a.isReadable(),a.isWritable(),a.isIs(), a.getDescriptor());
			ctr++;
		}
		
		
		ArrayList operationOrder = new ArrayList();
		
		// The operation list is never filled, so the metadata declares no operations, which
		// matches invoke rejecting every call.
		ModelMBeanOperationInfo[] operationArray = (ModelMBeanOperationInfo[])operationOrder.toArray(new ModelMBeanOperationInfo[] {});
		ModelMBeanConstructorInfo[] constructorArray = new ModelMBeanConstructorInfo[] {};
		ModelMBeanNotificationInfo[] notificationArray = new ModelMBeanNotificationInfo[]{};
		
		BaseDescriptor mbd = new MBeanDescriptor();
		mbd.setField("name", "network365.management.slee.agent.InstalledComponentMBean");
		
		modelMBeanInfo = new ModelMBeanInfoSupport("network365.management.slee.agent.InstalledComponentMBean",
                "This list provides a read only description of the services installed on the server, together with their current state",
                attributeArray,constructorArray,operationArray,notificationArray, mbd);
		
	}
	
	/*	Returns an ObjectName suitable for looking up the Management Bean that accompanies
	* 	the specified ManagedObject. The name is derived from this MBean's own name, with
	*	this MBean's type/name pair added as a key so that the child's name stays unique.
	*/
	
	private ObjectName makeChildName(ManagedObject child)
	throws MalformedObjectNameException, N365ManagementException {
		
		// All children must be based off of the mbeanName of this MBean.
		String domain = mbeanName.getDomain();
		// The key properties are copied from this bean's own name, so preRegister must have set
		// mbeanName first. This bean's Type value then becomes a key whose value is its Name; for
		// example Type=T,Name=N gives the child an extra key T=N. A missing Type or Name key would
		// make Hashtable.put throw a NullPointerException.
		Hashtable properties = new Hashtable(mbeanName.getKeyPropertyList());
		properties.put(mbeanName.getKeyProperty("Type"), mbeanName.getKeyProperty("Name"));
		
		// Add ManagedObject type, name, display name
		String name = child.getName();
		String type = child.getType();
		String displayName = child.getDisplayName();
		
		// The RuntimeException thrown here is unchecked, so notifyChildCreated does not catch it;
		// preRegister catches it through its generic Exception handler and logs it.
		if ( GeneratedTreeModel.hasInvalidChars(type) ||
				GeneratedTreeModel.hasInvalidChars(name))
			
			throw new RuntimeException("Object has invalid characters. The following chars " +
			"are not allowed. :,=*?");
		
		// These puts replace the Type and Name copied from the parent. Null values get placeholder
		// text because Hashtable cannot hold null values.
		properties.put("Type",type!=null?type:"MissingType");
		properties.put("Name",name!=null?name:"MissingName");
		properties.put("DisplayName",displayName!=null?displayName:"MissingDisplayName");
		// Unlike this bean's own fixed group and interface, each child's values are looked up from
		// the child object.
		properties.put("X-N365-ManagementGroup", MBeanFinder.findMoGroupForObject(child));
		properties.put("X-N365-ManagementInterface", MBeanFinder.findMoInterfaceForObject(child));
		
		return new ObjectName(domain, properties);
	}
	
	/**
	 * Accepts any object but fails at once with IllegalArgumentException unless it is an
	 * InstalledComponent.
	 */
	public InstalledComponentMBean(Object managedObject) {
		if (!(managedObject instanceof InstalledComponent)) {
			throw new IllegalArgumentException("MBean initialized with inappropriate object type");
		}
		this.managedObject = (InstalledComponent) managedObject;
		
		// The cache is created here so it exists before preRegister or any listener callback uses
		// it.
		objectNameCache = new Hashtable();
		
		
	}
	
	/**
	 * Performs no type or null check; a null component fails later in preRegister.
	 */
	public InstalledComponentMBean(InstalledComponent managedObject) {
		this.managedObject = managedObject;
		
		objectNameCache = new Hashtable();
	}
	
	
	// --------------------------------------------------------------------------
	// ManagedObjectListener interface methods
	// --------------------------------------------------------------------------
	
	public void notifyChildCreated(ManagedObject object) {
		// We might get a notification at the same time that we are doing a
		// recursive register. If that is the case, then we don't want
		// to register twice.
		if (object != null) {
			// The cache is keyed by the ManagedObject itself, so the object's equals and hashCode
			// decide what counts as already registered. Callbacks only arrive after preRegister
			// has set mbeanServer and mbeanName.
			if (!objectNameCache.containsKey(object)) {
				try {
					Object mbean = MBeanFinder.findMBeanForObject(object);
					// This local name hides the field of the same name.
					ObjectName mbeanName = makeChildName(object);
					mbeanServer.registerMBean(mbean,mbeanName);
					// The object is cached only after registration succeeds, so a failed
					// registration leaves no entry and a later notification for the same object
					// tries again.
					objectNameCache.put(object, mbeanName); // cache the objectname
				}
				catch(N365ManagementException k) {
					StringBuffer logMessage = new StringBuffer(128);
					logMessage.append("N365 mgmt exception registering object, type=[");
					logMessage.append(object.getType());
					logMessage.append("], name=[");
					logMessage.append(object.getName());
					logMessage.append("]");
					log.error(logMessage.toString(), k);
				}
				catch(JMException jme) {
					StringBuffer logMessage = new StringBuffer(128);
					logMessage.append("JMX exception registering object, type=[");
					logMessage.append(object.getType());
					logMessage.append("], name=[");
					logMessage.append(object.getName());
					logMessage.append("]");
					log.error(logMessage.toString(), jme);
				}
			}
		}
	}
	
	public void notifyChildDestroyed(ManagedObject object) {
		if (object != null) {
			// Only objects this bean registered are unregistered; any other object is ignored.
			if (objectNameCache.containsKey(object)) {
				try {
					mbeanServer.unregisterMBean((ObjectName) objectNameCache.get(object));
					// The entry is removed only after unregistering succeeds; if unregisterMBean
					// throws, the entry stays and preDeregister tries again.
					objectNameCache.remove(object);
				}
				catch(JMException jme) {
					StringBuffer logMessage = new StringBuffer(128);
					logMessage.append("JMX exception deregistering object, type=[");
					logMessage.append(object.getType());
					logMessage.append("], name=[");
					logMessage.append(object.getName());
					logMessage.append("]");
					log.error(logMessage.toString(), jme);
				}
			}
		}
	}
	
	// --------------------------------------------------------------------------
	// MBeanRegistration interface methods
	// --------------------------------------------------------------------------
	
	public ObjectName preRegister(MBeanServer server, ObjectName name)
	throws Exception {
		// The server must be stored before children are registered below, because that
		// registration uses it.
		this.mbeanServer = server;
		
		// A caller-supplied name is used as given. Otherwise the name is built from the
		// component's type, name, display name and location in the server's default domain, and a
		// null in any of these makes Hashtable.put throw.
		if (name == null) {
			String type = managedObject.getType();
			String mbeanname = managedObject.getName();
			
			if ( GeneratedTreeModel.hasInvalidChars(type) ||
					GeneratedTreeModel.hasInvalidChars(mbeanname))
				
				throw new RuntimeException("Object has invalid characters. The following chars " +
				"are not allowed. :,=*?");
			
			Hashtable properties = new Hashtable();
			properties.put("Type", type);
			properties.put("Name", mbeanname);
			properties.put("DisplayName", managedObject.getDisplayName());
			properties.put("Location", managedObject.getLocation());
			properties.put("X-N365-ManagementGroup", moGroup);
			properties.put("X-N365-ManagementInterface", moInterface);
			
			name = new ObjectName(server.getDefaultDomain(), properties);
		}
		
		// The name is stored before the child loop because makeChildName derives every child name
		// from it.
		this.mbeanName = name;
		
		// Register MBeans for any children the managed object already has; children
		// created later are picked up through the listener registered below
		
		Iterator k = managedObject.getChildren();
		// A null iterator is treated as having no children.
		if (k != null) {
			Object child;
			while (k.hasNext()){
				child = k.next();
				// Children that are not ManagedObject instances are skipped without registration
				// or logging.
				if (child instanceof ManagedObject) {
					try {
						Object mbean = MBeanFinder.findMBeanForObject(child);
						ObjectName mbeanName = makeChildName((ManagedObject) child);
						mbeanServer.registerMBean(mbean,mbeanName);
						objectNameCache.put(child, mbeanName); // cache the objectname
					}
					catch(Exception jme) {
						// Every exception, including the invalid-character RuntimeException from
						// makeChildName, is logged, so one bad child neither stops the loop nor
						// aborts this bean's registration.
						ManagedObject mo = (ManagedObject) child;
						StringBuffer logMessage = new StringBuffer(128);
						logMessage.append("JMX exception registering object, type=[");
						logMessage.append(mo.getType());
						logMessage.append("], name=[");
						logMessage.append(mo.getName());
						logMessage.append("]");
						log.error(logMessage.toString(), jme);
					}
				}
			}
		}
		
		// Register ourselves as a managed object listener for the managed object
		// that we represent.
		managedObject.registerManagedObjectListener(this);
		
		// The server registers this bean under the returned name, which is either the one passed
		// in or the derived one.
		return this.mbeanName;
	}
	
	public void postRegister(Boolean registrationDone) {
	}
	
	public void preDeregister() throws Exception {
		// The listener is removed first, so no new child can be registered and cached while the
		// cache is being drained.
		managedObject.unregisterManagedObjectListener(this);
		// go through list of objects, and unregister each one
		for (ObjectName objectName : (Collection<ObjectName>) objectNameCache.values()) {
			try {
				mbeanServer.unregisterMBean(objectName);
			}
			catch(JMException jme) {
				// we can't do much about an exception here anyway, as we
				// will carry on just trying to unregister as many MBeans
				// as possible
				StringBuffer logMessage = new StringBuffer(128);
				logMessage.append("Failed to unregister MBean, object name=[");
				logMessage.append(objectName.toString());
				logMessage.append("]");
				log.error(logMessage.toString(), jme);
			}
		}
		
		// The cache is cleared even if some unregistrations failed, so those names are no longer
		// tracked.
		objectNameCache.clear();
	}
	
	public void postDeregister() {
		
	}
	
	// -----------------------------------------------------------------------------
	// Does nothing. We don't allow the schema or the managed resource to be changed.
	// -----------------------------------------------------------------------------
	
	public void setModelMBeanInfo(ModelMBeanInfo arg0) throws javax.management.MBeanException, javax.management.RuntimeOperationsException {
		
	}
	
	public void setManagedResource(Object arg0, String arg1) throws javax.management.MBeanException, javax.management.RuntimeOperationsException, javax.management.InstanceNotFoundException, javax.management.modelmbean.InvalidTargetObjectTypeException  {
		
	}
	
	// -----------------------------------------------------------------------------
	// Implementation of DynamicMBean methods
	// -----------------------------------------------------------------------------
	
	public MBeanInfo getMBeanInfo()
    { return modelMBeanInfo; }
	
	/**
	 * Each known attribute is read live from the component. A null name throws
	 * NullPointerException inside the try, so it reaches the caller wrapped in MBeanException, as
	 * any getter failure does, while an unknown name gives AttributeNotFoundException.
	 */
	public Object getAttribute(String param)
	throws javax.management.AttributeNotFoundException, javax.management.MBeanException, javax.management.ReflectionException
	{
		try {
			if (param.equals("className")) {
				return managedObject.getClassName();
			}
			if (param.equals("status")) {
				return managedObject.getStatus();
			}
			if (param.equals("description")) {
				return managedObject.getDescription();
			}
		}
		catch(Exception e) { throw new javax.management.MBeanException(e); }
		
		throw new javax.management.AttributeNotFoundException();
	}
	
	/**
	 * Any attribute that fails to read is left out without notice, so the returned list can be
	 * shorter than the requested names; a null array throws NullPointerException.
	 */
	public javax.management.AttributeList getAttributes(String[] attributeNames) {
		AttributeList attributeList = new AttributeList();
		for(int i=0;i<attributeNames.length;i++){
			try{
				String attr =  attributeNames[i];
				Object val = getAttribute(attr);
				attributeList.add(new Attribute(attr, val));
			}
			catch(
					javax.management.AttributeNotFoundException anfe) {}
			catch(javax.management.MBeanException mbe) {}
			catch(javax.management.ReflectionException re) {}
		}
		return attributeList;
	}
	
	/**
	 * Always throws AttributeNotFoundException, whatever the name, so no attribute can be written
	 * through JMX.
	 */
	public void setAttribute(javax.management.Attribute attribute) throws javax.management.AttributeNotFoundException, javax.management.InvalidAttributeValueException, javax.management.MBeanException, javax.management.ReflectionException
	{
		
		String name = attribute.getName();
		Object value = attribute.getValue();
		
		
		
		throw new javax.management.AttributeNotFoundException();
	}
	
	/**
	 * Because setAttribute always throws, every entry is dropped and the returned list is always
	 * empty.
	 */
	public javax.management.AttributeList setAttributes(javax.management.AttributeList attributeList)
	{
		AttributeList returnList = new AttributeList();;
		for (Iterator i = attributeList.listIterator();i.hasNext();)  {
			Attribute a = (Attribute) i.next();
			try{
				setAttribute(a);
				returnList.add(new Attribute(a.getName(),getAttribute(a.getName())));
			} catch (AttributeNotFoundException e1) {
			} catch (InvalidAttributeValueException e2) {
			} catch (MBeanException e3) {
			} catch (ReflectionException e4) {
			}
		}
		
		return returnList;
	}
	
	/**
	 * Compares the expected type names in parms with the given params in order. For example, a
	 * list holding java.lang.String matches {"java.lang.String"} but not null, while a null params
	 * array matches only an empty list.
	 */
	private boolean signaturesMatch(ArrayList parms, String[] params)
	{
		if (params != null) {
			if (parms.size() != params.length) return false;
			for(int i=0; i<params.length; i++) {
				if (!params[i].equals(parms.get(i))) return false;
			}
		}
		else {
			return (parms.size() == 0);
		}
		return true;
	}
	
	/**
	 * Always fails with a ReflectionException that wraps a NoSuchMethodException. For example,
	 * invoke("start", args, {"int", "java.lang.String"}) gives the message "Method not found:
	 * start(int, java.lang.String)", and null parameter types give "start()".
	 */
	public Object invoke(String operation, Object[] params, String[] paramTypes) throws javax.management.MBeanException, javax.management.ReflectionException {
		

		StringBuffer mess = new StringBuffer(128);
		mess.append("Method not found: ");
		mess.append(operation);
		mess.append("(");
		if (paramTypes != null) {
			for (int i=0; i<paramTypes.length;i++) {
				mess.append(paramTypes[i]);
				// The comma goes only between entries, never after the last one.
				if (i < paramTypes.length - 1) {	
					mess.append(", ");
				}
			}
		}
		mess.append(")");
		
		String message = mess.toString();
		
		throw new javax.management.ReflectionException(new NoSuchMethodException(message));
		
	}
	
	// -----------------------------------------------------------------------------
	// Implementation of ModelMBean specific methods
	// -----------------------------------------------------------------------------
	
	public void load()
	throws javax.management.MBeanException, javax.management.RuntimeOperationsException, javax.management.InstanceNotFoundException {
		
	}
	
	public void store()
	throws javax.management.MBeanException, javax.management.RuntimeOperationsException, javax.management.InstanceNotFoundException {
	}
	
	/**
	 * Listener registration is accepted and discarded, and the send methods below do nothing, so
	 * no attribute-change or other notification is ever delivered.
	 */
	public void addAttributeChangeNotificationListener(javax.management.NotificationListener listener, String attributeName, Object data)
	throws javax.management.MBeanException, javax.management.RuntimeOperationsException, java.lang.IllegalArgumentException{
	}
	
	public void removeAttributeChangeNotificationListener(javax.management.NotificationListener listener, String attributeName)
	throws javax.management.MBeanException, javax.management.RuntimeOperationsException, javax.management.ListenerNotFoundException{
	}
	
	public void sendAttributeChangeNotification(javax.management.Attribute oldValue, javax.management.Attribute newValue)
	throws javax.management.MBeanException, javax.management.RuntimeOperationsException{
	}
	
	public void sendAttributeChangeNotification(javax.management.AttributeChangeNotification notification)
	throws javax.management.MBeanException, javax.management.RuntimeOperationsException{
	}
	
	public void sendNotification(Notification notification)
	throws javax.management.MBeanException, javax.management.RuntimeOperationsException{
	}
	
	public void sendNotification(String notificationType)
	throws javax.management.MBeanException, javax.management.RuntimeOperationsException{
	}
	
	// -----------------------------------------------------------------------------
	// Implementation of NotificationBroadcaster specific methods
	// -----------------------------------------------------------------------------
	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
	throws IllegalArgumentException {
	}
	
	public void removeNotificationListener(NotificationListener listener)
	throws ListenerNotFoundException {
	}
	
	/**
	 * Returns a new empty array, which matches the empty notification array in the shared
	 * metadata.
	 */
	public MBeanNotificationInfo[] getNotificationInfo() {
		return new MBeanNotificationInfo[] {};
	}
	
	
	// ==========================================================================
	//
	// private instance variables
	//
	// ==========================================================================
	
	private MBeanServer mbeanServer;
	/**
	 * Set in preRegister and used as the base for every child name that makeChildName builds.
	 */
	private ObjectName mbeanName;
	/**
	 * The component being exposed, fixed at construction; every attribute read and child lookup
	 * goes through it.
	 */
	private InstalledComponent managedObject;
	
	/**
	 * Maps each child ManagedObject to the ObjectName it was registered under, and gains an entry
	 * only after a successful registration.
	 */
	private Hashtable objectNameCache; // cache objecName's as objects are registered for recursive unregistering
	
}
