/*
 * Represents one login of the management interface as a leaf managed object. Its name and display
 * name both come from the AuthInfo login, and its location is taken from the owning Admin, so a
 * user always reports the same location as its Admin.
 */
package network365.management.sdk.authentication;

import java.util.Iterator;

import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectListener;
import network365.management.sdk.utils.AuthInfo;

/**
 * A user who has permission to access the Management Interface, held as a
 * child of the Admin managed object.
 */
public class User implements ManagedObject
{
    public static final String TYPE = "User";

    private Admin admin;
    private AuthInfo authInfo;

    public User(Admin admin, AuthInfo authInfo)
    {
        this.admin = admin;
        this.authInfo = authInfo;
    }

    public String getType()
    {
        return User.TYPE;
    }

    public String getName()
    {
        return authInfo.getLogin();
    }

    public String getDisplayName()
    {
        return authInfo.getLogin();
    }

    public String getLocation()
    {
        return admin.getLocation();
    }

    /**
     * A user has no children; null is returned rather than an empty iterator, so callers walking
     * the tree must check for null.
     */
    public Iterator getChildren()
    {
        return null;
    }

    public void registerManagedObjectListener(ManagedObjectListener l)
    {
    }

    public void unregisterManagedObjectListener(ManagedObjectListener l)
    {
    }
}
