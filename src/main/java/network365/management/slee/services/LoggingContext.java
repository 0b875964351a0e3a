package network365.management.slee.services;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.MDC;

/**
 * The logging context associated with a framework instance.
 */
public class LoggingContext 
{
	
	private static LoggingContext instance;

	private static String serverId = null; 
	private static String defaultServerId = null;

	private static final String INSTANCE_TAG = "network365.iid";

	/**
	 * Return the logging context of this framework instance.
	 * At most one instance is created.
	 *
	 * @return The logging context of this framework instance.
	 */
	public static synchronized LoggingContext getInstance() 
	{
		if (instance == null) {
			instance = new LoggingContext();
		}
		return instance;
	}

	/**
	 * Constructor.
	 */
	private LoggingContext() 
	{
    	try {
    		defaultServerId = InetAddress.getLocalHost().getHostAddress();
    	}
    	catch(UnknownHostException e) {
    		defaultServerId = "127.0.0.1";
    	}
		
		if (defaultServerId == null) {
			defaultServerId = "127.0.0.1";
		}
	}
	
	/**
	 * Set the logging context.
	 *
	 * @param serverid the logging tag associated with this server.
	 */
	public void setServerId(String serverid) 
	{
		if (serverid == null) {
			return;
		}
		
		serverId = serverid;
		// Put the server id in the MDC. 
		MDC.put (INSTANCE_TAG, serverId);
	}

	/**
	 * Set the logging context default value.
	 */
	public void setDefaultServerId() 
	{
		serverId = defaultServerId;
		// Put the server id in the MDC. 
		MDC.put (INSTANCE_TAG, serverId);
	}

	/**
	 * Get the server id.
	 *
	 * @return the server id.
	 */
	public String getServerId()
	{
		return serverId;
	}

	/**
	 * Remove the logging tag.
	 */
	public void removeServerId()
	{
		serverId = null;
		// Remove the server id from the MDC. 
		MDC.remove(INSTANCE_TAG);
	}

	/**
	 * Get the instance logging tag.
	 *
	 * @return the instance logging tag.
	 */
	public String getInstanceTag()
	{
		return INSTANCE_TAG;
	}

}
