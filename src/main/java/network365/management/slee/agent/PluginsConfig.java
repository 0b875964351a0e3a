package network365.management.slee.agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import network365.management.sdk.utils.ParameterCheck;
import network365.management.slee.AdminAlreadyExistsException;
import network365.management.slee.AdminNotFoundException;
import network365.management.slee.ConfigFormatException;
import network365.management.slee.utils.ReadOnlyIterator;

import org.jdom.Element;

/**
 * The PluginsConfig class represents a collection of plugins.
 *
 */
public abstract class PluginsConfig {
    /**
     * pluginMap and sortedPluginNameSet always hold the same keys: registerPlugin() and
     * deletePlugin() update both. The sorted set gives the name order used for iteration and
     * save().
     */
    private ServerConfig parent;
    private HashMap pluginMap;
    private SortedSet sortedPluginNameSet;

    /**
     * Default Constructor
     *
     * @param parent
     *            The server configuration this plugin collection belongs to.
     */
    protected PluginsConfig(ServerConfig parent) {
        this.parent = parent;
        pluginMap = new HashMap();
        sortedPluginNameSet = Collections
                .synchronizedSortedSet(new TreeSet());
    }

    /**
     * Open an existing Plugin
     *
     * @param name
     *            The name of the Plugin to open.
     *
     * @return The opened Plugin object.
     *
     * @exception AdminNotFoundException
     *                If the named Plugin does not exist.
     */
    public synchronized PluginConfig openPlugin(String name)
            throws AdminNotFoundException {
        // Lookup is by exact name; a null name is rejected before the lookup.
        PluginConfig result = null;

        // Verify Parameter(s)
        ParameterCheck.isNotNull(name, "name");

        // Lookup Plugin
        result = (PluginConfig) pluginMap.get(name);

        // Check Plugin Exists?
        if (result == null) {
            throw new AdminNotFoundException("Plugin " + name
                    + " does not exist");
        }

        // Return
        return (result);
    }

    /**
     * Create a new Plugin
     *
     * @param name
     *            The name of the Plugin to create.
     * @param description
     *            Passed to <code>newPluginConfig</code> for the new Plugin.
     *
     * @return The created Plugin object.
     *
     * @exception AdminAlreadyExistsException
     *                If a Plugin with the given name already exists.
     */
    public synchronized PluginConfig createPlugin(String name,
            String description) throws AdminAlreadyExistsException {
        // The plugin object is constructed before registerPlugin() checks its name and looks for
        // duplicates. An invalid name raises IllegalArgumentException, and a taken name raises
        // AdminAlreadyExistsException.
        PluginConfig result = null;
        // Verify Parameter(s)
        ParameterCheck.isNotNull(name, "name");

        // Instantiate Plugin
        result = newPluginConfig(this, name, description);

        // Register
        registerPlugin(result);

        // Return
        return (result);
    }

    /**
     * Delete an existing Plugin
     *
     * @param name
     *            The name of the Plugin to delete.
     *
     * @exception AdminNotFoundException
     *                If the named Plugin does not exist.
     */
    public synchronized void deletePlugin(String name)
            throws AdminNotFoundException {
        PluginConfig plugin = null;

        // Verify Parameter(s)
        ParameterCheck.isNotNull(name, "name");

        // Open Plugin
        plugin = (PluginConfig) pluginMap.get(name);

        // Check Plugin Exists?
        if (plugin == null) {
            throw new AdminNotFoundException("Plugin " + name
                    + " does not exist");
        }

        // Remove Plugin
        pluginMap.remove(plugin.getName());
        // Both structures must lose the key together to keep them consistent.
        sortedPluginNameSet.remove(plugin.getName());
    }

    /**
     * Get an <code>Iterator</code> of all Plugins (by name)
     *
     * @return Unmodifiable iterator of Names.
     */
    public synchronized Iterator getPluginNameIterator() {
        // The iterator walks a copy, so later registrations or deletions do not affect an
        // iteration already under way.
        return (new ReadOnlyIterator(new ArrayList(sortedPluginNameSet).iterator()));
    }

    /**
     * Determine if the given value is a valid name.
     * 
     * @param name
     *            The name to validate.
     *
     * @return True if a valid name else false.
     */
    static boolean isValidName(String name) {
        return (ServerConfig.isValidName(name));
    }

    /**
     * Save the plugins to an <code>org.jdom.Element</code>.
     *
     * @return <code>org.jdom.Element</code> representing the plugins.
     *
     */
    protected synchronized Element save(String name) {
        PluginConfig plugin;

        // Element
        Element pe = new Element(name);

        // Child Elements
        List children = new ArrayList();

        // Loop Through Plugins
        for (Iterator i = getPluginNameIterator(); i.hasNext();) {
            // Open Plugin
            try {
                // Plugins are written in sorted name order.
                plugin = openPlugin((String) i.next());

                // Append to Children List
                children.add(plugin.save());
            } catch (AdminNotFoundException ignore) {
            }
        }

        // Assign Children to Element
        pe.setChildren(children);

        // Return
        return (pe);
    }

    /**
     * Load the plugins from an <code>org.jdom.Element</code>.
     *
     * @param e
     *            <code>org.jdom.Element</code> to use as source.
     *
     * @exception ConfigFormatException
     *                If there is an error parsing <code>e</code>.
     */
    synchronized void load(Element e, String name) throws ConfigFormatException {
        // Name
        String cName = e.getName();

        if (!(name.equals(cName))) {
            throw new ConfigFormatException(
                    "Plugin manager load expected to find " + "element "
                            + name + " but found " + cName);
        }

        // Loop Through Plugins
        Element pe;
        // Only children tagged "plugin" are read. Loaded plugins are added alongside those already
        // registered.
        List children = e.getChildren("plugin");
        PluginConfig plugin;
        for (Iterator i = children.iterator(); i.hasNext();) {
            // Instantiate Plugin
            plugin = newPluginConfig(this, "", "");

            // Have Child Plugin Load Settings
            pe = (Element) i.next();
            // A ConfigFormatException here stops the loop, and plugins registered earlier in the
            // loop stay registered.
            plugin.load(pe);

            // Register loaded Plugin
            try {
                // An entry whose name is already registered or invalid is dropped without error,
                // so the first one seen wins.
                registerPlugin(plugin);
            } catch (AdminAlreadyExistsException ignore) {
                // Essentially skip duplicates
            } catch (IllegalArgumentException ignore) {
                // Essentially skip invalid names
            }
        }
    }

    /**
     * Hook for subclass to specialize plugin instance construction.
     *
     * @param parent
     *            The PluginsConfig to which this Plugin belongs (if not null).
     * @param name
     *            The name of the new Plugin.
     * @param className
     *            The implemenation class name.
     */
    protected abstract PluginConfig newPluginConfig(PluginsConfig parent,
            String name, String className);

    /**
     * Register a Plugin under its name.
     *
     * @param plugin
     *            The Plugin to register.
     *
     * @exception NullPointerException
     *                If <code>plugin</code> is <code>null</code>.
     * @exception IllegalArgumentException
     *                If the Plugin name is not valid.
     * @exception AdminAlreadyExistsException
     *                If a Plugin with the same name already exists.
     */
    private void registerPlugin(PluginConfig plugin)
            throws AdminAlreadyExistsException {
        // Checks run in this order: name validity, then duplicates, then insertion into both
        // structures.
        String key;

        // Key
        key = plugin.getName();

        // Valid Name?
        if (!(PluginConfig.isValidName(key))) {
            throw new IllegalArgumentException("Plugin name '" + key + "'"
                    + " contains invalid characters");
        }

        // Previously Existing?
        if (((PluginConfig) pluginMap.get(key)) != null) {
            throw new AdminAlreadyExistsException("Plugin name '" + key + "'"
                    + " already exists");
        }

        // Register
        try {
            // Declare Intent
            pluginMap.put(key, plugin);
            sortedPluginNameSet.add(key);
        } catch (Throwable e) {
            // Rollback
            sortedPluginNameSet.remove(key);
            // The rollback only removes the key being added: the duplicate check above guarantees
            // it was not already present.
            pluginMap.remove(key);

            // Report
            throw new RuntimeException("Unexpected error registering"
                    + " Plugin name '" + key + "'" + ": " + e.toString());
        }
    }

}
