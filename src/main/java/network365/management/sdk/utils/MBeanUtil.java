/*
 * Queries an MBean server connection for object names matching a name pattern and optional query,
 * copying the returned set into a Vector, and picks the first name in such a vector whose Type key
 * property equals a given string. The two-argument query passes a null query expression, which JMX
 * treats as no extra filtering. Query failures are logged and then rethrown unchanged.
 */
package network365.management.sdk.utils;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;

import org.apache.log4j.Category;

/**
 * Helpers for querying object names from an mbean server.
 */
public class MBeanUtil
{
    /**
     * The logger
     */
    private static final Category log = Category.getInstance(MBeanUtil.class.getName());

    /**
     * Get on object name vector.
     *
     * @param server the mbean server.
     *
     * @throws Exception if the server query fails.
     *
     */
    public static Vector getMBeanObjectNames(MBeanServerConnection server,
                                             ObjectName name,
                                             QueryExp exp)
        throws Exception
    {
        Vector objectNamesVector = null;

        try
        {
            Set objectNamesSet = server.queryNames(name, exp);

            // A null set becomes an empty vector, so a successful query never returns null.
            if(objectNamesSet != null)
            {
                objectNamesVector = new Vector(objectNamesSet.size());

                for (Iterator i = objectNamesSet.iterator(); i.hasNext();)
                {
                    // Element order follows the set's iteration order.
                    objectNamesVector.add((ObjectName)i.next());
                }
            }
            else
            {
                objectNamesVector = new Vector();
            }
        }
        catch (Exception e)
        {
            log.error("Error communicating with the mbean server", e);
            throw e;
        }

        return objectNamesVector;
    }

    public static Vector getMBeanObjectNames(MBeanServerConnection server, ObjectName name)
        throws Exception
    {
        return getMBeanObjectNames(server, name, null);
    }

    public static ObjectName getObjectNameByType(Vector moVector, String type)
    {
        ObjectName objectName = null;
        for (int i=0;i<moVector.size();i++)
        {
            objectName = (ObjectName) moVector.elementAt(i);
            // A null type throws NullPointerException, and names lacking a Type key never match.
            if (type.equals(objectName.getKeyProperty("Type"))) return objectName;
        }

        // An empty vector or no match gives null.
        return null;
    }
}
