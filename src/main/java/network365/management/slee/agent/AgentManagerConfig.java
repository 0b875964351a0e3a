/*
 * Holds the agent manager's enable flag, port and password, which load reads from an
 * <agentmanager> JDOM element and save writes back into a new one. load checks the port and
 * password only when the manager is enabled, and it clears the flag before throwing, so a bad
 * element leaves the manager disabled.
 */
package network365.management.slee.agent;

import network365.management.slee.ConfigFormatException;

import org.jdom.Element;

/**
 * The agent manager configuration.
 */
public final class AgentManagerConfig
{
 // instance variables ---------------------------------------------

 private boolean active;    // is this slee manageable
 /**
  * Meaningful only while active; a disabled load leaves any earlier value in place.
  */
 private int port;          // agent manager port
 private String password;   // agent manager password

 // constants -------------------------------------------------------
 
 static final String OBJECT_ELEMENT_NAME = "agentmanager";
 private static final String AM_ACTIVE_ATTR = "enable";
 private static final String AM_PORT_ATTR = "port";
 private static final String AM_PASSWORD_ATTR = "password";
 
 // construction ---------------------------------------------------

 AgentManagerConfig()
  {
  }

 // public accessors -----------------------------------------------

 public boolean getActive()
  {
   return active;
  }
 public int getPort()
  {
   return port;
  }
 public String getPassword()
  {
   return password;
  }

 // config-file load -----------------------------------------------

 synchronized void load(Element rootElement) throws ConfigFormatException
  {
   String name = rootElement.getName();
   // A root of any other name is rejected before any field is changed.
   if (!OBJECT_ELEMENT_NAME.equals(name))
    {
     throw new ConfigFormatException("Agent manager load expected to find element " +
                                     OBJECT_ELEMENT_NAME + " but found " + name);
    }
   String text = rootElement.getAttributeValue(AM_ACTIVE_ATTR);
   if (text != null && !text.equals(""))
    {
     // Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" disable the
     // manager.
     active = Boolean.valueOf(text).booleanValue();
    }
   else
    {
     active = false;  // default when attribute omitted
    }
   if (!active)
    {
     // bail since dont care (or need) rest of attributes
     return;
    }
   // agent manager enabled, port/password must be defined and valid
   text = rootElement.getAttributeValue(AM_PORT_ATTR);
   if (text != null && !text.equals(""))
    {
     try
      {
       port = Integer.parseInt(text);
      }
     catch (NumberFormatException ignore)
      {
       // A non-numeric value such as "80a" becomes -1, so the range check below rejects it.
       port = -1;
      }      
     // Accepts 0 through 65535; 0 passes this check.
     if (port < 0 || port > 65535)
      {
       active = false;
       throw new ConfigFormatException("Agent manager attribute 'port' has invalid value '" + text + "'");
      }
    }
   else
    {
     // not set - assume disabled
     active = false;
     throw new ConfigFormatException("Agent manager attribute 'port' has no value");
    }
   text = rootElement.getAttributeValue(AM_PASSWORD_ATTR);
   if (text == null || text.equals(""))
    {
     active = false;
     throw new ConfigFormatException("Agent manager attribute 'password' must have a value");
    }
   password = text;
  }

 // config-file save -----------------------------------------------

 synchronized Element save()
  {
   // The port is written even when disabled (0 if never loaded), and the password attribute is
   // left out when null.
   Element result = new Element(OBJECT_ELEMENT_NAME);
   String text = String.valueOf(active);
   result.setAttribute(AM_ACTIVE_ATTR, text);
   text = String.valueOf(port);
   result.setAttribute(AM_PORT_ATTR, text);
   if (password != null) result.setAttribute(AM_PASSWORD_ATTR, password);
   return result;
  }
}
