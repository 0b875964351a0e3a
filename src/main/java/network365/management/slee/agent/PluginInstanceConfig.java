package network365.management.slee.agent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ReflectionException;
import javax.management.modelmbean.ModelMBean;

import network365.management.N365ManagementException;
import network365.management.sdk.utils.AliasedTypes;
import network365.management.sdk.utils.AttributeInfo;
import network365.management.sdk.utils.MBeanFinder;
import network365.management.sdk.utils.ParameterCheck;
import network365.management.slee.AdminNotFoundException;
import network365.management.slee.ConfigFormatException;

import org.jdom.Element;

/**
 * The PluginInstance class represents a instantiation of a plugin with
 * attribute values.
 */
class PluginInstanceConfig {
    /**
     * State kept per instance: pluginObject is created lazily by getPlugin(), pluginMBean is set
     * only when an MBean was found for that object, and persistedAttributeList holds the values
     * that are pushed into the plugin on creation and written out by save().
     */
    private ServerConfig serverConfig; // Server
    private PluginsConfig pluginFactory; // Collection
    private String name;
    private String pluginName;
    private String description;
    private AttributeList persistedAttributeList;
    private Object pluginObject;
    private DynamicMBean pluginMBean;
    private EventLogContext log;

    private static final String PLUGININSTANCE_NAME_ATTR = "name";
    private static final String PLUGININSTANCE_PLUGIN_NAME_ATTR = "plugin";
    private static final String ATTR_TAG = "attr";
    private static final String ATTR_NAME_ATTR = "name";
    private static final String ATTR_TYPE_ATTR = "type";
    private static final String ATTR_NORMALIZE_ATTR = "normalize";
    // Attribute names that are not persisted from the plugin MBean
    static HashMap hash;
    static {
        // Names skipped by retrievePluginConfiguration() when reading back from the MBean, so they
        // are never written by save(). Only the keys are looked up; the empty values are never
        // read.
        hash = new HashMap(6);
        hash.put("timed", "");
        hash.put("startTime", "");
        hash.put("endTime", "");
        hash.put("startUpMode", "");
        hash.put("name", "");
        hash.put("plugin", "");
    }

    /**
     * Constructor
     */
    PluginInstanceConfig(ServerConfig serverConfig,
            PluginsConfig pluginFactory, String name, String pluginName) {
        this.serverConfig = serverConfig;
        this.pluginFactory = pluginFactory;
        this.name = name;
        this.pluginName = pluginName;
        description = "";
        persistedAttributeList = new AttributeList();
        // The log label combines both names, for example plugin "sip" and instance "a" give
        // "Plugin sip/a". load() rebuilds it because it can replace both names.
        this.log = new EventLogContext("Plugin " + pluginName + "/" + name);
    }

    /**
     * Determine if the given value is a valid name.
     * 
     * @param name
     *            The name to check.
     * 
     * @return <code>boolean</code> True the given string is a valid name.
     */
    public final static boolean isValidName(String name) {
        return ServerConfig.isValidName(name);
    }

    /**
     * Validate the given value as a valid name.
     * 
     * @param name
     *            The name to validate.
     * 
     * @exception IllegalArgumentException
     *                If <code>name</code> is not a valid name or is empty.
     */
    public static void validateName(String name) {
        // The null check comes first so isValidName() is never called with null. A name made only
        // of spaces is rejected by the blank check below if it passes the character check.
        ParameterCheck.isNotNull(name, "name");

        // Valid Name?
        if (!isValidName(name)) {
            throw new IllegalArgumentException("Name '" + name + "'"
                    + " contains invalid characters");
        }

        // Not Trimmed Empty?
        if ((name.trim()).equals("")) {
            throw new IllegalArgumentException("Name cannot be empty");
        }
    }

    /**
     * Get name of this plugin instance.
     *
     * @return name.
     */
    public final synchronized String getName() {
        return (name);
    }

    /**
     * Get plugin name of this plugin instance.
     *
     * @return plugin name.
     */
    public final synchronized String getPluginName() {
        return (pluginName);
    }

    /**
     * Get all the attribute name of this plugin instance.
     *
     * @return A String array respresent all the attribute names.
     * @exception AdminNotFoundException
     *                If an error occurs retrieving the  attribute name array.
     */
    public final synchronized String[] enumerateAttributes()
            throws AdminNotFoundException {
        try {
            // Every public accessor first forces creation of the plugin, because pluginMBean is
            // only set during that creation. Any IllegalArgumentException from the check is turned
            // into an AdminNotFoundException.
            validatePluginAccessible();
            return (getAttributesNameArray());
        } catch (IllegalArgumentException e) {
            throw new AdminNotFoundException(e.toString());
        }
    }

    /**
     * Get the MBeanAttributeInfo class portion of the attribute info of this plugin instance.
     *
     * @param attrName The name of the attribute whose MBeanAttributeInfo
     * value is being retreived.
     * @return An AttributeInfo object.
     * @exception AdminNotFoundException
     *                If an error occurs retrieving the <code>AttributeInfo</code>.
     */
    public final synchronized AttributeInfo getAttributeInfo(String attrName)
            throws AdminNotFoundException {
        try {
            validatePluginAccessible();
            MBeanAttributeInfo mbeanAttrInfo = getMBeanAttributeInfo(attrName);
            AttributeInfo attrInfo = new AttributeInfo(attrName,
                    mbeanAttrInfo.getDescription());
            attrInfo.setReadable(mbeanAttrInfo.isReadable());
            attrInfo.setWritable(mbeanAttrInfo.isWritable());
            attrInfo.setType(mbeanAttrInfo.getType());

            return (attrInfo);
        } catch (IllegalArgumentException e) {
            throw new AdminNotFoundException(e.toString());
        }
    }

    /**
     * Get the the value of the specific attribute. The <code>attribute</code> is identified
     * by its name.
     *
     * @param name The name of the attribute whose value is being retrieved.
     * @return The value of the attribute.
     * @exception AdminNotFoundException
     *                If an error occurs retrieving the attribute value.
     */
    public final synchronized Object getAttribute(String name)
            throws AdminNotFoundException {
        try {
            validatePluginAccessible();
            return (getAttributeValue(name));
        } catch (IllegalArgumentException e) {
            throw new AdminNotFoundException(e.toString());
        }
    }

    /**
     * Set the value of a specific attribute. The attribute is identified by its name,
     * the value of the attribute is identified by the <code>object</code> value.
     * The value of attribute is set to the <code>object</code>. Exceptions are thrown
     * if <code>object</code> isn't valid.
     *
     * @param name The name of the attribute whose value is being set.
     * @param object The value of the attribute.
     * @exception AdminNotFoundException
     *                If an error occurs setting the attribute value.
     */
    public final synchronized void setAttribute(String name, Object object)
            throws AdminNotFoundException {
        try {
            validatePluginAccessible();
            setAttributeValue(name, object);
        } catch (IllegalArgumentException e) {
            throw new AdminNotFoundException(e.toString());
        }
    }

    /**
     * Get textual description of this plugin instance.
     *
     * @return description.
     */
    public final synchronized String getDescription() {
        return (description);
    }

    /**
     * Set textual description of this Plugin Instance.
     *
     * @param newDesc
     *            The new description; <code>null</code> is stored as an
     *            empty string.
     */
    public final synchronized void setDescription(String newDesc) {
        // A null description is stored as "", so getDescription() never returns null.
        description = (newDesc != null) ? newDesc : "";
    }

    /**
     * Get the plugin object for this plugin instance.
     *
     * @return plugin object, likely "cast" to application-specific type.
     * @exception AdminNotFoundException
     *                If the plugin type cannot be found.
     * @exception PluginInstantiationException
     *                If the plugin type cannot be instantiated; possibly a
     *                class is missing.
     * @exception PluginLoaderException
     *                If class loader fails during load request.
     */
    public final synchronized Object getPlugin()
            throws AdminNotFoundException, PluginInstantiationException,
            PluginLoaderException {
        // The plugin is created once, on first use. applyPluginConfiguration() must run after
        // pluginObject is assigned because it looks up the MBean for that object.
        if (pluginObject == null) {
            try {
                pluginObject = pluginFactory.openPlugin(pluginName)
                        .newPluginInstance();
                applyPluginConfiguration();
            } catch (AdminNotFoundException e) {
                // These resets keep pluginObject null after a failed creation, so the next call
                // tries again instead of returning nothing useful.
                pluginObject = null;
                throw e;
            } catch (PluginInstantiationException e) {
                pluginObject = null;
                throw e;
            } catch (PluginLoaderException e) {
                pluginObject = null;
                throw e;
            }
        }
        return (pluginObject);
    }

    /**
     * Validates if the defined plugin is accessible/loadable. This method will
     * call the <code>getPlugin</code> method internally, and catch the
     * *irrelevant* exceptions, and wrap them in a single
     * <code>IllegalArgumentException</code>.
     *
     * @exception IllegalArgumentException
     *                If the plugin is not accessible.
     */
    public void validatePluginAccessible() throws IllegalArgumentException {
        // Turns the three checked creation failures into one IllegalArgumentException whose
        // message names the plugin.
        try {
            getPlugin();
        } catch (AdminNotFoundException e) {
            throw new IllegalArgumentException("The plugin " + pluginName
                    + " is not installed on the server");
        } catch (PluginInstantiationException e) {
            throw new IllegalArgumentException("The plugin " + pluginName
                    + " could not be created: " + e.getMessage());
        } catch (PluginLoaderException e) {
            throw new IllegalArgumentException("The plugin " + pluginName
                    + " could not be loaded: " + e.getMessage());
        }
    }

    /**
     * Save plugin instance to an <code>org.jdom.Element</code>.
     *
     * @return <code>org.jdom.Element</code> representing plugin instance.
     *
     */
    protected final synchronized Element save(String tag) {
        // Retrieve up-to-date attributes form MBean
        retrievePluginConfiguration();

        // Get attribute list
        AttributeList attrList = persistedAttributeList;

        // retrievePluginConfiguration() has already run, so live plugin values are written. If the
        // plugin was never created, the values from load() or the constructor are written
        // unchanged.
        Element il = new Element(tag);

        // Child Elements
        List children = new ArrayList();

        // Name Attribute
        il.setAttribute(PLUGININSTANCE_NAME_ATTR, name);
        il.setAttribute(PLUGININSTANCE_PLUGIN_NAME_ATTR, pluginName);

        // Loop Through Attributes
        Attribute attr;
        String attrName;
        Object attrValue;
        String encodedValue;
        String attrTypeS;
        String typeName;
        Element ag;
        for (Iterator i = attrList.iterator(); i.hasNext();) {
            attr = (Attribute) i.next();

            // Inline Attribute Name & Value
            attrValue = attr.getValue();
            // Null values are left out entirely, so such attributes are absent after the next
            // load().
            if (attrValue == null) {
                continue;
            }
            attrName = attr.getName();

            // Attribute Type and Value Encoded Representation
            typeName = attrValue.getClass().getName();
            encodedValue = null;

            try {
                // Attributes whose value cannot be encoded are skipped and silently drop out of
                // the saved configuration.
                encodedValue = AliasedTypes.encodeStringValue(typeName,
                        attrValue);
            } catch (Exception ignore) {
                // Essentially we skip attributes
                // that can't be persisted.
                continue;
            }
            // The type is written as the alias of the value's runtime class; load() maps it back
            // with getFullType(). No normalize attribute is written, so load() reads the raw text.
            attrTypeS = AliasedTypes.getAliasType(typeName);

            // Create New Attribute Element and
            // Append to Children List
            ag = new Element(ATTR_TAG);
            ag.setAttribute(ATTR_NAME_ATTR, attrName);
            ag.setAttribute(ATTR_TYPE_ATTR, attrTypeS);
            ag.setText(encodedValue);
            children.add(ag);
        }

        // Assign Children to Element
        il.setChildren(children);

        // Return
        return (il);
    }

    /**
     * Load plugin instance from an <code>org.jdom.Element</code>.
     *
     * @param e
     *            <code>org.jdom.Element</code> to use as source.
     *
     * @exception ConfigFormatException
     *                If there is an error parsing <code>e</code>.
     */
    protected final synchronized void load(Element e, String tag)
            throws ConfigFormatException {
        // Name
        String cName = e.getName();

        // The element tag must equal the caller's tag exactly, or nothing is changed.
        if (!(tag.equals(cName))) {
            throw new ConfigFormatException(
                    "Plugin Instance load expected to find " + "element "
                            + tag + " but found " + cName);
        }

        // Name Attribute
        String name_attr = e.getAttributeValue(PLUGININSTANCE_NAME_ATTR);

        // The name must be present and non-empty. It is assigned before the attributes are parsed,
        // so a ConfigFormatException further down leaves name and pluginName updated while
        // persistedAttributeList keeps its old contents.
        if (name_attr == null || name_attr.equals("")) {
            throw new ConfigFormatException("Plugin Instance is missing a"
                    + " value for its " + PLUGININSTANCE_NAME_ATTR + " attribute");
        }

        this.name = name_attr;

        // Plugin Name Attribute
        String plugin_name_attr = e
                .getAttributeValue(PLUGININSTANCE_PLUGIN_NAME_ATTR);

        if (plugin_name_attr == null || plugin_name_attr.equals("")) {
            throw new ConfigFormatException("Plugin Instance is missing a"
                    + " value for its " + PLUGININSTANCE_PLUGIN_NAME_ATTR
                    + " attribute");
        }

        this.pluginName = plugin_name_attr;

        // Attribute elements
        List agl = e.getChildren(ATTR_TAG);

        // Attributes are collected in a temporary list and swapped in only after every element has
        // decoded. A single bad attr element therefore rejects them all.
        if (!(agl.isEmpty())) {
            // Create temporary attribute list
            AttributeList tmpAttrList = new AttributeList();

            // Loop through attribute elements
            Element ag;
            String attrNameS;
            String attrTypeS;
            String encodedValue;
            Object attrValue;
            String tmpNS;
            for (Iterator i = agl.iterator(); i.hasNext();) {
                // Elements
                ag = (Element) i.next();

                // Attribute name
                attrNameS = ag.getAttributeValue(ATTR_NAME_ATTR);

                // An attr element without a name or without a type fails the whole load rather
                // than being skipped.
                if (attrNameS == null) {
                    // Cannot Bind Unamed Attribute
                    throw new ConfigFormatException("Plugin "
                            + "Instance '" + name + "'"
                            + " has an attribute without a name");
                }

                // Attribute type
                attrTypeS = ag.getAttributeValue(ATTR_TYPE_ATTR);

                if (attrTypeS == null) {
                    // Cannot Bind Typeless Attribute
                    throw new ConfigFormatException("Plugin "
                            + "Instance '" + name + "'"
                            + " has an attribute '" + attrNameS + "'"
                            + " without a type");
                }

                // Encoded Value
                tmpNS = ag.getAttributeValue(ATTR_NORMALIZE_ATTR);

                // Normalization applies only when the attribute is exactly "true".
                // getTextNormalize() trims the text and collapses inner whitespace runs to single
                // spaces.
                if ((tmpNS != null) && tmpNS.equals("true")) {
                    // Normalized Text
                    encodedValue = ag.getTextNormalize();
                } else {
                    // Default (Regular) Text
                    encodedValue = ag.getText();
                }

                // Decode Value for Named Type
                String fullType = AliasedTypes.getFullType(attrTypeS);
                attrValue = null;

                try {
                    // The raw text appears in the error message so the failing value can be
                    // located in the file.
                    attrValue = AliasedTypes.decodeStringValue(fullType,
                            encodedValue);
                } catch (Exception ex) {
                    // Cannot Bind Undecodable Value
                    throw new ConfigFormatException("Plugin "
                            + "Instance '" + name + "'" + " attribute '"
                            + attrNameS + "' value '" + encodedValue
                            + "' cannot be decoded: " + ex.getMessage());
                }

                // Add attribute name value pair.
                tmpAttrList.add(new Attribute(attrNameS, attrValue));
            }

            // Attribute List (Now read)
            this.persistedAttributeList = tmpAttrList;
        } else {
            // Empty Attribute List
            this.persistedAttributeList = new AttributeList();
        }

        // (New) Log based on name
        this.log = new EventLogContext("Plugin " + pluginName + "/" + name);
    }

    /**
     * This method discovers an MBean associated with the specified plugin
     * and (if it's discovered) configures the plugin using the MBean.
     *
     */
    private final void applyPluginConfiguration() {
        // If an MBean is found, configuration goes through JMX. Otherwise the plugin is configured
        // through ConfigurationSupport when it implements it. Otherwise it receives no
        // configuration at all.
        DynamicMBean mbean = null;
        // first try using the MBean interface
        try {
            mbean = (ModelMBean) MBeanFinder
                    .findMBeanForObject(pluginObject);
            log.debug("Configuring service via JMX interface");
            // setAttributes() returns only the attributes it actually set. Those replace the
            // persisted list, so values the MBean rejected are not saved again. pluginMBean is
            // assigned only after this call returns.
            persistedAttributeList = mbean
                    .setAttributes(persistedAttributeList);
            pluginMBean = mbean;
        } catch (N365ManagementException e) {
            log.error("Failed to locate mbean for plugin ["
                    + pluginName + "]");
            log.debug(e);
            // On the fallback path every value becomes its toString() text, for example Integer 5
            // becomes "5".
            Properties props = encodeAttrsToProperties(persistedAttributeList);
            if (pluginObject instanceof ConfigurationSupport) {
                ConfigurationSupport svc = (ConfigurationSupport) pluginObject;
                try {
                    log.debug("Configuring service via ConfigurationSupport interface");
                    svc.setConfiguration(props);
                } catch (Exception f) {
                    // A configuration failure is logged and not rethrown; the plugin stays created
                    // but unconfigured.
                    log.error("Failed to configure service [" + pluginName + "]: " + f);
                }
            }
        }
    }

    /**
     * This method retrieves the attributes of the plugin configuration from
     * the plugin itself and stores them locally.
     *
     */
    private final void retrievePluginConfiguration() {
        // pluginObject is null unless is has been created
        if (pluginObject == null) {
            // Before the plugin exists there is nothing to read, so the loaded values are kept.
            return;
        }

        if (pluginMBean != null) {
            // make a list of the attribute names
            MBeanAttributeInfo[] mbAttrs = pluginMBean.getMBeanInfo()
                    .getAttributes();
            ArrayList attrNames = new ArrayList();
            for (int ii = 0; ii < mbAttrs.length; ++ii) {
                MBeanAttributeInfo info = mbAttrs[ii];
                // Only attributes that are both readable and writable and are not reserved are
                // read back, since only those can be applied again on the next start.
                if (info.isReadable() && info.isWritable()
                        && (!isReserved(info.getName()))) {
                    attrNames.add(info.getName());
                }
            }
            String[] names = (String[]) attrNames.toArray(new String[0]);
            // With no eligible attributes, getAttributes() is not called and the list becomes
            // empty.
            if (names.length != 0) {
                persistedAttributeList = pluginMBean.getAttributes(names);
            } else {
                persistedAttributeList = new AttributeList();
            }
        } else {
            Properties props = null;
            if (pluginObject instanceof ConfigurationSupport) {
                ConfigurationSupport svc = (ConfigurationSupport) pluginObject;
                props = svc.getConfiguration();
            }
            // A null configuration leaves the previous list untouched. A non-null one replaces it
            // with String values only, so a later save() records them with the String type.
            if (props != null) {
                persistedAttributeList = decodePropertiesToAttrs(props);
            }
        }
    }

    private boolean isReserved(String name) {
        // Matching is exact and case-sensitive.
        return (hash.containsKey(name));
    }

    private final Properties encodeAttrsToProperties(AttributeList attrs) {
        Properties props = new Properties();
        for (Iterator it = attrs.iterator(); it.hasNext();) {
            Attribute attr = (Attribute) it.next();
            props.put(attr.getName(), attr.getValue().toString());
        }
        return (props);
    }

    private final AttributeList decodePropertiesToAttrs(Properties props) {
        AttributeList attrs = new AttributeList();
        // propertyNames() also includes keys that come only from the Properties defaults.
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String val = props.getProperty(key);
            attrs.add(new Attribute(key, val));
        }
        return (attrs);
    }

    /**
     * Get all the attribute name of this plugin instance.
     * 
     * @return A String array respresent all the attribute names.
     * @throws AdminNotFoundException
     *             If an error occurs retrieving the attribute name array.
     */
    private final String[] getAttributesNameArray()
            throws AdminNotFoundException {
        // Unlike retrievePluginConfiguration(), this lists every MBean attribute, including
        // read-only and reserved ones.
        if (pluginMBean != null) {
            MBeanAttributeInfo[] mbAttrs = pluginMBean.getMBeanInfo()
                    .getAttributes();
            ArrayList attrNames = new ArrayList(mbAttrs.length);
            for (int ii = 0; ii < mbAttrs.length; ++ii) {
                attrNames.add(mbAttrs[ii].getName());
            }
            return (String[]) attrNames.toArray(new String[0]);
        } else {
            throw new AdminNotFoundException("Can not retrieve attribute");
        }
    }

    /**
     * Get the MBeanAttributeInfo class portion of the attribute info of this plugin instance.
     * 
     * @param attrName
     *            The name of the attribute whose MBeanAttributeInfo value is
     *            being retrieved.
     * @return An MBeanAttributeInfo object.
     * @throws AdminNotFoundException
     *             If an error occurs retrieving the MBeanAttributeInfo.
     */
    private final MBeanAttributeInfo getMBeanAttributeInfo(String attrName)
            throws AdminNotFoundException {
        // The first attribute whose name matches exactly is returned.
        if (pluginMBean != null) {
            MBeanAttributeInfo[] mbAttrs = pluginMBean.getMBeanInfo()
                    .getAttributes();
            for (int ii = 0; ii < mbAttrs.length; ++ii) {
                MBeanAttributeInfo attrInfo = mbAttrs[ii];
                if (attrName.equals(attrInfo.getName())) {
                    return (attrInfo);
                }
            }
            throw new AdminNotFoundException(
                    "Attribute with the given name not found");

        } else {
            throw new AdminNotFoundException("Can not retrieve attribute");
        }
    }

    /**
     * Get the the value of the specific attribute. The <tt>attribute</tt> is identified
     * by its name.
     * 
     * @param name
     *            The name of the attribute whose value is being retrieved.
     * @return The value of the attribute.
     * @throws AdminNotFoundException
     *             If an error occurs retrieving the attribute value.
     */
    private final Object getAttributeValue(String name)
            throws AdminNotFoundException {
        if (pluginMBean != null) {
            try {
                // All JMX failures are reported as AdminNotFoundException carrying the original
                // exception text.
                return (pluginMBean.getAttribute(name));
            } catch (AttributeNotFoundException e) {
                throw new AdminNotFoundException(
                        "Attribute with the given  name can not be retrieved: "
                                + e.toString());
            } catch (MBeanException e) {
                throw new AdminNotFoundException(
                        "Attribute with the given  name can not be retrieved: "
                                + e.toString());
            } catch (ReflectionException e) {
                throw new AdminNotFoundException(
                        "Attribute with the given  name can not be retrieved: "
                                + e.toString());
            }
        } else {
            throw new AdminNotFoundException("Can not retrieve attribute");
        }
    }

    /**
     * Set the value of a specific attribute. The attribute is identified by its name,
     * the value of the attribute is identified by the <tt>object</tt> value.
     * The value of attribute is set to the <tt>object</tt>. Exceptions are thrown
     * if <tt>object</tt> isn't valid.
     * 
     * @param name
     *            The name of the attribute whose value is being set.
     * @param object
     *            The value of the attribute.
     * @throws AdminNotFoundException
     *             If an error occurs setting the attribute value.
     */
    private final void setAttributeValue(String name, Object object)
            throws AdminNotFoundException {
        if (pluginMBean != null) {
            try {
                // The value goes straight to the MBean. persistedAttributeList catches up only
                // when save() calls retrievePluginConfiguration().
                pluginMBean.setAttribute(new Attribute(name, object));
            } catch (AttributeNotFoundException e) {
                throw new AdminNotFoundException(
                        "Attribute with the given name and value can not be set: "
                                + e.toString());
            } catch (MBeanException e) {
                throw new AdminNotFoundException(
                        "Attribute with the given name and value can not be set: "
                                + e.toString());
            } catch (ReflectionException e) {
                throw new AdminNotFoundException(
                        "Attribute with the given name and value can not be set: "
                                + e.toString());
            } catch (InvalidAttributeValueException e) {
                throw new AdminNotFoundException(
                        "Attribute with the given name and value can not be set: "
                                + e.toString());
            }
        } else {
            throw new AdminNotFoundException("Can not retrieve attribute");
        }
    }
}
