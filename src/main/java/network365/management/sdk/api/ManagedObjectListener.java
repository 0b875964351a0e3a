package network365.management.sdk.api;

/**
 * ManagedObjectListener should be implemented if you want to receive notification that object(s)
 * have changed under a particular mObject.
 */

public interface ManagedObjectListener {
    /**
     * Called if a mObject has been created/added to the parent mObject
     *
     * @param mObject - the mObject which has been added
     */
    public void notifyChildCreated(ManagedObject mObject);

    /**
     * Called if a mObject has been destroyed/removed from the parent mObject
     *
     * @param mObject - the mObject which has been removed
     */
    public void notifyChildDestroyed(ManagedObject mObject);
}
