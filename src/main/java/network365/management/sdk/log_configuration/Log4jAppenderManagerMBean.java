/*
 * Exposes a Log4jAppenderManager over JMX as a hand-built ModelMBean that offers two operations,
 * create and delete, and no attributes or notifications. The static block builds one
 * ModelMBeanInfoSupport that all instances share, and invoke routes each call to the managed
 * object by checking the operation name and the exact signature. preRegister must run first: it
 * stores the server and the object name. It then registers an MBean for each ManagedObject child,
 * records each child's name in objectNameCache, and subscribes to child events. The notify methods
 * and preDeregister then use that cache to add or remove child MBeans.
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
 * Provides JMX access to the underlying managed object.
 */

public class Log4jAppenderManagerMBean implements ManagedObjectListener, ModelMBean, MBeanRegistration
{
	
	/**
	 * Used only to log errors from registering or unregistering child MBeans; those errors are
	 * logged rather than rethrown.
	 */
	private static final org.apache.log4j.Category log = Category.getInstance(Log4jAppenderManagerMBean.class.getName());
	
	//----- BEGIN: STATIC DATA

	public static final String moGroup = "configuration";
	/**
	 * moGroup and moInterface fill the X-N365-ManagementGroup and X-N365-ManagementInterface keys
	 * only when preRegister has to build its own object name.
	 */
	public static final String moInterface = "raw";

	/**
	 * Shared by every instance. It is built once in the static block and returned unchanged by
	 * getMBeanInfo, and setModelMBeanInfo never replaces it.
	 */
	private static ModelMBeanInfoSupport modelMBeanInfo;   

	static {
		
		ArrayList attrList = new ArrayList();
		Hashtable attributeInfoHash = new Hashtable();		
		ModelMBeanAttributeInfo[] attrArray = null;
		Object value = null;
				
		// attributeInfoHash is still empty here, so the array has length zero and the loop has
		// nothing to visit; the MBean publishes no attributes.
		attrArray = new ModelMBeanAttributeInfo[attributeInfoHash.size()];
		int i = 0;
		AttributeInfo ai = null;
		for (Iterator it = attrList.iterator(); it.hasNext(); ) {
			ai = (AttributeInfo)attributeInfoHash.get(it.next());
			// The order of names in attrList sets the order of the published attributes, and each
			// name must have an entry in attributeInfoHash.
			attrArray[i++] = new ModelMBeanAttributeInfo(
					ai.getName(), // name
					ai.getType(), // type
					ai.getDescription(), // description
					ai.isReadable(), // isReadable
					ai.isWritable(), // isWritable
					ai.isIs(), // isIs
					ai.getDescriptor()); // descriptor
		}

		Hashtable parameterDescriptions = new Hashtable();
		ArrayList parameters = new ArrayList();
		ArrayList opList = new ArrayList();
		BaseDescriptor desc = null;

		// parameterDescriptions and parameters are reused for every operation, so both are cleared
		// before each operation's signature is built.
		parameterDescriptions.clear();

		parameterDescriptions.put("appenderName","The name of the new appender.");
		parameterDescriptions.put("logFile","The path and file name of the log file recording the events.");
		parameterDescriptions.put("maxFileSize","The maximum file size in bytes for this appender.");
		parameterDescriptions.put("maxBackupIndex","The maximum backup index for this appender.");
		parameterDescriptions.put("conversionPattern","The conversion pattern to use for this appender.");
		parameters.clear();
		// Any parameter without an entry in the map gets "No description". The order of these adds
		// fixes the create signature as String, String, Integer, Integer, String, which invoke
		// checks in the same order.
		if(parameterDescriptions.containsKey("appenderName"))
			parameters.add(new MBeanParameterInfo("appenderName", "java.lang.String",(String)parameterDescriptions.get("appenderName")));
		else
			parameters.add(new MBeanParameterInfo("appenderName", "java.lang.String", "No description"));
		if(parameterDescriptions.containsKey("logFile"))
			parameters.add(new MBeanParameterInfo("logFile", "java.lang.String",(String)parameterDescriptions.get("logFile")));
		else
			parameters.add(new MBeanParameterInfo("logFile", "java.lang.String", "No description"));
		// The sizes are declared as the wrapper java.lang.Integer, so a client must send that
		// exact type name; a signature naming "int" fails the string comparison in
		// signaturesMatch.
		if(parameterDescriptions.containsKey("maxFileSize"))
			parameters.add(new MBeanParameterInfo("maxFileSize", "java.lang.Integer",(String)parameterDescriptions.get("maxFileSize")));
		else
			parameters.add(new MBeanParameterInfo("maxFileSize", "java.lang.Integer", "No description"));
		if(parameterDescriptions.containsKey("maxBackupIndex"))
			parameters.add(new MBeanParameterInfo("maxBackupIndex", "java.lang.Integer",(String)parameterDescriptions.get("maxBackupIndex")));
		else
			parameters.add(new MBeanParameterInfo("maxBackupIndex", "java.lang.Integer", "No description"));
		if(parameterDescriptions.containsKey("conversionPattern"))
			parameters.add(new MBeanParameterInfo("conversionPattern", "java.lang.String",(String)parameterDescriptions.get("conversionPattern")));
		else
			parameters.add(new MBeanParameterInfo("conversionPattern", "java.lang.String", "No description"));
		// The descriptor's name field repeats the operation name, and displayName is the label a
		// console may show.
		desc = new OperationDescriptor();
		desc.setField("name", "create");
		desc.setField("displayName", "Create");
		// The void return type matches invoke, which returns null once the call succeeds.
		opList.add(new ModelMBeanOperationInfo(
				"create", // name
				"Create a new log appender.", // description
				(MBeanParameterInfo[])parameters.toArray(new MBeanParameterInfo[]{}), // signature
				"void", // type
				MBeanOperationInfo.ACTION, // impact
				desc)); // descriptor

		parameterDescriptions.clear();

		// delete takes just the appender name, matching the single String that invoke expects for
		// this operation.
		parameterDescriptions.put("appenderName","The name of the appender to delete.");
		parameters.clear();
		if(parameterDescriptions.containsKey("appenderName"))
			parameters.add(new MBeanParameterInfo("appenderName", "java.lang.String",(String)parameterDescriptions.get("appenderName")));
		else
			parameters.add(new MBeanParameterInfo("appenderName", "java.lang.String", "No description"));
		desc = new OperationDescriptor();
		desc.setField("name", "delete");
		desc.setField("displayName", "Delete");
		opList.add(new ModelMBeanOperationInfo(
				"delete", // name
				"Delete an existing appender from the log4j configuration.", // description
				(MBeanParameterInfo[])parameters.toArray(new MBeanParameterInfo[]{}), // signature
				"void", // type
				MBeanOperationInfo.ACTION, // impact
				desc)); // descriptor

		ModelMBeanOperationInfo[] opListArray =
				(ModelMBeanOperationInfo[])opList.toArray(new ModelMBeanOperationInfo[]{});

		// No constructors and no notifications are advertised, which agrees with
		// getNotificationInfo returning an empty array.
		ModelMBeanConstructorInfo[] cInfoArray = new ModelMBeanConstructorInfo[0];
		ModelMBeanNotificationInfo[] noInfoArray = new ModelMBeanNotificationInfo[0];
      
		desc = new MBeanDescriptor();
		desc.setField("name", Log4jAppenderManagerMBean.class.getName());

		// The class name serves as both the MBean class name and the descriptor's name field.
		modelMBeanInfo = new ModelMBeanInfoSupport(
				Log4jAppenderManagerMBean.class.getName(),
				"The log4j appenders currently configured in mzone management.",
				attrArray,
				cInfoArray,
				opListArray,
				noInfoArray,
				desc);

	}

	//----- END: STATIC DATA

	private ObjectName makeChildName(ManagedObject childMo) 
		throws MalformedObjectNameException, N365ManagementException
	{
		// Must be called after preRegister has set mbeanName. The child's name copies every key of
		// this MBean's name, including Location and DisplayName, and the keys below then overwrite
		// some of them.
		String domain = mbeanName.getDomain();
		Hashtable keys = new Hashtable(mbeanName.getKeyPropertyList());

		// Add the parent name and type as the last grouping of the child.
		//
		keys.put(mbeanName.getKeyProperty("Type"), mbeanName.getKeyProperty("Name"));

		String childName = childMo.getName();
		String childType = childMo.getType();
		String childDisplayName = childMo.getDisplayName();
		
		if (GeneratedTreeModel.hasInvalidChars(childType) ||
				GeneratedTreeModel.hasInvalidChars(childName))
			throw new RuntimeException("Object has invalid characters. The following chars are not allowed. " +
			":,=*?");
		
		// Missing fields get placeholder values because Hashtable and ObjectName both reject null
		// key values.
		keys.put("Type", (childType != null ? childType : "MissingType"));
		keys.put("Name", (childName != null ? childName : "MissingName"));
		keys.put("DisplayName", (childDisplayName != null ? childDisplayName : "MissingDisplayName"));
		// Group and interface come from MBeanFinder for each child rather than from this class's
		// static fields.
		keys.put("X-N365-ManagementGroup", MBeanFinder.findMoGroupForObject(childMo));
		keys.put("X-N365-ManagementInterface", MBeanFinder.findMoInterfaceForObject(childMo));

		// The child stays in the same domain as this MBean.
		return new ObjectName(domain, keys);
	}


	/**
	 * The target of every create and delete call; it is fixed at construction.
	 */
	private Log4jAppenderManager managedObject;
	/**
	 * Set by preRegister and used as the base for every child name.
	 */
	private ObjectName mbeanName;
	private MBeanServer mbeanServer;
	/**
	 * Maps each child ManagedObject to the ObjectName it was registered under. An entry is added
	 * only after registration succeeds, and the map is used to skip duplicates and to find names
	 * to unregister.
	 */
	private Hashtable objectNameCache;

	public Log4jAppenderManagerMBean(Object mo) 
	{
		// Rejects any other type with IllegalArgumentException before the cast, so a
		// ClassCastException never escapes here.
		if (!(mo instanceof Log4jAppenderManager))
			throw new IllegalArgumentException("MBean initialized with inappropriate object type");
		managedObject = (Log4jAppenderManager)mo;
		objectNameCache = new Hashtable();
	}

	public Log4jAppenderManagerMBean(Log4jAppenderManager mo) 
	{
		managedObject = mo;
		objectNameCache = new Hashtable();
	}
	//----- BEGIN: ManagedObjectListener IMPLEMENTATION
   
	public void notifyChildCreated(ManagedObject mo) 
	{
		if (mo == null)
			return;
		
		// A repeat notification for a child that is already registered is ignored. The lookup
		// relies on the child's equals and hashCode.
		if (objectNameCache.containsKey(mo))
			return;

		// Only N365ManagementException and JMException are caught, so a RuntimeException from
		// makeChildName, such as the invalid-character check, reaches the caller that sent the
		// notification.
		try
		{
			Object childMBean = MBeanFinder.findMBeanForObject(mo);
			ObjectName childName = makeChildName(mo);
			mbeanServer.registerMBean(childMBean, childName);
			// The child is cached only after registerMBean succeeds, so after a failure a later
			// notification for the same child tries again.
			objectNameCache.put(mo, childName);
		}
		catch (N365ManagementException e)
		{
			// The failure is logged and not rethrown, so the notifying object continues.
			StringBuffer sb = new StringBuffer(128);
			sb.append("N365 mgmt exception registering object, type=[");
			sb.append(mo.getType());
			sb.append("], name=[");
			sb.append(mo.getName());
			sb.append("]");
			log.error(sb.toString(), e);
		}
		catch (JMException e)
		{
			StringBuffer sb = new StringBuffer(128);
			sb.append("JMX exception registering object, type=[");
			sb.append(mo.getType());
			sb.append("], name=[");
			sb.append(mo.getName());
			sb.append("]");
			log.error(sb.toString(), e);
		}
	}

	public void notifyChildDestroyed(ManagedObject mo)
	{
		if (mo == null)
			return;
		
		// Children this MBean never registered are ignored.
		if (!objectNameCache.containsKey(mo))
			return;

		try
		{
			mbeanServer.unregisterMBean((ObjectName)objectNameCache.get(mo));
			// The entry is removed only after unregistering succeeds; if that fails, it stays so
			// that preDeregister tries again.
			objectNameCache.remove(mo);
		}
		catch (JMException e)
		{
			StringBuffer sb = new StringBuffer(128);
			sb.append("JMX exception deregistering object, type=[");
			sb.append(mo.getType());
			sb.append("], name=[");
			sb.append(mo.getName());
			sb.append("]");
			log.error(sb.toString(), e);
		}
	}

	//----- END: ManagedObjectListener IMPLEMENTATION


	//----- BEGIN: MBeanRegistration IMPLEMENTATION
   
	/**
	 * Builds the object name if none was given, registers MBeans for the
	 * managed object's children and listens for child changes.
	 */
	public ObjectName preRegister(MBeanServer server, ObjectName name)
		throws Exception
	{
		// Stored first because the child registrations below and the later notify callbacks all
		// use this server.
		mbeanServer = server;

		// A name supplied by the caller is used unchanged, and the keys below apply only when none
		// is given.
		if (name == null) {

			// Build the object name from the managed object if 
			// a name wasn't passed in.
			//
			String createdType = managedObject.getType();
			String createdName = managedObject.getName();
			if (GeneratedTreeModel.hasInvalidChars(createdType) ||
					GeneratedTreeModel.hasInvalidChars(createdName))
				throw new RuntimeException("Object has invalid characters. The following chars are not allowed. " +
				":,=*?");

			// Hashtable rejects null values, so the managed object's type, name, display name and
			// location must all be non-null here.
			Hashtable keys = new Hashtable();
			keys.put("Type", createdType);
			keys.put("Name", createdName);
			keys.put("DisplayName", managedObject.getDisplayName());
			keys.put("Location", managedObject.getLocation());
			keys.put("X-N365-ManagementGroup", 	moGroup);
			keys.put("X-N365-ManagementInterface", moInterface);
			// The name uses the server's default domain, which the child names then inherit.
			name = new ObjectName(mbeanServer.getDefaultDomain(), keys);
		}

		// Must be set before the loop, because makeChildName builds each child's name from it.
		mbeanName = name;
      
		Object child;
		ObjectName childName;
		// A null iterator means there are no children to register.
		Iterator childIt = managedObject.getChildren();
		if (childIt != null) {
			while (childIt.hasNext()) { 
				child = childIt.next(); 

				// Only add child objects that are ManagedObjects.
				//
				if (!(child instanceof ManagedObject))
					continue;

				try
				{
					Object childMBean = MBeanFinder.findMBeanForObject(child);
					childName = makeChildName((ManagedObject)child);
					mbeanServer.registerMBean(childMBean, childName);
					objectNameCache.put(child, childName);
				}
				catch (Exception e)
				{
					ManagedObject mo = (ManagedObject)child;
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
		// The listener is added only after the existing children are registered. Later children
		// arrive through notifyChildCreated, which skips any that are already cached.
		managedObject.registerManagedObjectListener(this);

		return mbeanName;
	}

	public void postRegister(Boolean registrationDone)
	{
	}
   
	/**
	 * Unregisters all child MBeans before this MBean is removed.
	 */
	public void preDeregister()
		throws Exception
	{
		// Stops listening first, so no child notification can change the cache while this loop
		// runs over it.
		managedObject.unregisterManagedObjectListener(this);
		ObjectName childMBeanName;
		for (Iterator it = objectNameCache.values().iterator(); it.hasNext(); )
		{
			childMBeanName = (ObjectName)it.next();
			try
			{
				// A failure for one child is logged, and the loop goes on to the rest.
				mbeanServer.unregisterMBean(childMBeanName);
			}
			catch (JMException e)
			{
				StringBuffer sb = new StringBuffer(128);
				sb.append("Failed to unregister MBean, object name=[");
				sb.append(childMBeanName.toString());
				sb.append("]");
				log.error(sb.toString(), e);
			}
		}
		// Cleared even when some unregistrations failed, so those MBeans stay on the server but
		// are no longer tracked here.
		objectNameCache.clear();
	}

	public void postDeregister()
	{
	}

	//----- END: MBeanRegistration IMPLEMENTATION

	public void setModelMBeanInfo(ModelMBeanInfo info)
		throws MBeanException, RuntimeOperationsException
	{
		//The info is fixed, it is implied. No operation.
	}
	/**
	 * The managed resource is fixed by the constructor, so the arguments passed here are ignored.
	 */
	public void setManagedResource(Object mo, String type) 
		throws MBeanException,
			   RuntimeOperationsException,
			   InstanceNotFoundException,
			   InvalidTargetObjectTypeException
	{
		//The info is fixed, it is implied. No operation.
	}
	
	public MBeanInfo getMBeanInfo() 
	{
		// Returns the same shared instance for every MBean of this class.
		return modelMBeanInfo; 
	}
	
	public Object getAttribute(String attr)
		throws AttributeNotFoundException,
			   MBeanException,
			   ReflectionException
	{
		// No attributes are published, so every name fails.
		throw new AttributeNotFoundException();
	}
   
	/**
	 * A name whose lookup throws is skipped. Because getAttribute always throws, the list returned
	 * is always empty.
	 */
	public AttributeList getAttributes(String[] attrs) 
	{
		AttributeList list = new AttributeList();
		String name = null;
		Object value = null;
		for (int i = 0; i < attrs.length; i++) {
			try { 
				name = attrs[i];

				value = getAttribute(name);

				list.add(new Attribute(name, value));   
			} catch (AttributeNotFoundException | MBeanException | ReflectionException e) {
			}
		}
		return list;
	}
	
	public void setAttribute(Attribute attr)
		throws AttributeNotFoundException,
			   InvalidAttributeValueException,
			   MBeanException,
			   ReflectionException
	{
		String name = attr.getName();
		Object value = attr.getValue();

		// Always throws, whatever the attribute, because none are writable.
		throw new AttributeNotFoundException();
	}
	
	/**
	 * An attribute is included only if both the set and the read-back succeed, so this too always
	 * returns an empty list.
	 */
	public AttributeList setAttributes(AttributeList attrs) 
	{
		AttributeList list = new AttributeList();
		for (Iterator it = attrs.listIterator(); it.hasNext(); ) {
			Attribute attr = (Attribute)it.next();
			try { 
				setAttribute(attr);

				list.add(new Attribute(attr.getName(), getAttribute(attr.getName())));
			} catch (AttributeNotFoundException | InvalidAttributeValueException | MBeanException | ReflectionException e) {
			}
		}
		return list;
	}
	
	/**
	 * A null signature counts as an empty one. Otherwise the types must match one for one by exact
	 * string: {"java.lang.String"} matches delete, while {"String"} does not.
	 */
	private boolean signaturesMatch(ArrayList expectedParamTypes,
		String[] sig) 
	{
		if (sig == null)
			return (expectedParamTypes.size() == 0);

		if (expectedParamTypes.size() != sig.length)
			return false;

		for (int i = 0; i < sig.length; i++) { 
			if (!sig[i].equals(expectedParamTypes.get(i)))
				return false;
		}

		return true;
	}

	/**
	 * Checks the name first, then the signature. If the name matches but the signature does not,
	 * the call falls through to the "Method not found" error at the end.
	 */
	public Object invoke(String opName, Object[] opArgs, String[] sig)
		throws MBeanException,
		   ReflectionException
	{
		ArrayList expectedParamTypes = new ArrayList();

		////////////////////////////////////////////////////////////////////////

		if (opName.equals("create")) {

			expectedParamTypes.clear();

			expectedParamTypes.add("java.lang.String");
			expectedParamTypes.add("java.lang.String");
			expectedParamTypes.add("java.lang.Integer");
			expectedParamTypes.add("java.lang.Integer");
			expectedParamTypes.add("java.lang.String");
			if (signaturesMatch(expectedParamTypes, sig)) {
			    String opArg0 = null;
			    String opArg1 = null;
			    Integer opArg2 = null;
			    Integer opArg3 = null;
			    String opArg4 = null;

				try {
					int opArgIndex = 0;

					// Arguments are cast in signature order. A null argument passes the cast, and
					// a wrong type becomes a ReflectionException that names the operation.
					opArg0 = (String)opArgs[opArgIndex++];
					opArg1 = (String)opArgs[opArgIndex++];
					opArg2 = (Integer)opArgs[opArgIndex++];
					opArg3 = (Integer)opArgs[opArgIndex++];
					opArg4 = (String)opArgs[opArgIndex++];

				} catch (ClassCastException e) {
					StringBuffer sbuf = new StringBuffer(128);
					sbuf.append("Invalid argument type for operation [");
					sbuf.append(opName);
					sbuf.append("]");
					String errMsg = sbuf.toString();
					throw new ReflectionException(e, errMsg);
				}
			   
				try {

					// Any exception from the managed object is wrapped in an MBeanException. The
					// void operation returns null on success.
					managedObject.create(opArg0,opArg1,opArg2,opArg3,opArg4);
					return null;

				} catch (Exception e) {
					throw new MBeanException(e);
				}
			}
		}

		////////////////////////////////////////////////////////////////////////

		if (opName.equals("delete")) {

			expectedParamTypes.clear();

			expectedParamTypes.add("java.lang.String");
			if (signaturesMatch(expectedParamTypes, sig)) {
			    String opArg0 = null;

				try {
					int opArgIndex = 0;

					// Reads only the first argument, the appender name, and ignores any extras.
					opArg0 = (String)opArgs[opArgIndex++];

				} catch (ClassCastException e) {
					StringBuffer sbuf = new StringBuffer(128);
					sbuf.append("Invalid argument type for operation [");
					sbuf.append(opName);
					sbuf.append("]");
					String errMsg = sbuf.toString();
					throw new ReflectionException(e, errMsg);
				}
			   
				try {

					managedObject.delete(opArg0);
					return null;

				} catch (Exception e) {
					throw new MBeanException(e);
				}
			}
		}

		////////////////////////////////////////////////////////////////////////
 
		StringBuffer sbuf = new StringBuffer(128);
		// Lists the signature the caller sent: delete called with {"int"} gives "Method not found:
		// delete(int)", and create with a null signature gives "Method not found: create()".
		sbuf.append("Method not found: ");
		sbuf.append(opName);
		sbuf.append("(");
		if (sig != null) {
			for (int i = 0; i < sig.length; i++) {
				sbuf.append(sig[i]);
				if (i < (sig.length - 1))
					sbuf.append(", ");
			}
		}
		sbuf.append(")");

		String errMsg = sbuf.toString();
		// Wrapped in a NoSuchMethodException, so a client can tell an unknown operation from a
		// failed call, which arrives as an MBeanException.
		throw new ReflectionException(new NoSuchMethodException(errMsg));
	}
   
	/**
	 * Attribute-change listeners are accepted and dropped, since no attributes exist to change.
	 */
	public void addAttributeChangeNotificationListener(
		NotificationListener listener, String attrName, Object handback)
		throws MBeanException,
			   RuntimeOperationsException,
			   IllegalArgumentException
	{}

	public void removeAttributeChangeNotificationListener(
		NotificationListener listener, String attrName)
		throws MBeanException,
			   RuntimeOperationsException,
			   ListenerNotFoundException
	{}

	/**
	 * Both send methods do nothing, so no attribute-change notification is ever sent.
	 */
	public void sendAttributeChangeNotification(AttributeChangeNotification ntfy)
		throws MBeanException,
			   RuntimeOperationsException
	{}


	public void sendAttributeChangeNotification(Attribute attr1, Attribute attr2)
		throws MBeanException,
			   RuntimeOperationsException
	{}


	/**
	 * load and store do nothing; the state lives in the managed object, not in this MBean.
	 */
	public void load() 
		throws MBeanException, RuntimeOperationsException,
				InstanceNotFoundException
 	{}
 
	public void store()
		throws MBeanException, RuntimeOperationsException,
				InstanceNotFoundException
	{}

	/**
	 * Listeners are not stored, so nothing is ever delivered to them.
	 */
	public void addNotificationListener(NotificationListener listener,
		NotificationFilter filter, Object obj)
			throws IllegalArgumentException
	{}
     
	public void removeNotificationListener(NotificationListener listener)
		throws ListenerNotFoundException
	{}

	public MBeanNotificationInfo[] getNotificationInfo()
	{
		// Empty, like the notification array in the static info.
		return new MBeanNotificationInfo[0];
	}

	/**
	 * Both sendNotification overloads are no-ops.
	 */
	public void sendNotification(Notification ntfyObj)
		throws MBeanException, RuntimeOperationsException
	{}

	public void sendNotification(String ntfyStr)
		throws MBeanException, RuntimeOperationsException
	{}
}
