package network365.management.sdk.api;

import java.util.Iterator;

/**
 * Each managed object represents some aspect of the product that can be managed, e.g. services. A managed object contains
 * children that can also be managed.
 */

public interface ManagedObject {
    /**
     * Gets the type of the mobject. This is a string identifying the type of mobject.
     *
     * @return the mobject type
     */
    public String getType();

    /**
     * Gets the name of the mobject. This is a string identifying the mobject.
     *
     * @return the mobject name
     */
    public String getName();

    /**
     * Gets the display name of the mobject.
     *
     * @return the mobject display name
     */
    public String getDisplayName();

    /**
     * Gets the location of this mObject.
     *
     * @return - a String describing where this mObject is
     */
    public String getLocation();

    /**
     * Gets an iterator of the mobject's children.
     *
     * @return managed object iterator
     */
    public Iterator getChildren();

    /**
     * Registers a listener of the mobject's child objects.
     *
     * @param l listener to register
     */
    public void registerManagedObjectListener(ManagedObjectListener l);

    /**
     * Removes a listener of the mobject's child objects.
     *
     * @param l - listener to remove.
     */
    public void unregisterManagedObjectListener(ManagedObjectListener l);
}
