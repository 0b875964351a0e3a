/*
 * Exposes a plugin's PluginConfig as a ManagedObject, reading the name, display name, class name,
 * status and description from that config on each call instead of storing them. Location and type
 * are fixed values, and the listener and child methods keep no state.
 */
package network365.management.slee.agent;

import java.util.Iterator;

import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectListener;

/**
 * Placeholder class to represent a plugin/component that has been configured for this agent
 */
class InstalledComponent implements ManagedObject {

	public static final String className = null;
	public static final String status = null;
	public static final String description = null;
	public static final String TYPE = "InstalledComponent";

	private PluginConfig pluginCfg = null;

	/**
	 * Rejecting null here means every getter can use pluginCfg, since nothing else assigns the
	 * field.
	 */
	protected InstalledComponent(PluginConfig cfg) throws Exception {

		if (cfg == null)
			throw new IllegalArgumentException("Plugin configuration cannot be null");

		this.pluginCfg = cfg;

	}

	public synchronized String getClassName() {
		return pluginCfg.getClassName();
	}

	public synchronized String getStatus() {
		return pluginCfg.getStatusString();
	}

	public synchronized String getDescription() {
		return pluginCfg.getDescription();
	}

	@Override
	public synchronized String getName() {
		return pluginCfg.getName();
	}

	@Override
	public String getDisplayName() {
		return pluginCfg.getName();
	}

	public String getLocation() {
		return "localhost";
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public void registerManagedObjectListener(ManagedObjectListener o) {
	}

	public void unregisterManagedObjectListener(ManagedObjectListener o) {
	}

	/**
	 * Returns null rather than an empty iterator, so callers must check for null before iterating.
	 */
	public Iterator getChildren() {
		return null;
	}

}
