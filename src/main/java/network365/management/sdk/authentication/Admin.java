package network365.management.sdk.authentication;

import java.util.HashMap;
import java.util.Iterator;

import network365.management.N365ManagementException;
import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectContainer;
import network365.management.sdk.api.ManagedObjectListener;
import network365.management.sdk.jmx.TreeObjectName;
import network365.management.sdk.utils.AuthInfo;
import network365.management.sdk.utils.ParameterCheck;
import network365.management.sdk.utils.UserInfo;
import network365.management.sdk.utils.UserInfoException;

import org.apache.log4j.Category;

/**
 * The admin class contains all the users who have permission to access the Management
 * Interface. The "admin" user itself is not kept in the user managed object list.
 */

public class Admin implements ManagedObject
{
    /**
     * Category for this class, initialize the logger.
     */
    public static Category log = Category.getInstance(Admin.class.getName());

    public static final String TYPE = "Admin";
    private String name = "AdminUser";
    private String displayName = "User Administrator";
    private String location = "localhost";

    /*
     * Map based on user name which has reference to the mObject
     * that represents the corresponding User
     */
    private HashMap userMap = null;
    private UserInfo userInfo = null;
    private ManagedObjectContainer managedObjects = null;

    private String userName = "admin";
    private String password = null;

    public Admin() throws N365ManagementException
    {
        managedObjects = new ManagedObjectContainer();
        userMap  = new HashMap();

        try
        {
            userInfo = UserInfo.getInstance();
            password = userInfo.getUserInfo(userName).getPassword();
        }
        catch (UserInfoException e)
        {
            String msg = "Unable to create Admin user mobject " + e.getMessage();
            log.error(msg, e);
            throw new N365ManagementException(msg);
        }

        loadAndRegister();
    }

    public synchronized void loadAndRegister() throws N365ManagementException
    {
        AuthInfo[] authInfo = userInfo.getAuthInfoList();

        /*
         * Load all the users apart from the "admin" user.
         */
        for (int i = 0; i < authInfo.length; i++)
        {
            if (!authInfo[i].getLogin().equals(userName))
            {
                User nextUser = new User(this, authInfo[i]);
                userMap.put(authInfo[i].getLogin(), nextUser);
                managedObjects.add(nextUser);
            }
        }
    }

    private synchronized void save() throws N365ManagementException
    {
        try
        {
            userInfo.updateUser(this.userName, this.password);
        }
        catch (UserInfoException e)
        {
            String msg = "Unable to update admin user info " + e.getMessage();
            log.error(msg);
            throw new N365ManagementException(msg);
        }
    }

    /**
     * @return Admin user name.
     */

    public synchronized String getUserName()
    {
        return this.userName;
    }

    /**
     * @return Admin password, masked with '*' characters.
     */

    public synchronized String getPassword()
    {
        String pwd = "";
        if (this.password == null || this.password.equals(""))
        {
            pwd = "***************";
        }
        else
        {
            for (int i = 0; i < this.password.length(); i++)
            {
                pwd += "*";
            }
        }

        return pwd;
    }

    public synchronized void setPassword(String pwd) throws N365ManagementException
    {
        String hidePwd = "";

        for (int i = 0; i < pwd.length(); i++)
        {
            hidePwd += "*";
        }

        /*
         * Only store the password if it is not the masked form.
         */
        if (!pwd.equals(hidePwd))
        {
            this.password = pwd;
            this.save();
        }
    }

    /**
     * Adds a new user to the system.
     *
     * @param userName - name of the new user.
     * @param password - password of the new user.
     * @return reference to the ManagedObject representing
     *         the user.
     */

    public synchronized User addNewUser(String userName, String password) throws N365ManagementException
    {
        User user = null;

        if (!TreeObjectName.isAlphaNum(userName))
        {
            String msg = "Unable to create user, the name can only contain alpha numeric characters";
            log.warn(msg);
            throw new N365ManagementException(msg);
        }

        try
        {
            AuthInfo authInfo = new AuthInfo(userName, password);
            user = new User(this, authInfo);
            userInfo.addUser(userName, password);
            userMap.put(userName, user);
            managedObjects.add(user);
        }
        catch (UserInfoException e)
        {
            String msg = "Unable to create a new user " + e.getMessage();
            log.error(msg, e);
            throw new N365ManagementException(msg);
        }

        return user;
    }

    /**
     * Removes a user from the system.
     *
     * @param userName - name of the user to be removed.
     */

    public synchronized void removeUser(String userName) throws N365ManagementException
    {
        try
        {
            ParameterCheck.isNotNull(userName, "userName");

            User user = (User) userMap.get(userName);
            if (user == null)
            {
                String msg = "Unable to remove user " + userName;
                log.error(msg);
                throw new N365ManagementException(msg);
            }

            userInfo.deleteUser(userName);
            user = (User) userMap.remove(userName);
            managedObjects.remove(user);
        }
        catch (UserInfoException e)
        {
            String msg = "Unable to remove user " + userName + " " + e.getMessage();
            log.error(msg, e);
            throw new N365ManagementException(msg);
        }
    }

    /**
     * Returns a reference to the ManagedObject which
     * represents a user.
     *
     * @param userName - name of the user requested.
     * @return reference to mangedObject representing the
     *          user requested.
     */

    public synchronized User getUser(String userName) throws N365ManagementException
    {
        try
        {
            this.userInfo.getUserInfo(userName);
            return (User) userMap.get(userName);
        }
        catch (UserInfoException e)
        {
            String msg = "Unable to get info for user " + userName + " " + e.getMessage();
            log.error(msg, e);
            throw new N365ManagementException(msg);
        }
    }

    public String getType()
    {
        return Admin.TYPE;
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getLocation()
    {
        return location;
    }

    public Iterator getChildren()
    {
        return managedObjects.getObjectIterator();
    }

    public void registerManagedObjectListener(ManagedObjectListener l)
    {
        managedObjects.registerListener(l);
    }

    public void unregisterManagedObjectListener(ManagedObjectListener l)
    {
        managedObjects.unRegisterListener(l);
    }

}
