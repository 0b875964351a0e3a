/*
 * Builds the root managed object that lists installed services. At construction it reads the
 * installed-services plugin list from the server configuration, opens each plugin, wraps it in an
 * InstalledComponent and adds it to a container. Child iteration and listener registration are
 * both passed on to that container.
 */
package network365.management.slee.agent;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectContainer;
import network365.management.sdk.api.ManagedObjectListener;

public final class InstalledComponents implements ManagedObject {
    public static final String TYPE = "InstalledComponents";
	String name = "Installed Components";
	
	/**
	 * Replaced on every scan attempt in the constructor, so only the container from the last,
	 * complete scan stays.
	 */
	ManagedObjectContainer moc;
	
	public Iterator getChildren() {
		return moc.getObjectIterator();
	}
	
	public String getDisplayName() {
		return name;
	}
	
	public String getLocation() {
		return "localhost";
	}
	
	public String getName() {
		return name;
	}
	
	public String getType() {
		// Returns the same literal as TYPE.
		return "InstalledComponents";
	}
	
	public void registerManagedObjectListener(ManagedObjectListener listener) {
		moc.registerListener(listener);
	}
	
	public void unregisterManagedObjectListener(ManagedObjectListener listener) {
		moc.unRegisterListener(listener);
	}
	
	/**
	 * Throws a checked Exception if the server configuration or the installed components
	 * configuration cannot be found.
	 */
	public InstalledComponents() throws Exception {
		moc = null;
		name = "Installed Components";
		moc = null;
		ServerConfig sc = ServerConfig.getServerConfig();
		if (sc == null) {
			throw new Exception("Could not locate the server configuration");
		}
		
		installedComponentsCfg = sc.getInstalledComponentsConfig();
		if (installedComponentsCfg == null) {
			throw new Exception("Could not locate the installed components configuration");
		}
		
		PluginsConfig installedServicesConfig = installedComponentsCfg.getInstalledServicesConfig();
		
		// Restart the scan if the plugin list is modified while it is being iterated
		boolean ok;
		// Each attempt starts a fresh container, so components added before a
		// ConcurrentModificationException are thrown away and the scan begins again from the first
		// plugin.
		do {
			ok = true;
			moc = new ManagedObjectContainer();
			try {
				Iterator i = installedServicesConfig.getPluginNameIterator();
				while (i.hasNext()) {
					String pluginName = (String) i.next();
					
					try {
						
						InstalledComponent ic = new InstalledComponent(installedServicesConfig.openPlugin(pluginName));
						moc.add(ic);
					}
					catch(Exception k) {
						// plugins that cannot be opened are skipped
					}
				}
			}
			catch (ConcurrentModificationException e)
			{ ok = false; }
			
		} while (!ok);
	}
	
	private InstalledComponentsConfig installedComponentsCfg;
	
}
