/*
 * Exposes one Log4jLogger through JMX as a model MBean with two read-write String attributes,
 * level and appender, and mirrors the logger's child managed objects into the same MBean server.
 * The static block builds a single ModelMBeanInfoSupport that every instance reports. preRegister
 * stores the server, picks or builds this MBean's name, registers an MBean for each existing child
 * and then subscribes for child events. notifyChildCreated and notifyChildDestroyed keep the
 * server and objectNameCache in step afterwards, and preDeregister undoes all of it. Attribute
 * reads and writes go straight to the managed object, and invoke rejects every operation.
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

public class Log4jLoggerMBean implements ManagedObjectListener, ModelMBean, MBeanRegistration {

	/**
	 * Set only in preRegister, so the child notification methods and makeChildName work only after
	 * registration has begun.
	 */
	private MBeanServer mbeanServer;
	private Log4jLogger managedObject;
	private ObjectName mbeanName;
	/**
	 * Maps each child ManagedObject to the ObjectName its MBean was registered under; a key exists
	 * only after a successful registerMBean, which stops duplicate registration and lets
	 * deregistration find the name.
	 */
	private Hashtable objectNameCache;
	private static final Category log = Category.getInstance(Log4jLoggerMBean.class.getName());

	public static final String moGroup = "configuration";
	public static final String moInterface = "raw";

	/**
	 * Shared by all instances and built once; setModelMBeanInfo does not replace it, so
	 * getMBeanInfo always returns this static description.
	 */
	private static ModelMBeanInfoSupport modelMBeanInfo;

	static {
		// The Hashtable has no order, so attr_names fixes the array order below: level at index 0,
		// appender at index 1.
		ArrayList attr_names = new ArrayList();
		Hashtable atributes = new Hashtable();
		AttributeInfo attr = new AttributeInfo("level", "Controls the level of detail in the logged events. The following levels of logging can be specified: Debug, Info, Warn, Error, Fatal, All and Off.");
		attr.setDisplayName("Log Level");
		atributes.put("level", attr);
		attr_names.add("level");
		// Descriptor field for the client edit tool listing the seven level choices; setAttribute
		// does not check written values against this list.
		attr.addDescriptorField("x-n365-edittool", "listbox:OFF=OFF, " + "FATAL=FATAL, " + "ERROR=ERROR, " + "WARN=WARN, " + "INFO=INFO, " + "DEBUG=DEBUG, " + "ALL=ALL");
		attr = new AttributeInfo("appender", "The appender that this logging level should be applied to.");
		attr.setDisplayName("Appender");
		atributes.put("appender", attr);
		attr_names.add("appender");
		attr.addDescriptorField("x-n365-edittool", "text:80,50");
		// Type and access flags are set after both attributes exist by looking each one up again;
		// both end up readable, writable and typed java.lang.String.
		attr = (AttributeInfo) atributes.get("level");
		attr.setReadable(true);
		attr.setType("java.lang.String");
		((AttributeInfo) atributes.get("level")).setWritable(true);
		attr = (AttributeInfo) atributes.get("appender");
		attr.setReadable(true);
		attr.setType("java.lang.String");
		((AttributeInfo) atributes.get("appender")).setWritable(true);
		// Sized from the Hashtable but filled from attr_names; the two match because each name is
		// put into both exactly once.
		ModelMBeanAttributeInfo modelmbeanattributeinfo[] = new ModelMBeanAttributeInfo[atributes.size()];
		Iterator atit = attr_names.iterator();
		for (int i = 0; atit.hasNext(); i++) {
			AttributeInfo a = (AttributeInfo) atributes.get((String) atit.next());
			modelmbeanattributeinfo[i] = new ModelMBeanAttributeInfo(a.getName(), a.getType(), a.getDescription(), a.isReadable(), a.isWritable(), a.isIs(), a.getDescriptor());
		}

		// No operations, constructors or notifications are advertised, which agrees with invoke
		// rejecting every call and getNotificationInfo returning an empty array.
		ArrayList operations_list = new ArrayList();
		ModelMBeanOperationInfo operations_arr[] = (ModelMBeanOperationInfo[]) operations_list.toArray(new ModelMBeanOperationInfo[0]);
		ModelMBeanConstructorInfo modelmbeanconstructorinfo[] = new ModelMBeanConstructorInfo[0];
		ModelMBeanNotificationInfo modelmbeannotificationinfo[] = new ModelMBeanNotificationInfo[0];
		BaseDescriptor outer_descriptor = new MBeanDescriptor();
		outer_descriptor.setField("name", "network365.management.sdk.log_configuration.Log4jLoggerMBean");
		modelMBeanInfo = new ModelMBeanInfoSupport("network365.management.sdk.log_configuration.Log4jLoggerMBean", "This object maintains the configuration for a logger within log4j configuration.", modelmbeanattributeinfo, modelmbeanconstructorinfo, operations_arr, modelmbeannotificationinfo, outer_descriptor);
	}

	/**
	 * Builds a child's name from this MBean's name. It copies every parent key, including
	 * Location, and adds an entry keyed by the parent's Type value holding the parent's Name. For
	 * example, parent Type=Logger,Name=root gives the child Logger=root. The child's own Type,
	 * Name, DisplayName, group and interface then overwrite the copied keys. mbeanName must carry
	 * Type and Name keys, because Hashtable rejects a null key or value.
	 */
	private ObjectName makeChildName(ManagedObject obj) throws MalformedObjectNameException, N365ManagementException {
		String domain = mbeanName.getDomain();
		Hashtable prop = new Hashtable(mbeanName.getKeyPropertyList());
		prop.put(mbeanName.getKeyProperty("Type"), mbeanName.getKeyProperty("Name"));
		String name = obj.getName();
		String type = obj.getType();
		String displayName = obj.getDisplayName();
		if (GeneratedTreeModel.hasInvalidChars(type) || GeneratedTreeModel.hasInvalidChars(name))
			throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
		// Null child fields become fixed placeholder strings, so the ObjectName never receives a
		// null property value.
		prop.put("Type", type != null ? type : "MissingType");
		prop.put("Name", name != null ? name : "MissingName");
		prop.put("DisplayName", displayName != null ? displayName : "MissingDisplayName");
		prop.put("X-N365-ManagementGroup", MBeanFinder.findMoGroupForObject(obj));
		prop.put("X-N365-ManagementInterface", MBeanFinder.findMoInterfaceForObject(obj));
		ObjectName objectname = new ObjectName(domain, prop);
		return objectname;
	}

	/**
	 * Accepts any Object so generic lookup code can build it; anything but a Log4jLogger is
	 * rejected with IllegalArgumentException.
	 */
	public Log4jLoggerMBean(Object mo) {
		if (!(mo instanceof Log4jLogger)) {
			throw new IllegalArgumentException("MBean initialized with inappropriate object type");
		} else {
			managedObject = (Log4jLogger) mo;
			objectNameCache = new Hashtable();
			return;
		}
	}

	public Log4jLoggerMBean(Log4jLogger log4jlogger) {
		managedObject = log4jlogger;
		objectNameCache = new Hashtable();
	}

	/**
	 * Null and already-cached children are skipped. On a logged failure the child stays out of the
	 * cache, so a later call for it tries again. The invalid-character RuntimeException from
	 * makeChildName is not caught and reaches the caller.
	 */
	public void notifyChildCreated(ManagedObject child) {
		if (child != null && !objectNameCache.containsKey(child)) {
			try {
				Object mbean = MBeanFinder.findMBeanForObject(child);
				ObjectName obj_name = makeChildName(child);
				mbeanServer.registerMBean(mbean, obj_name);
				objectNameCache.put(child, obj_name);
			} catch (N365ManagementException x) {
				StringBuffer s = new StringBuffer(128);
				s.append("N365 mgmt exception registering object, type=[");
				s.append(child.getType());
				s.append("], name=[");
				s.append(child.getName());
				s.append("]");
				log.error(s.toString(), x);
			} catch (JMException x) {
				StringBuffer s = new StringBuffer(128);
				s.append("JMX exception registering object, type=[");
				s.append(child.getType());
				s.append("], name=[");
				s.append(child.getName());
				s.append("]");
				log.error(s.toString(), x);
			}
		}
	}

	/**
	 * The cache entry is removed only after unregisterMBean succeeds; on failure it stays and
	 * preDeregister tries that name again.
	 */
	public void notifyChildDestroyed(ManagedObject child) {
		if (child != null && objectNameCache.containsKey(child)) {
			try {
				mbeanServer.unregisterMBean((ObjectName) objectNameCache.get(child));
				objectNameCache.remove(child);
			} catch (JMException x) {
				StringBuffer s = new StringBuffer(128);
				s.append("JMX exception deregistering object, type=[");
				s.append(child.getType());
				s.append("], name=[");
				s.append(child.getName());
				s.append("]");
				log.error(s.toString(), x);
			}
		}
	}

	/**
	 * When the server supplies no name, one is built in the server's default domain with the same
	 * group and interface values as moGroup and moInterface. Each getter used must return
	 * non-null, since Hashtable rejects null values.
	 */
	public ObjectName preRegister(MBeanServer server, ObjectName objectname) throws Exception {
		mbeanServer = server;
		if (objectname == null) {
			String type = managedObject.getType();
			String name = managedObject.getName();
			if (GeneratedTreeModel.hasInvalidChars(type) || GeneratedTreeModel.hasInvalidChars(name))
				throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
			Hashtable prop = new Hashtable();
			prop.put("Type", type);
			prop.put("Name", name);
			prop.put("DisplayName", managedObject.getDisplayName());
			prop.put("Location", managedObject.getLocation());
			prop.put("X-N365-ManagementGroup", "configuration");
			prop.put("X-N365-ManagementInterface", "raw");
			objectname = new ObjectName(server.getDefaultDomain(), prop);
		}
		// mbeanName must be set before the child loop, because makeChildName derives every child
		// name from it.
		mbeanName = objectname;
		Iterator children = managedObject.getChildren();
		if (children != null) {
			while (children.hasNext()) {
				Object child = children.next();
				// Non-ManagedObject children are skipped. Any exception for one child is logged
				// and the loop goes on, so one bad child does not stop this MBean from
				// registering.
				if (child instanceof ManagedObject)
					try {
						Object mbean = MBeanFinder.findMBeanForObject(child);
						ObjectName obj_name = makeChildName((ManagedObject) child);
						mbeanServer.registerMBean(mbean, obj_name);
						objectNameCache.put(child, obj_name);
					} catch (Exception x) {
						ManagedObject cobj = (ManagedObject) child;
						StringBuffer s = new StringBuffer(128);
						s.append("JMX exception registering object, type=[");
						s.append(cobj.getType());
						s.append("], name=[");
						s.append(cobj.getName());
						s.append("]");
						log.error(s.toString(), x);
					}
			}
		}
		// Subscribes only after the initial children are cached; the containsKey check in
		// notifyChildCreated prevents double registration if events overlap.
		managedObject.registerManagedObjectListener(this);
		return mbeanName;
	}

	public void postRegister(Boolean done) {
	}

	/**
	 * Stops listening first so no child callbacks arrive during teardown. Each cached child is
	 * unregistered, and failures are logged without stopping the loop. The cache is cleared
	 * regardless of failures.
	 */
	public void preDeregister() throws Exception {
		managedObject.unregisterManagedObjectListener(this);
		for (Iterator i = objectNameCache.values().iterator(); i.hasNext();) {
			ObjectName child = (ObjectName) i.next();
			try {
				mbeanServer.unregisterMBean(child);
			} catch (JMException x) {
				StringBuffer s = new StringBuffer(128);
				s.append("Failed to unregister MBean, object name=[");
				s.append(child.toString());
				s.append("]");
				log.error(s.toString(), x);
			}
		}

		objectNameCache.clear();
	}

	public void postDeregister() {
	}

	/**
	 * Left empty; the MBean keeps its static info and its constructor-bound managed object.
	 */
	public void setModelMBeanInfo(ModelMBeanInfo modelmbeaninfo) throws MBeanException, RuntimeOperationsException {
	}

	public void setManagedResource(Object obj, String s) throws MBeanException, RuntimeOperationsException, InstanceNotFoundException, InvalidTargetObjectTypeException {
	}

	public MBeanInfo getMBeanInfo() {
		return modelMBeanInfo;
	}

	/**
	 * An unknown name falls through to AttributeNotFoundException. Exceptions from the logger's
	 * getters are wrapped in MBeanException. A null name throws NullPointerException inside the
	 * try, so it also comes back as MBeanException.
	 */
	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
		try {
			if (attribute.equals("level"))
				return managedObject.getLevel();
			if (attribute.equals("appender"))
				return managedObject.getAppender();
		} catch (Exception x) {
			throw new MBeanException(x);
		}
		throw new AttributeNotFoundException();
	}

	/**
	 * Names that fail are dropped silently, so the result can be shorter than the request:
	 * ["level","foo"] yields only the level entry.
	 */
	public AttributeList getAttributes(String attributes[]) {
		AttributeList l = new AttributeList();
		for (int i = 0; i < attributes.length; i++)
			try {
				String name = attributes[i];
				Object val = getAttribute(name);
				l.add(new Attribute(name, val));
			} catch (AttributeNotFoundException _ex) {
			} catch (MBeanException _ex) {
			} catch (ReflectionException _ex) {
			}

		return l;
	}

	/**
	 * A non-String value, null included, gives InvalidAttributeValueException. The catch would
	 * otherwise wrap it, so it is rethrown as is, while failures in the setters are wrapped in
	 * MBeanException.
	 */
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		String name;
		Object value;
		name = attribute.getName();
		value = attribute.getValue();
		try {
			if (name.equals("level")) {
				if (value instanceof String) {
					managedObject.setLevel((String) value);
					return;
				} else {
					throw new InvalidAttributeValueException();
				}
			}
			if (name.equals("appender")) {
				if (value instanceof String) {
					managedObject.setAppender((String) value);
					return;
				} else {
					throw new InvalidAttributeValueException();
				}
			}
		} catch (Exception x) {
			if (x instanceof InvalidAttributeValueException)
				throw (InvalidAttributeValueException) x;
			else
				throw new MBeanException(x);
		}
		throw new AttributeNotFoundException();
	}

	/**
	 * After each successful set the attribute is read back, so the result holds the value the
	 * logger now reports. Entries whose set or read fails are left out silently.
	 */
	public AttributeList setAttributes(AttributeList attrs) {
		AttributeList list = new AttributeList();
		Iterator lit = attrs.listIterator();
		while (lit.hasNext()) {
			Attribute a = (Attribute) lit.next();
			try {
				setAttribute(a);
				list.add(new Attribute(a.getName(), getAttribute(a.getName())));
			} catch (AttributeNotFoundException _ex) {
			} catch (InvalidAttributeValueException _ex) {
			} catch (MBeanException _ex) {
			} catch (ReflectionException _ex) {
			}
		}

		return list;
	}

	/**
	 * A null signature array matches only an empty list. Otherwise the sizes must be equal and
	 * each element must match by equals, in order.
	 */
	private boolean signaturesMatch(ArrayList sig_list, String sig_arr[]) {
		if (sig_arr != null) {
			if (sig_list.size() != sig_arr.length)
				return false;
			int i = 0;
			while (i < sig_arr.length)
				if (!sig_arr[i].equals(sig_list.get(i)))
					return false;
				else
					i++;
			return true;
		} else {
			return sig_list.size() == 0;
		}
	}

	/**
	 * Always throws a ReflectionException wrapping NoSuchMethodException. For example, reset with
	 * signature ["java.lang.String","int"] gives the message "Method not found:
	 * reset(java.lang.String, int)", and a null signature gives "reset()".
	 */
	public Object invoke(String operationName, Object params[], String signature[]) throws MBeanException, ReflectionException {
		StringBuffer sb = new StringBuffer(128);
		sb.append("Method not found: ");
		sb.append(operationName);
		sb.append("(");
		for (int i = 0; signature != null && i < signature.length; i++) {
			sb.append(signature[i]);
			if (i < signature.length - 1)
				sb.append(", ");
		}

		sb.append(")");
		String errmsg = sb.toString();
		throw new ReflectionException(new NoSuchMethodException(errmsg));
	}

	/**
	 * Persistence is not supported; load and store do nothing.
	 */
	public void load() throws MBeanException, RuntimeOperationsException, InstanceNotFoundException {
	}

	public void store() throws MBeanException, RuntimeOperationsException, InstanceNotFoundException {
	}

	/**
	 * Every listener and notification method here is a no-op, so registered listeners never
	 * receive anything.
	 */
	public void addAttributeChangeNotificationListener(NotificationListener notificationlistener, String s, Object obj) throws MBeanException, RuntimeOperationsException, IllegalArgumentException {
	}

	public void removeAttributeChangeNotificationListener(NotificationListener notificationlistener, String s) throws MBeanException, RuntimeOperationsException, ListenerNotFoundException {
	}

	public void sendAttributeChangeNotification(Attribute attribute, Attribute attribute1) throws MBeanException, RuntimeOperationsException {
	}

	public void sendAttributeChangeNotification(AttributeChangeNotification attributechangenotification) throws MBeanException, RuntimeOperationsException {
	}

	public void sendNotification(Notification notification) throws MBeanException, RuntimeOperationsException {
	}

	public void sendNotification(String s) throws MBeanException, RuntimeOperationsException {
	}

	public void addNotificationListener(NotificationListener notificationlistener, NotificationFilter notificationfilter, Object obj) throws IllegalArgumentException {
	}

	public void removeNotificationListener(NotificationListener notificationlistener) throws ListenerNotFoundException {
	}

	public MBeanNotificationInfo[] getNotificationInfo() {
		return new MBeanNotificationInfo[0];
	}

}
