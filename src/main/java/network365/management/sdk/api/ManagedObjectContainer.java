package network365.management.sdk.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Container scheme that is used to manage the children of a manage object.
 */

public class ManagedObjectContainer {
    /* Contains all registered object */
    List objects = Collections.synchronizedList(new ArrayList());
    /* Contains all the listers */
    List listeners = Collections.synchronizedList(new ArrayList());

    /**
     * Add a new mObject to the mObject tree
     *
     * @param mObject - mObject to add
     */
    public void add(ManagedObject mObject) {
        // An object equal to one already held is ignored and no listener is notified.
        if(!objects.contains(mObject)) {
            objects.add(mObject);
            // Notifies over a copy of the listeners, so a listener may register or unregister
            // during the callback without breaking the loop.
            for(Iterator it = new ArrayList(listeners).iterator(); it.hasNext(); ) {
                ((ManagedObjectListener)it.next()).notifyChildCreated(mObject);
            }
        }
    }

    /**
     * Remove an mObject from the mObject tree
     *
     * @param mObject - mObject to remove
     */
    public boolean remove(ManagedObject mObject) {
        boolean rc = objects.remove(mObject);
        // Listeners are told of the removal even when the object was not held and rc is false.
        for(Iterator it = new ArrayList(listeners).iterator(); it.hasNext(); ) {
            ((ManagedObjectListener)it.next()).notifyChildDestroyed(mObject);
        }
        return rc;
    }

    /**
     * Register a object listener
     *
     * @param l - listener to register
     */
    public void registerListener(ManagedObjectListener l) {
        // A repeated registration has no effect, so each listener hears each change once.
        if(!listeners.contains(l))
            listeners.add(l);
    }

    /**
     * Unregister an object listener
     *
     * @param l - listener to unregister
     * @return - returns whether it was removed or not
     */
    public boolean unRegisterListener(ManagedObjectListener l) {
        return listeners.remove(l);
    }

    /**
     * Returns an iterator which contains all the current mobjects
     *
     * @return mobject iterator
     */
    public Iterator getObjectIterator() {
        return objects.iterator();
    }
}
