package network365.management.sdk.log_configuration;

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

/**
 * A ModelMBean implementation for managing instances of the
 * Log4jAppender class using JMX.
 */
public class Log4jAppenderMBean implements ManagedObjectListener, ModelMBean,
	MBeanRegistration
{
	
	/**
	 * Built once in the static block below and shared by every instance, so all Log4jAppender
	 * MBeans report the same metadata.
	 */
	private static ModelMBeanInfoSupport modelMBeanInfo = null;

	/**
	 * Set only in preRegister; child registration and unregistration need it, so they fail before
	 * this MBean is registered.
	 */
	private MBeanServer mbeanServer = null;
	private ObjectName mbeanName = null;
	private Log4jAppender managedObject = null;
	/**
	 * Maps each child ManagedObject to the ObjectName it was registered under, keyed by the
	 * child's equals and hashCode. An entry exists only while that child MBean is registered.
	 */
	private Hashtable objectNameCache = null;
	private static final Category log = Category
		.getInstance(Log4jAppenderMBean.class.getName());


	/**
	 * The management group that the object corresponding to this
	 * MBean is part of. This value is out of JMX scope, however it
	 * encodes meta-data that is useful to the MGT web application.
	 */
	public static final String moGroup = "configuration";


	/** The management interface. See moGroup. */
	public static final String moInterface = "raw";


	/** Construct an ObjectName for a child ManagedObject. */
	private ObjectName makeChildName(ManagedObject child)
		throws MalformedObjectNameException, N365ManagementException
	{
		// Needs mbeanName, so this works only once preRegister has assigned it.
		ObjectName objName = null;
		String domain = this.mbeanName.getDomain();
		Hashtable keyPropsCopy =
			new Hashtable(this.mbeanName.getKeyPropertyList());
		// Adds a key named after this MBean's Type value, holding its Name value, so the child
		// name records its parent. For example, a parent with Type=Appender,Name=main gives the
		// child Appender=main. Hashtable rejects null keys and values, so the parent name must
		// carry both Type and Name.
		keyPropsCopy.put(this.mbeanName.getKeyProperty("Type"),
			this.mbeanName.getKeyProperty("Name"));

		String name = child.getName();
		String type = child.getType();
		String displayName = child.getDisplayName();

		// Test for invalid characters in object type or name.
		String invalidChars = ":,=*?";
		if ((GeneratedTreeModel.hasInvalidChars(type)) ||
			(GeneratedTreeModel.hasInvalidChars(name)))
		{
			throw new RuntimeException("Object has invalid characters. " +
				"The following chars are not allowed. " + invalidChars);
		}

		// The placeholders are needed because Hashtable throws NullPointerException on a null
		// value.
		keyPropsCopy.put("Type", (type == null ? "MissingType" : type));
		keyPropsCopy.put("Name", (name == null ? "MissingName" : name));
		keyPropsCopy.put("DisplayName", (displayName == null ? 
			"MissingDisplayName" : displayName));

		// Add other standard properties.
		keyPropsCopy.put("X-N365-ManagementGroup",
			MBeanFinder.findMoGroupForObject(child));
		keyPropsCopy.put("X-N365-ManagementInterface",
			MBeanFinder.findMoInterfaceForObject(child));

		// ObjectName compares key properties regardless of order, so the Hashtable's iteration
		// order does not matter.
		objName = new ObjectName(domain, keyPropsCopy);

		return objName;
	}
	


	/** Construct. */
	public Log4jAppenderMBean(Object managedObject) {
		// Perform checks and assignments.
		if (managedObject instanceof Log4jAppender) {
			// Any other type, including null, is rejected below.
			this.managedObject = (Log4jAppender)managedObject;
			this.objectNameCache = new Hashtable();
		}
		else {
			throw new IllegalArgumentException("MBean initialized with " +
				"inappropriate object type");
		}
	}


	/**
	 * A null argument resolves to this constructor, which accepts it. The failure then comes
	 * later, in preRegister.
	 */
	public Log4jAppenderMBean(Log4jAppender managedObject) {

		this.managedObject = managedObject;
		this.objectNameCache = new Hashtable();
	}

	/** This function gets called when a child of the current managed
	 * object is created. This function, in turn, ensures that an
	 * MBean corresponding to the child ManagedObject is created and
	 * registered with the MBean server.
	 */
	public void notifyChildCreated(ManagedObject child) {
		// A child already in the cache is skipped, so a repeated creation notification does not
		// register it twice.
		if ((child != null) && (!objectNameCache.containsKey(child))) {
			// The cache entry is added only after registration succeeds, so a failed child can be
			// registered again on a later notification.
			try {
				// Find the appropriate MBean class.
				Object childMBean = MBeanFinder.findMBeanForObject(child);

				// Determine the name of the child for the MBean server.
				ObjectName childObjName = makeChildName(child);

				// Register the MBean.
				mbeanServer.registerMBean(childMBean, childObjName);

				// Cache a copy of the ObjectName.
				objectNameCache.put(child, childObjName);

			} catch (N365ManagementException me) {
				StringBuffer errBuf = new StringBuffer(128);
				errBuf.append("N365 mgmt exception registering object, type=[");
				errBuf.append(child.getType());
				errBuf.append("], name=[");
				errBuf.append(child.getName());
				errBuf.append("]");
				
				log.error(errBuf.toString(), me);
			} catch (JMException jme) {
				StringBuffer errBuf = new StringBuffer(128);
				errBuf.append("JMX exception registering object, type=[");
				errBuf.append(child.getType());
				errBuf.append("], name=[");
				errBuf.append(child.getName());
				errBuf.append("]");
				
				log.error(errBuf.toString(), jme);
			}
		}
	}


	/** This function gets called when a child of the current managed
	 * object is destroyed. This function, in turn, ensures that an
	 * MBean corresponding to the child ManagedObject is unregistered
	 * by the MBean server.
	 */
	public void notifyChildDestroyed(ManagedObject child) {
		// Children never registered, or already removed, are ignored.
		if ((child != null) && (objectNameCache.containsKey(child))) {
			try {
				// The entry is removed only if unregistering succeeds. On failure it stays, so
				// preDeregister tries that child again.
				mbeanServer.unregisterMBean(
					(ObjectName)objectNameCache.get(child));
				objectNameCache.remove(child);
			} catch (JMException jme) {
				StringBuffer errBuf = new StringBuffer(128);
				errBuf.append("JMX exception deregistering object, type=[");
				errBuf.append(child.getType());
				errBuf.append("], name=[");
				errBuf.append(child.getName());
				errBuf.append("]");
				
				log.error(errBuf.toString(), jme);
			}
		}
	}


	/** This is called before the object is registered. Here we
	 * perform setup before the object is actually put in the
	 * MBeanServer.
	 */
	public ObjectName preRegister(MBeanServer server, ObjectName name)
		throws Exception
	{
		// Must be stored before the children are registered, since that loop uses it.
		this.mbeanServer = server;

		// If the name is not provided explicitly, we need to create one.
		if (name == null) {
			String type = this.managedObject.getType();
			String objName = this.managedObject.getName();

			// Test for invalid characters in object type or name.
			String invalidChars = ":,=*?";
			// A RuntimeException thrown here from preRegister aborts registration of this MBean.
			if ((GeneratedTreeModel.hasInvalidChars(type)) ||
				(GeneratedTreeModel.hasInvalidChars(objName)))
			{
				throw new RuntimeException("Object has invalid characters. " +
					"The following chars are not allowed. " + invalidChars);
			}

			Hashtable keyPropPairs = new Hashtable();
			// Unlike makeChildName, no placeholders are used here. A null type, name, display name
			// or location makes Hashtable.put throw, and registration fails.
			keyPropPairs.put("Type", type);
			keyPropPairs.put("Name", objName);
			keyPropPairs.put("DisplayName", this.managedObject.getDisplayName());
			keyPropPairs.put("Location", this.managedObject.getLocation());

			// Add other standard properties.
			keyPropPairs.put("X-N365-ManagementGroup", moGroup);
			keyPropPairs.put("X-N365-ManagementInterface", moInterface);

			name = new ObjectName(server.getDefaultDomain(), keyPropPairs);
		}

		// Must be set before the child loop, because makeChildName derives child names from it.
		this.mbeanName = name;

		// Register listeners and create nodes for any children.
		Iterator children = this.managedObject.getChildren();
		if (children != null) {
			while (children.hasNext()) {
				Object nextChild = children.next();

				// Children that are not ManagedObjects get no MBean and no cache entry.
				if (nextChild instanceof ManagedObject) {
					try {
						// Create an MBean for the child object.
						Object childMBean =
							MBeanFinder.findMBeanForObject(nextChild);

						// Determine the name of the child for the MBean server.
						ObjectName childName =
							makeChildName((ManagedObject)nextChild);

						// Register the MBean.
						mbeanServer.registerMBean(childMBean, childName);

						// Cache a copy of the ObjectName.
						objectNameCache.put(nextChild, childName);
					} catch (Exception e) {
						// A failure for one child, including the invalid-character
						// RuntimeException, is logged and the loop moves on. This MBean still
						// registers.
						ManagedObject child = (ManagedObject)nextChild;
						StringBuffer errBuf = new StringBuffer(128);
						errBuf.append("JMX exception registering object, ");
						errBuf.append("type=[");
						errBuf.append(child.getType());
						errBuf.append("], name=[");
						errBuf.append(child.getName());
						errBuf.append("]");
						
						log.error(errBuf.toString(), e);
					}
				}
			}
		}

		// Register the MBean as a listener for the object.
		this.managedObject.registerManagedObjectListener(this);

		// The server registers this MBean under the returned name. The listener was added after
		// the children, so only later changes arrive as notifications.
		return this.mbeanName;
	}


	/** This is called after the object is registered.
	 */
	public void postRegister(Boolean registrationDone) {
	}



	/** This is called before the object is deregistered. We perform
	 * any required clean up.
	 */
	public void preDeregister() throws Exception {
		// The listener is removed first, so no new child can be registered and cached while the
		// cache is being drained.
		this.managedObject.unregisterManagedObjectListener(this);
		// Deregister any child objects.
		Collection childNames = this.objectNameCache.values();
		Iterator cIt = childNames.iterator();
		while (cIt.hasNext()) {
			ObjectName nextChild = (ObjectName)cIt.next();
			try {
				// One failure is logged and does not stop the other children from being
				// unregistered.
				mbeanServer.unregisterMBean(nextChild);
			} catch (JMException jme) {
				StringBuffer errBuf = new StringBuffer(128);
				errBuf.append("Failed to unregister MBean, object name=[");
				errBuf.append(nextChild.toString());
				errBuf.append("]");
				
				log.error(errBuf.toString(), jme);
			}
		}
		// Cleared even if some unregistrations failed. Those names are then no longer tracked.
		this.objectNameCache.clear();
	}


	/** This is called after the object is deregistered.
	 */
	public void postDeregister() {
	}


	/*
	 * ModelMBean interface
	 */


	/** Ignored since we use ModelMBeanInfoSupport. 
	 */
	public void setModelMBeanInfo(ModelMBeanInfo modelMBeanInfo)
		throws MBeanException, RuntimeOperationsException
	{
		// Ignore for now..
	}



	/** Ignored since we use the Log4jAppender object.
	 */
	public void setManagedResource(Object mr, String mr_type)
		throws MBeanException, RuntimeOperationsException, 
		InstanceNotFoundException, InvalidTargetObjectTypeException
	{
		// Ignore for now..
	}


	/*
	 * MBeanInfo interface
	 */

	
	static {
		// Construct an AttributeInfo Hashtable used for creating the
		// MBeanInfo field (specified by the call to MBeanDescriptor) of
		// Log4jAppenderMBean, which is returned by getMBeanInfo.

		Collection unmappedAttributes = new ArrayList();

		// Holds the AttributeInfo for each attribute, keyed by name. unmappedAttributes keeps the
		// declaration order, because Hashtable iteration order is undefined.
		Hashtable attrInfo = new Hashtable();

		// logFile
		AttributeInfo logFile = new AttributeInfo("logFile", "The destination file that is used for writting log events.");
		logFile.setDisplayName("Destination File");
		attrInfo.put("logFile", logFile);
		// Every name added to attrInfo must also be added to unmappedAttributes exactly once. The
		// array below is sized from attrInfo but filled from this list.
		unmappedAttributes.add("logFile");

		// Set up descriptor field(s).
		logFile.addDescriptorField("x-n365-edittool", "text:80,200");


		// maxFileSize
		AttributeInfo maxFileSize = new AttributeInfo("maxFileSize", "Specifies the maximum size of an individual event log file in bytes. Once a file exceeds this threshold, the current event log file will be closed and a new one with an incremented numeric suffix is created. The specified value must be at least 1024 (bytes).");
		maxFileSize.setDisplayName("Maximum Filesize");
		attrInfo.put("maxFileSize", maxFileSize);
		unmappedAttributes.add("maxFileSize");

		// maxBackupIndex
		AttributeInfo maxBackupIndex = new AttributeInfo("maxBackupIndex", "The maximum number of rollover log files that are to be preserved.");
		maxBackupIndex.setDisplayName("Maximum Number of Log Files");
		attrInfo.put("maxBackupIndex", maxBackupIndex);
		unmappedAttributes.add("maxBackupIndex");

		// conversionPattern
		AttributeInfo conversionPattern = new AttributeInfo("conversionPattern", "The conversion pattern that is to be applied to log messages for this appender.");
		conversionPattern.setDisplayName("Conversion Pattern");
		attrInfo.put("conversionPattern", conversionPattern);
		unmappedAttributes.add("conversionPattern");

		// Set up descriptor field(s).
		conversionPattern.addDescriptorField("visibility", "2");
		// visibility is a standard Model MBean descriptor field, ranging from 1 to 4, with 1 the
		// most visible.
		conversionPattern.addDescriptorField("x-n365-edittool", "text:80,200");




		/*
		 * Attribute access and types.
		 */

		// logFile
		((AttributeInfo)attrInfo.get("logFile")).setReadable(true);
		((AttributeInfo)attrInfo.get("logFile")).setType("java.lang.String");
		((AttributeInfo)attrInfo.get("logFile")).setWritable(true);

		// maxFileSize
		((AttributeInfo)attrInfo.get("maxFileSize")).setReadable(true);
		((AttributeInfo)attrInfo.get("maxFileSize")).setType("java.lang.Integer");
		((AttributeInfo)attrInfo.get("maxFileSize")).setWritable(true);

		// conversionPattern
		((AttributeInfo)attrInfo.get("conversionPattern")).setReadable(true);
		((AttributeInfo)attrInfo.get("conversionPattern")).setType("java.lang.String");
		((AttributeInfo)attrInfo.get("conversionPattern")).setWritable(true);

		// maxBackupIndex
		((AttributeInfo)attrInfo.get("maxBackupIndex")).setReadable(true);
		((AttributeInfo)attrInfo.get("maxBackupIndex")).setType("java.lang.Integer");
		((AttributeInfo)attrInfo.get("maxBackupIndex")).setWritable(true);



		/*
		 * Build the attribute info array in the order the attributes
		 * were declared above.
		 */
		ModelMBeanAttributeInfo[] attributes = 
			new ModelMBeanAttributeInfo[attrInfo.size()];
		// After the loop this equals attributes.length. If the two collections disagree in size,
		// the array ends up with null slots or overflows.
		int attributeIndex = 0;
		Iterator attrIt = unmappedAttributes.iterator();

		while (attrIt.hasNext()) {
			String nextAttributeName = (String)attrIt.next();
			AttributeInfo nextAttribute =
				(AttributeInfo)attrInfo.get(nextAttributeName);

			// Attributes are neither "is" getters nor anything else special. The values come
			// straight from the AttributeInfo set up above.
			attributes[attributeIndex] = new ModelMBeanAttributeInfo(
				nextAttribute.getName(), nextAttribute.getType(),
				nextAttribute.getDescription(), nextAttribute.isReadable(),
				nextAttribute.isWritable(), nextAttribute.isIs(),
				nextAttribute.getDescriptor());

			attributeIndex++;
		}


		// Construct an OperationInfo Hashtable used for creating the
		// MBeanInfo field (specified by the call to MBeanDescriptor) of
		// Log4jAppenderMBean, which is returned by getMBeanInfo.

		ArrayList excludedOperations = new ArrayList();
		// Always empty, so invoke has no operations to dispatch.
		ModelMBeanOperationInfo[] operations =
			(ModelMBeanOperationInfo[])excludedOperations.toArray(
				new ModelMBeanOperationInfo[0]);

		// Mandatory constructors.
		ModelMBeanConstructorInfo[] constructors = new ModelMBeanConstructorInfo[0];

		// Notifications.
		ModelMBeanNotificationInfo[] notifications = new ModelMBeanNotificationInfo[0];


		BaseDescriptor mbeanDesc = new MBeanDescriptor();
		// Uses the same class name as the ModelMBeanInfoSupport below.
		mbeanDesc.setField("name", "network365.management.sdk.log_configuration.Log4jAppenderMBean");

		modelMBeanInfo = new ModelMBeanInfoSupport(
			"network365.management.sdk.log_configuration.Log4jAppenderMBean",
			"This object maintains the configuration for an " +
			"appender within the log4j configuration.",
			attributes, constructors, operations, notifications, mbeanDesc);

	}

	/**
	 * Every caller gets the same shared instance.
	 */
	public MBeanInfo getMBeanInfo() {
		return modelMBeanInfo;
	}

	
	/*
	 * ModelMBean operation interface
	 */

	/** The following logic has the following semantics:
	 * - Attributes are those values that have both getter and setter methods.
	 * - Operations are for anything else.
	 */

	/**
	 * Note that for MBeanException's, it uses the original exception
	 * as the argument for the new MBeanException.
	 */



	/** This is just a case statement that delegates to the methods
	 * in Log4jAppender.
	 */
	public Object getAttribute(String name)
		throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		try {
			// A null name throws NullPointerException inside the try. It surfaces as an
			// MBeanException, not as AttributeNotFoundException.
			if (name.equals("logFile")) {
				return this.managedObject.getLogFile();
			}
			else if (name.equals("maxFileSize")) {
				return this.managedObject.getMaxFileSize();
			}
			else if (name.equals("conversionPattern")) {
				return this.managedObject.getConversionPattern();
			}
			else if (name.equals("maxBackupIndex")) {
				return this.managedObject.getMaxBackupIndex();
			}
		} catch (Exception e) {
			throw new MBeanException(e);
		}

		// Reached only for a name matching none of the four attributes.
		throw new AttributeNotFoundException();
	}


	/** Returns a list of attribute names, values pairs.
	 */
	public AttributeList getAttributes(String[] attrNames) {
		// A null array throws NullPointerException. Names that fail are left out, so the result
		// may be shorter than the request.
		AttributeList attrList = new AttributeList();

		for (int i = 0; i < attrNames.length; i++) {
			try {
				String nextAttrName = attrNames[i];

				Object nextAttrValue = getAttribute(nextAttrName);

				attrList.add(new Attribute(nextAttrName, nextAttrValue));
			} catch (AttributeNotFoundException e) {
				// Ignored. Don't add to list. 
			} catch (MBeanException e) {
				// Ignored. Don't add to list.
			} catch (ReflectionException e) {
				// Ignored. Don't add to list.
			}
		}

		return attrList;
	}



	/** This is just a case statement that delegates to the methods
	 * in Log4jAppender.
	 */
	public void setAttribute(Attribute attr)
		throws AttributeNotFoundException, InvalidAttributeValueException,
		MBeanException, ReflectionException
	{
		// A null Attribute throws NullPointerException here, outside the try, so it is not
		// wrapped.
		String name = attr.getName();
		Object value = attr.getValue();

		try {
			if (name.equals("logFile")) {
				// A null value fails instanceof, so it is rejected as invalid.
				if (value instanceof String) {
					this.managedObject.setLogFile((String)value);
					return;
				}
				else {
					throw new InvalidAttributeValueException();
				}
			}
			else if (name.equals("maxFileSize")) {
				// Only an exact Integer is accepted. A Long or a String holding a number is
				// rejected, matching the declared java.lang.Integer type.
				if (value instanceof Integer) {
					this.managedObject.setMaxFileSize(((Integer)value).intValue());
					return;
				}
				else {
					throw new InvalidAttributeValueException();
				}
			}
			else if (name.equals("conversionPattern")) {
				if (value instanceof String) {
					this.managedObject.setConversionPattern((String)value);
					return;
				}
				else {
					throw new InvalidAttributeValueException();
				}
			}
			else if (name.equals("maxBackupIndex")) {
				if (value instanceof Integer) {
					this.managedObject.setMaxBackupIndex(((Integer)value).intValue());
					return;
				}
				else {
					throw new InvalidAttributeValueException();
				}
			}
		} catch (Exception e) {
			// The InvalidAttributeValueExceptions thrown above land in this catch too. They are
			// rethrown unchanged, while setter failures are wrapped in MBeanException.
			if (e instanceof InvalidAttributeValueException) {
				throw (InvalidAttributeValueException)e;
			}
			else {
				throw new MBeanException(e);
			}
		}

		throw new AttributeNotFoundException();
	}


	/** Sets a list of attribute, value pairs. Returns a
	 * corresponding list containing attribute names and new values.
	 */
	public AttributeList setAttributes(AttributeList attrList) {
		AttributeList returnList = new AttributeList();

		// Entries that are not Attribute instances throw ClassCastException out of this method.
		Iterator attrListIt = attrList.listIterator();
		while (attrListIt.hasNext()) {
			Attribute nextAttr = (Attribute)attrListIt.next();
			try {
				// The value returned is read back after the set, so it shows what the object now
				// holds. If the set succeeds but the read fails, the change stays but the entry is
				// left out.
				setAttribute(nextAttr);

				// Append the current name, new value tuple.
				returnList.add(new Attribute(nextAttr.getName(),
					getAttribute(nextAttr.getName())));
			} catch (AttributeNotFoundException e) {
				// Ignore. Don't add to list.
			} catch (InvalidAttributeValueException e) {
				// Ignore. Don't add to list.
			} catch (MBeanException e) {
				// Ignore. Don't add to list.
			} catch (ReflectionException e) {
				// Ignore. Don't add to list.
			}
		}

		return returnList;
	}



	/** Checks whether the given signature matches the original list
	 * of parameter types.
	 */
	private boolean signaturesMatch(
		ArrayList origSig, String[] matchSig)
	{
		// A null matchSig counts as an empty signature. Types are compared as exact strings,
		// position by position.
		boolean retval = true;

		if (matchSig != null) {
			if (origSig.size() == matchSig.length) {
				for (int i = 0; i < matchSig.length; i++) {
					if (!matchSig[i].equals(origSig.get(i))) {
						retval = false;
						break;
					}
				}
			}
			else {
				retval = false;
			}
		}
		else {
			if (origSig.size() != 0) {
				retval = false;
			}
		}

		return retval;
	}


	/** This implementation should dispatch operations to the
	 * aforementioned methods based on method name and arguments, or
	 * throw NoSuchMethodException if there is no match.
	 *
	 * Since we only support attributes at the moment, a
	 * NoSuchMethodException is always thrown.
	 */
	public Object invoke(String opName, Object[] opArgs, String[] sig)
		throws MBeanException, ReflectionException
	{
		// Default behavior is to throw an exception since no
		// operations are supported.
		StringBuffer ebuf = new StringBuffer(128);

		// Example: opName "reset" with sig {"int", "java.lang.String"} gives "Method not found:
		// reset(int, java.lang.String)". A null sig gives "reset()".
		ebuf.append("Method not found: ");
		ebuf.append(opName);
		ebuf.append('(');
		for (int i=0 ; sig != null && i<sig.length ; i++) {
			ebuf.append(sig[i]);
			if (i<(sig.length-1)) {
				ebuf.append(", ");
			}
		}
		ebuf.append(')');

		String message = ebuf.toString();
		// Every call ends here, whatever the name or arguments.
		throw new ReflectionException(new NoSuchMethodException(message));
	}

	/*
	 * PersistentMBean interface
	 */

	/** Load the object from non-volatile storage? Not supported.
	 */
	public void load() throws MBeanException, RuntimeOperationsException,
		InstanceNotFoundException
	{
		// Ignore.
	}


	/** Store the object in non-volatile storage? Not supported.
	 */
	public void store() throws MBeanException, RuntimeOperationsException,
		InstanceNotFoundException
	{
		// Ignore.
	}

	
	/*
	 * NotificationBroadcaster interface
	 */

	/** Add a listener for AttributeChangeNotifications.
	 * Not supported.
	 */
	public void addAttributeChangeNotificationListener(
		NotificationListener inlistener, String inAttributeName, Object inhandback)
		throws MBeanException, RuntimeOperationsException,
		IllegalArgumentException
	{
		// Ignore.
	}


	/** Remove a listener for AttributeChangeNotifications.
	 * Not supported.
	 */
	public void removeAttributeChangeNotificationListener(
		NotificationListener inlistener, String inAttributeName)
		throws MBeanException, RuntimeOperationsException,
		ListenerNotFoundException
	{
		// Ignore.
	}


	/** Sends a new AttributeChangeNotification for attribute
	 * "attrName" with "oldValue" and "newValue".
	 * Not supported.
	 */
	public void sendAttributeChangeNotification(
		Attribute oldValue, Attribute newValue)
		throws MBeanException, RuntimeOperationsException
	{
		// Ignore.
	}


	/** Send a copy of inNotification to all registered AttributeChangeListeners.
	 * Not supported.
	 */
	public void sendAttributeChangeNotification(
		AttributeChangeNotification inNotification)
		throws MBeanException, RuntimeOperationsException
	{
		// Ignore.
	}


	/** Send a new notification inNotification.
	 * Not supported.
	 */
	public void sendNotification(Notification inNotification)
		throws MBeanException, RuntimeOperationsException
	{
		// Ignore.
	}


	/** Send a new notification with the given string as "message type".
	 * Not supported.
	 */
	public void sendNotification(String inMsg)
		throws MBeanException, RuntimeOperationsException
	{
		// Ignore.
	}


	/** Add an additional listener.
	 * Not supported.
	 */
	public void addNotificationListener(NotificationListener inlistener,
		NotificationFilter inFilter, Object inHandback)
		throws IllegalArgumentException
	{
		// Ignore.
	}


	/** Remove a specific listener.
	 * Not supported.
	 */
	public void removeNotificationListener(NotificationListener inListener)
		throws ListenerNotFoundException
	{
		// Ignore.
	}


	/** Not supported.
	 */
	public MBeanNotificationInfo[] getNotificationInfo() 
	{
		// Matches the empty notification array in modelMBeanInfo.
		return new MBeanNotificationInfo[0];
	}


}
