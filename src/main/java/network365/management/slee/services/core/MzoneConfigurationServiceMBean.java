/*
 * Exposes a MzoneConfigurationService as a JMX ModelMBean and keeps the MBeans of its child
 * managed objects registered alongside it. A static initializer builds one fixed metadata set that
 * all instances share: seven readable attributes (three of them writable), four no-argument
 * operations, and no constructors or notifications. getAttribute, setAttribute and invoke compare
 * the incoming name against hard-coded strings and forward the call to the wrapped service.
 * preRegister must run before anything else: it stores the server and this bean's name, registers
 * the existing children, and then subscribes to child lifecycle events. notifyChildCreated,
 * notifyChildDestroyed and preDeregister then keep objectNameCache in step with what is registered
 * on the server.
 */
package network365.management.slee.services.core;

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
 * Acts as the MBean for a MzoneConfigurationService and also as that service's child-lifecycle
 * listener, so child creation and destruction are mirrored as MBean registration and
 * unregistration on the same server.
 */
public class MzoneConfigurationServiceMBean implements ManagedObjectListener, ModelMBean, MBeanRegistration
{
    /** log4j Category * */
    private static final Category log = Category.getInstance(MzoneConfigurationServiceMBean.class.getName());

    /**
     * Used as the X-N365-ManagementGroup key property when preRegister has to derive this bean's
     * own ObjectName.
     */
    public static final String moGroup = "configuration";
    /**
     * Used as the X-N365-ManagementInterface key property when preRegister derives this bean's own
     * ObjectName.
     */
    public static final String moInterface = "raw";

    /**
     * Built once in the static block and returned unchanged by getMBeanInfo for every instance, so
     * metadata cannot vary per managed object.
     */
    private static ModelMBeanInfoSupport modelMBeanInfo = null;

    /**
     * Class Initializer. Whenever someone creates a MzoneConfigurationServiceMBean we use the ModelMBeanInfo object for the
     * returns from calls to getMBeanInfo().
     */
    static {

        // The list fixes the order of the final attribute array, and the map gives lookup by name
        // for the type and access settings below; each name must be added to both exactly once so
        // the array sized from the map is filled exactly.
        ArrayList<String> attributes = new ArrayList<String>(13);
        Hashtable<String, AttributeInfo> attributesMetaData = new Hashtable<String, AttributeInfo>(13);
        // Write index into the ModelMBeanAttributeInfo array filled below.
        int i = 0;
        AttributeInfo lAttributeInfo = null;

        // define attribute meta-data
        lAttributeInfo = new AttributeInfo("startUpMode",
                "Services can be automatically started by the system, left as manual in which case you must explicitly "
                        + "start and stop them, or marked as disabled in which case they will not be managed by the system.");
        lAttributeInfo.setDisplayName("Startup Mode");

        attributesMetaData.put("startUpMode", lAttributeInfo);
        attributes.add("startUpMode");

        // The field is added after the put, which still works because the map holds this same
        // AttributeInfo object; the listbox maps startUpMode values 0, 1 and 2 to labels, matching
        // the Integer type set further down.
        lAttributeInfo.addDescriptorField("x-n365-edittool", "listbox:0=Disabled,1=Manual,2=Automatic");

        lAttributeInfo = new AttributeInfo("state", "The current activation state of the service");
        lAttributeInfo.setDisplayName("State");

        attributesMetaData.put("state", lAttributeInfo);
        attributes.add("state");

        // The integer state attributes get visibility "2" and their String message counterparts
        // get "1", even though each pair shares the display name "State" or "Service State".
        lAttributeInfo.addDescriptorField("visibility", "2");

        lAttributeInfo = new AttributeInfo("stateMsg", "The current activation state of the service");
        lAttributeInfo.setDisplayName("State");

        attributesMetaData.put("stateMsg", lAttributeInfo);
        attributes.add("stateMsg");

        lAttributeInfo.addDescriptorField("visibility", "1");

        lAttributeInfo = new AttributeInfo("serviceState", "The current state of the service.");
        lAttributeInfo.setDisplayName("Service State");

        attributesMetaData.put("serviceState", lAttributeInfo);
        attributes.add("serviceState");

        lAttributeInfo.addDescriptorField("visibility", "2");

        lAttributeInfo = new AttributeInfo("serviceStateMsg", "The current state of the service.");
        lAttributeInfo.setDisplayName("Service State");

        attributesMetaData.put("serviceStateMsg", lAttributeInfo);
        attributes.add("serviceStateMsg");

        lAttributeInfo.addDescriptorField("visibility", "1");

        lAttributeInfo = new AttributeInfo("startTime",
                "The time this service is scheduled to start. Times must be specified in the following format - "
                        + "\'HH:mm:ss\' e.g. 18:30:00 is 6:30 PM.");
        lAttributeInfo.setDisplayName("Start time");

        attributesMetaData.put("startTime", lAttributeInfo);
        attributes.add("startTime");

        lAttributeInfo.addDescriptorField("visibility", "1");

        lAttributeInfo = new AttributeInfo("endTime",
                "The time this service is scheduled to stop. Times must be specified in the following format - "
                        + "\'HH:mm:ss\' e.g. 18:30:00 is 6:30 PM.");
        lAttributeInfo.setDisplayName("End time");

        attributesMetaData.put("endTime", lAttributeInfo);
        attributes.add("endTime");

        lAttributeInfo.addDescriptorField("visibility", "1");

        (attributesMetaData.get("startTime")).setWritable(true);
        (attributesMetaData.get("endTime")).setWritable(true);
        (attributesMetaData.get("startUpMode")).setWritable(true);

        // define attribute types
        lAttributeInfo = attributesMetaData.get("startUpMode");
        // All seven attributes are made readable, and only startTime, endTime and startUpMode were
        // made writable above, exactly the three names setAttribute accepts; the types set here
        // must agree with the instanceof checks there, for example Integer for startUpMode.
        lAttributeInfo.setReadable(true);
        lAttributeInfo.setType("java.lang.Integer");

        lAttributeInfo = attributesMetaData.get("state");
        lAttributeInfo.setReadable(true);
        lAttributeInfo.setType("java.lang.Integer");

        lAttributeInfo = attributesMetaData.get("stateMsg");
        lAttributeInfo.setReadable(true);
        lAttributeInfo.setType("java.lang.String");

        lAttributeInfo = attributesMetaData.get("serviceState");
        lAttributeInfo.setReadable(true);
        lAttributeInfo.setType("java.lang.Integer");

        lAttributeInfo = attributesMetaData.get("serviceStateMsg");
        lAttributeInfo.setReadable(true);
        lAttributeInfo.setType("java.lang.String");

        lAttributeInfo = attributesMetaData.get("startTime");
        lAttributeInfo.setReadable(true);
        lAttributeInfo.setType("java.lang.String");

        lAttributeInfo = attributesMetaData.get("endTime");
        lAttributeInfo.setReadable(true);
        lAttributeInfo.setType("java.lang.String");

        // convert the lists to the equivalent arrays
        ModelMBeanAttributeInfo list[] = new ModelMBeanAttributeInfo[attributesMetaData.size()];

        // Iterates the list rather than the map so the array keeps declaration order, startUpMode
        // first and endTime last.
        Iterator<String> cur_attr = attributes.iterator();
        while (cur_attr.hasNext()) {
            String curName = cur_attr.next();
            AttributeInfo curInfo = attributesMetaData.get(curName);
            // The descriptor passed here carries the extra fields added earlier, such as
            // visibility and x-n365-edittool, into the published metadata.
            ModelMBeanAttributeInfo info =
                    new ModelMBeanAttributeInfo(curInfo.getName(), curInfo.getType(), curInfo.getDescription(), curInfo
                            .isReadable(), curInfo.isWritable(), curInfo.isIs(), curInfo.getDescriptor());
            list[i++] = info;
        }

        // create model mbean operations objects
        Hashtable<String, AttributeInfo> attributesMetaDataTemp = new Hashtable<String, AttributeInfo>(13);
        // params is cleared before each operation and never filled, so all four operations are
        // declared with zero parameters; invoke relies on this by matching every call against an
        // empty expected signature.
        ArrayList<MBeanParameterInfo> params = new ArrayList<MBeanParameterInfo>();
        ArrayList<ModelMBeanOperationInfo> array = new ArrayList<ModelMBeanOperationInfo>();
        BaseDescriptor descriptor = null;
        ModelMBeanOperationInfo operationInfo;

        // create rebuildMBeanTree() model mbean operation object

        attributesMetaDataTemp.clear();
        params.clear();

        // Each operation gets a freshly created descriptor rather than sharing one, so setting
        // name and displayName for one operation cannot affect another.
        descriptor = new OperationDescriptor();

        descriptor.setField("name", "rebuildMBeanTree");
        descriptor.setField("displayName", "Rebuild MBean Tree");

        operationInfo =
                new ModelMBeanOperationInfo("rebuildMBeanTree",
                        "Rebuild the tree of managed objects and MBeans. " +
                                "After invoking this operation you will need to refresh your browser.",
                        params.toArray(new MBeanParameterInfo[0]), "void", MBeanOperationInfo.ACTION,
                        descriptor);

        array.add(operationInfo);
        // create start() model mbean operation object

        attributesMetaDataTemp.clear();
        params.clear();

        descriptor = new OperationDescriptor();

        descriptor.setField("name", "start");
        // start, stop and reset are given an empty display name, unlike rebuildMBeanTree.
        descriptor.setField("displayName", "");

        operationInfo =
                new ModelMBeanOperationInfo("start", "Start the service.",
                        params.toArray(new MBeanParameterInfo[0]), "void", MBeanOperationInfo.ACTION,
                        descriptor);

        array.add(operationInfo);
        // create stop() model mbean operation object

        attributesMetaDataTemp.clear();
        params.clear();

        descriptor = new OperationDescriptor();

        descriptor.setField("name", "stop");
        descriptor.setField("displayName", "");

        operationInfo =
                new ModelMBeanOperationInfo("stop", "Stop the service.",
                        params.toArray(new MBeanParameterInfo[0]), "void", MBeanOperationInfo.ACTION,
                        descriptor);

        array.add(operationInfo);
        // create reset() model mbean operation object

        attributesMetaDataTemp.clear();
        params.clear();

        descriptor = new OperationDescriptor();

        descriptor.setField("name", "reset");
        descriptor.setField("displayName", "");

        operationInfo =
                new ModelMBeanOperationInfo(
                        "reset",
                        "Reset the service. This clears any service state of ERROR, resetting it to be STOPPED.",
                        params.toArray(new MBeanParameterInfo[0]), "void", MBeanOperationInfo.ACTION,
                        descriptor);

        array.add(operationInfo);

        // The four operation names collected here are the same strings that invoke compares
        // against; renaming one in only one place makes the operation advertised but not callable,
        // or the reverse.
        ModelMBeanOperationInfo operations[] = array.toArray(new ModelMBeanOperationInfo[0]);

        // no constructors are exposed
        ModelMBeanConstructorInfo constructors[] = new ModelMBeanConstructorInfo[0];

        // no notifications are exposed
        ModelMBeanNotificationInfo notificationInfos[] = new ModelMBeanNotificationInfo[0];

        // Bean-level descriptor, separate from the per-operation descriptors, passed as the last
        // argument of ModelMBeanInfoSupport below.
        descriptor = new MBeanDescriptor();
        descriptor.setField("name", "network365.management.slee.services.core.MzoneConfigurationServiceMBean");
        descriptor.setField("test-field", "test-field-value");

        // Binds the class name, description, attribute array, empty constructor and notification
        // arrays, operation array and bean descriptor into the single shared metadata object.
        modelMBeanInfo =
                new ModelMBeanInfoSupport("network365.management.slee.services.core.MzoneConfigurationServiceMBean",
                        "Root management object for externally configured mzone mbeans.", list, constructors, operations,
                        notificationInfos, descriptor);
    }

    /**
     * Derives a child's ObjectName from this bean's name: it copies all of this bean's key
     * properties, adds one entry keyed by this bean's Type value with this bean's Name as its
     * value, then overwrites Type, Name and DisplayName with the child's own. For example, parent
     * Type=Service,Name=cfg plus child type Rule, name r1 gives Service=cfg,Type=Rule,Name=r1
     * together with the parent's other keys such as Location. mbeanName must already be set by
     * preRegister.
     */
    private ObjectName makeChildName(ManagedObject child) throws MalformedObjectNameException, N365ManagementException
    {
        // Domain
        String domain = mbeanName.getDomain();
        Hashtable properties = new Hashtable(mbeanName.getKeyPropertyList());

        // Adding the parent's type-to-name pair keeps two children with the same type and name
        // under different parents from producing equal ObjectNames.
        properties.put(mbeanName.getKeyProperty("Type"), mbeanName.getKeyProperty("Name"));

        // Name Property
        String name = child.getName();

        // Type Property
        String type = child.getType();

        String displayn = child.getDisplayName();

            // Only type and name are checked for the listed characters, and the check runs before
            // null values are replaced with placeholders.
            if(GeneratedTreeModel.hasInvalidChars(type) || GeneratedTreeModel.hasInvalidChars(name))
            {
                throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
            }


        // Placeholders guarantee that every key property handed to ObjectName is a non-null string
        // even when the child leaves type, name or display name unset.
        properties.put("Type", (type != null) ? type : "MissingType");
        properties.put("Name", (name != null) ? name : "MissingName");
        properties.put("DisplayName", (displayn != null ? displayn : "MissingDisplayName"));

        // Group and interface come from MBeanFinder lookups on the child, whereas for this bean
        // they are the fixed moGroup and moInterface constants.
        properties.put("X-N365-ManagementGroup", MBeanFinder.findMoGroupForObject(child));
        properties.put("X-N365-ManagementInterface", MBeanFinder.findMoInterfaceForObject(child));

        // ObjectName ignores the order of key properties, so the insertion order into the table
        // does not affect equality.
        return new ObjectName(domain, properties);
    }

    /**
     * Accepts any object but rejects everything that is not a MzoneConfigurationService with
     * IllegalArgumentException, so a wrongly typed resource fails at construction rather than on
     * first use.
     */
    public MzoneConfigurationServiceMBean(Object object)
    {
        if (!(object instanceof MzoneConfigurationService))
            throw new IllegalArgumentException("MBean initialized with inappropriate object type");

        managedObject = (MzoneConfigurationService) object;
        // Both constructors create the cache, so the notify and deregistration methods never see a
        // null map.
        objectNameCache = new Hashtable();
    }

    /**
     * Typed variant with no null check; a null service surfaces only later, when preRegister or an
     * attribute or operation call first dereferences it.
     */
    public MzoneConfigurationServiceMBean(MzoneConfigurationService managedObject)
    {
        this.managedObject = managedObject;
        objectNameCache = new Hashtable();
    }

    /**
     * Skips null children and children already in the cache, so a repeated creation notification
     * registers the MBean only once. The cache entry is written only after registerMBean succeeds,
     * so after a failure a later notification can try again.
     */
    public void notifyChildCreated(ManagedObject child)
    {
        if ((child == null) || objectNameCache.containsKey(child))
            return;

        try
        {
            Object mbean = MBeanFinder.findMBeanForObject(child);
            ObjectName objName = this.makeChildName(child);
            // Uses the server saved by preRegister, so this must not be called before the bean is
            // registered.
            mbeanServer.registerMBean(mbean, objName);
            objectNameCache.put(child, objName);
        }
        catch (N365ManagementException exe)
        {
            // Failures are logged, not thrown back to the notifying service; the child simply
            // stays unregistered and uncached.
            StringBuffer sb = new StringBuffer(128);
            sb.append("N365 mgmt exception registering object, type=[");
            sb.append(child.getType());
            sb.append("], name=[");
            sb.append(child.getName());
            sb.append("]");
            log.error(sb.toString(),exe);
        }
        catch (JMException exe)
        {
            StringBuffer sb = new StringBuffer(128);
            sb.append("JMX exception registering object, type=[");
            sb.append(child.getType());
            sb.append("], name=[");
            sb.append(child.getName());
            sb.append("]");
            log.error(sb.toString(), exe);
        }
    }

    /**
     * Only children recorded in the cache are unregistered. The entry is removed only after
     * unregisterMBean succeeds, so after a failure the name stays cached and preDeregister tries
     * it again.
     */
    public void notifyChildDestroyed(ManagedObject child)
    {
        if ((child == null) || !(objectNameCache.containsKey(child)))
            return;

        try
        {
            mbeanServer.unregisterMBean((ObjectName) objectNameCache.get(child));
            objectNameCache.remove(child);
        }
        catch (JMException exe)
        {
            StringBuffer sb = new StringBuffer(128);
            sb.append("JMX exception deregistering object, type=[");
            sb.append(child.getType());
            sb.append("], name=[");
            sb.append(child.getName());
            sb.append("]");
            log.error(sb.toString(), exe);
        }
    }

    /**
     * Server callback made before registration. It saves the server, derives a name if none was
     * supplied, registers every current child, and only then starts listening, so children present
     * at this point go through the loop below. Any that are also announced later are skipped by
     * the cache check in notifyChildCreated.
     */
    public ObjectName preRegister(MBeanServer mbeanServer, ObjectName mbeanName) throws Exception
    {
        // Save server reference
        this.mbeanServer = mbeanServer;

        // Main MBean reference
        if (mbeanName == null) {
            // Derive a name and domain from bean.
            String type = managedObject.getType();
            String name = managedObject.getName();
            
            // This check only guards the derived name; a caller-supplied mbeanName is used as
            // given.
            if(GeneratedTreeModel.hasInvalidChars(type) || GeneratedTreeModel.hasInvalidChars(name))
            {
                throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
            }
            
           
            Hashtable nameMap = new Hashtable();
            nameMap.put("Type", type);
            nameMap.put("Name", name);
            // Hashtable rejects null values with NullPointerException, so a service with a null
            // display name or location makes preRegister throw, and registration fails.
            nameMap.put("DisplayName", managedObject.getDisplayName());
            nameMap.put("Location", managedObject.getLocation());
            nameMap.put("X-N365-ManagementGroup", MzoneConfigurationServiceMBean.moGroup);
            nameMap.put("X-N365-ManagementInterface", MzoneConfigurationServiceMBean.moInterface);

            // Example: type Service and name cfg under default domain D give
            // D:Type=Service,Name=cfg,DisplayName=…,Location=…,X-N365-ManagementGroup=configuration,X-N365-ManagementInterface=raw.
            mbeanName = new ObjectName(mbeanServer.getDefaultDomain(), nameMap);
        }

        // Stored before the child loop because makeChildName reads this field to build every child
        // name.
        this.mbeanName = mbeanName;

        // child MBeans
        Iterator it = managedObject.getChildren();
        if (it != null) {

            while (it.hasNext()) {

                Object child = it.next();

                // Children that are not ManagedObject instances are skipped without logging.
                if (child instanceof ManagedObject) {

                    try {
                        // Process the bean.
                        Object mbean = MBeanFinder.findMBeanForObject(child);
                        ObjectName objectName = makeChildName((ManagedObject) child);

                        // Register child MBean
                        mbeanServer.registerMBean(mbean, objectName);

                        // Add to map
                        objectNameCache.put(child, objectName);
                    }
                    catch (Exception exe) {
                        // The broad catch also covers the RuntimeException from makeChildName's
                        // character check, so one bad child is logged and the remaining children
                        // and this bean still register.
                        ManagedObject bean = (ManagedObject) child;
                        StringBuffer sb = new StringBuffer(128);
                        sb.append("JMX exception registering object, type=[");
                        sb.append(bean.getType());
                        sb.append("], name=[");
                        sb.append(bean.getName());
                        sb.append("]");
                        log.error(sb.toString(), exe);
                    }
                }
            }
        }

        // Register us for lifecycle notifications
        managedObject.registerManagedObjectListener(this);

        // The returned name is the one the server registers this bean under, whether it was
        // supplied or derived above.
        return this.mbeanName;
    }

    public void postRegister(Boolean b)
    {
    }

    public void preDeregister() throws Exception
    {
        // Stops listening before unregistering the children, so no creation or destruction
        // callback changes the cache while it is being iterated.
        managedObject.unregisterManagedObjectListener(this);
        ObjectName objName = null;
        for (Iterator it = objectNameCache.values().iterator(); it.hasNext();)
        {
            // Each failed unregistration is logged and the loop continues, so one failure does not
            // leave the remaining children registered.
            objName = (ObjectName) it.next();
            try
            {
                mbeanServer.unregisterMBean(objName);
            }
            catch (JMException exe)
            {
                StringBuffer sb = new StringBuffer(128);
                sb.append("Failed to unregister MBean, object name=[");
                sb.append(objName.toString());
                sb.append("]");
                log.error(sb.toString(), exe);
            }
        }

        // The cache is cleared even when some unregistrations failed, so those names are no longer
        // tracked by this bean.
        objectNameCache.clear();
    }

    public void postDeregister()
    {
    }

    public void setModelMBeanInfo(ModelMBeanInfo _info) throws MBeanException, RuntimeOperationsException
    {
    }

    public void setManagedResource(Object _resource, String _resourceType) throws MBeanException,
            RuntimeOperationsException, InstanceNotFoundException, InvalidTargetObjectTypeException
    {
    }

    public MBeanInfo getMBeanInfo()
    {
        // Always returns the static shared metadata.
        return modelMBeanInfo;
    }

    /**
     * Returns the value from the matching getter on the service. Any exception thrown inside the
     * chain is wrapped in MBeanException, including the NullPointerException raised by a null
     * attribute name. A name that matches none of the seven branches falls through to
     * AttributeNotFoundException.
     */
    public Object getAttribute(String _attribute) throws AttributeNotFoundException, MBeanException, ReflectionException
    {
        try
        {
            if (_attribute.equals("startUpMode"))
            {
                return managedObject.getStartUpMode();
            }
            if (_attribute.equals("state"))
            {
                return managedObject.getState();
            }
            if (_attribute.equals("stateMsg"))
            {
                return managedObject.getStateMsg();
            }
            if (_attribute.equals("serviceState"))
            {
                return managedObject.getServiceState();
            }
            if (_attribute.equals("serviceStateMsg"))
            {
                return managedObject.getServiceStateMsg();
            }
            if (_attribute.equals("startTime"))
            {
                return managedObject.getStartTime();
            }
            if (_attribute.equals("endTime"))
            {
                return managedObject.getEndTime();
            }
         
        }
        catch (Exception exe)
        {
            throw new MBeanException(exe);
        }

        // Reached only when no branch matched; the exception carries no message.
        throw new AttributeNotFoundException();
    }

    /**
     * Reads each requested name in order and silently leaves out any that fail, so the result can
     * be shorter than the input and gives no hint which names were dropped.
     */
    public AttributeList getAttributes(String[] _attributes)
    {
        AttributeList list = new AttributeList();

        for (int i = 0; i < _attributes.length; i++)
        {
            try
            {
                String name = _attributes[i];
                Object value = getAttribute(name);
                list.add(new Attribute(name, value));
            }
            catch (AttributeNotFoundException exe)
            {
            }
            catch (MBeanException exe)
            {
            }
            catch (ReflectionException exe)
            {
            }
        }

        return list;
    }

    public void setAttribute(Attribute _attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
            MBeanException, ReflectionException
    {
        // Names are compared without trimming or case folding, so "StartTime" is not found.
        String name = _attribute.getName();
        Object value = _attribute.getValue();

        try
        {
            // startTime and endTime accept only String values, and startUpMode accepts only
            // Integer; for example Attribute("startUpMode", "2") is rejected as invalid. Read-only
            // names such as state fall through to AttributeNotFoundException.
            if (name.equals("startTime"))
            {
                if (value instanceof String)
                {
                    managedObject.setStartTime((String) value);
                    return;
                }
                else
                    throw new InvalidAttributeValueException();
            }

            if (name.equals("endTime"))
            {
                if (value instanceof String)
                {
                    managedObject.setEndTime((String) value);
                    return;
                }
                else
                    throw new InvalidAttributeValueException();
            }

            if (name.equals("startUpMode"))
            {
                if (value instanceof Integer)
                {
                    managedObject.setStartUpMode((Integer) value);
                    return;
                }
                else
                    throw new InvalidAttributeValueException();
            }
        }
        catch (Exception exe)
        {
            // The catch also traps the InvalidAttributeValueException thrown inside the try, so it
            // is rethrown unchanged here while every other failure from the service's setters is
            // wrapped in MBeanException.
            if (exe instanceof InvalidAttributeValueException)
            {
                throw (InvalidAttributeValueException) exe;
            }
            else
                throw new MBeanException(exe);
        }


        throw new AttributeNotFoundException();
    }

    /**
     * Applies each attribute in order, then reads it back with getAttribute, so the returned list
     * holds the values the service now reports. Attributes whose set or read-back fails are
     * omitted, while a list element that is not an Attribute causes a ClassCastException to
     * propagate.
     */
    public AttributeList setAttributes(AttributeList _attributes)
    {
        AttributeList list = new AttributeList();

        Iterator it = _attributes.listIterator();
        while (it.hasNext())
        {
            Attribute attribute = (Attribute) it.next();

            try
            {
                setAttribute(attribute);
                list.add(new Attribute(attribute.getName(), getAttribute(attribute.getName())));
            }
            catch (AttributeNotFoundException exe)
            {
            }
            catch (InvalidAttributeValueException exe)
            {
            }
            catch (MBeanException exe)
            {
            }
            catch (ReflectionException exe)
            {
            }
        }

        return list;
    }

    /**
     * Compares the caller's signature with the expected type names element by element, and treats
     * a null signature as empty. With an empty expected list, a null signature or {} matches, and
     * {"int"} fails on length.
     */
    private boolean signaturesMatch(ArrayList _params, String[] _sig)
    {
        if (_sig != null)
        {
            if (_params.size() != _sig.length)
                return false;

            for (int i = 0; i < _sig.length; i++)
            {
                if (!_sig[i].equals(_params.get(i)))
                    return false;
            }

            return true;
        }

        return (_params.size() == 0);
    }

    /**
     * Runs the no-argument operation whose name and signature both match, and returns null because
     * all four operations are void; failures from the service come back as MBeanException.
     */
    public Object invoke(String _name, Object[] _params, String[] _signature) throws MBeanException, ReflectionException
    {
        // check name, number of params and their types.
        ArrayList list = new ArrayList();

        if (_name.equals("rebuildMBeanTree"))
        {
            list.clear();
            // The expected list is always empty, so any non-empty signature skips the call and
            // falls through to the not-found error at the end, even when the name is correct.
            if (true == signaturesMatch(list, _signature))
            {
                try
                {
                    managedObject.rebuildMBeanTree();
                    return null;
                }
                catch (Exception exe)
                {
                    throw new MBeanException(exe);
                }

            }
        }

        if (_name.equals("start"))
        {
            list.clear();
            if (true == signaturesMatch(list, _signature))
            {
                try
                {
                    managedObject.start();
                    return null;
                }
                catch (Exception exe)
                {
                    throw new MBeanException(exe);
                }

            }
        }

        if (_name.equals("stop"))
        {
            list.clear();
            if (true == signaturesMatch(list, _signature))
            {
                try
                {
                    managedObject.stop();
                    return null;
                }
                catch (Exception exe)
                {
                    throw new MBeanException(exe);
                }

            }
        }

        if (_name.equals("reset"))
        {
            list.clear();
            if (true == signaturesMatch(list, _signature))
            {
                try
                {
                    managedObject.reset();
                    return null;
                }
                catch (Exception exe)
                {
                    throw new MBeanException(exe);
                }

            }
        }


        // Builds name(type1, type2) from the caller's signature; for example invoke("start", null,
        // {"java.lang.String"}) reports "Method not found: start(java.lang.String)".
        StringBuffer sigStr = new StringBuffer(128);
        sigStr.append("Method not found: ");
        sigStr.append(_name);
        sigStr.append("(");

        if (_signature != null)
        {
            for (int i = 0; i < _signature.length; i++)
            {
                sigStr.append(_signature[i]);
                if (i < (_signature.length - 1))
                    sigStr.append(", ");
            }
        }

        sigStr.append(")");

        String errString = sigStr.toString();

        // An unknown name and a wrong signature produce the same ReflectionException wrapping
        // NoSuchMethodException.
        throw new ReflectionException(new NoSuchMethodException(errString));
    }

    public void load() throws MBeanException, RuntimeOperationsException, InstanceNotFoundException
    {
    }

    public void store() throws MBeanException, RuntimeOperationsException, InstanceNotFoundException
    {
    }

    public void addAttributeChangeNotificationListener(NotificationListener _arg0, String _arg1, Object _arg2)
            throws MBeanException, RuntimeOperationsException, IllegalArgumentException
    {
    }

    public void removeAttributeChangeNotificationListener(NotificationListener _arg0, String _attributeName)
            throws MBeanException, RuntimeOperationsException, ListenerNotFoundException
    {
    }

    public void sendAttributeChangeNotification(Attribute _arg0, Attribute _arg1) throws MBeanException,
            RuntimeOperationsException
    {
    }

    public void sendAttributeChangeNotification(AttributeChangeNotification _arg0) throws MBeanException,
            RuntimeOperationsException
    {
    }

    public void sendNotification(Notification _arg0) throws MBeanException, RuntimeOperationsException
    {
    }

    public void sendNotification(String _arg0) throws MBeanException, RuntimeOperationsException
    {
    }

    public void addNotificationListener(NotificationListener _arg0, NotificationFilter _arg1, Object _arg2)
            throws IllegalArgumentException
    {
    }

    public void removeNotificationListener(NotificationListener _arg0) throws ListenerNotFoundException
    {
    }

    public MBeanNotificationInfo[] getNotificationInfo()
    {
        // Returns an empty array, matching the empty notification list in the shared metadata.
        return new MBeanNotificationInfo[0];
    }

    // Class Members
    private MBeanServer mbeanServer;
    /**
     * Set in preRegister and read by makeChildName, so child names can only be built after this
     * bean has been named.
     */
    private ObjectName mbeanName;
    /**
     * The wrapped service that receives every attribute read and write and every operation call,
     * and on which this bean registers itself as lifecycle listener.
     */
    private MzoneConfigurationService managedObject;
    /**
     * Maps each child ManagedObject to the ObjectName it was successfully registered under; only
     * registered children are stored, and it is emptied in preDeregister.
     */
    private Hashtable objectNameCache;
}
