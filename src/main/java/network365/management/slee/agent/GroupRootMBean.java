/*
 * Exposes a group-root managed object to a JMX MBean server as a model MBean and mirrors its
 * children there as separate MBeans. When the server registers this MBean, preRegister records the
 * server, builds a name if none was given, registers one MBean per existing child and then
 * subscribes to the group root for child creation and destruction. The child callbacks and
 * preDeregister use the server and the objectNameCache map from managed object to registered name,
 * so they depend on preRegister having run first. The MBean itself has no readable or writable
 * attributes, no operations, no persistence and no notifications.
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

public class GroupRootMBean implements ManagedObjectListener, ModelMBean, MBeanRegistration {
	
	/**
	 * One shared logger for every instance; child registration failures are logged here instead of
	 * being thrown.
	 */
	private static final Category log = Category.getInstance(GroupRootMBean.class.getName());

	public static final String moGroup = "configuration";
	public static final String moInterface = "raw";

	/**
	 * Built once in the static block and returned by getMBeanInfo for every instance, so all
	 * instances describe themselves identically.
	 */
	private static ModelMBeanInfoSupport modelMBeanInfo = null;

	static {

		// first, build the attributes table
		ArrayList vec = new ArrayList();
		Hashtable attributeDescriptionTable = new Hashtable();
		// The array is sized from the description table, and the loop below fills one slot per
		// name in vec; both collections start empty here, so the array has length zero and the
		// loop body does not run.
		ModelMBeanAttributeInfo attrs[] = new ModelMBeanAttributeInfo[attributeDescriptionTable.size()];

		int ii = 0;
		for (Iterator it = vec.iterator(); it.hasNext();) {
			String name = (String) it.next();
			AttributeInfo info = (AttributeInfo) attributeDescriptionTable.get(name);

			attrs[ii] = new ModelMBeanAttributeInfo(info.getName(), // name
					info.getType(), // cls
					info.getDescription(), // descr
					info.isReadable(), // read
					info.isWritable(), // write
					info.isIs(), // isIs
					info.getDescriptor());
			
			ii++;
		}

		// second, build the operations table
		vec = new ArrayList();
		// Converting an empty list gives a zero-length operations array, matching invoke, which
		// accepts no operation.
		ModelMBeanOperationInfo opers[] = (ModelMBeanOperationInfo[]) vec.toArray(new ModelMBeanOperationInfo[0]);

		// now construct empty for the remaining portions, and assemble
		// everything!
		ModelMBeanConstructorInfo constr[] = new ModelMBeanConstructorInfo[0];
		ModelMBeanNotificationInfo noti[] = new ModelMBeanNotificationInfo[0];
		BaseDescriptor mbeanDescriptor = new MBeanDescriptor();
		mbeanDescriptor.setField("name", "network365.management.slee.agent.GroupRootMBean");

		modelMBeanInfo = new ModelMBeanInfoSupport("network365.management.slee.agent.GroupRootMBean", // name
				"Use the tree object in the left pane to navigate the services currently loaded. You can manage the configuration for an individual service as well as requesting that service to start or stop.", // description
				attrs, // attributes array
				constr, // constr array -- empty
				opers, // operation array, from above
				noti, // notifications -- none for this program
				mbeanDescriptor);
	}

	/**
	 * Set by preRegister and read by the child callbacks and preDeregister; it stays null until
	 * this MBean is being registered.
	 */
	private MBeanServer mbeanServer = null;
	/**
	 * Parent name, either the one passed to preRegister or the one generated there; makeChildName
	 * derives every child name from it.
	 */
	private ObjectName mbeanName = null;
	private GroupRoot managedObject = null;
	/**
	 * Maps each registered child ManagedObject to the ObjectName it was registered under, so
	 * destruction and deregistration can find the exact name again.
	 */
	private Hashtable objectNameCache;

	private ObjectName makeChildName(ManagedObject mo) throws MalformedObjectNameException, N365ManagementException {

		String domain = mbeanName.getDomain();
		// Child names start as a copy of the parent's key properties, so they keep the parent's
		// keys such as Location.
		Hashtable map = new Hashtable(mbeanName.getKeyPropertyList());
		// Adds the parent's Type as a key with the parent's Name as its value; for a parent with
		// Type=GroupRoot and Name=root the child gains GroupRoot=root. Hashtable rejects null keys
		// and values, so the parent name must carry both Type and Name.
		map.put(mbeanName.getKeyProperty("Type"), mbeanName.getKeyProperty("Name"));

		String name = mo.getName();
		String type = mo.getType();
		String displayName = mo.getDisplayName();

		// Names containing characters the message below lists cannot be placed in an ObjectName,
		// so they are rejected with an unchecked exception rather than a checked one.
		if (!GeneratedTreeModel.hasInvalidChars(type) && !GeneratedTreeModel.hasInvalidChars(name)) {

			// These puts overwrite the copied parent Type and Name, giving the child its own
			// identity; null parts get placeholder text because Hashtable cannot hold null values.
			map.put("Type", type != null ? type : "MissingType");
			map.put("Name", name != null ? name : "MissingName");
			map.put("DisplayName", displayName != null ? displayName : "MissingDisplayName");
			// The group and interface values come from lookups on the child itself, and a null
			// result would make this Hashtable put throw.
			map.put("X-N365-ManagementGroup", MBeanFinder.findMoGroupForObject(mo));
			map.put("X-N365-ManagementInterface", MBeanFinder.findMoInterfaceForObject(mo));

			return new ObjectName(domain, map);
		} else {
			throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
		}

	}

	public GroupRootMBean(Object object) {
		// A null argument also fails this instanceof test, so it is rejected with
		// IllegalArgumentException.
		if (object instanceof GroupRoot) {
			this.managedObject = (GroupRoot) object;
			this.objectNameCache = new Hashtable();
		} else {
			throw new IllegalArgumentException("MBean initialized with inappropriate object type");
		}
	}

	/**
	 * Unlike the Object constructor, this one does no type or null check.
	 */
	public GroupRootMBean(GroupRoot object) {
		this.managedObject = object;
		this.objectNameCache = new Hashtable();
	}
	
	public void notifyChildCreated(ManagedObject mo) {
		// Skipping children already in the cache keeps a child reported again from being
		// registered twice.
		if(mo != null && !objectNameCache.containsKey(mo)) {
			try {
				Object mbean = MBeanFinder.findMBeanForObject(mo);
				ObjectName oName = makeChildName(mo);
				mbeanServer.registerMBean(mbean, oName);
				// The cache entry is written only after registration succeeds, so a failed child
				// is not recorded and a later notification tries again. An invalid-character
				// RuntimeException from makeChildName is not caught here and reaches the caller.
				objectNameCache.put(mo, oName);
			} catch(N365ManagementException e) {
				StringBuffer buf = new StringBuffer(128);
				buf.append("N365 mgmt exception registering object, type=[");
				buf.append(mo.getType());
				buf.append("], name=[");
				buf.append(mo.getName());
				buf.append("]");
				log.error(buf.toString(), e);
			} catch(JMException e) {
				StringBuffer buf = new StringBuffer(128);
				buf.append("JMX exception registering object, type=[");
				buf.append(mo.getType());
				buf.append("], name=[");
				buf.append(mo.getName());
				buf.append("]");
				log.error(buf.toString(), e);
			}
		}
	}
	
	public void notifyChildDestroyed(ManagedObject mo) {
		// Only children this MBean registered are unregistered; unknown ones are ignored.
		if(mo != null && objectNameCache.containsKey(mo)) {
			try {
				mbeanServer.unregisterMBean((ObjectName)objectNameCache.get(mo));
				// If unregistering fails, the entry stays cached, so preDeregister will attempt it
				// again.
				objectNameCache.remove(mo);
			}catch(JMException e) {
				StringBuffer buf = new StringBuffer(128);
				buf.append("JMX exception deregistering object, type=[");
				buf.append(mo.getType());
				buf.append("], name=[");
				buf.append(mo.getName());
				buf.append("]");
				log.error(buf.toString(), e);
			}
		}
	}

	public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {

		// Stored before anything else because child registration below and later callbacks use
		// this server.
		this.mbeanServer = server;
		if (name == null) {
			String type = managedObject.getType();
			String objName = managedObject.getName();
			if (!GeneratedTreeModel.hasInvalidChars(type) && !GeneratedTreeModel.hasInvalidChars(objName)) {

				Hashtable map = new Hashtable();

				map.put("Type", type);
				map.put("Name", objName);
				map.put("DisplayName", managedObject.getDisplayName());
				map.put("Location", managedObject.getLocation());
				map.put("X-N365-ManagementGroup", moGroup);
				map.put("X-N365-ManagementInterface", moInterface);

				// Generated names use the server's default domain, with the type, name, display
				// name, location and the fixed group and interface values as key properties; a
				// null location or display name would make Hashtable.put throw.
				name = new ObjectName(server.getDefaultDomain(), map);
			} else {
				throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
			}
		}

		this.mbeanName = name;

		// Register my children
		Iterator children = managedObject.getChildren();
		if (children != null) {
			while (children.hasNext()) {
				Object o = children.next();
				if (o instanceof ManagedObject) {
					// This catch takes every Exception, including the invalid-character
					// RuntimeException, so one bad child is logged and the rest are still
					// registered.
					try {
						Object mbean = MBeanFinder.findMBeanForObject(o);
						ObjectName oName = makeChildName((ManagedObject)o);
						server.registerMBean(mbean, oName);
						objectNameCache.put(o, oName);
					} catch(Exception e) {
						ManagedObject mo = (ManagedObject)o;
						StringBuffer buf = new StringBuffer(128);
						buf.append("JMX exception registering object, type=[");
						buf.append(mo.getType());
						buf.append("], name=[");
						buf.append(mo.getName());
						buf.append("]");
						log.error(buf.toString(), e);
					}
				}
			}
		}
		
		// The listener is added only after the initial sweep and after mbeanServer and mbeanName
		// are set, so callbacks never see those fields as null.
		this.managedObject.registerManagedObjectListener(this);

		return mbeanName;
	}

	public void postRegister(Boolean registrationDone) {
		
	}

	public void preDeregister() throws Exception {
		// Unsubscribing first stops new child callbacks from changing the cache while it is
		// iterated below.
		this.managedObject.unregisterManagedObjectListener(this);
		// Every cached child is attempted; a failure is logged and the loop continues.
		for(Iterator objnamesit = objectNameCache.values().iterator(); objnamesit.hasNext(); ) {
			ObjectName next = (ObjectName)objnamesit.next();
			try {
				mbeanServer.unregisterMBean(next);
			} catch(JMException e) {
				StringBuffer buf = new StringBuffer(128);
				buf.append("Failed to unregister MBean, object name=[");
				buf.append(next.toString());
				buf.append("]");
				log.error(buf.toString(), e);
			}
		}
		// The cache is cleared even when some unregistrations failed, so those names are no longer
		// tracked.
		objectNameCache.clear();
	}

	public void postDeregister() {
		
	}

	/**
	 * No effect: getMBeanInfo keeps returning the static info.
	 */
	public void setModelMBeanInfo(ModelMBeanInfo mbi) throws MBeanException, RuntimeOperationsException {

	}

	/**
	 * No effect: the managed object stays the one given to the constructor.
	 */
	public void setManagedResource(Object mr, String mr_type) throws MBeanException, RuntimeOperationsException, InstanceNotFoundException,
			InvalidTargetObjectTypeException {

	}

	public MBeanInfo getMBeanInfo() {

		return modelMBeanInfo;

	}

	// -----Begin getter/setters-----

	public Object getAttribute(String name) throws AttributeNotFoundException, MBeanException, ReflectionException {

		// No attribute exists, so every name fails, which is why getAttributes and setAttributes
		// return empty lists.
		throw new AttributeNotFoundException();

	}

	public AttributeList getAttributes(String[] names) {

		AttributeList list = new AttributeList();

		// A null names array throws NullPointerException here; each failing name is skipped, and
		// with getAttribute always throwing the list stays empty.
		for (int ii = 0; ii < names.length; ii++) {

			try {
				String curname = names[ii];

				Object result = this.getAttribute(curname);

				list.add(new Attribute(curname, result));
			} catch (AttributeNotFoundException | MBeanException | ReflectionException e) {
				// ignore it
			}

		}

		return list;

	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {

		String attrName = attribute.getName();
		Object value = attribute.getValue();

		// Always throws, so the values read above are never applied.
		throw new AttributeNotFoundException();
	}

	public AttributeList setAttributes(AttributeList list) {

		AttributeList retval = new AttributeList();

		for (Iterator it = list.listIterator(); it.hasNext();) {
			Attribute curAttr = (Attribute) it.next();

			try {
				this.setAttribute(curAttr);
				// Reached only if setAttribute returns; the value reported back is re-read through
				// getAttribute rather than copied from the request.
				Attribute newAttr = new Attribute(curAttr.getName(), this.getAttribute(curAttr.getName()));
				retval.add(newAttr);
			} catch (AttributeNotFoundException | InvalidAttributeValueException | MBeanException | ReflectionException e) {
				// ignore the exception; we simply want to make sure it
				// isn't entered into the list
			}

		}

		return retval;

	}

	// -----Begin operation methods------
	private boolean signaturesMatch(ArrayList curList, String[] signature) {

		// Compares each type name in order; for example curList ["int"] matches {"int"} but not
		// {"long"} or {"int","int"}.
		if (signature != null) {

			if (curList.size() == signature.length) {
				for (int ii = 0; ii < signature.length; ii++) {
					if (!(signature[ii].equals(curList.get(ii)))) {
						return false;
					}
				}

				return true;
			} else {
				return false;
			}

		} else {

			// no signature matches only an empty list
			return (curList.size() == 0);
		}

	}

	/**
	 * Always throws a ReflectionException wrapping NoSuchMethodException, whose message names the
	 * requested method and signature.
	 */
	public Object invoke(String name, Object[] args, String[] signature) throws MBeanException, ReflectionException {

		ArrayList curList;

		curList = new ArrayList();

		StringBuffer sb = new StringBuffer(128);
		sb.append("Method not found: ");
		sb.append(name);
		sb.append("(");

		if (signature != null) {
			for (int ii = 0; ii < signature.length; ii++) {

				sb.append(signature[ii]);

				// Separators go only between entries, so invoke("start", args,
				// {"java.lang.String","int"}) gives "Method not found: start(java.lang.String,
				// int)".
				if (ii < (signature.length - 1)) {
					sb.append(", ");
				}

			}
		}
		sb.append(")");

		String mess = sb.toString();

		throw new ReflectionException(new NoSuchMethodException(mess));

	}

	public void load() throws MBeanException, RuntimeOperationsException, InstanceNotFoundException {
		// There's no persistence, so nothing here.

	}

	public void store() throws MBeanException, RuntimeOperationsException, InstanceNotFoundException {
		// There's no persistence, so nothing here.

	}

	public void addAttributeChangeNotificationListener(NotificationListener inlistener, String inAttributeName, Object inhandback) throws MBeanException,
			RuntimeOperationsException, IllegalArgumentException {
		// not supported

	}

	public void removeAttributeChangeNotificationListener(NotificationListener inlistener, String inAttributeName) throws MBeanException,
			RuntimeOperationsException, ListenerNotFoundException {
		// not supported

	}

	public void sendAttributeChangeNotification(Attribute curAttr, Attribute newAttr) throws MBeanException, RuntimeOperationsException {
		// not supported

	}

	public void sendAttributeChangeNotification(AttributeChangeNotification acn) throws MBeanException, RuntimeOperationsException {
		// not supported

	}

	public void sendNotification(Notification ntfyObj) throws MBeanException, RuntimeOperationsException {
		// not supported

	}

	public void sendNotification(String ntfyText) throws MBeanException, RuntimeOperationsException {
		// not supported

	}

	public void addNotificationListener(NotificationListener inlistener, NotificationFilter infilter, Object inhandback) throws IllegalArgumentException {
		// not supported

	}

	public void removeNotificationListener(NotificationListener inlistener) throws ListenerNotFoundException {
		// not supported

	}

	public MBeanNotificationInfo[] getNotificationInfo() {
		// A new empty array on each call: this MBean declares no notification types.
		return new MBeanNotificationInfo[0];
	}
}
