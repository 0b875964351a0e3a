package network365.management.sdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Hashtable;

import network365.management.N365ManagementException;
import network365.management.sdk.api.ManagedObject;

import org.apache.log4j.Category;

/**
 * Locates the generated mbean classes that wrap managed objects.
 */
public class MBeanFinder
{
    private static final
    Category log = Category.getInstance(MBeanFinder.class.getName());

    /**
     * Cache of mbean classes keyed by mbean class name.
     */
    private static final Hashtable mbeanClassCache = new Hashtable();

    /**
     * Looks in the classpath to find a class that corresponds to the passed
     * object. Returns the class found that implements the object.
     *
     */
    private static Class findMBeanClassForObject(Object object)
        throws N365ManagementException
    {
        // A null object is rejected before getClass() is called on it.
        ParameterCheck.isNotNull(object, "object");

        // Get object name
        String objectName = object.getClass().getName();
        // Make mbean name
        String mbeanName = objectName + "MBean";
        // class refererence
        Class mbeanClass = null;
        // The name comes from the exact runtime class, so com.x.Foo maps to com.x.FooMBean; a
        // subclass Bar of Foo needs its own BarMBean.
        try {
            // The check, load and put share one lock, so each name is loaded at most once and
            // concurrent callers wait while Class.forName runs. Failed lookups are not cached and
            // are retried on every call.
            synchronized(mbeanClassCache)
            {
                // If it's found return immediately
                if (mbeanClassCache.containsKey(mbeanName))
                    return (Class) mbeanClassCache.get(mbeanName);

                // Not in cache, find class
                mbeanClass = Class.forName(mbeanName);

                // Cache it for later use
                mbeanClassCache.put(mbeanName, mbeanClass);
            }
        }
        // couldn't locate the corresponding mbean class
        catch (ClassNotFoundException e)
        {
            StringBuffer buffer = new StringBuffer(128);
            buffer.append("Failed to locate mbean class for type [");
            buffer.append(objectName);
            buffer.append("]");
            String msg = buffer.toString();
            log.error(msg, e);
            // throw
            throw new N365ManagementException(
                N365ManagementException.INTERNAL, msg, e);
        }
        // some other error
        catch (Throwable t)
        {
            // Errors such as a failing static initializer in the mbean class end up here; the
            // cause survives only as text in the message.
            String msg = "Failed to load mbean class for type [" + objectName + "]: " + t;
            log.error(msg, t);
            throw new N365ManagementException(N365ManagementException.INTERNAL, msg);
        }

        return mbeanClass;
    }


    /**
     * For a given object, looks up the objects mbean wrapper class
     * and creates an instance that the object can be attached to.
     *
     */
    public final static Object findMBeanForObject(Object object)
        throws N365ManagementException
    {
        // find mbean class for the object
        Class mbeanClass = findMBeanClassForObject(object);

        // The mbean needs a public constructor declared with exactly one Object parameter; one
        // taking a narrower type is not found. An exception thrown by the constructor itself is
        // also caught below.
        try
        {
            // create an instance
            Class param[] = { Object.class };
            Constructor constructor =
                mbeanClass.getConstructor(param);
            Object args[] = {object};
            return constructor.newInstance(args);
        }
        // Failed to find mbean for component
        catch (Exception e)
        {
            StringBuffer buffer = new StringBuffer(128);
            buffer.append("Error creating mbean to wrap object of type");
            buffer.append(mbeanClass.getName());
            buffer.append("]");
            String msg = buffer.toString();
            log.error(msg, e);
            // throw
            throw new N365ManagementException(
                N365ManagementException.INTERNAL, msg, e);
        }
    }


    /**
     * For a given object determines the moGroup the object belongs to.
     *
     */
    public final static String findMoGroupForObject(ManagedObject object)
        throws N365ManagementException
    {
        // get mbean class for this object
        Class mbeanClass = findMBeanClassForObject(object);

        try {
            // get static field moGroup from the class
            Field moGroupField = mbeanClass.getField("moGroup");
            // The null target works only because moGroup is static; a missing, non-public,
            // instance or non-String field ends in the catch below.
            return (String) moGroupField.get(null);
        } catch (Exception e) {
            // failed to get moGroup from mbean
            StringBuffer buffer = new StringBuffer(64);
            buffer.append("Failed to determine moGroup for object of type [");
            buffer.append(mbeanClass.getName());
            buffer.append("]");
            String msg = buffer.toString();
            log.error(msg, e);
            // throw
            throw new N365ManagementException(
                N365ManagementException.INTERNAL, msg, e);
        }
    }


    /**
     * For a given object determines the moInterface the object belongs to.
     *
     */
    public final static String findMoInterfaceForObject(ManagedObject object)
            throws N365ManagementException {
        // get mbean class for this object
        Class mbeanClass = findMBeanClassForObject(object);

        try {
            // get static field moInterface from the class
            Field moInterfaceField = mbeanClass.getField("moInterface");
            // As with moGroup, moInterface must be a public static String field of the mbean
            // class.
            return (String) moInterfaceField.get(null);
        } catch (Exception e) {
            // failed to get moInterface from mbean
            StringBuffer buffer = new StringBuffer(64);
            buffer.append("Failed to determine moInterface for object of type [");
            buffer.append(mbeanClass.getName());
            buffer.append("]");
            String msg = buffer.toString();
            log.error(msg, e);
            // throw
            throw new N365ManagementException(
                    N365ManagementException.INTERNAL, msg, e);
        }
    }
}
