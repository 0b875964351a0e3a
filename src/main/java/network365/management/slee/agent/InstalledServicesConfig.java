package network365.management.slee.agent;

import network365.management.slee.ConfigFormatException;

import org.jdom.Element;

/**  
 * The Class representing configuration for all deployed
 * <code>ManagedService</code>s
 */
public class InstalledServicesConfig extends 
        PluginsConfig {
    
    /** The name of the XML element */
    final static String OBJECT_ELEMENT_NAME = "services";   
    
    /**	
     * Constructor
     * @param parent The parent <code>ServerConfig</code>
     * @see ServerConfig
     */
    InstalledServicesConfig( ServerConfig parent ) {
        super( parent );
    }
    
    /**
     * Creates XML representation of this object.
     */
    synchronized Element save() {
        return super.save( OBJECT_ELEMENT_NAME );
    }
    
    /**	
     * Initialize this object from an XML element
     * @param el The XML element from which to initialize this object
     * @throws ConfigFormatException 
     */
    synchronized void load( Element el ) throws 
            ConfigFormatException {
        super.load(el, OBJECT_ELEMENT_NAME);
    }
   
    /**	Factory method for a new plugin configuration. */
    protected PluginConfig newPluginConfig( PluginsConfig parent, String name, String className ) {
        return new InstalledServiceConfig( parent, name, className );
    }


}
