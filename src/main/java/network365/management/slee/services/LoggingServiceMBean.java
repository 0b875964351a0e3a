/*
 * Exposes a LoggingService object to a JMX MBeanServer as a model MBean whose description is built
 * once, in a static block, and shared by every instance. Attribute reads and writes and the three
 * no-argument operations are matched by name string and passed to the wrapped service, with the
 * service's exceptions wrapped in MBeanException. In preRegister it picks an object name if none
 * was supplied, registers an MBean for each current child under a name derived from its own, and
 * then subscribes as a listener so that later child creation and destruction register and
 * unregister child MBeans. objectNameCache maps each registered child to its ObjectName so
 * preDeregister can unregister them all. mbeanServer is only set in preRegister, so the child
 * callbacks depend on registration having happened first.
 */
package network365.management.slee.services;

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

public class LoggingServiceMBean implements ManagedObjectListener,
	ModelMBean, MBeanRegistration {
    /**
     * Used only to log registration and deregistration failures, which are reported here instead
     * of being thrown.
     */
    private static final Category log = Category
	    .getInstance(LoggingServiceMBean.class.getName());
    /**
     * moGroup and moInterface fill the X-N365-ManagementGroup and X-N365-ManagementInterface keys
     * of the name preRegister builds for this MBean; children get theirs from MBeanFinder instead.
     */
    public static final String moGroup = "configuration";
    public static final String moInterface = "raw";

    /**
     * Built by the static block and returned unchanged by getMBeanInfo, so every instance reports
     * the same metadata.
     */
    private static ModelMBeanInfoSupport modelMBeanInfo;

    private MBeanServer mbeanServer;
    private ObjectName mbeanName;
    /**
     * Every attribute and operation call delegates to this service; neither constructor leaves it
     * as a non-LoggingService object.
     */
    private LoggingService managedObject;
    /**
     * Maps each child ManagedObject to the ObjectName it was registered under; whether a key is
     * present decides if notifyChildCreated registers and if notifyChildDestroyed unregisters.
     * Hashtable rejects null keys, which the child null checks keep out.
     */
    private Hashtable objectNameCache;

    static {
	{
	    // attributeNames records declaration order while attributeMap is only for lookup by name;
	    // the final metadata array follows attributeNames, so attributes appear as maxClients,
	    // port, startUpMode, state, stateMsg, serviceState, serviceStateMsg, startTime, endTime.
	    ArrayList attributeNames = new ArrayList();
	    Hashtable attributeMap = new Hashtable();
	    AttributeInfo _attr = null;
	    {
		_attr = new AttributeInfo(
			"maxClients",
			"Limit on the number of client connections the Logging Service will accept.");
		_attr.setDisplayName("Maximum Client Connections");
		attributeMap.put("maxClients", _attr);
		attributeNames.add("maxClients");
	    }
	    {
		_attr = new AttributeInfo("port", "The Logging Service listen port.");
		_attr.setDisplayName("Listen Port");
		attributeMap.put("port", _attr);
		attributeNames.add("port");
	    }
        {
        _attr = new AttributeInfo("startUpMode",
                "Services can be automatically started by the system, left as manual in which case you must explicitly start and stop them, or marked as disabled in which case they will not be managed by the system.");
        _attr.setDisplayName("Startup Mode");
        attributeMap.put("startUpMode", _attr);
        attributeNames.add("startUpMode");
        // The edit-tool field offers a list box of three integer codes, which is why startUpMode
        // is given type Integer below and setAttribute requires an Integer for it.
        _attr.addDescriptorField("x-n365-edittool",
                "listbox:0=Disabled,1=Manual,2=Automatic");
        }
	    {
		_attr = new AttributeInfo("state",
			"The current activation state of the service");
		_attr.setDisplayName("State");
		attributeMap.put("state", _attr);
		attributeNames.add("state");
		// The numeric state carries visibility 2 and its String counterpart stateMsg carries 1;
		// serviceState and serviceStateMsg repeat the same 2/1 pairing.
		_attr.addDescriptorField("visibility", "2");
	    }
	    {
		_attr = new AttributeInfo("stateMsg",
			"The current activation state of the service");
		_attr.setDisplayName("State");
		attributeMap.put("stateMsg", _attr);
		attributeNames.add("stateMsg");
		_attr.addDescriptorField("visibility", "1");
	    }
	    {
		_attr = new AttributeInfo("serviceState",
			"The current state of the service.");
		_attr.setDisplayName("Service State");
		attributeMap.put("serviceState", _attr);
		attributeNames.add("serviceState");
		_attr.addDescriptorField("visibility", "2");
	    }
	    {
		_attr = new AttributeInfo("serviceStateMsg",
			"The current state of the service.");
		_attr.setDisplayName("Service State");
		attributeMap.put("serviceStateMsg", _attr);
		attributeNames.add("serviceStateMsg");
		_attr.addDescriptorField("visibility", "1");
	    }
	    {
		_attr = new AttributeInfo(
			"startTime",
			"The time this service is scheduled to start. Times must be specified in the following format - 'HH:mm:ss' e.g. 18:30:00 is 6:30 PM.");
		_attr.setDisplayName("Start time");
		attributeMap.put("startTime", _attr);
		attributeNames.add("startTime");
		// setAttribute only checks that a startTime or endTime value is a String; no HH:mm:ss
		// format check happens in this class.
		_attr.addDescriptorField("visibility", "1");
	    }
	    {
		_attr = new AttributeInfo(
			"endTime",
			"The time this service is scheduled to stop. Times must be specified in the following format - 'HH:mm:ss' e.g. 18:30:00 is 6:30 PM.");
		_attr.setDisplayName("End time");
		attributeMap.put("endTime", _attr);
		attributeNames.add("endTime");
		_attr.addDescriptorField("visibility", "1");
	    }

	    // Type and access flags are set after construction. Only maxClients, port, startTime,
	    // endTime and startUpMode become writable, matching the five branches of setAttribute;
	    // state, stateMsg, serviceState and serviceStateMsg stay read-only.
	    final AttributeInfo maxClientsAttr = (AttributeInfo) attributeMap
		    .get("maxClients");
	    maxClientsAttr.setReadable(true);
	    maxClientsAttr.setType(Integer.class.getName());
	    ((AttributeInfo) attributeMap.get("maxClients")).setWritable(true);
	    final AttributeInfo portAttr = (AttributeInfo) attributeMap
		    .get("port");
	    portAttr.setReadable(true);
	    portAttr.setType(Integer.class.getName());
	    ((AttributeInfo) attributeMap.get("port")).setWritable(true);
	    final AttributeInfo stateAttr = (AttributeInfo) attributeMap
		    .get("state");
	    stateAttr.setReadable(true);
	    stateAttr.setType(Integer.class.getName());
	    final AttributeInfo stateMsgAttr = (AttributeInfo) attributeMap
		    .get("stateMsg");
	    stateMsgAttr.setReadable(true);
	    stateMsgAttr.setType(String.class.getName());
	    final AttributeInfo serviceStateAttr = (AttributeInfo) attributeMap
		    .get("serviceState");
	    serviceStateAttr.setReadable(true);
	    serviceStateAttr.setType(Integer.class.getName());
	    final AttributeInfo serviceStateMsgAttr = (AttributeInfo) attributeMap
		    .get("serviceStateMsg");
	    serviceStateMsgAttr.setReadable(true);
	    serviceStateMsgAttr.setType(String.class.getName());
	    final AttributeInfo startTimeAttr = (AttributeInfo) attributeMap
		    .get("startTime");
	    startTimeAttr.setReadable(true);
	    startTimeAttr.setType(String.class.getName());
	    ((AttributeInfo) attributeMap.get("startTime")).setWritable(true);
	    final AttributeInfo endTimeAttr = (AttributeInfo) attributeMap
		    .get("endTime");
	    endTimeAttr.setReadable(true);
	    endTimeAttr.setType(String.class.getName());
	    ((AttributeInfo) attributeMap.get("endTime")).setWritable(true);
        final AttributeInfo startUpModeAttr = (AttributeInfo) attributeMap
                .get("startUpMode");
        startUpModeAttr.setReadable(true);
        startUpModeAttr.setType(Integer.class.getName());
        ((AttributeInfo) attributeMap.get("startUpMode")).setWritable(true);

	    // Sized from attributeMap while filled from attributeNames; both hold the same nine names,
	    // so the loop fills every slot exactly once.
	    ModelMBeanAttributeInfo[] mbeanAttributes = new ModelMBeanAttributeInfo[attributeMap
		    .size()];
	    int mbeanAttrCount = 0;
	    for (final Iterator iter = attributeNames.iterator(); iter.hasNext();) {
		final AttributeInfo attr = (AttributeInfo) attributeMap
			.get((String) iter.next());
		mbeanAttributes[mbeanAttrCount++] = new ModelMBeanAttributeInfo(
			attr.getName(), attr.getType(), attr.getDescription(),
			attr.isReadable(), attr.isWritable(), attr
				.isIs(), attr.getDescriptor());
	    }
	    // Each block below clears javaParameters before building its operation, so start, stop and
	    // reset are each described with no parameters, a void return and ACTION impact, matching
	    // invoke, which accepts only a null or empty signature.
	    Hashtable lookupParameterMethodDescriptor = new Hashtable();
	    ArrayList javaParameters = new ArrayList();
	    ArrayList parameters = new ArrayList();
	    ModelMBeanOperationInfo _methodInfo = null;
	    BaseDescriptor _operationDesc = null;

	    String methodName = null;
	    {
		/* Construct operation infos */
		lookupParameterMethodDescriptor.clear();
		javaParameters.clear();
		methodName = "start";
		_operationDesc = new OperationDescriptor();
		_operationDesc.setField("name", methodName);
		_operationDesc.setField("displayName", "");
		_methodInfo = new ModelMBeanOperationInfo(
			methodName,
			"Start the service.",
			(MBeanParameterInfo[]) javaParameters
				.toArray(new MBeanParameterInfo[] {}), "void",
			ModelMBeanOperationInfo.ACTION, _operationDesc);
		parameters.add(_methodInfo);
	    }
	    {
		/* Construct operation infos */
		lookupParameterMethodDescriptor.clear();
		javaParameters.clear();
		methodName = "stop";
		_operationDesc = new OperationDescriptor();
		_operationDesc.setField("name", methodName);
		_operationDesc.setField("displayName", "");
		_methodInfo = new ModelMBeanOperationInfo(
			methodName,
			"Stop the service.",
			(MBeanParameterInfo[]) javaParameters
				.toArray(new MBeanParameterInfo[] {}), "void",
			ModelMBeanOperationInfo.ACTION, _operationDesc);
		parameters.add(_methodInfo);
	    }
	    {

		/* Construct operation infos */
		lookupParameterMethodDescriptor.clear();
		javaParameters.clear();
		methodName = "reset";
		_operationDesc = new OperationDescriptor();

		_operationDesc.setField("name", methodName);
		_operationDesc.setField("displayName",
			"");
		_methodInfo = new ModelMBeanOperationInfo(
			methodName,
			"Reset the service. This clears any service state of ERROR, resetting it to be STOPPED.",
			(MBeanParameterInfo[]) javaParameters
				.toArray(new MBeanParameterInfo[] {}), "void",
			ModelMBeanOperationInfo.ACTION, _operationDesc);
		parameters.add(_methodInfo);
	    }
	    // Operation order in the metadata is start, stop, reset.
	    final ModelMBeanOperationInfo[] mbeanOperations = (ModelMBeanOperationInfo[]) parameters
		    .toArray(new ModelMBeanOperationInfo[] {});
	    /* Busy setting up constructor arrays */
	    final ModelMBeanConstructorInfo[] mbeanConstructors = new ModelMBeanConstructorInfo[0];
	    final ModelMBeanNotificationInfo[] mbeanNotifications = new ModelMBeanNotificationInfo[0];

	    // The descriptor's name field repeats the class name that is also passed to
	    // ModelMBeanInfoSupport below.
	    final BaseDescriptor mbeanDescriptor = new MBeanDescriptor();
	    mbeanDescriptor
		    .setField(
			    "name",
			    "network365.management.slee.services.LoggingServiceMBean");
	    mbeanDescriptor.setField("test-field", "test-field-value");
	    /* Creating a new instance of ModelMBeanInfo */
	    modelMBeanInfo = new ModelMBeanInfoSupport(
		    "network365.management.slee.services.LoggingServiceMBean",
		    "This service accepts log4j client connections which are logging client events over SocketAppenders",
		    mbeanAttributes, mbeanConstructors, mbeanOperations,
		    mbeanNotifications, mbeanDescriptor);

	}
    }

    /**
     * Builds a child's name in this MBean's domain by copying all of this MBean's key properties,
     * adding one key that records this MBean's Type and Name, then overwriting Type, Name and
     * DisplayName with the child's and adding the child's group and interface. For example, a
     * parent named d:Type=Svc,Name=log,Location=L and a child of type Conn named c1 give a name
     * with Svc=log, Location=L, Type=Conn, Name=c1 and the child's DisplayName.
     */
    private ObjectName makeChildName(ManagedObject child)
	    throws MalformedObjectNameException, N365ManagementException {
	final String domain = mbeanName.getDomain();
	final Hashtable nameMap = new Hashtable(mbeanName
		.getKeyPropertyList());
	// This MBean's name must have Type and Name key properties; if either is missing
	// getKeyProperty returns null and Hashtable.put throws NullPointerException. Names built by
	// preRegister always have both.
	nameMap.put(mbeanName.getKeyProperty("Type"),
		mbeanName.getKeyProperty("Name"));
	final String name = child.getName();
	final String type = child.getType();
	final String dispName = child.getDisplayName();

	// The rejected characters are ObjectName syntax characters. The RuntimeException is not caught
	// by notifyChildCreated, so it reaches whoever fired that event; in preRegister it is caught,
	// logged and that child skipped.
	if (GeneratedTreeModel.hasInvalidChars(type)
		|| GeneratedTreeModel.hasInvalidChars(name))
	    throw new RuntimeException(
		    "Object has invalid characters. The following chars are not allowed. :,=*?");

	// Null type, name or display name are replaced with placeholders because Hashtable cannot hold
	// null values.
	nameMap.put("Type", type == null ? "MissingType"
		: type);
	nameMap.put("Name", name == null ? "MissingName"
		: name);
	nameMap
		.put(
			"DisplayName",
			dispName == null ? "MissingDisplayName"
				: dispName);

	// Group and interface are looked up per child through MBeanFinder, not taken from this class's
	// moGroup and moInterface.
	nameMap.put("X-N365-ManagementGroup", MBeanFinder
		.findMoGroupForObject(child));
	nameMap.put("X-N365-ManagementInterface",
		MBeanFinder.findMoInterfaceForObject(child));

	// The ObjectName constructor throws MalformedObjectNameException if any key or value breaks
	// ObjectName syntax; callers log it as a JMException.
	final ObjectName objectName = new ObjectName(domain, nameMap);

	return objectName;
    }

    /**
     * Accepts any object for generic creation but rejects anything that is not a LoggingService,
     * null included, since null fails instanceof.
     */
    public LoggingServiceMBean(Object managedObject) {
	if (managedObject instanceof LoggingService) {
	    this.managedObject = (LoggingService) managedObject;
	    this.objectNameCache = new Hashtable();
	} else {
	    throw new IllegalArgumentException(
		    "MBean initialized with inappropriate object type");
	}
    }

    /**
     * No null check here; a null service only fails at its first use, such as preRegister or
     * getAttribute.
     */
    public LoggingServiceMBean(LoggingService managedObject) {
	this.managedObject = managedObject;
	this.objectNameCache = new Hashtable();
    }

    /**
     * A child already in the cache is skipped, so a repeated notification is ignored. The cache is
     * written only after registerMBean succeeds, so a failed attempt leaves the child uncached and
     * a later notification tries again. Before preRegister mbeanServer is null and this would
     * throw NullPointerException, but the listener is only added at the end of preRegister.
     */
    public void notifyChildCreated(ManagedObject child) {
	if (child != null) {
	    if (!this.objectNameCache.containsKey(child)) {
		try {
		    final Object mbean = MBeanFinder.findMBeanForObject(child);
		    final ObjectName objectName = this.makeChildName(child);
		    this.mbeanServer.registerMBean(mbean, objectName);
		    this.objectNameCache.put(child, objectName);
		}

		catch (N365ManagementException mgmtEx) {
		    // Failures are logged and swallowed; the caller sees a normal return and the child has
		    // no MBean.
		    final StringBuffer msg = new StringBuffer(128);
		    msg.append("N365 mgmt exception registering object, type=[");
		    msg.append(child.getType());
		    msg.append("], name=[");
		    msg.append(child.getName());
		    msg.append("]");
		    log.error(msg.toString(), mgmtEx);
		} catch (JMException jmex) {
		    final StringBuffer msg = new StringBuffer(128);
		    msg.append("JMX exception registering object, type=[");
		    msg.append(child.getType());
		    msg.append("], name=[");
		    msg.append(child.getName());
		    msg.append("]");
		    log.error(msg.toString(), jmex);
		}
	    }
	}
    }

    /**
     * The cache entry is removed only after unregisterMBean succeeds; on a JMException the child
     * stays cached, so preDeregister tries to unregister it again.
     */
    public void notifyChildDestroyed(ManagedObject child) {
	if (child != null) {
	    if (this.objectNameCache.containsKey(child)) {
		try {
		    final ObjectName objectName = (ObjectName) this.objectNameCache
			    .get(child);
		    this.mbeanServer.unregisterMBean(objectName);
		    this.objectNameCache.remove(child);
		} catch (JMException jmex) {
		    final StringBuffer msg = new StringBuffer(128);
		    msg.append("JMX exception deregistering object, type=[");
		    msg.append(child.getType());
		    msg.append("], name=[");
		    msg.append(child.getName());
		    msg.append("]");
		    log.error(msg.toString(), jmex);
		}
	    }
	}
    }

    /**
     * Called by the MBeanServer before registration; the returned name is the one the server uses.
     * With no name supplied, one is built from the service's Type, Name, DisplayName and Location
     * plus moGroup and moInterface in the server's default domain; a null value among these makes
     * Hashtable.put throw NullPointerException and registration fails.
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name)
	    throws Exception {
	this.mbeanServer = server;
	if (name == null) {
	    String type = this.managedObject.getType();
	    String n = this.managedObject.getName();
	    if (GeneratedTreeModel.hasInvalidChars(type)
		    || GeneratedTreeModel.hasInvalidChars(n))
		throw new RuntimeException(
			"Object has invalid characters. The following chars are not allowed. :,=*?");

	    final Hashtable nameMap = new Hashtable();
	    nameMap.put("Type", type);
	    nameMap.put("Name", n);
	    nameMap.put("DisplayName",
		    this.managedObject.getDisplayName());
	    nameMap.put("Location", this.managedObject
		    .getLocation());
	    nameMap.put("X-N365-ManagementGroup", moGroup);
	    nameMap.put("X-N365-ManagementInterface", moInterface);

	    name = new ObjectName(server.getDefaultDomain(), nameMap);
	}
	// Must be set before the child loop because makeChildName reads this name's domain and key
	// properties.
	this.mbeanName = name;
	final Iterator iter = this.managedObject.getChildren();
	if (iter != null) {
	    while (iter.hasNext()) {
		final Object child = iter.next();
		// Children that are not ManagedObject instances are skipped. Any exception while
		// registering one child, including the invalid-character RuntimeException, is logged and
		// the loop continues with the next child.
		if (child instanceof ManagedObject) {
		    try {
			final Object mbean = MBeanFinder
				.findMBeanForObject(child);
			final ObjectName objectName = this
				.makeChildName((ManagedObject) child);
			this.mbeanServer.registerMBean(mbean, objectName);
			this.objectNameCache.put(child, objectName);
		    } catch (Exception e) {
			final ManagedObject childMo = (ManagedObject) child;
			final StringBuffer msg = new StringBuffer(128);
			msg.append("JMX exception registering object, type=[");
			msg.append(childMo.getType());
			msg.append("], name=[");
			msg.append(childMo.getName());
			msg.append("]");
			log.error(msg.toString(), e);
		    }
		}
	    }
	}
	// The listener is added only after existing children are registered; if one of them is
	// reported again, the cache check in notifyChildCreated skips it.
	this.managedObject.registerManagedObjectListener(this);
	return this.mbeanName;
    }

    public void postRegister(Boolean arg0) {
    }

    /**
     * The listener is removed first, then every cached child name is unregistered, with each
     * failure logged and the loop continuing. The cache is then cleared whatever the outcome, so
     * names that failed to unregister are no longer tracked.
     */
    public void preDeregister() throws Exception {
	this.managedObject.unregisterManagedObjectListener(this);
	final Collection collection = this.objectNameCache.values();
	for (Iterator iter = collection.iterator(); iter.hasNext();) {
	    final ObjectName oname = (ObjectName) iter.next();
	    try {
		this.mbeanServer.unregisterMBean(oname);
	    } catch (JMException e) {
		final StringBuffer msg = new StringBuffer(128);
		msg.append("Failed to unregister MBean, object name=[");
		msg.append(oname.toString());
		msg.append("]");
		log.error(msg.toString(), e);
	    }
	}
	this.objectNameCache.clear();
    }

    public void postDeregister() {
    }

    /*
     * Part of the ModelMBean interface; not supported by this MBean.
     */
    public void setModelMBeanInfo(ModelMBeanInfo arg0)
	    throws MBeanException, RuntimeOperationsException {
    }

    public void setManagedResource(Object arg0, String arg1)
	    throws MBeanException, RuntimeOperationsException,
	    InstanceNotFoundException, InvalidTargetObjectTypeException {
    }

    /**
     * @see javax.management.DynamicMBean#getMBeanInfo()
     */
    public MBeanInfo getMBeanInfo() {
	// The same shared static metadata for every instance; the setModelMBeanInfo call above does
	// not change it.
	return modelMBeanInfo;
    }

    public Object getAttribute(String attributeName)
	    throws AttributeNotFoundException, MBeanException,
	    ReflectionException {
	// A null attributeName throws NullPointerException inside the try, so it reaches the caller as
	// an MBeanException, as does any exception from the service getters.
	try {
	    if (attributeName.equals("maxClients"))
		return this.managedObject.getMaxClients();
	    if (attributeName.equals("port"))
		return this.managedObject.getPort();
	    if (attributeName.equals("state"))
		return this.managedObject.getState();
	    if (attributeName.equals("stateMsg"))
		return this.managedObject.getStateMsg();
	    if (attributeName.equals("serviceState"))
		return this.managedObject.getServiceState();
	    if (attributeName.equals("serviceStateMsg"))
		return this.managedObject.getServiceStateMsg();
	    if (attributeName.equals("startTime"))
		return this.managedObject.getStartTime();
	    if (attributeName.equals("endTime"))
		return this.managedObject.getEndTime();
        if (attributeName.equals( "startUpMode" ))
            return this.managedObject.getStartUpMode();
	} catch (Exception e) {
	    throw new MBeanException(e);
	}
	// Reached only for a name outside the nine known ones; the exception carries no message.
	throw new AttributeNotFoundException();
    }

    /**
     * Names that fail for any reason are left out silently, so the result can be shorter than the
     * request; entries keep the requested order.
     */
    public AttributeList getAttributes(String[] attributeNames) {
	AttributeList result = new AttributeList();
	for (int i = 0; i < attributeNames.length; i++) {
	    try {
		String n = attributeNames[i];
		Object v = getAttribute(n);
		result.add(new Attribute(n, v));
	    }

	    catch (AttributeNotFoundException anfe) {
	    } catch (MBeanException mbe) {
	    } catch (ReflectionException re) {
	    }
	}
	return result;
    }

    /**
     * Each writable name is checked with instanceof, so a null or wrongly typed value gives
     * InvalidAttributeValueException. For example, port set to the String "8080" fails, while port
     * set to Integer 8080 calls setPort(8080). Read-only names such as state and unknown names
     * reach AttributeNotFoundException.
     */
    public void setAttribute(Attribute attribute)
	    throws AttributeNotFoundException, InvalidAttributeValueException,
	    MBeanException, ReflectionException {
	final String name = attribute.getName();
	final Object value = attribute.getValue();
	try {
	    if (name.equals("maxClients")) {
		if (value instanceof Integer) {
		    this.managedObject.setMaxClients(((Integer) value)
			    .intValue());
		    return;
		}
		throw new InvalidAttributeValueException();
	    }
	    if (name.equals("port")) {
		if (value instanceof Integer) {
		    this.managedObject.setPort(((Integer) value).intValue());
		    return;
		}
		throw new InvalidAttributeValueException();
	    }
	    if (name.equals("startTime")) {
		if (value instanceof String) {
		    this.managedObject.setStartTime((String) value);
		    return;
		}
		throw new InvalidAttributeValueException();
	    }
	    if (name.equals("endTime")) {
		if (value instanceof String) {
		    this.managedObject.setEndTime((String) value);
		    return;
		}
		throw new InvalidAttributeValueException();
	    }
        if (name.equals( "startUpMode" )) {
            if (value instanceof Integer) {
                this.managedObject.setStartUpMode(((Integer) value).intValue());
                return;
            }
            throw new InvalidAttributeValueException();
        }
	} catch (Exception e) {
	    // The type-check exception thrown inside the try is passed on unchanged; every other
	    // exception, including those from the service setters, is wrapped in MBeanException.
	    if (e instanceof InvalidAttributeValueException)
		throw (InvalidAttributeValueException) e;
	    throw new MBeanException(e);
	}
	throw new AttributeNotFoundException();
    }

    /**
     * Each attribute is set and then read back, so the result holds current values, not the
     * requested ones. Failures are dropped; if the set succeeds but the read-back fails, the
     * change is applied but not reported.
     */
    public AttributeList setAttributes(AttributeList attributes) {
	AttributeList result = new AttributeList();
	for (final Iterator iter = attributes.listIterator(); iter.hasNext();) {
	    Attribute attribute = (Attribute) iter.next();
	    try {
		setAttribute(attribute);
		result.add(new Attribute(attribute.getName(),
			getAttribute(attribute.getName())));
	    } catch (AttributeNotFoundException anfe) {
	    } catch (MBeanException mbe) {
	    } catch (ReflectionException re) {
	    } catch (InvalidAttributeValueException iave) {
	    }
	}
	return result;
    }

    /**
     * A null signature is treated as empty; otherwise lengths must match and each type name must
     * equal the expected one exactly.
     */
    private boolean signaturesMatch(ArrayList methodSignature,
	    String[] signature) {
	if (signature != null) {
	    if (!(methodSignature.size() == signature.length))
		return false;
	    else {
		for (int i = 0; i < signature.length; i++) {
		    if (!signature[i]
			    .equals(methodSignature.get(i))) {
			return false;
		    }
		}

		return true;
	    }
	} else {
	    return methodSignature.size() == 0;
	}
    }

    public Object invoke(String operationName, Object[] parameterValues,
	    String[] signature) throws MBeanException, ReflectionException {
	// parameterValues is never read, since start, stop and reset take no arguments; only the
	// signature decides whether a call matches. A null operationName throws NullPointerException,
	// which is not wrapped.
	final ArrayList methodSignature = new ArrayList();
	if (operationName.equals("start")) {
	    methodSignature.clear();

	    // Start of method signature
	    int i = 0;
	    // End of method signature

	    if (signaturesMatch(methodSignature, signature)) {
		try {
		    this.managedObject.start();
		    return null;
		} catch (Exception e) {
		    throw new MBeanException(e);
		}
	    }
	}
	if (operationName.equals("stop")) {
	    methodSignature.clear();

	    // Start of method signature
	    int i = 0;
	    // End of method signature

	    if (signaturesMatch(methodSignature, signature)) {
		try {
		    this.managedObject.stop();
		    return null;
		} catch (Exception e) {
		    throw new MBeanException(e);
		}
	    }
	}
	if (operationName.equals("reset")) {
	    methodSignature.clear();

	    // Start of method signature
	    int i = 0;
	    // End of method signature

	    if (signaturesMatch(methodSignature, signature)) {
		try {
		    this.managedObject.reset();
		    return null;
		} catch (Exception e) {
		    throw new MBeanException(e);
		}
	    }
	}
	// Reached for an unknown name or a known name with a non-empty signature; invoke("start",
	// null, new String[] {"int"}) gives the message "Method not found: start(int)".
	StringBuffer msg = new StringBuffer(128);
	msg.append("Method not found: ");
	msg.append(operationName);
	msg.append("(");

	// Joins the types with ", "; a null or empty signature gives empty parentheses.
	for (int i = 0; signature != null && i < signature.length; i++) {
	    msg.append(signature[i]);
	    if (i < signature.length - 1)
		msg.append(", ");
	}

	msg.append(")");
	String message = msg.toString();
	throw new ReflectionException(new NoSuchMethodException(message));
    }

    public void load() throws MBeanException, RuntimeOperationsException,
	    InstanceNotFoundException {
    }

    public void store() throws MBeanException, RuntimeOperationsException,
	    InstanceNotFoundException {
    }

    public void addAttributeChangeNotificationListener(
	    NotificationListener inlistener, String inAttributeName,
	    Object inhandback) throws MBeanException,
	    RuntimeOperationsException, IllegalArgumentException {
    }

    public void removeAttributeChangeNotificationListener(
	    NotificationListener arg0, String arg1) throws MBeanException,
	    RuntimeOperationsException, ListenerNotFoundException {
    }

    public void sendAttributeChangeNotification(Attribute oldVal, Attribute newVal)
	    throws MBeanException, RuntimeOperationsException {
    }

    public void sendAttributeChangeNotification(AttributeChangeNotification notification)
	    throws MBeanException, RuntimeOperationsException {
    }

    public void sendNotification(Notification ntfyObj) throws MBeanException,
	    RuntimeOperationsException {
    }

    public void sendNotification(String ntfyText) throws MBeanException,
	    RuntimeOperationsException {
    }

    public void addNotificationListener(NotificationListener listener,
	    NotificationFilter filter, Object handBack)
	    throws IllegalArgumentException {
    }

    public void removeNotificationListener(NotificationListener arg0)
	    throws ListenerNotFoundException {
    }

    /**
     * Advertises no notifications, matching the empty notification array in the static metadata.
     */
    public MBeanNotificationInfo[] getNotificationInfo() {
	return new MBeanNotificationInfo[] {};
    }
}
