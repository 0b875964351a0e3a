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

/**
 * Model MBean for a ServiceGroup; registers MBeans for the group's children
 * beneath its own name.
 */
public class ServiceGroupMBean
	implements ModelMBean, MBeanRegistration, ManagedObjectListener
{
	// Statics -----------------------------------------------------------------

	/** Logging channel */
	private static final Category log =
		Category.getInstance( ServiceGroupMBean.class.getName() );

	/** Configuration management group this object belongs to */
	public static final String moGroup = "configuration";

	/** Raw management interface that this object belongs to */
	public static final String moInterface = "raw";

	// Private -----------------------------------------------------------------

	/** Stores model MBean info for this MBean */
	private static ModelMBeanInfoSupport modelMBeanInfo;

	/** Internal reference for MBean server */
	private MBeanServer mbeanServer;

	/** Internal reference for ObjectName of this MBean */
	private ObjectName mbeanName;

	/** Stores reference to the Managed Object >ASSOCIATED< with this MBean */
	private ServiceGroup managedObject;

	/** Cache (ManagedObject->ObjectName) of known child objects */
	private Hashtable objectNameCache;

	// Static Helpers ----------------------------------------------------------

	/**
	 * This is a 'hack' to compile a static reference to the MBean info
	 * static final objects.
	 */
	static
	{
		// Create list contents for Attribute & Operation Info
		ModelMBeanAttributeInfo[] modelMBeanAttrs = null;

		/* MBean AttributeInfo */

		{
			// Create list of our attributes
			java.util.AbstractList attrList = new java.util.ArrayList();

			// Every name in attrList needs an entry here, because the array below is sized from
			// this table but filled in list order. Both are empty, so the array has length 0 and
			// the loop never runs.
			java.util.Hashtable attrTable = new java.util.Hashtable();


			// Convert list for use
			modelMBeanAttrs =
				new ModelMBeanAttributeInfo[attrTable.size()];
			int j = 0;
			for ( Iterator i = attrList.iterator(); i.hasNext(); j++ )
			{
				String an = (String) i.next();
				AttributeInfo a = (AttributeInfo) attrTable.get( an );
				modelMBeanAttrs[j] =
					new ModelMBeanAttributeInfo( a.getName(),
					a.getType(),
					a.getDescription(),
					a.isReadable(),
					a.isWritable(),
					a.isIs(),
					a.getDescriptor() );
			}
		}

		/* MBean OperationInfo */


		java.util.Hashtable operations = new java.util.Hashtable();

		ModelMBeanOperationInfo[] modelMBeanOperInfos = null;
		{
			// Create list of our operations
			java.util.AbstractList operList = new java.util.ArrayList();


			// Convert list for use
			modelMBeanOperInfos =
				new ModelMBeanOperationInfo[operList.size()];
			// The presized array is filled and returned by toArray; with no operations it stays
			// empty.
			modelMBeanOperInfos = (ModelMBeanOperationInfo[]) operList.toArray( modelMBeanOperInfos );

		}
		/* Now create the MBean Info block */

		ModelMBeanConstructorInfo[] modelMBeanConstrs =
			new ModelMBeanConstructorInfo[0];

		ModelMBeanNotificationInfo[] modelMBeanNotifInfos =
			new ModelMBeanNotificationInfo[0];

		// The descriptor's name field matches the class name passed to ModelMBeanInfoSupport
		// below.
		BaseDescriptor modelMBeanDesc = new MBeanDescriptor();
		modelMBeanDesc.setField( "name", "network365.management.slee.agent.ServiceGroupMBean" );


		modelMBeanInfo = new ModelMBeanInfoSupport( "network365.management.slee.agent.ServiceGroupMBean",
			"",
			modelMBeanAttrs,
			modelMBeanConstrs,
			modelMBeanOperInfos,
			modelMBeanNotifInfos,
			modelMBeanDesc
			);
	}

	// Constructors ------------------------------------------------------------

	/**
	 * Construct a new ServiceGroupMBean instance
	 *
	 */
	public ServiceGroupMBean( Object managedObject )
	{
		// A null argument fails the instanceof check and is rejected here too.
		if ( !( managedObject instanceof ServiceGroup ) )
			throw new IllegalArgumentException( "MBean initialized with inappropriate object type" );

		this.managedObject = (ServiceGroup) managedObject;
		this.objectNameCache = new Hashtable();
	}

	/**
	 * This constructor does no check; a null group is only noticed when preRegister dereferences
	 * it.
	 */
	public ServiceGroupMBean( ServiceGroup serviceGroup )
	{
		this.managedObject = serviceGroup;
		this.objectNameCache = new Hashtable();
	}

	/**
	 * Gets an ObjectName for a new child element.
	 */
	private ObjectName makeChildName( ManagedObject childMO )
		throws MalformedObjectNameException, N365ManagementException
	{
		String domain = mbeanName.getDomain();
		// The child starts from a copy of this MBean's key properties, so keys like Location carry
		// over. The parent's Type value then becomes a key holding the parent's Name: parent
		// Type=ServiceGroup, Name=g1 gives the child ServiceGroup=g1. This name must carry both
		// Type and Name keys, because Hashtable rejects null keys and values.
		Hashtable properties = new Hashtable( mbeanName.getKeyPropertyList() );
		
		// the type of our parent comes from our name
		properties.put(mbeanName.getKeyProperty("Type"), 
			mbeanName.getKeyProperty("Name"));
		
		// get the nice parts of the child from the managed object
		String childType = childMO.getType();
		String childName = childMO.getName();
		String childDisplayName = childMO.getDisplayName();
		
		// check for invalid characters
		if (GeneratedTreeModel.hasInvalidChars(childType) || GeneratedTreeModel.hasInvalidChars(childName))
		{
			// This is unchecked, so notifyChildCreated, which catches only N365ManagementException
			// and JMException, lets it propagate; preRegister's catch of Exception logs it and
			// moves on to the next child.
			throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
		}
		
		// use our nice parts for the child if present, else substitutes
		properties.put("Type", childType != null ? childType : "MissingType");
		// Substitutes are used because a null would make Hashtable.put throw, and ObjectName needs
		// a value for every key.
		properties.put("Name", childName != null ? childName : "MissingName");
		properties.put("DisplayName", childDisplayName != null ? childDisplayName : "MissingDisplayName");
		
		// NOTE: 'X-N365' marks a property added to the normal set of
		// properties for a generated tree node.

		// tack on the grouping for the child of our node
		properties.put("X-N365-ManagementGroup", MBeanFinder.findMoGroupForObject(childMO));

		// tack on the management interface we use for the child of our node
		properties.put("X-N365-ManagementInterface", MBeanFinder.findMoInterfaceForObject(childMO));

		// generate name for the child
		ObjectName name = new ObjectName(domain, properties);

		return name;
	}

    /**
     * Receives notification from our managed object that a child has been created.
     */	
	public void notifyChildCreated(ManagedObject childMO)
	{
		// Children already in the cache are skipped, so a repeated creation notice does not try to
		// register the same child twice.
		if (( childMO != null ) && (!objectNameCache.containsKey(childMO)))
		{
			try
			{
				// get the MBean that represents the child and create an ObjectName to register
				// as another node under this MBean in the tree
				Object childMB = MBeanFinder.findMBeanForObject(childMO);
				// The cache entry is added only after registerMBean succeeds, so a failed child
				// leaves no entry and a later notice can retry it.
				ObjectName childName = makeChildName(childMO);
				
				// register the MBean as another node under us
				mbeanServer.registerMBean(childMB, childName);
				
				// keep a version of the name in our cache, so we can unreg
				// later
				objectNameCache.put(childMO, childName);
			}
			catch (N365ManagementException exx)
			{
				StringBuffer sb = new StringBuffer(128);
				sb.append("N365 mgmt exception registering object, type=[");
				sb.append(childMO.getType());
				sb.append("], name=[");
				sb.append(childMO.getName());
				sb.append("]");
				log.error(sb.toString(), exx);
			}
			catch (JMException exx)
			{
				StringBuffer sb = new StringBuffer(128);
				sb.append("JMX exception registering object, type=[");
				sb.append(childMO.getType());
				sb.append("], name=[");
				sb.append(childMO.getName());
				sb.append("]");
				log.error(sb.toString(), exx);
			}
		}
	}
	
	/**
	 * Receives notification from our managed object that a child has been destroyed.
	 */
	public void notifyChildDestroyed(ManagedObject childMO) 
	{
		// Only children this MBean registered itself are unregistered; unknown ones are ignored.
		if (( childMO != null ) && objectNameCache.containsKey(childMO)) 
		{
			// If unregistering fails, the entry stays cached and preDeregister tries that name
			// again.
			try 
			{
				// unregister the child we once added
				mbeanServer.unregisterMBean((ObjectName)objectNameCache.get(childMO));
				
				// remove the name from our cache
				objectNameCache.remove(childMO);
			}
			catch (JMException exx)
			{
				StringBuffer sb = new StringBuffer(128);
				sb.append("JMX exception deregistering object, type=[");
				sb.append(childMO.getType());
				sb.append("], name=[");
				sb.append(childMO.getName());
				sb.append("]");
				log.error(sb.toString(), exx);
			}
		}
	}

	// MBean/ManagedObjectListener Methods ===========================================================

	public ObjectName preRegister( MBeanServer mBeanServer, ObjectName name )
		throws Exception
	{	
		// we need to save away our MBeanServer and the ObjectName thats
		// been given to us so that we can do tree-building later
		mbeanServer = mBeanServer;

		// no name given ?
		if (name == null)
		{
			// get the major parts of the object name from the managed object
			String type = managedObject.getType();
			String objName = managedObject.getName();
			
			// check for invalid characters
			if (GeneratedTreeModel.hasInvalidChars(type) || GeneratedTreeModel.hasInvalidChars(objName))
			{
				throw new RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
			}
			
			// Create name
			// Use Type, Name, DisplayName properties for tree node generation
			Hashtable ht = new Hashtable();
			// Hashtable rejects nulls, so the group's type, name, display name and location must
			// all be non-null when no name is supplied.
			ht.put("Type", type);
			ht.put("Name", objName);
			ht.put("DisplayName", managedObject.getDisplayName());
			ht.put("Location", managedObject.getLocation());
			
			// NOTE: 'X-N365' marks a property added to the normal set of
			// properties for a generated tree node.
			
			// tack on the grouping for our node
			ht.put("X-N365-ManagementGroup", moGroup);
	
			// tack on the management interface we use for our node
			ht.put("X-N365-ManagementInterface", moInterface);			
			
			// Only used when the caller supplied no name; the domain is the server's default.
			name = new ObjectName(mbeanServer.getDefaultDomain(), ht);
		}
		
		// save away the object name we were given
		mbeanName = name;
		
		// mbeanName must be set before this loop because makeChildName builds every child name
		// from it. Children are registered while this MBean is still in preRegister, before the
		// server registers it.
		Iterator it = managedObject.getChildren();
		if (it != null)
		{
			while (it.hasNext())
			{
				Object childObj = it.next();
				if (childObj instanceof ManagedObject)
				{
					try
					{
						// get mbean for the child and build a nice name for it
						Object childMB = MBeanFinder.findMBeanForObject(childObj);
						ObjectName childName = makeChildName((ManagedObject)childObj);
						
						// register the mbean as one of our children and then
						// save the name so we can deregister it later
						mbeanServer.registerMBean(childMB, childName);
						// Keyed by the child object itself, so a later notifyChildDestroyed must
						// pass the same object, or one that is equal to it, to find the name.
						objectNameCache.put(childObj, childName);
					}
					catch (Exception exx)
					{
						// One failing child, including one rejected for invalid characters, is
						// logged and skipped; the rest are still registered.
						ManagedObject childMO = (ManagedObject)childObj;
						
						StringBuffer sb = new StringBuffer(128);
						sb.append("JMX exception registering object, type=[");
						sb.append(childMO.getType());
						sb.append("], name=[");
						sb.append(childMO.getName());
						sb.append("]");
						log.error(sb.toString(), exx);
					}
				}
			}
		}		
		
		// should be notified if things change under us
		managedObject.registerManagedObjectListener(this);
		
		// The server registers this MBean under the returned name, which is the same name the
		// child names were built from.
		return mbeanName;
	}


	public void postRegister( Boolean registrationDone )
	{
	}


	public void preDeregister()
		throws Exception
	{
		// The listener is removed first so that no new child gets registered while the cache is
		// being torn down.
		managedObject.unregisterManagedObjectListener(this);
		// unregister anything we put under us
		Iterator nameList = objectNameCache.values().iterator();
		// A failed unregister is logged and the loop continues. The cache is then cleared
		// regardless, so children that failed are no longer tracked.
		while (nameList.hasNext())
		{
			ObjectName on = (ObjectName)nameList.next();
			try
			{
				mbeanServer.unregisterMBean(on);
			}
			catch (JMException jmex)
			{
				StringBuffer sb = new StringBuffer(128);
				sb.append("Failed to unregister MBean, object name=[");
				sb.append(on.toString());
				sb.append("]");
				log.error(sb.toString(), jmex);
			}
		}
		// clear our internal cache
		objectNameCache.clear();
	}


	public void postDeregister()
	{
	}


	/**
	 * Ignored; getMBeanInfo always returns the static info built when the class loads.
	 */
	public void setModelMBeanInfo( ModelMBeanInfo mbi )
		throws MBeanException, RuntimeOperationsException
	{
	}


	/**
	 * Ignored; the managed resource is fixed by the constructor.
	 */
	public void setManagedResource( Object mr, String mr_type )
		throws MBeanException, RuntimeOperationsException,
		InstanceNotFoundException, InvalidTargetObjectTypeException
	{
	}


	public MBeanInfo getMBeanInfo()
	{
		// The same static instance is shared by every ServiceGroupMBean.
		return modelMBeanInfo;
	}


	/**
	 * This MBean exposes no attributes.
	 */
	public Object getAttribute( String attrName )
		throws AttributeNotFoundException, MBeanException,
		ReflectionException
	{
		// Every name is rejected, whatever it is.
		throw new AttributeNotFoundException();
	}


	public AttributeList getAttributes( String[] attrNames )
	{
		AttributeList result = new AttributeList();

		// Failures are dropped one name at a time, so the result holds only names that were found,
		// which here means it is always empty.
		for ( int i = 0; i < attrNames.length; i++ )
		{
			try
			{
				String attrName = attrNames[i];
				Object attrValue = getAttribute( attrName );
				result.add( new Attribute( attrName, attrValue ) );
			}
			catch ( AttributeNotFoundException ex1 )
			{
			}
			catch ( MBeanException ex2 )
			{
			}
			catch ( ReflectionException ex3 )
			{
			}
		}

		return result;
	}


	/**
	 * This MBean exposes no writable attributes.
	 */
	public void setAttribute( Attribute attr )
		throws AttributeNotFoundException, InvalidAttributeValueException,
		MBeanException, ReflectionException
	{
		String attrName = attr.getName();
		Object attrValue = attr.getValue();
				
		// Every attribute is rejected, whatever its name or value.
		throw new AttributeNotFoundException();
	}


	public AttributeList setAttributes( AttributeList attrs )
	{
		AttributeList result = new AttributeList();
		Iterator it = attrs.listIterator();
		while ( it.hasNext() )
		{
			Attribute attr = ( Attribute ) it.next();
			// Validate
			try
			{
				// A value is added only after both the set and the read-back succeed, so the
				// result is always empty here.
				setAttribute( attr );
				result.add( new Attribute( attr.getName(),
					getAttribute( attr.getName() ) ) );
			}
			catch ( AttributeNotFoundException ex )
			{
			}
			catch ( InvalidAttributeValueException ex1 )
			{
			}
			catch ( MBeanException ex2 )
			{
			}
			catch ( ReflectionException ex3 )
			{
			}
		}

		return result;
	}


	/**
	 * Checks whether the given signature matches the expected list of type names.
	 */
	private boolean signaturesMatch( ArrayList expected, String[] signature )
	{
		if ( signature != null )
		{
			if ( expected.size() == signature.length )
			{
				for ( int i = 0; i < signature.length; i++ )
				{
					// Type names are compared as exact strings, so "int" and "java.lang.Integer"
					// do not match.
					if ( !signature[i].equals( expected.get( i ) ) )
						return false;
				}
				return true;
			}
			return false;
		}
		// A null signature counts as matching only an empty expected list.
		return expected.size() == 0;
	}


	/**
	 * This MBean exposes no operations.
	 *
	 * @throws ReflectionException
	 * In the case that the target method could not be found.
	 *
	 */
	public Object invoke( String actionName, Object[] args, String[] signature )
		throws MBeanException, ReflectionException
	{
		// Create string representation of given method
		String methodName = actionName;
		
		// Ensure the method is known
		StringBuffer msg = new StringBuffer( 128 );
		msg.append( "Method not found: " );
		msg.append( methodName );
		msg.append( "(" );
		// A null signature yields "()". For example, invoke("start", null, new String[]{"int",
		// "java.lang.String"}) reports "Method not found: start(int, java.lang.String)".
		for ( int i = 0; signature != null && i < signature.length; i++ )
		{
			msg.append( signature[i] );
			if ( i < ( signature.length - 1 ) )
				msg.append( ", " );
		}
		msg.append( ")" );
		String error = msg.toString();

		// Wrapped in a ReflectionException, as the javadoc above describes for a method that
		// cannot be found.
		throw new ReflectionException( new NoSuchMethodException( error ) );
	}


	// NOTIMPLEMENTED ----------------------------------------------------------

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
	 * Listeners passed here are discarded and no notifications are ever sent.
	 */
	public void addAttributeChangeNotificationListener( NotificationListener listener,
		String attrName, Object arg2 )
		throws MBeanException, RuntimeOperationsException,
		IllegalArgumentException
	{
	}


	public void removeAttributeChangeNotificationListener( NotificationListener listener,
		String attrName )
		throws MBeanException, RuntimeOperationsException,
		ListenerNotFoundException
	{
	}


	public void sendAttributeChangeNotification( Attribute arg1, Attribute arg2 )
		throws MBeanException, RuntimeOperationsException
	{
	}


	public void sendAttributeChangeNotification( AttributeChangeNotification notif )
		throws MBeanException, RuntimeOperationsException
	{
	}


	public void sendNotification( Notification notif )
		throws MBeanException, RuntimeOperationsException
	{
	}


	public void sendNotification( String str )
		throws MBeanException, RuntimeOperationsException
	{
	}


	public void addNotificationListener( NotificationListener listener,
		NotificationFilter filter, Object arg3 )
		throws IllegalArgumentException
	{
	}


	public void removeNotificationListener( NotificationListener arg )
		throws ListenerNotFoundException
	{
	}


	public MBeanNotificationInfo[] getNotificationInfo()
	{
		// Matches the empty notification list in the static MBean info.
		return new MBeanNotificationInfo[0];
	}
}
