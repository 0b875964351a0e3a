/*
 * Supplies a ManagedObject with no data of its own: every getter returns null and listener
 * registration is ignored.
 */
package network365.management.slee.agent;

import java.util.Iterator;

import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectListener;

/**
 * The GroupRoot is the single invisible parent node of slee's managed hierarchy.
 */
public class GroupRoot implements ManagedObject
{
 /**
  * Returns null rather than an empty iterator, so callers must check before iterating.
  */
 public Iterator getChildren()
  {
   return null;
  }

 /**
  * Keeps no listeners, so none is ever notified.
  */
 public void registerManagedObjectListener(ManagedObjectListener listener)
  {
  }

 public void unregisterManagedObjectListener(ManagedObjectListener listener)
  {
  }

 public String getType()
  {
   return null;
  }
 public String getName()
  {
   return null;
  }
 public String getDisplayName()
  {
   return null;
  }
 public String getLocation()
  {
   return null;
  }
}
