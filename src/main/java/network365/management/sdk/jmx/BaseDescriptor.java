/*
 * Implements the JMX Descriptor interface as a case-insensitive map of field names to values,
 * which the typed descriptor subclasses preset. Two maps share the same lowercased key: one keeps
 * the name as last spelled by the caller, the other keeps the value. Lookups therefore ignore
 * case, while listings show the caller's spelling.
 */
package network365.management.sdk.jmx;

import java.util.HashMap;
import java.util.Iterator;

import javax.management.Descriptor;
import javax.management.RuntimeOperationsException;

public class BaseDescriptor implements Descriptor
{

	/**
	 * Both maps are keyed by lowercased name; e.g. setField("persistPolicy", "never") stores
	 * persistpolicy→persistPolicy and persistpolicy→never, and a later "PERSISTPOLICY" replaces
	 * both entries.
	 */
	private HashMap fieldMap, valueMap;

	public BaseDescriptor()
	{
		fieldMap = new HashMap();
		valueMap = new HashMap();
	}

	/**
	 * HashMap.clone is shallow, so the copy can add or drop fields independently while sharing the
	 * value objects.
	 */
	protected BaseDescriptor(BaseDescriptor baseDescriptor)
	{
		fieldMap = (HashMap) baseDescriptor.fieldMap.clone();
		valueMap = (HashMap) baseDescriptor.valueMap.clone();
	}

	public Object clone() throws RuntimeOperationsException
	{
		// Returns a plain BaseDescriptor, not an instance of the calling subclass.
		return new BaseDescriptor(this);
	}

	public String[] getFieldNames()
	{
		// Yields the caller's spelling of each name, in HashMap order, rather than the lowercased
		// keys.
		String names[] = new String[fieldMap.size()];
		Iterator iterator = fieldMap.values().iterator();
		for (int i = 0; iterator.hasNext(); i++)
		{
			String n = (String) iterator.next();
			names[i] = n;
		}

		return names;
	}

	public Object getFieldValue(String s) throws RuntimeOperationsException
	{
		validateFieldName(s);
		s = s.toLowerCase();
		if (valueMap.containsKey(s))
		{
			return valueMap.get(s);
		} else
		{
			return null;
		}
	}

	public Object[] getFieldValues(String nameList[])
	{
		// A null list means every field, in getFieldNames order; names not present give null
		// entries.
		if (nameList == null)
		{
			nameList = getFieldNames();
		}
		Object fields[] = new Object[nameList.length];
		int k = 0;
		for (; k < nameList.length; k++)
		{
			String name = nameList[k].toLowerCase();
			if (valueMap.containsKey(name))
			{
				fields[k] = valueMap.get(name);
			} else
			{
				fields[k] = null;
			}
		}

		return fields;
	}

	public String[] getFields()
	{
		String result[] = new String[fieldMap.size()];
		int i = 0;
		for (Iterator iterator = fieldMap.keySet().iterator(); iterator.hasNext();)
		{
			String key = (String) iterator.next();
			String name = (String) fieldMap.get(key);
			Object value = valueMap.get(key);
			StringBuffer sb = new StringBuffer(32);
			sb.append(name);
			sb.append('=');
			// Strings print bare, other values in parentheses and null as empty parentheses, e.g.
			// log=F, count=(5) for an Integer, or name=().
			if (value != null)
			{
				if (value instanceof String)
				{
					sb.append(value);
				} else
				{
					sb.append('(');
					sb.append(value.toString());
					sb.append(')');
				}
			} else
			{
				sb.append("()");
			}
			result[i++] = new String(sb);
		}

		return result;
	}

	public boolean isValid() throws RuntimeOperationsException
	{
		return true;
	}

	public void removeField(String field)
	{
		if (field != null)
		{
			field = field.toLowerCase();
			if (fieldMap.containsKey(field))
			{
				fieldMap.remove(field);
			}
			if (valueMap.containsKey(field))
			{
				valueMap.remove(field);
			}
		}
	}

	public void setField(String field, Object value) throws RuntimeOperationsException
	{
		validateFieldName(field);
		String key = field.toLowerCase();
		fieldMap.put(key, field);
		valueMap.put(key, value);
	}

	public void setFields(String fields[], Object values[]) throws RuntimeOperationsException
	{
		// Both arrays must be non-null and equal in length; otherwise nothing is set.
		if (fields != null && values != null && fields.length == values.length)
		{
			for (int i = 0; i < fields.length; i++)
			{
				validateFieldName(fields[i]);
				String name = fields[i].toLowerCase();
				fieldMap.put(name, fields[i]);
				valueMap.put(name, values[i]);
			}

		} else
		{
			throw new RuntimeOperationsException(new IllegalArgumentException());
		}
	}

	private void validateFieldName(String fieldName) throws RuntimeOperationsException
	{
		// Only null or empty names are rejected; whitespace-only names pass.
		if (fieldName == null || fieldName.length() == 0)
		{
			throw new RuntimeOperationsException(new IllegalArgumentException());
		} else
		{
			return;
		}
	}
}
