/*
 * Builds a Swing tree model from JMX object names whose Type and Name keys, plus keys named after
 * other types, describe a hierarchy. initialize first filters the input through verifyObjectNames.
 * createTreeModel then sorts the survivors by Name and hangs each DomainRoot entry under a
 * synthetic root. It attaches the remaining entries one level at a time through processNode and
 * isChild, which share the typeList field. Entries that never match a parent are left out of the
 * tree without a log entry.
 */
package network365.management.sdk.jmx;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.management.ObjectName;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Category;

public class GeneratedTreeModel
{

	private static final Category log = Category.getInstance(GeneratedTreeModel.class.getName());

	/**
	 * Distinct Type values in Name-sorted order of first appearance; isChild reads it, so it only
	 * holds data once createTreeModel has filled it.
	 */
	private Vector typeList;
	/**
	 * Stays null until initialize completes without an exception.
	 */
	private DefaultTreeModel model;

	public GeneratedTreeModel()
	{
	}

	public DefaultTreeModel getModel()
	{
		return model;
	}

	public void initialize(Vector objectNames) throws TreeModelException
	{
		Vector verifiedObjectNames = verifyObjectNames(objectNames);
		createTreeModel(verifiedObjectNames);
	}

	/**
	 * Keeps entries that have both Type and Name, contain none of the characters checked by
	 * hasInvalidChars, and are not equal to an already accepted entry. Each rejected entry is
	 * logged and skipped, while any runtime error, such as a non-ObjectName element, becomes an
	 * INTERNAL TreeModelException.
	 */
	private Vector verifyObjectNames(Vector objectNames) throws TreeModelException
	{
		Vector verifiedNames = new Vector();
		try
		{
			for (int i = 0; i < objectNames.size(); i++)
			{
				ObjectName tmpName = (ObjectName) objectNames.elementAt(i);
				String type = tmpName.getKeyProperty("Type");
				String name = tmpName.getKeyProperty("Name");
				if (type != null && name != null)
				{
					if (hasInvalidChars(type))
					{
						StringBuffer errmsg = new StringBuffer();
						errmsg.append("Entry ");
						errmsg.append(tmpName);
						errmsg.append(" has invalid characters for its 'type'");
						log.error(errmsg.toString());
						continue;
					}
					if (hasInvalidChars(name))
					{
						StringBuffer errmsg = new StringBuffer();
						errmsg.append("Entry ");
						errmsg.append(tmpName);
						errmsg.append(" has invalid characters for its 'name'");
						log.error(errmsg.toString());
					} else
					{
						if (!verifiedNames.contains(tmpName))
						{
							verifiedNames.add(tmpName);
						} else
						{
							StringBuffer errmsg = new StringBuffer();
							errmsg.append("Duplicate entry found for ");
							errmsg.append(tmpName);
							log.error(errmsg.toString());
						}
					}
				} else
				{
					StringBuffer errormsg = new StringBuffer();
					errormsg.append("Entry ");
					errormsg.append(tmpName);
					errormsg.append(" does not have required naming structure");
					log.error(errormsg.toString());
				}
			}

			return verifiedNames;
		} catch (Exception e)
		{
			String errormsg = "Unexpected error";
			log.error(errormsg, e);
			throw new TreeModelException(TreeModelException.INTERNAL, errormsg, e);
		}
	}

	private void createTreeModel(Vector objectNames) throws TreeModelException
	{
		try
		{
			int size = objectNames.size();
			ObjectName onames[] = (ObjectName[]) objectNames.toArray(new ObjectName[size]);
			// Sorting by Name in plain String order fixes the order in which children are
			// attached, since processNode scans keyset front to back.
			Arrays.sort(onames, new Comparator() {

				public int compare(Object one, Object two)
				{
					ObjectName oneC = (ObjectName) one;
					ObjectName twoC = (ObjectName) two;
					return oneC.getKeyProperty("Name").compareTo(twoC.getKeyProperty("Name"));
				}
			});
			Vector keyset = new Vector();
			for (int i = 0; i < onames.length; i++)
			{
				keyset.add(onames[i]);
			}

			Hashtable objtab = new Hashtable();
			objtab.put("Type", "rootNode");
			objtab.put("DisplayName", "Valista");
			ObjectName root_obj = new ObjectName("mzone", objtab);
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(root_obj);
			typeList = new Vector();
			for (int i = 0; i < size; i++)
			{
				ObjectName obname = (ObjectName) keyset.elementAt(i);
				String store = obname.getKeyProperty("Type");
				if (!typeList.contains(store))
				{
					typeList.add(store);
				}
				// DomainRoot entries form the first level below root; they stay in keyset.
				if (store.equals("DomainRoot"))
				{
					root.add(new DefaultMutableTreeNode(obname));
				}
			}

			// Walk the tree level by level, attaching remaining names to their parents
			Vector creation = new Vector();
			creation.add(root);
			Vector children = getChildrenNodes(creation);
			// Each pass lets every node of the current level claim its children from keyset, then
			// moves on to the nodes just created; it ends when a level adds none.
			while (!children.isEmpty())
			{
				Enumeration objs = children.elements();
				do
				{
					// With keyset empty no parent can gain children, so the rest of the level is
					// skipped.
					if (!objs.hasMoreElements() || keyset.isEmpty())
					{
						break;
					}
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) objs.nextElement();
					processNode(parent, keyset);
				} while (true);
				children = getChildrenNodes(children);
			}

			model = new DefaultTreeModel(root);
		} catch (Exception e)
		{
			String errormsg = "Internal error creating the tree model ";
			log.error(errormsg, e);
			throw new TreeModelException(TreeModelException.INTERNAL, errormsg, e);
		}
	}

	private Vector getChildrenNodes(Vector parentList)
	{
		Vector children = new Vector();
		if (!parentList.isEmpty())
		{
			for (int i = 0; i < parentList.size(); i++)
			{
				Enumeration objs = ((DefaultMutableTreeNode) parentList.elementAt(i)).children();
				for (; objs.hasMoreElements(); children.add(objs.nextElement()));
			}

			return children;
		} else
		{
			return children;
		}
	}

	/**
	 * Moves each remaining name that is in the parent's domain and passes isChild out of keyset
	 * and under parent; removing through the iterator keeps the scan valid. A name claimed here is
	 * no longer available to later parents.
	 */
	private void processNode(DefaultMutableTreeNode parent, Vector keyset)
	{
		ObjectName pname = (ObjectName) parent.getUserObject();
		for (ListIterator iter = keyset.listIterator(); iter.hasNext();)
		{
			ObjectName objnName = (ObjectName) iter.next();
			if (objnName.getDomain().equals(pname.getDomain()) && isChild(pname, objnName))
			{
				parent.add(new DefaultMutableTreeNode(objnName));
				iter.remove();
			}
		}

	}

	/**
	 * Child must carry a key named after the parent's Type whose value is the parent's Name, must
	 * repeat every type key the parent carries, and must carry no other type key. Example: parent
	 * d:Type=App,Name=a,Host=h1 accepts d:Type=Svc,Name=s,App=a,Host=h1 but rejects it if it also
	 * has Zone=z and Zone is in typeList.
	 */
	private boolean isChild(ObjectName parent, ObjectName child)
	{
		Hashtable props = parent.getKeyPropertyList();
		Hashtable cprops = child.getKeyPropertyList();
		String ptype = (String) props.get("Type");
		String pname = (String) props.get("Name");
		if (!cprops.containsKey(ptype))
		{
			return false;
		}
		String cpar = (String) cprops.get(ptype);
		if (!pname.equals(cpar))
		{
			return false;
		}
		for (Iterator iter = typeList.iterator(); iter.hasNext();)
		{
			String type = (String) iter.next();
			if (props.containsKey(type))
			{
				if (!cprops.containsKey(type))
				{
					return false;
				}
				String cObjValue = (String) cprops.get(type);
				String objValue = (String) props.get(type);
				if (objValue == null || cObjValue == null || !objValue.equals(cObjValue))
				{
					return false;
				}
				continue;
			}
			if (cprops.containsKey(type) && (!ptype.equals(type) || !pname.equals(cprops.get(type))))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns true at the first of the five characters found; a null source throws
	 * NullPointerException.
	 */
	public static boolean hasInvalidChars(String source)
	{
		for (int i = 0; i < ":,=*?".length(); i++)
		{
			if (source.indexOf(":,=*?".charAt(i)) >= 0)
			{
				return true;
			}
		}

		return false;
	}

}
