package network365.management.slee.agent;

/**
 * The Class representing configuration for an
 * installed <code>ManagedService</code> plugin
 */
public final class InstalledServiceConfig extends 
        PluginConfig {

    InstalledServiceConfig( PluginsConfig config, String name, String type ) {
        super( config, name, type, network365.management.slee.services.ManagedService.class );
    }

}
