/*
 * Holds a snapshot of one log4j SNMP trap appender's settings as a leaf ManagedObject. The
 * constructor copies the values from the live appender. Each setter then updates the local field
 * and passes a property key and the value as text to the parent SNMPTrapAppenderManager's save. A
 * failed save is logged and turned into a RuntimeException. Most accessors are synchronized on
 * this object, so they share one lock.
 */
package network365.management.sdk.log_configuration;

import java.util.Iterator;

import network365.management.N365ManagementException;
import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectListener;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class SNMPTrapAppender implements ManagedObject
{
    private static final Logger log = Logger.getLogger(SNMPTrapAppender.class.getName());
    public static final String TYPE = "SNMPTrapAppender";

    private String managementHost = null;
    private int managementHostTrapListenPort;
    private String threshold = null;
    private String enterpriseOID = null;
    private String localIPAddress = null;
    private int localTrapSendPort;
    private int genericTrapType;
    private int specificTrapType;
    private String communityString = null;
    private String conversionPattern = null;
    private String name;
    private String displayName;
    private String location;

    /**
     * Receives every save call; it must be non-null for any setter to work.
     */
    private SNMPTrapAppenderManager parent;

    /**
     * With a null appender only the parent is set, leaving the strings null and the numbers 0.
     * Otherwise name and display name both take the appender's name and location is fixed to
     * localhost. A null threshold stays null rather than becoming text.
     */
    public SNMPTrapAppender(SNMPTrapAppenderManager mgr, org.apache.log4j.ext.SNMPTrapAppender snmp)
    throws N365ManagementException
    {
        try
        {
            this.parent = mgr;
            if (snmp != null)
            {
                this.name = snmp.getName();
                this.displayName = snmp.getName();
                this.location = "localhost";
                this.managementHost = snmp.getManagementHost();
                this.managementHostTrapListenPort = snmp.getManagementHostTrapListenPort();
                this.enterpriseOID = snmp.getEnterpriseOID();
                this.localIPAddress = snmp.getLocalIPAddress();
                this.localTrapSendPort = snmp.getLocalTrapSendPort();
                this.genericTrapType = snmp.getGenericTrapType();
                this.specificTrapType = snmp.getSpecificTrapType();
                this.communityString = snmp.getCommunityString();
                this.threshold = (snmp.getThreshold() != null) ? snmp.getThreshold().toString() : null;                
                
                // Only a PatternLayout exposes a conversion pattern; any other layout, or none, is
                // reported as %m%n.
                PatternLayout pl = (snmp.getLayout() instanceof PatternLayout) ? (PatternLayout)snmp.getLayout() : null;
                if(pl != null)
                {
                	conversionPattern = pl.getConversionPattern();
                }
                else
                	conversionPattern = "%m%n";
            }

        }
        catch (Exception e)
        {
            // Any failure while reading the appender is logged with its cause and rethrown as a
            // RuntimeException carrying only the message.
            StringBuffer msg = new StringBuffer(128);
            msg.append("Unable to get management configuration settings");

            String errMsg = msg.toString();
            this.log.error(errMsg, e);
            throw new RuntimeException(errMsg);

        }

    }

    public synchronized String getManagementHost()
    {
        return this.managementHost;
    }

    /**
     * The field is assigned before save, so it keeps newVal even if save fails and the
     * RuntimeException propagates; every setter in this class follows this order.
     */
    public synchronized void setManagementHost(String newVal)
    {
        this.managementHost = newVal;
        try
        {
            this.parent.save(this, "ManagementHost", newVal);
        } catch (N365ManagementException e) {
            StringBuffer msg = new StringBuffer(128);
            msg.append("Unable to set management log4j configuration settings");

            String errMsg = msg.toString();
            this.log.error(errMsg, e);
            throw new RuntimeException(errMsg);
        }
    }
    
    public synchronized Integer getManagementHostTrapListenPort()
    {
        return new Integer(this.managementHostTrapListenPort);
    }

    /**
     * Calling intValue on a null Integer throws NullPointerException before anything is saved. The
     * value is saved as decimal text, so 8162 is stored as "8162".
     */
    public synchronized void setManagementHostTrapListenPort(Integer newVal)
    {
        this.managementHostTrapListenPort = newVal.intValue();
        try
        {
            this.parent.save(this, "ManagementHostTrapListenPort", String.valueOf(newVal));
        } catch (N365ManagementException e) {
            StringBuffer msg = new StringBuffer(128);
            msg.append("Unable to set management log4j configuration settings");

            String errMsg = msg.toString();
            this.log.error(errMsg, e);
            throw new RuntimeException(errMsg);
        }
    }

    public synchronized String getLocalIPAddress()
    {
    	return this.localIPAddress;
    }

    public synchronized void setLocalIPAddress(String newVal)
    {
        this.localIPAddress = newVal;
        try
        {
            this.parent.save(this, "LocalIPAddress", newVal);
        } catch (N365ManagementException e) {
            StringBuffer msg = new StringBuffer(128);
            msg.append("Unable to set management log4j configuration settings");

            String errMsg = msg.toString();
            this.log.error(errMsg, e);
            throw new RuntimeException(errMsg);
        }
    }

    public synchronized Integer getLocalTrapSendPort()
    {
        return new Integer(this.localTrapSendPort);
    }

    /**
     * Same Integer handling as the listen port: null fails before saving, and the number is saved
     * as its decimal text.
     */
    public synchronized void setLocalTrapSendPort(Integer newVal)
    {
    	this.localTrapSendPort = newVal.intValue();
        try
        {
            this.parent.save(this, "LocalTrapSendPort", String.valueOf(newVal));
        } catch (N365ManagementException e) {
            StringBuffer msg = new StringBuffer(128);
            msg.append("Unable to set management log4j configuration settings");

            String errMsg = msg.toString();
            this.log.error(errMsg, e);
            throw new RuntimeException(errMsg);
        }
    }

    public synchronized Integer getGenericTrapType()
    {
        return new Integer(this.genericTrapType);
    }

    /**
     * Stores the number without range checking; String.valueOf gives its decimal text for save.
     */
    public synchronized void setGenericTrapType(Integer newVal)
    {
    	this.genericTrapType = newVal.intValue();
        try
        {
            this.parent.save(this, "GenericTrapType", String.valueOf(newVal));
        } catch (N365ManagementException e) {
            StringBuffer msg = new StringBuffer(128);
            msg.append("Unable to set management log4j configuration settings");

            String errMsg = msg.toString();
            this.log.error(errMsg, e);
            throw new RuntimeException(errMsg);
        }
    }
    
    public synchronized Integer getSpecificTrapType()
    {
        return new Integer(this.specificTrapType);
    }

    public synchronized void setSpecificTrapType(Integer newVal)
    {
    	this.specificTrapType = newVal.intValue();
        try
        {
            this.parent.save(this, "SpecificTrapType", String.valueOf(newVal));
        } catch (N365ManagementException e) {
            StringBuffer msg = new StringBuffer(128);
            msg.append("Unable to set management log4j configuration settings");

            String errMsg = msg.toString();
            this.log.error(errMsg, e);
            throw new RuntimeException(errMsg);
        }
    }

    public synchronized String getCommunityString()
    {
        return this.communityString;
    }

    /**
     * The text is saved as given, including null, with no validation here.
     */
    public synchronized void setCommunityString(String newVal)
    {
    	this.communityString = newVal;
        try
        {
            this.parent.save(this, "CommunityString", newVal);
        } catch (N365ManagementException e) {
            StringBuffer msg = new StringBuffer(128);
            msg.append("Unable to set management log4j configuration settings");

            String errMsg = msg.toString();
            this.log.error(errMsg, e);
            throw new RuntimeException(errMsg);
        }
    }    
    
    public synchronized String getThreshold()
    {
        return this.threshold;
    }

    /**
     * Saves the text as given; it is not checked against log4j level names, so any string is
     * stored.
     */
    public synchronized void setThreshold(String newVal)
    {
        this.threshold = newVal;
        try
        {
            this.parent.save(this, "Threshold", newVal);
        } catch (N365ManagementException e) {
            StringBuffer msg = new StringBuffer(128);
            msg.append("Unable to set management log4j configuration settings");

            String errMsg = msg.toString();
            this.log.error(errMsg, e);
            throw new RuntimeException(errMsg);
        }
    }
	
    public synchronized String getConversionPattern()
    {
    	return this.conversionPattern;
    }

    /**
     * Uses the key layout.ConversionPattern, unlike the plain property keys of the other setters.
     */
    public synchronized void setConversionPattern(String newVal)
    {
        this.conversionPattern = newVal;
        try
        {
            this.parent.save(this, "layout.ConversionPattern", newVal);
        } catch (N365ManagementException e) {
            StringBuffer msg = new StringBuffer(128);
            msg.append("Unable to set management log4j configuration settings");

            String errMsg = msg.toString();
            this.log.error(errMsg, e);
            throw new RuntimeException(errMsg);
        }
    }

	public String getEnterpriseOID() {
		return enterpriseOID;
	}

	/**
	 * Follows the assign-then-save order of the other setters; unlike them, this setter and its
	 * getter are not synchronized.
	 */
	public void setEnterpriseOID(String enterpriseOID) {
		this.enterpriseOID = enterpriseOID;
        try
        {
            this.parent.save(this, "EnterpriseOID", enterpriseOID);
        } catch (N365ManagementException e) {
            StringBuffer msg = new StringBuffer(128);
            msg.append("Unable to set management log4j configuration settings");

            String errMsg = msg.toString();
            this.log.error(errMsg, e);
            throw new RuntimeException(errMsg);
        }
	}
    
    public String getType()
    {
        return TYPE;
    }

    public String getName()
    {
        return this.name;
    }

    public synchronized String getDisplayName()
    {
        return this.displayName;
    }

    public String getLocation()
    {
        return this.location;
    }

    /**
     * Returns null to mean no children; callers must check for null, as Log4jRootMBean.preRegister
     * does for its own root.
     */
    public Iterator getChildren()
    {
        return null;
    }

    /**
     * Accepted and ignored, since a leaf never reports children being created or destroyed.
     */
    public void registerManagedObjectListener(ManagedObjectListener l)
    {
    }

    public void unregisterManagedObjectListener(ManagedObjectListener l)
    {
    }
}
