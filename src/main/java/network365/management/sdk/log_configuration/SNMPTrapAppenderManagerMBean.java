/*
 * Exposes an SNMP trap appender manager through JMX as a hand-built model MBean with two
 * operations, create and delete, and no attributes. A static block builds the shared metadata
 * once, and invoke checks each call's signature against the same parameter type lists before
 * casting the arguments and passing them to the managed object. When the MBean server registers
 * it, preRegister records the server and name, registers an MBean for each existing child under a
 * name derived from its own, and subscribes as a listener so later child creations and deletions
 * are mirrored in the server. objectNameCache links each child to its registered name, so
 * duplicates are skipped and preDeregister can unregister every child it still tracks.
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

public class SNMPTrapAppenderManagerMBean implements ManagedObjectListener, ModelMBean, MBeanRegistration
{
	/**
	 * Used only to log failures while registering or unregistering child MBeans.
	 */
	private static final Category log = Category.getInstance(SNMPTrapAppenderManagerMBean.class.getName());
	/**
	 * preRegister writes these same two values as literals when it builds a default object name.
	 */
	public static final String moGroup = "configuration";
	public static final String moInterface = "raw";
	/**
	 * Static, so every instance shares one metadata object; it is built once in the static block
	 * and returned as is by getMBeanInfo.
	 */
	private static ModelMBeanInfoSupport modelMBeanInfo;
	/**
	 * Set only in preRegister; the notify and preDeregister methods use it, so they rely on this
	 * MBean having been registered first.
	 */
	private MBeanServer mbeanServer;
	/**
	 * The name this MBean was registered under; makeChildName copies its domain and key properties
	 * to name the children.
	 */
	private ObjectName mbeanName;
	private SNMPTrapAppenderManager managedObject;
	/**
	 * Maps each child whose MBean was registered to the name used, so a child is registered once
	 * and can later be unregistered by that name.
	 */
	private Hashtable<ManagedObject,ObjectName> objectNameCache;

	// Builds the model MBean metadata describing the create and delete operations.
	static
	{
		// attrNames and attrInfoTable are never filled, so the attributes array has length zero,
		// the loop body never runs and the MBean advertises no attributes, matching getAttribute,
		// which finds none.
		final ArrayList attrNames = new ArrayList();
		final Hashtable attrInfoTable = new Hashtable();
		ModelMBeanAttributeInfo[] attributes = null;
		attributes =
			new ModelMBeanAttributeInfo[attrInfoTable.size()];
		int attributeIndex = 0;

		for (Iterator iterator = attrNames.iterator(); iterator.hasNext();)
		{
			AttributeInfo attr = (AttributeInfo) attrInfoTable.get(iterator.next());
			attributes[attributeIndex] =
				new ModelMBeanAttributeInfo(
					attr.getName(),
					attr.getType(),
					attr.getDescription(),
					attr.isReadable(),
					attr.isWritable(),
					attr.isIs(),
					attr.getDescriptor());
			attributeIndex++;
		}
		final ArrayList constructors = null;
		ModelMBeanConstructorInfo[] mbConstructors = null;

		final Hashtable descriptions = new Hashtable();
		final ArrayList parameters = new ArrayList();
		final ArrayList operations = new ArrayList();
		ModelMBeanOperationInfo[] mbOperations = null;

		// Descriptions are keyed by operation or parameter name; any parameter without an entry
		// gets "No description".
		descriptions.clear();
		descriptions.put("create", "Create a new snmp appender.");
		descriptions.put("appenderName", "The name of the new appender.");
		descriptions.put("managementHost", "The Host name of the SNMP Management.");
		descriptions.put("managementHostTrapListenPort", "Management host SNMP traps listening port.");
		descriptions.put("enterpriseOID", "The Enterprise OID.");
		descriptions.put("localIPAddress", "Local IP Address.");
		descriptions.put("localTrapSendPort", "The local SNMP trap sending port.");
		descriptions.put("genericTrapType", "The Generic trap type.");
		descriptions.put("specificTrapType", "The Specific trap type.");
		descriptions.put("communityString", "The Community string.");
		descriptions.put("threshold", "The threshold of messages send via SNMP.");
		descriptions.put("conversionPattern", "The conversion pattern to use for this appender.");

		// The create parameters are added in the order that invoke expects and casts them: 11
		// entries, with Integer at positions 3, 6, 7 and 8 and String elsewhere; changing one side
		// means changing the other.
		parameters.clear();
		if (descriptions.containsKey("appenderName"))
		{
			parameters.add(new MBeanParameterInfo("appenderName", "java.lang.String", (String) descriptions.get("appenderName")));
		}
		else
		{
			parameters.add(new MBeanParameterInfo("appenderName", "java.lang.String", "No description"));
		}
		if (descriptions.containsKey("managementHost"))
		{
			parameters.add(new MBeanParameterInfo("managementHost", "java.lang.String", (String) descriptions.get("managementHost")));
		}
		else
		{
			parameters.add(new MBeanParameterInfo("managementHost", "java.lang.String", "No description"));
		}
		if (descriptions.containsKey("managementHostTrapListenPort"))
		{
			parameters.add(new MBeanParameterInfo("managementHostTrapListenPort", "java.lang.Integer", (String) descriptions.get("managementHostTrapListenPort")));
		}
		else
		{
			parameters.add(new MBeanParameterInfo("managementHostTrapListenPort", "java.lang.Integer", "No description"));
		}
		if (descriptions.containsKey("enterpriseOID"))
		{
			parameters.add(new MBeanParameterInfo("enterpriseOID", "java.lang.String", (String) descriptions.get("enterpriseOID")));
		}
		else
		{
			parameters.add(new MBeanParameterInfo("enterpriseOID", "java.lang.String", "No description"));
		}
		if (descriptions.containsKey("localIPAddress"))
		{
			parameters.add(new MBeanParameterInfo("localIPAddress", "java.lang.String", (String) descriptions.get("localIPAddress")));
		}
		else
		{
			parameters.add(new MBeanParameterInfo("localIPAddress", "java.lang.String", "No description"));
		}
		if (descriptions.containsKey("localTrapSendPort"))
		{
			parameters.add(new MBeanParameterInfo("localTrapSendPort", "java.lang.Integer", (String) descriptions.get("localTrapSendPort")));
		}
		else
		{
			parameters.add(new MBeanParameterInfo("localTrapSendPort", "java.lang.Integer", "No description"));
		}
		if (descriptions.containsKey("genericTrapType"))
		{
			parameters.add(new MBeanParameterInfo("genericTrapType", "java.lang.Integer", (String) descriptions.get("genericTrapType")));
		}
		else
		{
			parameters.add(new MBeanParameterInfo("genericTrapType", "java.lang.Integer", "No description"));
		}
		if (descriptions.containsKey("specificTrapType"))
		{
			parameters.add(new MBeanParameterInfo("specificTrapType", "java.lang.Integer", (String) descriptions.get("specificTrapType")));
		}
		else
		{
			parameters.add(new MBeanParameterInfo("specificTrapType", "java.lang.Integer", "No description"));
		}
		if (descriptions.containsKey("communityString"))
		{
			parameters.add(new MBeanParameterInfo("communityString", "java.lang.String", (String) descriptions.get("communityString")));
		}
		else
		{
			parameters.add(new MBeanParameterInfo("communityString", "java.lang.String", "No description"));
		}
		if (descriptions.containsKey("threshold"))
		{
			// Declared as a String here and in invoke's signature; invoke passes it to create as
			// the rootAppenderThreshold argument.
			parameters.add(new MBeanParameterInfo("threshold", "java.lang.String", (String) descriptions.get("threshold")));
		}
		else
		{
			parameters.add(new MBeanParameterInfo("threshold", "java.lang.String", "No description"));
		}
		if (descriptions.containsKey("conversionPattern"))
		{
			parameters.add(new MBeanParameterInfo("conversionPattern", "java.lang.String", (String) descriptions.get("conversionPattern")));
		}
		else
		{
			parameters.add(new MBeanParameterInfo("conversionPattern", "java.lang.String", "No description"));
		}
		// Each operation descriptor carries the operation name and a capitalised display name.
		BaseDescriptor d = new OperationDescriptor();
		d.setField("name", "create");
		d.setField("displayName", "Create");
		operations.add(
			new ModelMBeanOperationInfo(
				"create",
				(String) descriptions.get("create"),
				(MBeanParameterInfo[]) parameters.toArray(new MBeanParameterInfo[0]),
				"void",
				MBeanOperationInfo.ACTION,
				d));
		// Cleared so that the delete operation's description of appenderName replaces the one used
		// for create.
		descriptions.clear();
		descriptions.put("delete", "Delete an existing appender from the log4j configuration.");
		descriptions.put("appenderName", "The name of the appender which is to be deleted.");
		parameters.clear();
		if (descriptions.containsKey("appenderName"))
		{
			parameters.add(new MBeanParameterInfo("appenderName", "java.lang.String", (String) descriptions.get("appenderName")));
		}
		else
		{
			parameters.add(new MBeanParameterInfo("appenderName", "java.lang.String", "No description"));
		}
		d = new OperationDescriptor();
		d.setField("name", "delete");
		d.setField("displayName", "Delete");
		operations.add(
			new ModelMBeanOperationInfo(
				"delete",
				(String) descriptions.get("delete"),
				(MBeanParameterInfo[]) parameters.toArray(new MBeanParameterInfo[0]),
				"void",
				MBeanOperationInfo.ACTION,
				d));
		mbOperations = (ModelMBeanOperationInfo[])operations.toArray(new ModelMBeanOperationInfo[0]);

		// No constructors or notifications are advertised, so getNotificationInfo's empty array
		// agrees with the metadata.
		mbConstructors = new ModelMBeanConstructorInfo[0];

		final ModelMBeanNotificationInfo[] mbNotifications = new ModelMBeanNotificationInfo[0];
		d = new MBeanDescriptor();
		d.setField("name", "network365.management.sdk.log_configuration.SNMPTrapAppenderManagerMBean");
		modelMBeanInfo = new ModelMBeanInfoSupport(
			"network365.management.sdk.log_configuration.SNMPTrapAppenderManagerMBean",
			"The log4j snmp appenders currently configured in mzone management.",
			attributes,
			mbConstructors,
			mbOperations,
			mbNotifications,
			d);

	}

	/**
	 * Builds a child's name from this MBean's name; e.g. parent "d:Type=Manager,Name=snmp" and a
	 * child of type Appender named trap1 give d:Type=Appender,Name=trap1,Manager=snmp plus
	 * DisplayName and the two X-N365 keys.
	 */
	private ObjectName makeChildName(ManagedObject mo) throws MalformedObjectNameException, N365ManagementException
	{
		String domain = mbeanName.getDomain();
		Hashtable props = new Hashtable(mbeanName.getKeyPropertyList());
		// Adds a key named after the parent's Type value holding the parent's Name, so the child
		// name records its parent; the copied Type and Name are overwritten below.
		props.put(mbeanName.getKeyProperty("Type"), mbeanName.getKeyProperty("Name"));
		String name = mo.getName();
		String type = mo.getType();
		String displayName = mo.getDisplayName();
		String typeValue = "MissingType";
		String nameValue = "MissingName";
		String displayNameValue = "MissingDisplayName";
		String moGroup = null;
		String moInterface = null;
		// A child whose type or name contains one of the listed characters fails with a
		// RuntimeException, which the notify and preRegister callers do not catch as JMException.
		if (GeneratedTreeModel.hasInvalidChars(type) || GeneratedTreeModel.hasInvalidChars(name))
		{
			throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
		}
		// Null type, name or display name fall back to the Missing placeholders, so the key
		// properties always have a value.
		if (type != null)
		{
			typeValue = type;
		}
		if (name != null)
		{
			nameValue = name;
		}
		if (displayName != null)
		{
			displayNameValue = displayName;
		}
		props.put("Type", typeValue);
		props.put("Name", nameValue);
		props.put("DisplayName", displayNameValue);
		// Group and interface are looked up for the child object and replace the values inherited
		// from this MBean's name.
		moGroup = MBeanFinder.findMoGroupForObject(mo);
		props.put("X-N365-ManagementGroup", moGroup);
		moInterface = MBeanFinder.findMoInterfaceForObject(mo);
		props.put("X-N365-ManagementInterface", moInterface);
		return new ObjectName(domain, props);
	}

	/**
	 * Accepts only a SNMPTrapAppenderManager; any other object fails at once with
	 * IllegalArgumentException.
	 */
	public SNMPTrapAppenderManagerMBean(Object managedResource)
	{
		if (managedResource instanceof SNMPTrapAppenderManager)
		{
			managedObject = (SNMPTrapAppenderManager) managedResource;
			objectNameCache = new Hashtable<ManagedObject,ObjectName>();
		}
		else
		{
			throw new IllegalArgumentException("MBean initialized with inappropriate object type");
		}
	}

	public SNMPTrapAppenderManagerMBean(SNMPTrapAppenderManager managedResource)
	{
		managedObject = managedResource;
		objectNameCache = new Hashtable<ManagedObject,ObjectName>();
	}

	/**
	 * Registers an MBean for a newly created child. Null children and children already in the
	 * cache are ignored; the cache is updated only after registration succeeds, so after a failure
	 * the child stays out of the cache and a later notification will try again.
	 */
	public void notifyChildCreated(ManagedObject mo)
	{
		if ((mo != null) && (!objectNameCache.containsKey(mo)))
		{
			try
			{
				Object mbean = MBeanFinder.findMBeanForObject(mo);
				ObjectName moName = makeChildName(mo);
				mbeanServer.registerMBean(mbean, moName);
				objectNameCache.put(mo, moName);
			}
			catch (N365ManagementException ex)
			{
				StringBuffer sbuf = new StringBuffer(128);
				sbuf.append("N365 mgmt exception registering object, type=[");
				sbuf.append(mo.getType());
				sbuf.append("], name=[");
				sbuf.append(mo.getName());
				sbuf.append("]");
				log.error(sbuf.toString(), ex);
			}
			catch (JMException ex)
			{
				StringBuffer sbuf = new StringBuffer(128);
				sbuf.append("JMX exception registering object, type=[");
				sbuf.append(mo.getType());
				sbuf.append("], name=[");
				sbuf.append(mo.getName());
				sbuf.append("]");
				log.error(sbuf.toString(), ex);
			}
		}
	}

	/**
	 * Unregisters a child's MBean only if this class registered it. When unregistering fails, the
	 * entry stays in the cache, so preDeregister will try that name again.
	 */
	public void notifyChildDestroyed(ManagedObject mo)
	{
		if ((mo != null) && (objectNameCache.containsKey(mo)))
		{
			try
			{
				mbeanServer.unregisterMBean(objectNameCache.get(mo));
				objectNameCache.remove(mo);
			}
			catch (JMException ex)
			{
				StringBuffer sbuf = new StringBuffer(128);
				sbuf.append("JMX exception deregistering object, type=[");
				sbuf.append(mo.getType());
				sbuf.append("], name=[");
				sbuf.append(mo.getName());
				sbuf.append("]");
				log.error(sbuf.toString(), ex);
			}
		}
	}

	/**
	 * Called by the MBean server before registration. Stores the server, picks the name, registers
	 * the existing children and then starts listening for child changes.
	 */
	public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception
	{
		mbeanServer = server;
		// With no name from the caller, builds one in the server's default domain from the managed
		// object's own properties.
		if (name == null)
		{
			String type = managedObject.getType();
			String objName = managedObject.getName();
			if (GeneratedTreeModel.hasInvalidChars(type) || GeneratedTreeModel.hasInvalidChars(objName))
			{
				throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
			}
			Hashtable props = new Hashtable();
			props.put("Type", type);
			props.put("Name", objName);
			// Hashtable rejects null values, so a null display name or location here ends
			// registration with a NullPointerException.
			props.put("DisplayName", managedObject.getDisplayName());
			props.put("Location", managedObject.getLocation());
			props.put("X-N365-ManagementGroup", "configuration");
			props.put("X-N365-ManagementInterface", "raw");
			name = new ObjectName(server.getDefaultDomain(), props);
		}
		// Must be set before the loop below, because makeChildName reads mbeanName to build every
		// child name.
		mbeanName = name;
		Iterator children = managedObject.getChildren();
		if (children != null)
		{
			while (children.hasNext())
			{
				Object child = children.next();
				// Children that are not ManagedObject instances are skipped without a log entry.
				if (child instanceof ManagedObject)
				{
					try
					{
						Object mbean = MBeanFinder.findMBeanForObject(child);
						ObjectName objName = makeChildName((ManagedObject) child);
						mbeanServer.registerMBean(mbean, objName);
						objectNameCache.put((ManagedObject) child, objName);
					}
					catch (Exception ex)
					{
						ManagedObject mo = (ManagedObject) child;
						StringBuffer sbuf = new StringBuffer(128);
						sbuf.append("JMX exception registering object, type=[");
						sbuf.append(mo.getType());
						sbuf.append("], name=[");
						sbuf.append(mo.getName());
						sbuf.append("]");
						log.error(sbuf.toString(), ex);
					}
				}
			}
		}
		// The listener is added only after the initial children are registered and cached; a child
		// that is reported later and is already cached is ignored by notifyChildCreated.
		managedObject.registerManagedObjectListener(this);
		return mbeanName;
	}

	public void postRegister(Boolean registerDone)
	{
	}

	/**
	 * Stops listening first, so the managed object no longer reports child changes while the cache
	 * is being drained.
	 */
	public void preDeregister() throws Exception
	{
		managedObject.unregisterManagedObjectListener(this);
		for (Iterator iterator = objectNameCache.values().iterator(); iterator.hasNext();)
		{
			ObjectName child = (ObjectName) iterator.next();
			try
			{
				mbeanServer.unregisterMBean(child);
			}
			catch (JMException ex)
			{
				StringBuffer sbuf = new StringBuffer(128);
				sbuf.append("Failed to unregister MBean, object name=[");
				sbuf.append(child.toString());
				sbuf.append("]");
				log.error(sbuf.toString(), ex);
			}
		}
		// The cache is emptied even when some unregistrations failed, so those names are no longer
		// tracked.
		objectNameCache.clear();
	}

	public void postDeregister()
	{
	}

	public void setModelMBeanInfo(ModelMBeanInfo modelMBeanInfo)
		throws MBeanException, RuntimeOperationsException
	{
	}

	public void setManagedResource(Object mr, String mrType)
		throws MBeanException, RuntimeOperationsException, InstanceNotFoundException, InvalidTargetObjectTypeException
	{
	}

	/**
	 * Returns the same static metadata for every instance; setModelMBeanInfo does not replace it.
	 */
	public MBeanInfo getMBeanInfo()
	{
		return modelMBeanInfo;
	}

	/**
	 * No attributes exist, so every name, null included, ends in AttributeNotFoundException.
	 */
	public Object getAttribute(String attribute)
		throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		if (attribute == null)
		{
			throw new AttributeNotFoundException();
		}

		throw new AttributeNotFoundException();
	}

	/**
	 * Names whose lookup fails are left out without error, so the list can be shorter than the
	 * request; with no attributes it is always empty.
	 */
	public AttributeList getAttributes(String[] attributes)
	{
		AttributeList list = new AttributeList();
		for (int i = 0; i < (attributes).length; i++)
		{
			try
			{
				String name = (attributes)[i];
				Object value = getAttribute(name);
				list.add(new Attribute(name, value));
			}
			catch (AttributeNotFoundException ex)
			{
			}
			catch (MBeanException ex)
			{
			}
			catch (ReflectionException ex)
			{
			}
		}
		return list;
	}

	/**
	 * Always throws AttributeNotFoundException, since this MBean has no writable attributes.
	 */
	public void setAttribute(Attribute attribute)
		throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
	{
		String n = attribute.getName();
		Object v = attribute.getValue();
		throw new AttributeNotFoundException();
	}

	/**
	 * An attribute appears in the result only if both setting it and reading it back succeed;
	 * because setAttribute always throws, the list returned is empty.
	 */
	public AttributeList setAttributes(AttributeList attributes)
	{
		AttributeList list = new AttributeList();
		for (Iterator iterator = attributes.listIterator(); iterator.hasNext();)
		{
			Attribute attr = (Attribute) iterator.next();
			try
			{
				setAttribute(attr);
				list.add(new Attribute(attr.getName(), getAttribute(attr.getName())));
			}
			catch (AttributeNotFoundException ex)
			{
			}
			catch (InvalidAttributeValueException ex)
			{
			}
			catch (MBeanException ex)
			{
			}
			catch (ReflectionException ex)
			{
			}
		}
		return list;
	}

	/**
	 * True when the names match the expected list position by position; e.g. expected
	 * [java.lang.String] matches {"java.lang.String"} but not {"java.lang.Integer"} or an empty
	 * array. A null signature matches only an empty expected list.
	 */
	private boolean signaturesMatch(ArrayList expected, String[] actual)
	{
		if (actual != null)
		{
			if (expected.size() == actual.length)
			{
				for (int i = 0; i < actual.length; i++)
				{
					if (!actual[i].equals(expected.get(i)))
					{
						return false;
					}
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			return expected.size() == 0;
		}
		return true;
	}

	/**
	 * Dispatches on the operation name and exact signature. A call that matches neither create nor
	 * delete ends in ReflectionException wrapping NoSuchMethodException.
	 */
	public Object invoke(String operationName, Object[] params, String[] signature)
		throws MBeanException, ReflectionException
	{
		// Type names must match exactly, so passing "int" where "java.lang.Integer" is expected
		// does not match.
		ArrayList expected = new ArrayList();
		if (operationName.equals("create"))
		{
			expected.clear();
			expected.add("java.lang.String");
			expected.add("java.lang.String");
			expected.add("java.lang.Integer");
			expected.add("java.lang.String");
			expected.add("java.lang.String");
			expected.add("java.lang.Integer");
			expected.add("java.lang.Integer");
			expected.add("java.lang.Integer");
			expected.add("java.lang.String");
			expected.add("java.lang.String");
			expected.add("java.lang.String");
			// When the name is create but the signature differs, control falls through to the
			// delete check and then to the not-found error.
			if (signaturesMatch(expected, signature))
			{
				String name = null;
				String managementHost = null;
				Integer managementHostTrapListenPort = null;
				String enterpriseOID = null;
				String localIPAddress = null;
				Integer localTrapSendPort = null;
				Integer genericTrapType = null;
				Integer specificTrapType = null;
				String communityString = null;
				String rootAppenderThreshold = null;
				String conversionPattern = null;
				// pos walks params in the same order as the expected type list, so params[0] is
				// the appender name and params[10] the conversion pattern.
				int pos = 0;
				try
				{
					name = (String) params[pos++];
					managementHost = (String) params[pos++];
					managementHostTrapListenPort = (Integer) params[pos++];
					enterpriseOID = (String) params[pos++];
					localIPAddress = (String) params[pos++];
					localTrapSendPort = (Integer) params[pos++];
					genericTrapType = (Integer) params[pos++];
					specificTrapType = (Integer) params[pos++];
					communityString = (String) params[pos++];
					rootAppenderThreshold = (String) params[pos++];
					conversionPattern = (String) params[pos++];
				}
				catch (ClassCastException ex)
				{
					StringBuffer sbuf = new StringBuffer(128);
					sbuf.append("Invalid argument type for operation [");
					sbuf.append("create");
					sbuf.append("]");
					String msg = sbuf.toString();
					throw new ReflectionException(ex, msg);
				}
				try
				{
					managedObject.create(name, managementHost, managementHostTrapListenPort, enterpriseOID, localIPAddress, localTrapSendPort, genericTrapType, specificTrapType, communityString, rootAppenderThreshold, conversionPattern);
					return null;
				}
				catch (Exception ex)
				{
					throw new MBeanException(ex);
				}
			}
		}
		if (operationName.equals("delete"))
		{
			expected.clear();
			expected.add("java.lang.String");
			if (signaturesMatch(expected, signature))
			{
				// Delete takes exactly one String, the appender name, and passes it to the
				// manager's delete.
				String name = null;
				int pos = 0;
				try
				{
					name = (String) params[pos++];
				}
				catch (ClassCastException ex)
				{
					StringBuffer sbuf = new StringBuffer(128);
					sbuf.append("Invalid argument type for operation [");
					sbuf.append("delete");
					sbuf.append("]");
					String msg = sbuf.toString();
					throw new ReflectionException(ex, msg);
				}
				try
				{
					managedObject.delete(name);
					return null;
				}
				catch (Exception ex)
				{
					throw new MBeanException(ex);
				}
			}
		}
		// Builds a message from the name and signature; e.g. invoking create with only
		// (java.lang.String) gives "Method not found: create(java.lang.String)".
		StringBuffer sbuf = new StringBuffer(128);
		sbuf.append("Method not found: ");
		sbuf.append(operationName);
		sbuf.append("(");
		for (int i = 0; signature != null && i < signature.length; i++)
		{
			sbuf.append(signature[i]);
			if (i < (signature.length - 1))
			{
				sbuf.append(", ");
			}
		}
		sbuf.append(")");
		String msg = sbuf.toString();
		throw new ReflectionException(new NoSuchMethodException(msg));
	}

	/**
	 * Load and store do nothing; no state is persisted or restored.
	 */
	public void load() throws MBeanException, RuntimeOperationsException, InstanceNotFoundException
	{
	}

	public void store() throws MBeanException, RuntimeOperationsException, InstanceNotFoundException
	{
	}

	/**
	 * The listener and notification methods below do nothing: registrations are not kept and no
	 * notification is sent to anyone.
	 */
	public void addAttributeChangeNotificationListener(NotificationListener listener, String attributeName, Object handback)
		throws MBeanException, RuntimeOperationsException, IllegalArgumentException
	{
	}

	public void removeAttributeChangeNotificationListener(NotificationListener listener, String attributeName)
		throws MBeanException, RuntimeOperationsException, ListenerNotFoundException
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

	public void sendNotification(Notification ntfyObj) throws MBeanException, RuntimeOperationsException
	{
	}

	public void sendNotification(String ntfyText) throws MBeanException, RuntimeOperationsException
	{
	}

	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
		throws IllegalArgumentException
	{
	}

	public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException
	{
	}

	/**
	 * Always empty, matching the zero notifications given in the static metadata.
	 */
	public MBeanNotificationInfo[] getNotificationInfo()
	{
		return new MBeanNotificationInfo[0];
	}
}
