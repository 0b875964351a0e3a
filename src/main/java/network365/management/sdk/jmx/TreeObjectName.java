/*
 * Wraps a JMX object name as a domain plus a key table and splits the keys into three kinds: six
 * fixed special keys, type-name keys that start with an uppercase letter and give an ancestor's
 * Name, and ordinary keys. Typed accessors reach special keys through getSpecialKey and
 * setSpecialKey, while getKey and setKey refuse the other two kinds. A name built from an
 * ObjectName keeps the table from getKeyPropertyList until the first write, when makeWritable
 * swaps in its own copy; toObjectName turns the current state back into an ObjectName.
 */
package network365.management.sdk.jmx;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class TreeObjectName
{

	public static final String RESERVED_CHARS = ":,=*?";
	public static final String NAME_KEY = "Name";
	public static final String TYPE_KEY = "Type";
	public static final String LOCATION_KEY = "Location";
	public static final String DISPLAYNAME_KEY = "DisplayName";
	public static final String N365_MANAGEMENT_GROUP = "X-N365-ManagementGroup";
	public static final String N365_MANAGEMENT_INTERFACE = "X-N365-ManagementInterface";
	protected String domain;
	protected Hashtable keys;
	protected String parentType;
	protected String parentName;
	/**
	 * False only for names built from an ObjectName, until makeWritable runs.
	 */
	protected boolean writable;
	/**
	 * Only the key set matters here; isSpecialKey tests membership and the empty values are never
	 * read.
	 */
	private static Hashtable specialKeys;

	static
	{
		specialKeys = new Hashtable();
		specialKeys.put("Name", "");
		specialKeys.put("Type", "");
		specialKeys.put("Location", "");
		specialKeys.put("DisplayName", "");
		specialKeys.put("X-N365-ManagementGroup", "");
		specialKeys.put("X-N365-ManagementInterface", "");
	}

	public TreeObjectName(ObjectName objectName)
	{
		domain = objectName.getDomain();
		keys = objectName.getKeyPropertyList();
		findParentTypeAndName();
	}

	public TreeObjectName(String domain)
	{
		this.domain = domain;
		keys = new Hashtable();
		writable = true;
	}

	static boolean isDigit(char c)
	{
		return c >= '0' && c <= '9';
	}

	static boolean isAlpha(char c)
	{
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
	}

	/**
	 * An empty string gives false because ret starts false; otherwise the result is true only if
	 * every character is an ASCII letter or digit, e.g. "ab1" gives true and "a-b" stops at '-'
	 * with false.
	 */
	public static boolean isAlphaNum(String s)
	{
		boolean ret = false;
		for (int i = 0; i < s.length(); i++)
		{
			ret = isAlpha(s.charAt(i)) || isDigit(s.charAt(i));
			if (!ret)
			{
				break;
			}
		}

		return ret;
	}

	public static boolean isSpecialKey(String name)
	{
		return specialKeys.containsKey(name);
	}

	/**
	 * Decides from the first character alone: "Server" is true, "server" false; an empty string
	 * throws StringIndexOutOfBoundsException.
	 */
	public static boolean isValidTypeName(String typeName)
	{
		char firstChar = typeName.charAt(0);
		return Character.isLetter(firstChar) && Character.isUpperCase(firstChar);
	}

	public ObjectName toObjectName() throws MalformedObjectNameException
	{
		// A domain, key or value that ObjectName does not accept surfaces here as
		// MalformedObjectNameException.
		return new ObjectName(domain, keys);
	}

	public String getDomain()
	{
		return domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public String getName()
	{
		return getSpecialKey("Name");
	}

	public void setName(String name)
	{
		setSpecialKey("Name", name);
	}

	public String getType()
	{
		return getSpecialKey("Type");
	}

	public void setType(String type)
	{
		setSpecialKey("Type", type);
	}

	public String getLocation()
	{
		return getSpecialKey("Location");
	}

	public void setLocation(String location)
	{
		setSpecialKey("Location", location);
	}

	public String getParentType()
	{
		return parentType;
	}

	public String getParentName()
	{
		return parentName;
	}

	/**
	 * Removes the key of the previous parent type before writing the new one. A null parentType
	 * clears both fields, while a non-null type with a null name keeps the type but removes its
	 * key.
	 */
	public void setParentTypeAndName(String parentType, String parentName)
	{
		if (this.parentType != null)
		{
			setSpecialKey(this.parentType, null);
		}
		if (parentType != null)
		{
			this.parentType = parentType;
			this.parentName = parentName;
			setSpecialKey(this.parentType, this.parentName);
		} else
		{
			this.parentType = null;
			this.parentName = null;
		}
	}

	/**
	 * Collects each non-special key starting with an uppercase letter, e.g.
	 * Type=Svc,Name=s,App=a,Host=h1 gives {App=a, Host=h1}.
	 */
	public Hashtable getAncestorList()
	{
		Enumeration keysEnum = keys.keys();
		Hashtable ancestorList = new Hashtable();
		while (keysEnum.hasMoreElements())
		{
			String k = (String) keysEnum.nextElement();
			if (!isSpecialKey(k) && isValidTypeName(k))
			{
				ancestorList.put(k, getSpecialKey(k));
			}
		}
		return ancestorList;
	}

	/**
	 * True only when type is a type-name key present in the table with exactly the given name.
	 */
	public boolean hasAncestor(String type, String name)
	{
		if (isSpecialKey(type))
		{
			return false;
		}
		if (!isValidTypeName(type))
		{
			return false;
		}
		String ancestorName = (String) keys.get(type);
		if (ancestorName != null)
		{
			return ancestorName.equals(name);
		} else
		{
			return false;
		}
	}

	public String getDisplayName()
	{
		return getSpecialKey("DisplayName");
	}

	public void setDisplayName(String displayName)
	{
		setSpecialKey("DisplayName", displayName);
	}

	public String getManagementGroup()
	{
		return getSpecialKey("X-N365-ManagementGroup");
	}

	public void setManagementGroup(String groupName) throws IllegalArgumentException
	{
		// null removes the key; any value outside the three listed groups throws.
		if (groupName == null || (groupName.equals("configuration") || groupName.equals("logging") || groupName.equals("statistics")))
		{
			setSpecialKey("X-N365-ManagementGroup", groupName);
		} else
		{
			StringBuffer sb = new StringBuffer(64);
			sb.append("Illegal management group [");
			sb.append(groupName);
			sb.append("]");
			throw new IllegalArgumentException(sb.toString());
		}
	}

	public String getManagementInterface()
	{
		return getSpecialKey("X-N365-ManagementInterface");
	}

	public void setManagementInterface(String interfaceName) throws IllegalArgumentException
	{
		if (interfaceName != null)
		{
			if (!interfaceName.equals("raw") && !interfaceName.equals("log-viewing"))
			{
				StringBuffer sb = new StringBuffer(64);
				sb.append("Illegal management interface [");
				sb.append(interfaceName);
				sb.append("]");
				throw new IllegalArgumentException(sb.toString());
			}
		} else
		{
			// A null interface is stored as "raw", so this setter never removes the key.
			interfaceName = "raw";
		}
		setSpecialKey("X-N365-ManagementInterface", interfaceName);
	}

	/**
	 * Only ordinary keys can be read here; special and type-name keys throw
	 * IllegalArgumentException.
	 */
	public String getKey(String name) throws IllegalArgumentException
	{
		if (isSpecialKey(name))
		{
			throw new IllegalArgumentException((new StringBuffer()).append("Key ").append(name).append(" is a special key name").toString());
		}
		if (isValidTypeName(name))
		{
			throw new IllegalArgumentException((new StringBuffer()).append("Key ").append(name).append(" is considered a type name").toString());
		} else
		{
			return (String) keys.get(name);
		}
	}

	public void setKey(String name, String value) throws IllegalArgumentException
	{
		if (isSpecialKey(name))
		{
			throw new IllegalArgumentException((new StringBuffer()).append("Key ").append(name).append(" is a special key name").toString());
		}
		if (isValidTypeName(name))
		{
			throw new IllegalArgumentException((new StringBuffer()).append("Key ").append(name).append(" is considered a type name").toString());
		}
		// Switches to a copy owned by this object before writing, so the table taken from the
		// ObjectName is left as it was.
		makeWritable();
		if (value != null)
		{
			keys.put(name, value);
		} else
		{
			keys.remove(name);
		}
	}

	protected String getSpecialKey(String name)
	{
		return (String) keys.get(name);
	}

	protected void setSpecialKey(String name, String value)
	{
		makeWritable();
		if (value != null)
		{
			keys.put(name, value);
		} else
		{
			keys.remove(name);
		}
	}

	/**
	 * Copies at most once per object: non-null entries go into a new table and writable is set, so
	 * later writes go to that copy.
	 */
	protected synchronized void makeWritable()
	{
		if (writable)
		{
			return;
		}
		Hashtable copyKeys = new Hashtable();
		for (Enumeration kenum = keys.keys(); kenum.hasMoreElements();)
		{
			String k = (String) kenum.nextElement();
			String value = (String) keys.get(k);
			if (value != null)
			{
				copyKeys.put(k, value);
			}
		}

		keys = copyKeys;
		writable = true;
	}

	protected void findParentTypeAndName()
	{
		parentType = null;
		parentName = null;
		for (Enumeration kenum = keys.keys(); kenum.hasMoreElements();)
		{
			String k = (String) kenum.nextElement();
			// Takes the first type-name key the Hashtable enumeration yields; with no such key
			// both fields stay null.
			if (!isSpecialKey(k) && isValidTypeName(k))
			{
				parentType = k;
				parentName = getSpecialKey(k);
				break;
			}
		}

	}

	public static interface ReservedTypes
	{

		/**
		 * The Type value that GeneratedTreeModel places directly under its root node.
		 */
		public static final String DOMAIN_ROOT = "DomainRoot";
	}

}
