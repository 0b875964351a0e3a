package network365.management.sdk.utils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import network365.management.slee.agent.ServerConfig;

import org.apache.log4j.Category;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The UserInfo contains all the information required to manage users.
 */
public class UserInfo
{
    /**
     * the category used for logging
     */
    public static Category log = Category.getInstance(UserInfo.class.getName());

    public static final String FS = System.getProperty("file.separator");

    private static final String FILE_NAME = "users.xml";
    private String userInfoFileName = null;
    private static final String USER_ELEMENT = "user";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String PASSWORD_ATTRIBUTE = "password";

    private HashMap userMap;

    private static UserInfo myInstance = null;

    /**
     * Returns the singleton instance
     * 
     * @return
     * @throws UserInfoException
     */
    public static UserInfo getInstance() throws UserInfoException
    {
        if (myInstance == null)
        {
            myInstance = new UserInfo();
        }
        return myInstance;
    }

    /**
     * Creates a new UserInfo
     * @throws UserInfoException
     */
    private UserInfo() throws UserInfoException
    {
        String slee_home = System.getProperty("slee.home"); 
        
        // fall back to the home directory from the server configuration
        if (slee_home == null || slee_home.trim().length() == 0) {
            slee_home = ".";
            try {
                slee_home = ServerConfig.getServerConfig().getHomeDir().getCanonicalPath();
            } catch (Exception e) {
                log.error("Failed to determine the SLEE home directory: " + e.toString());
            }
        }
     
        // resolve a relative path to an absolute one
        if (slee_home.startsWith(".")) {
            try {
                slee_home = new File(slee_home).getCanonicalPath();
            } catch (Exception e) {
                log.error("Failed to determine the SLEE home directory", e);
            }
        }

        userInfoFileName = slee_home + FS + "conf" + FS + FILE_NAME;
        loadUserInfo();
    }

    /**
     * Used to add a new user to the system. The user name and password
     * are validated first. If the user is new it is added and the
     * user file is saved. If the user already exists then a
     * UserInfoException will be thrown.
     * 
     * @param userName
     * @param password
     * @throws UserInfoException
     */
    public void addUser(String userName, String password) throws UserInfoException
    {
        // check that user name and password are not null or empty
        validateUserName(userName);
        validatePassword(password);
        if (!userMap.containsKey(userName))
        {
            userMap.put(userName, password);
            saveUserInfo();
        }
        else
        // if it is exists
        {
            String errorMsg = "User "+userName+" allready exists!";
            log.error(errorMsg);
            throw new UserInfoException(UserInfoException.USER_EXISTS, errorMsg);
        }
    }

    /**
     * Used to update an existing user. The user name and password are
     * validated first. If the user exists its password is updated, the
     * user file is saved and a new AuthInfo is returned.
     * If the user does not already exist then a UserInfoException will be
     * thrown.
     * 
     * @param userName
     * @param password
     * @return AuthInfo
     * @throws UserInfoException
     */
    public AuthInfo updateUser(String userName, String password) throws UserInfoException
    {
        // check that user name and password are not null or empty
        validateUserName(userName);
        validatePassword(password);
        AuthInfo authInfo = null;
        if (userMap.containsKey(userName))
        {
            userMap.put(userName, password);
            authInfo = new AuthInfo(userName, password);
            saveUserInfo();
        }
        else
        {
            String errorMsg = "User [" + userName+ "] does not exist";
            log.error(errorMsg);
            throw new UserInfoException(UserInfoException.USER_NOT_FOUND, errorMsg);
        }
        
        return authInfo;
    }

    /**
     * Used to delete a user.
     * 
     * @param userName
     * @throws UserInfoException
     */
    public void deleteUser(String userName) throws UserInfoException
    {
        validateUserName(userName);
        if (userMap.containsKey(userName))
        {
            userMap.remove(userName);
            saveUserInfo();
        }
        else
        {
            String errorMsg = "User [" + userName + "] does not exist";
            log.error(errorMsg);
            throw new UserInfoException(UserInfoException.USER_NOT_FOUND, errorMsg);
        }
    }

    /**
     * This method is used to retrieve an AuthInfo object 
     * populated with the username and password. userName is
     * used to retrieve the correct entry. If this entry
     * does not exist then a UserInfoException is
     * thrown.
     * 
     * @param userName
     * @return AuthInfo
     * @throws UserInfoException
     */
    public AuthInfo getUserInfo(String userName) throws UserInfoException
    {
        validateUserName(userName);
        if (userMap.containsKey(userName))
        {
            String password = (String)userMap.get(userName);
            AuthInfo authInfo = new AuthInfo(userName, password);
            return authInfo;
        }
        else
        {
            String errorMsg = "The user [" + userName + "] does not exist ";
            log.warn(errorMsg);
            throw new UserInfoException(UserInfoException.USER_NOT_FOUND, errorMsg);
        }
    }

    /**
     * Returns an AuthInfo[] containing all of the userinfo currently
     * within the hashmap.
     * 
     * @return AuthInfo[]
     */
    public AuthInfo[] getAuthInfoList()
    {
        AuthInfo[] authInfo = new AuthInfo[userMap.size()];
        String userName = null;
        String password = null;
        Iterator userNameIterator = userMap.keySet().iterator();
        int count = 0;
        while (userNameIterator.hasNext())
        {
             userName = (String)userNameIterator.next();
             password = (String)userMap.get(userName);
             authInfo[count++] = new AuthInfo(userName, password);
        }
        return authInfo;
        
    }

    /**
     * Returns the map of user names to passwords.
     * 
     * @return HashMap
     */
    public HashMap getAllUsers()
    {
        return userMap;
    }
    /**
     * Loads the user information from the xml file. It is loaded by reading 
     * in each username and password then putting them in an HashMap structure
     * so they can be queried.
     * 
     */
    public void loadUserInfo() throws UserInfoException
    {   
        try
        {
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            HashMap newUserMap = new HashMap();
	        File inFile = new File(userInfoFileName);
	        Document document = builder.build(inFile);
	        List userInfos = document.getRootElement().getChildren(USER_ELEMENT);
	        Iterator userInfoIterator = userInfos.iterator();
	        while (userInfoIterator.hasNext())
	        {
	            Element element = (Element)userInfoIterator.next();
	            Attribute userName = element.getAttribute(NAME_ATTRIBUTE);
	            Attribute password = element.getAttribute(PASSWORD_ATTRIBUTE);
	            newUserMap.put(userName.getValue(), password.getValue());
	        }
            userMap = newUserMap;
        }
        catch (Exception e)
	    {
            String errorMsg = "Unexpected error while loading the user information from "+e;
	        log.error(errorMsg, e);
            throw new UserInfoException(UserInfoException.USER_FILE_READ_ERROR, e);
	    }
    }
    
    public void authenticateUser(String user, String password) throws UserInfoException
    {        
        AuthInfo authInfo = getUserInfo(user);
        String pass = hash(authInfo.getPassword());

        if ( !password.equals(pass) ) {
            log.warn("User [" + user + "] failed password check");
            throw new UserInfoException(UserInfoException.INVALID_PASSWORD);
        }
    }

    public InputStream getUserStream() throws UserInfoException {
    	StringBuffer sb = new StringBuffer();
        try {
        	Iterator userNameIterator;
	        userNameIterator = userMap.keySet().iterator();
            while (userNameIterator.hasNext())
            {
                String userName;
                String password;
	             userName = (String)userNameIterator.next();
	             password = hash( (String)userMap.get(userName) );
	             sb.append( userName );
	             sb.append("=");
	             sb.append( password );
	             sb.append("\r\n");
            }
        }
        catch (Exception e)
	    {
            String errorMsg = "Unexpected error while constructing user information stream "+e;
	        log.error(errorMsg, e);
            throw new UserInfoException(UserInfoException.UNKNOWN, e);
	    }
	    
	    return new ByteArrayInputStream(sb.toString().getBytes());
    }

    /**
     * This method allows new users and modified users to be updated in the
     * user xml file. This method is synchronized to avoid concurrent access
     * from other threads.
     * 
     * @throws UserInfoException
     */
    private synchronized void saveUserInfo() throws UserInfoException
    {
        try
        {
	        File inFile = new File(userInfoFileName);
	        SAXBuilder builder = new SAXBuilder();
	        // do not resolve external entities
	        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        
	        Document document = builder.build(inFile);
            document.getRootElement().removeChildren(USER_ELEMENT);
	        Iterator userNameIterator = userMap.keySet().iterator();
	        String userName = null;
	        String password = null;
            while (userNameIterator.hasNext())
            {
            	Element element = new Element(USER_ELEMENT);
                userName = (String)userNameIterator.next();
                password = (String)userMap.get(userName);
                element = element.setAttribute(NAME_ATTRIBUTE, userName).setAttribute(PASSWORD_ATTRIBUTE, password);
                document.getRootElement().addContent(element);
                
            }

            PrintWriter fileWriter =
                new PrintWriter(new BufferedWriter(new FileWriter(userInfoFileName)));
            XMLOutputter outputter = new XMLOutputter();
            outputter.output(document, fileWriter);
            fileWriter.close();
        }
        catch (Exception e)
        {
            String msg = "Unexpected exception when attempting to add or modify new user info "+e;
            log.error(msg);
            throw new UserInfoException(UserInfoException.USER_FILE_WRITE_ERROR, msg);
        }
    }

    private void validateUserName(String userName) throws UserInfoException
    {
        if ((userName == null) || (userName.trim().length() == 0)) { // invalid
            String errorMsg = "Username is invalid";
            log.error(errorMsg);
            throw new UserInfoException(UserInfoException.INVALID_USER, errorMsg);
        }
    }
    private void validatePassword(String password) throws UserInfoException
    {
        if ((password == null) || (password.trim().length() == 0)) { // invalid
            String errorMsg = "Password is invalid";
            log.error(errorMsg);
            throw new UserInfoException(UserInfoException.INVALID_PASSWORD, errorMsg);
        }
    }

    /** 
     * This method is used to hash a string value. It converts 
     * the string to bytes, computes their MD5 digest and then encodes
     * the digest using the BASE64Encoder.
     * 
     * @param str
     * @return String
     * @throws RuntimeException if the MD5 algorithm is not available
     */
    public static String hash(String str) throws RuntimeException
    {
        String result = null;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes());
            result = Base64.getEncoder().encodeToString(bytes);
        }
        catch (NoSuchAlgorithmException e)
        {
            String msg = "Error in hash (no such algorithm), Detail:";
            msg += e.getMessage();
            log.error(msg);
            throw new RuntimeException(msg);
        }
        return result;
    }
}
