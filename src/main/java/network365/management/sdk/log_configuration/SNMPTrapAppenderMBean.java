/*
 * Exposes one SNMPTrapAppender as a JMX model MBean with ten readable and writable attributes, no
 * operations and no notifications. A static block builds the MBean metadata once, and every
 * instance shares it. getAttribute and setAttribute map each attribute name onto the appender's
 * matching getter or setter, and writes check the value's type first. preRegister picks this
 * MBean's object name, registers an MBean for each existing child of the appender under a name
 * derived from its own, and only then subscribes to child events. Later children are then
 * registered and unregistered through notifyChildCreated and notifyChildDestroyed, and
 * preDeregister undoes all of it.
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

/**
 * This object maintains the configuration for the snmp appender within the
 * log4j configuration.
 */
public class SNMPTrapAppenderMBean implements ManagedObjectListener, ModelMBean,
		MBeanRegistration 
{
	/**
	 * The appender whose getters and setters back every attribute. It is set only by the
	 * constructors, since setManagedResource ignores its arguments.
	 */
	private SNMPTrapAppender managedObject;
	/**
	 * An entry is added only after a child's MBean registers successfully, so membership means the
	 * server holds that name. notifyChildDestroyed and preDeregister unregister exactly the names
	 * kept here.
	 */
	private Hashtable objectNameCache;	//maintains mapping (ManagedObject --> ObjectName)
	/**
	 * Assigned in preRegister and read by makeChildName, so no child name can be built before this
	 * MBean's own name is chosen.
	 */
	private ObjectName mbeanName;
	/**
	 * Also assigned in preRegister. The listener callbacks use it, and they can only arrive after
	 * preRegister subscribes at its end, by which point this is set.
	 */
	private MBeanServer mbeanServer;

	/**
	 * Registration failures for children are written here instead of being thrown to the caller.
	 */
	private static final Category log = Category.getInstance(SNMPTrapAppenderMBean.class.getName());

	/**
	 * Written as the group and interface key properties of this MBean's own generated object name;
	 * child names get theirs from MBeanFinder instead.
	 */
	public static final String moGroup = "configuration";
	public static final String moInterface = "raw";

	/**
	 * Built once by the static block and shared by every instance. getMBeanInfo hands out this
	 * same object, and setModelMBeanInfo does not replace it.
	 */
	private static ModelMBeanInfoSupport modelMBeanInfo;


	/**
	 * Each attribute is described in two passes: first its name, description, display name and
	 * descriptor fields, then its type and read/write flags, looked up again by name. The
	 * hashtable h holds the AttributeInfo objects by name, while al keeps the insertion order,
	 * because Hashtable iteration order is not defined and the attribute array follows the order
	 * written here.
	 */
	static
	{
		ArrayList al;
		Hashtable h  = new Hashtable();
		AttributeInfo p;
		ModelMBeanAttributeInfo[] attributeInfo;
		ModelMBeanOperationInfo[] operationInfo;
		// Both stay empty, so the metadata offers no constructors or notifications;
		// getNotificationInfo likewise returns an empty array.
		ModelMBeanConstructorInfo[] constructorInfo = {};
		ModelMBeanNotificationInfo[] notificationInfo = {};
		BaseDescriptor mbd;

		al = new ArrayList();

		// Descriptor fields added through addDescriptorField are in place before the final loop
		// reads getDescriptor for each attribute.
		p = new AttributeInfo("managementHost", "");
		p.setDisplayName("Management Host");
		h.put("managementHost", p);
		al.add("managementHost");
		p.addDescriptorField("x-n365-edittool", "text:80,200");

		p = new AttributeInfo("managementHostTrapListenPort",
			"");
		p.setDisplayName("Management host listening port");
		h.put("managementHostTrapListenPort", p);
		al.add("managementHostTrapListenPort");

		// The edit tool descriptor for threshold lists the six level names ALL through FATAL, each
		// mapped to itself. setAttribute itself only checks that the value is a String.
		p = new AttributeInfo("threshold", "The threshold of the messages that are to be sent via snmp.");
		p.setDisplayName("Threshold");
		h.put("threshold", p);
		al.add("threshold");
		p.addDescriptorField("x-n365-edittool", "listbox:ALL=ALL,DEBUG=DEBUG,INFO=INFO,WARN=WARN,ERROR=ERROR,FATAL=FATAL");

		p = new AttributeInfo("enterpriseOID",
			"");
		p.setDisplayName("Enterprise OID");
		h.put("enterpriseOID", p);
		al.add("enterpriseOID");
		// From here on, seven attributes carry a visibility field of "2"; managementHost,
		// managementHostTrapListenPort and threshold carry none.
		p.addDescriptorField("visibility", "2");
		p.addDescriptorField("x-n365-edittool", "text:80,200");

		p = new AttributeInfo("localIPAddress",
			"");
		p.setDisplayName("Local IP Address");
		h.put("localIPAddress", p);
		al.add("localIPAddress");
		p.addDescriptorField("visibility", "2");
		p.addDescriptorField("x-n365-edittool", "text:80,200");

		p = new AttributeInfo("localTrapSendPort",
			"The port that should be used on the local host by the appender to send the trap.");
		p.setDisplayName("Local trap send port");
		h.put("localTrapSendPort", p);
		al.add("localTrapSendPort");
		p.addDescriptorField("visibility", "2");

		p = new AttributeInfo("genericTrapType", "The generic trap type for this SNMP PDU.");
		p.setDisplayName("Generic trap type");
		h.put("genericTrapType", p);
		al.add("genericTrapType");
		p.addDescriptorField("visibility", "2");

		p = new AttributeInfo("specificTrapType", "The Specific trap type for this SNMP PDU.");
		p.setDisplayName("Specific trap type");
		h.put("specificTrapType", p);
		al.add("specificTrapType");
		p.addDescriptorField("visibility", "2");

		p = new AttributeInfo("communityString",
			"The Community string value.");
		p.setDisplayName("CommunityString");
		h.put("communityString", p);
		al.add("communityString");
		p.addDescriptorField("visibility", "2");
		p.addDescriptorField("x-n365-edittool", "text:80,200");

		p = new AttributeInfo("conversionPattern", "The conversion pattern " +
			"that is to be applied to log messages for this appender.");
		p.setDisplayName("Conversion Pattern");
		h.put("conversionPattern", p);
		al.add("conversionPattern");
		p.addDescriptorField("visibility", "2");
		p.addDescriptorField("x-n365-edittool", "text:80,200");

		// In the second pass every attribute becomes readable and writable. The two ports and both
		// trap types are typed java.lang.Integer and the other six java.lang.String, which matches
		// the instanceof checks in setAttribute.
		p = (AttributeInfo) h.get("managementHost");
		p.setReadable(true);
		p.setType("java.lang.String");
		p = (AttributeInfo) h.get("managementHost");
		p.setWritable(true);
		p = (AttributeInfo) h.get("managementHostTrapListenPort");
		p.setReadable(true);
		p.setType("java.lang.Integer");
		p = (AttributeInfo) h.get("managementHostTrapListenPort");
		p.setWritable(true);
		p = (AttributeInfo) h.get("localIPAddress");
		p.setReadable(true);
		p.setType("java.lang.String");
		p = (AttributeInfo) h.get("localIPAddress");
		p.setWritable(true);
		p = (AttributeInfo) h.get("localTrapSendPort");
		p.setReadable(true);
		p.setType("java.lang.Integer");
		p = (AttributeInfo) h.get("localTrapSendPort");
		p.setWritable(true);
		p = (AttributeInfo) h.get("genericTrapType");
		p.setReadable(true);
		p.setType("java.lang.Integer");
		p = (AttributeInfo) h.get("genericTrapType");
		p.setWritable(true);
		p = (AttributeInfo) h.get("specificTrapType");
		p.setReadable(true);
		p.setType("java.lang.Integer");
		p = (AttributeInfo) h.get("specificTrapType");
		p.setWritable(true);
		p = (AttributeInfo) h.get("communityString");
		p.setReadable(true);
		p.setType("java.lang.String");
		p = (AttributeInfo) h.get("communityString");
		p.setWritable(true);
		p = (AttributeInfo) h.get("threshold");
		p.setReadable(true);
		p.setType("java.lang.String");
		p = (AttributeInfo) h.get("threshold");
		p.setWritable(true);
		p = (AttributeInfo) h.get("conversionPattern");
		p.setReadable(true);
		p.setType("java.lang.String");
		p = (AttributeInfo) h.get("conversionPattern");
		p.setWritable(true);
		p = (AttributeInfo) h.get("enterpriseOID");
		p.setReadable(true);
		p.setType("java.lang.String");
		p = (AttributeInfo) h.get("enterpriseOID");
		p.setWritable(true);

		// Sized from h, which holds one entry per distinct name, so its ten entries match the ten
		// names in al. Any new attribute has to be put into both h and al.
		attributeInfo = new ModelMBeanAttributeInfo[h.size()];

		int i = 0;

		for (Iterator ia = al.iterator(); ia.hasNext(); )
		{
			p = (AttributeInfo) h.get((String) ia.next());
			attributeInfo[i] = new ModelMBeanAttributeInfo(
				p.getName(),
				p.getType(),
				p.getDescription(),
				p.isReadable(),
				p.isWritable(),
				p.isIs(),
				p.getDescriptor());
				// i advances once per name, so attributeInfo[0] is managementHost and
				// attributeInfo[9] is conversionPattern, in the order of al.
				i++;
			}

		h = new Hashtable();

		al = new ArrayList();

		// al was just emptied, so this yields a zero-length operation array; invoke likewise
		// rejects every call.
		operationInfo = (ModelMBeanOperationInfo[])
			al.toArray(new ModelMBeanOperationInfo[0]);

		mbd = new MBeanDescriptor();
		// The descriptor's name field carries the fully qualified class name, the same string
		// passed as the class name of the info below.
		mbd.setField("name", SNMPTrapAppenderMBean.class.getName());

		modelMBeanInfo = new ModelMBeanInfoSupport(
			SNMPTrapAppenderMBean.class.getName(),
			"This object maintains the configuration for the "
			+ "snmp appender within the log4j configuration.",
			attributeInfo,
			constructorInfo,
			operationInfo,
			notificationInfo,
			mbd);
	}

	/**
	 * The standard JMX constructor.
	 *
	 * @param mo the object this is an MBean for
	 * @throws IllegalArgumentException if mo is not an SNMPTrapAppender
	 */
	public SNMPTrapAppenderMBean(Object mo)
	{
		// This also rejects null, because instanceof is false for null.
		if (! (mo instanceof SNMPTrapAppender) )
		{
			throw new IllegalArgumentException(
				"MBean initialized with inappropriate object type");
		}
		this.managedObject = (SNMPTrapAppender) mo;
		objectNameCache = new Hashtable();
	}

	/**
	 * A convenient shorthand constructor.  Initializes the
	 * MBean with a ManagedObject of the correct type.
	 */
	public SNMPTrapAppenderMBean(SNMPTrapAppender mo)
	{
		// Unlike the Object constructor, this one makes no type or null check.
		this.managedObject = mo;
		objectNameCache = new Hashtable();
	}

	/**
	 * A utility routine to factor out some common code between the
	 * preRegister and notifyChildCreated methods.
	 * @throws MalformedObjectNameException
	 * @throws N365ManagementException
	 */
	private ObjectName makeChildName(ManagedObject childObject)
		throws MalformedObjectNameException,
		N365ManagementException
	{
		// The child name lives in this MBean's domain and starts from a copy of this MBean's key
		// properties, so keys such as Location carry over unless overwritten below.
		String domain = mbeanName.getDomain();
		Hashtable h = new Hashtable(mbeanName.getKeyPropertyList());
		// Record this MBean's type and name as a key of the child name
		h.put(mbeanName.getKeyProperty("Type"),
			mbeanName.getKeyProperty("Name"));

		// For a parent named Type=Foo,Name=bar, the child gets the extra key Foo=bar, and its own
		// Type and Name then replace the copied ones.
		String name = childObject.getName();
		String type = childObject.getType();
		String displayName = childObject.getDisplayName();

		// An invalid type or name raises an unchecked RuntimeException. notifyChildCreated does
		// not catch it, but preRegister's child loop does.
		if (GeneratedTreeModel.hasInvalidChars(type)
			|| GeneratedTreeModel.hasInvalidChars(name))
		{
			throw new RuntimeException(
				"Object has invalid characters. The following "
				+ "chars are not allowed. :,=*?");
		}

		// A missing type, name or display name falls back to a fixed placeholder, since a
		// Hashtable cannot store null values.
		h.put("Type", type == null ? "MissingType" : type);
		h.put("Name", name == null ? "MissingName" : name);
		h.put("DisplayName", displayName == null ?
			"MissingDisplayName" : displayName);
		// Group and interface are worked out per child by MBeanFinder, overwriting any values
		// copied from this MBean's name.
		h.put("X-N365-ManagementGroup",
			MBeanFinder.findMoGroupForObject(childObject));
		h.put("X-N365-ManagementInterface",
			MBeanFinder.findMoInterfaceForObject(childObject));
		// The ObjectName constructor throws MalformedObjectNameException when a key or value is
		// not allowed, and this method passes it to its caller.
		return new ObjectName(domain, h);
	}

	public void notifyChildCreated(ManagedObject childObject)
	{
		// A null child is ignored without logging.
		if (childObject == null)
		{
			return;
		}
		// A child already in the cache is skipped. This keeps a repeated notification, or one for
		// a child registered in preRegister, from registering a second MBean.
		if ( !objectNameCache.containsKey(childObject))
		{
			try
			{
				Object mbean = MBeanFinder.findMBeanForObject(childObject);
				ObjectName oname = makeChildName(childObject);
				mbeanServer.registerMBean(mbean, oname);
				// The child is cached only after registerMBean succeeds. After a failure nothing
				// is cached, so a later notification for the same child tries again.
				objectNameCache.put(childObject, oname);
			}
			catch (N365ManagementException e)
			{
				// Failures are logged with the child's type and name and go no further, so the
				// exception does not reach the caller.
				StringBuffer sb = new StringBuffer(128);
				sb.append("N365 mgmt exception registering object, type=[");
				sb.append(childObject.getType());
				sb.append("], name=[");
				sb.append(childObject.getName());
				sb.append("]");
				log.error(sb.toString(), e);
			}
			catch (JMException e)
			{
				StringBuffer sb = new StringBuffer(128);
				sb.append("JMX exception registering object, type=[");
				sb.append(childObject.getType());
				sb.append("], name=[");
				sb.append(childObject.getName());
				sb.append("]");
				log.error(sb.toString(), e);
			}
		}
	}

	public void notifyChildDestroyed(ManagedObject childObject)
	{
		if (childObject == null)
		{
			return;
		}
		// Only children this MBean registered are unregistered; unknown ones are ignored.
		if (objectNameCache.containsKey(childObject))
		{
			try
			{
				ObjectName oname = (ObjectName) objectNameCache.get(childObject);
				mbeanServer.unregisterMBean(oname);
				// The entry is removed only after unregisterMBean succeeds, so after a failure the
				// name stays cached and preDeregister tries it again.
				objectNameCache.remove(childObject);
			}
			catch (JMException e)
			{
				StringBuffer sb = new StringBuffer(128);
				sb.append("JMX exception deregistering object, type=[");
				sb.append(childObject.getType());
				sb.append("], name=[");
				sb.append(childObject.getName());
				sb.append("]");
				log.error(sb.toString(), e);
			}
		}
	}

	/**
	 * Called by the JMX infrastructure before the MBean is registered.
	 * Builds an object name if none was given, registers MBeans for the
	 * existing children and listens for further child changes.
	 */
	public ObjectName preRegister(MBeanServer server, ObjectName name)
		throws Exception
	{
		// Stored first, because registering the existing children below goes through it.
		mbeanServer = server;

		ObjectName generateName;

		// With no name supplied, one is built in the server's default domain from the appender's
		// type, name, display name and location, plus the fixed group and interface keys.
		if (name == null)
		{
			String type = managedObject.getType();
			String oname = managedObject.getName();
			if (GeneratedTreeModel.hasInvalidChars(type)
				|| GeneratedTreeModel.hasInvalidChars(oname))
			{
				throw new RuntimeException(
					"Object has invalid characters. The following " +
					"chars are not allowed. :,=*?");
			}
			Hashtable h = new Hashtable();

			h.put("Type", type);
			h.put("Name", oname);
			h.put("DisplayName", managedObject.getDisplayName());
			h.put("Location", managedObject.getLocation());
			h.put("X-N365-ManagementGroup", moGroup);
			h.put("X-N365-ManagementInterface", moInterface);

			generateName = new ObjectName(server.getDefaultDomain(), h);
		}
		else
		{
			generateName = name;
		}
		// Must be set before the child loop, since makeChildName derives each child's name from
		// it.
		mbeanName = generateName;

		//
		// Register any children that exist before this MBean is
		// registered
		//

		Iterator it = managedObject.getChildren();

		if (it != null)
		{
			Object child;
			while (it.hasNext())
			{
				child = it.next();
				// Children that are not ManagedObject instances get no MBean and are skipped.
				if (! (child instanceof ManagedObject))
				{
					continue;
				}
				try
				{
					Object mbean = MBeanFinder.findMBeanForObject(child);
					ObjectName oname = makeChildName((ManagedObject)child);
					mbeanServer.registerMBean(mbean, oname);
					objectNameCache.put(child, oname);
				}
				catch (Exception e)
				{
					// Any failure, including the RuntimeException for invalid characters from
					// makeChildName, is logged, and the loop moves to the next child. That child
					// is left out of the cache.
					ManagedObject mo = (ManagedObject) child;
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
		// Subscribing last means children added from here on arrive through notifyChildCreated,
		// whose cache check skips the ones just registered.
		managedObject.registerManagedObjectListener(this);
		// The returned name is the one the server registers this MBean under, whether it was
		// generated or passed in.
		return mbeanName;
	}

	/**
	 * Does nothing, whether registration succeeded or not.
	 */
	public void postRegister(Boolean b)
	{

	}

	public void preDeregister() throws Exception
	{
		// The listener is removed first, so child callbacks cannot change objectNameCache while
		// its values are iterated below.
		managedObject.unregisterManagedObjectListener(this);
		ObjectName oname;
		for (Iterator i = objectNameCache.values().iterator(); i.hasNext(); )
		{
			oname = (ObjectName)i.next();
			try
			{
				// A failure for one child is logged, and the loop continues with the rest.
				mbeanServer.unregisterMBean(oname);
			}
			catch (JMException e)
			{
				StringBuffer sb = new StringBuffer(128);
				sb.append("Failed to unregister MBean, object name=[");
				sb.append(oname.toString());
				sb.append("]");
				log.error(sb.toString(), e);
			}
		}
		// Cleared even when some unregistrations failed, so those names are no longer tracked.
		objectNameCache.clear();
	}

	/**
	 * Called by the JMX infrastructure after the MBean has been
	 * unregistered.
	 */
	public void postDeregister()
	{

	}

	/**
	 * Ignored, so the metadata always stays the static modelMBeanInfo.
	 */
	public void setModelMBeanInfo(
		ModelMBeanInfo mbi)
		throws MBeanException,
			RuntimeOperationsException
	{
	}

	/**
	 * Ignored; the managed appender can only be given through a constructor.
	 */
	public void setManagedResource(Object mbean,
		String mbeanType)
	throws MBeanException,
		RuntimeOperationsException,
		InstanceNotFoundException,
		InvalidTargetObjectTypeException
	{
	}


	/**
	 * Every instance returns the same shared object built in the static block.
	 */
	public MBeanInfo getMBeanInfo()
	{
		return modelMBeanInfo;
	}

	/**
	 * Get the value of the named attribute.
	 */
	public Object getAttribute(String attribute)
		throws AttributeNotFoundException,
		MBeanException,
		ReflectionException
	{
		try
		{
			// Names are compared case-sensitively. A null attribute name throws inside the try and
			// so comes back as an MBeanException.
			if (attribute.equals("managementHost"))
			{
				return managedObject.getManagementHost();
			}
			else if (attribute.equals("managementHostTrapListenPort"))
			{
				return managedObject.getManagementHostTrapListenPort();
			}
			else if (attribute.equals("localIPAddress"))
			{
				return managedObject.getLocalIPAddress();
			}
			else if (attribute.equals("localTrapSendPort"))
			{
				return managedObject.getLocalTrapSendPort();
			}
			else if (attribute.equals("genericTrapType"))
			{
				return managedObject.getGenericTrapType();
			}
			else if (attribute.equals("specificTrapType"))
			{
				return managedObject.getSpecificTrapType();
			}
			else if (attribute.equals("communityString"))
			{
				return managedObject.getCommunityString();
			}
			else if (attribute.equals("threshold"))
			{
				return managedObject.getThreshold();
			}
			else if (attribute.equals("conversionPattern"))
			{
				return managedObject.getConversionPattern();
			}
			else if (attribute.equals("enterpriseOID"))
			{
				return managedObject.getEnterpriseOID();
			}

		}
		catch (Exception e)
		{
			// Any failure from the appender's getter is wrapped in an MBeanException.
			throw new MBeanException(e);
		}
		// Reached only when no name matched, for example "ManagementHost" with a capital M.
		throw new AttributeNotFoundException();
	}

	public AttributeList getAttributes(String[] attributes)
	{
		AttributeList list = new AttributeList();

		// Names that fail for any reason are left out, so the result can be shorter than the
		// request: asking for managementHost and foo returns a list of one.
		for (int i = 0; i < attributes.length; ++i)
		{
			try
			{
				String attribute = attributes[i];
				Object value = getAttribute(attribute);
				list.add(new Attribute(attribute, value));
			}
			catch (AttributeNotFoundException | MBeanException | ReflectionException e)
			{
				//swallow
			}
		}
		return list;
	}

	/**
	 * The setAttribute method sets the value of an attribute
	 * named via the String attribute with the new value passed
	 * via Object value.
	 * @throws AttributeNotFoundException
	 * @throws InvalidAttributeValueException
	 * @throws MBeanException
	 */
	public void setAttribute(Attribute attribute)
		throws AttributeNotFoundException,
			InvalidAttributeValueException,
			MBeanException,
			ReflectionException
	{
		String attrib = attribute.getName();
		Object value = attribute.getValue();

		try
		{
			// Each branch checks the value's runtime class against the type declared in the static
			// block. A null value fails every instanceof check and is rejected as invalid.
			if (attrib.equals("managementHost"))
			{
				if (value instanceof String)
				{
					managedObject.setManagementHost((String)value);
				}
				else
				{
					throw new InvalidAttributeValueException();
				}
			}
			else if (attrib.equals("managementHostTrapListenPort"))
			{
				// Only an Integer is accepted: a Long or a String such as "162" is rejected, not
				// converted.
				if (value instanceof Integer)
				{
					managedObject.setManagementHostTrapListenPort(
						((Integer)value).intValue());
				}
				else
				{
					throw new InvalidAttributeValueException();
				}
			}
			else if (attrib.equals("localIPAddress"))
			{
				if (value instanceof String)
				{
					managedObject.setLocalIPAddress((String)value);
				}
				else
				{
					throw new InvalidAttributeValueException();
				}
			}
			else if (attrib.equals("localTrapSendPort"))
			{
				if (value instanceof Integer)
				{
					managedObject.setLocalTrapSendPort(
						((Integer)value).intValue());
				}
				else
				{
					throw new InvalidAttributeValueException();
				}
			}
			else if (attrib.equals("genericTrapType"))
			{
				if (value instanceof Integer)
				{
					managedObject.setGenericTrapType(
						((Integer)value).intValue());
				}
				else
				{
					throw new InvalidAttributeValueException();
				}
			}
			else if (attrib.equals("specificTrapType"))
			{
				if (value instanceof Integer)
				{
					managedObject.setSpecificTrapType(
						((Integer)value).intValue());
				}
				else
				{
					throw new InvalidAttributeValueException();
				}
			}
			else if (attrib.equals("communityString"))
			{
				if (value instanceof String)
				{
					managedObject.setCommunityString((String)value);
				}
				else
				{
					throw new InvalidAttributeValueException();
				}
			}
			else if (attrib.equals("threshold"))
			{
				if (value instanceof String)
				{
					managedObject.setThreshold((String)value);
				}
				else
				{
					throw new InvalidAttributeValueException();
				}
			}
			else if (attrib.equals("conversionPattern"))
			{
				if (value instanceof String)
				{
					managedObject.setConversionPattern((String)value);
				}
				else
				{
					throw new InvalidAttributeValueException();
				}
			}
			else if (attrib.equals("enterpriseOID"))
			{
				if (value instanceof String)
				{
					managedObject.setEnterpriseOID((String)value);
				}
				else
				{
					throw new InvalidAttributeValueException();
				}
			}
			else
			{
				// Thrown inside the try, so it passes through the catch below, which rethrows it
				// unchanged.
				throw new AttributeNotFoundException();
			}
		}
		catch (Exception e)
		{
			// The two JMX exceptions raised above are rethrown as they are, while anything thrown
			// by the appender's setters is wrapped in an MBeanException.
			if (e instanceof InvalidAttributeValueException)
			{
				throw (InvalidAttributeValueException) e;
			}
			else if (e instanceof AttributeNotFoundException)
			{
				throw (AttributeNotFoundException) e;
			}
			else
			{
				throw new MBeanException(e);
			}
		}
	}

	public AttributeList setAttributes(AttributeList attributes)
	{
		AttributeList list = new AttributeList();
		Attribute each;
		for (Iterator i = attributes.listIterator(); i.hasNext(); )
		{
			each = (Attribute) i.next();
			try
			{
				setAttribute(each);
				// Each entry is read back through getAttribute after it is set, so the result
				// holds the value the appender reports, not the one passed in. An entry whose set
				// or read fails is left out.
				list.add(new Attribute(each.getName(), getAttribute(each.getName())));
			}
			catch (AttributeNotFoundException | InvalidAttributeValueException
				| MBeanException | ReflectionException e)
			{
				//swallow
			}
		}
		return list;
	}

	/**
	 * Compares an expected list of parameter types with a JMX signature, position by position,
	 * using String equality.
	 */
	private boolean signaturesMatch(ArrayList al, String[] sig)
	{
		if (sig == null)
		{
			//no signature given: matches only an empty parameter list
			return al.size() == 0;
		}

		if (al.size() != sig.length)
		{
			return false;
		}

		// For example, al holding "int" matches sig {"int"}, but not {"java.lang.Integer"} or
		// {"int","int"}.
		for (int i = 0; i < sig.length; i++)
		{
			if (! sig[i].equals(al.get(i)))
			{
				return false;
			}
		}
		return true;
	}


	/**
	 * This is the generic method used to invoke a method on the
	 * specified Bean.
	 * @throws MBeanException
	 * @throws ReflectionException
	 */
	public Object invoke(String operationName,
		Object[] params,
		String[] signature)
		throws MBeanException,
		ReflectionException
	{


		//This method should never be called as we do not have any
		//operations to invoke.

		ArrayList al = new ArrayList();

		// The message is built from the name and signature: invoke("reset", null, new String[]
		// {"int", "java.lang.String"}) yields "Method not found: reset(int, java.lang.String)",
		// and a null signature gives "reset()".
		StringBuffer sb = new StringBuffer(128);
		sb.append("Method not found: ");
		sb.append(operationName);
		sb.append("(");

		for (int i = 0; signature != null && i < signature.length; ++i)
		{
			sb.append(signature[i]);
			if (i < (signature.length - 1))
			{
				sb.append(", ");
			}
		}

		sb.append(")");

		String msg = sb.toString();

		// Every call ends here, in line with the empty operation list in the metadata.
		throw new ReflectionException(new NoSuchMethodException(msg));
	}

	/**
	 * This is a PersistentMBean interface operation that is not
	 * implemented.
	 */
	public void load() throws MBeanException,
		RuntimeOperationsException,
		InstanceNotFoundException
	{

	}

	/**
	 * This is a PersistentMBean interface operation that is not
	 * implemented.
	 */
	public void store() throws MBeanException,
		RuntimeOperationsException,
		InstanceNotFoundException
	{

	}

	/**
	 * Attribute change notifications are not supported, so this
	 * does nothing.
	 */
	public void addAttributeChangeNotificationListener(
		NotificationListener inlistener,
		String attributeName,
		Object handback)
		throws MBeanException,
		RuntimeOperationsException,
		IllegalArgumentException
	{

	}

	/**
	 * Attribute change notifications are not supported, so there
	 * is no listener to remove and this does nothing.
	 */
	public void removeAttributeChangeNotificationListener(
		NotificationListener inlistener,
		String attributeName)
		throws MBeanException,
		RuntimeOperationsException,
		ListenerNotFoundException
	{

	}

	/**
	 * Attribute change notifications are not supported, so this
	 * does nothing.
	 */
	public void sendAttributeChangeNotification(Attribute oldValue,
		Attribute newValue)
		throws MBeanException,
		RuntimeOperationsException
	{

	}

	/**
	 * Attribute change notifications are not supported, so this
	 * does nothing.
	 */
	public void sendAttributeChangeNotification(
		AttributeChangeNotification notification)
		throws MBeanException,
		RuntimeOperationsException
	{

	}

	/**
	 * Notifications are not supported, so this does nothing.
	 */
	public void sendNotification(Notification notification)
		throws MBeanException,
		RuntimeOperationsException
	{

	}

	/**
	 * Notifications are not supported, so this does nothing.
	 */
	public void sendNotification(String notification)
		throws MBeanException,
		RuntimeOperationsException
	{

	}

	/**
	 * Notifications are not supported, so this does nothing.
	 */
	public void addNotificationListener(NotificationListener listener,
		NotificationFilter filter,
		Object handback)
		throws IllegalArgumentException
	{
		// The listener is not stored, so it is never called.
		return;
	}

	/**
	 * Notifications are not supported, so this does nothing.
	 */
	public void removeNotificationListener(NotificationListener listener)
		throws ListenerNotFoundException
	{
		// Nothing was stored, so this never throws ListenerNotFoundException.
		return;
	}

	/**
	 * Notifications are not supported, so no notification
	 * info is provided.
	 */
	public MBeanNotificationInfo[] getNotificationInfo()
	{
		// A new empty array on each call, in line with the empty notification info in the static
		// metadata.
		return new MBeanNotificationInfo[0];
	}
}
