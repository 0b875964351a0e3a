package network365.management.slee.agent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import network365.management.sdk.utils.ParameterCheck;
import network365.management.slee.ConfigFormatException;

import org.jdom.Element;

/**
 * Management slee plugin configuration object.
 *
 */
public class PluginConfig {

    /**
     * Values held in status. getStatusString reports any other value as the raw status string.
     */
    public final static int STATUS_NOT_LOADED = 0;      // plugin is not yet loaded
    public final static int STATUS_OK         = 1;      // activated successfully
    public final static int STATUS_ERROR      = 2;      // could not create/activate


    /**
     * An empty parameter list makes getConstructor find only the public no-argument constructor.
     */
    private final static Class[] ctorSignature = new Class[0];


    private PluginsConfig parent;           // parent config object
    private String        name;             // plugin name
    private String        description;      // plugin description
    private String        className;        // plugin class name
    private int           status;           // current plugin status
    private String        statusString;     // current status string
    private Constructor   pluginCtor;       // loaded plugin constructor
    /**
     * When not null, the plugin class must have this class among its superclasses; see
     * loadAndValidatePlugin.
     */
    private Class         checkBaseClass;   // iff not null check class implements this

    // destination name for JDOM
    static final String OBJECT_ELEMENT_NAME = "plugin";


    //
    // configuration XML identifiers
    //
    private final static String PLUGIN_NAME_ATTR  = "name";
    private final static String PLUGIN_CLASS_ATTR = "class";
    private final static String DESCRIPTION_ELEM  = "description";


    protected PluginConfig(PluginsConfig parent,String name,String className,Class checkBaseClass) {
        this.parent         = parent;
        this.name           = name;
        this.className      = className;
        // A new plugin starts unloaded. Its class is not looked up until newPluginInstance is
        // first called.
        this.status         = STATUS_NOT_LOADED;
        this.statusString   = "";
        this.description    = "";
        this.checkBaseClass = checkBaseClass;
    }


    /**
     * Validates a proposed plugin name.
     */
    public static boolean isValidName(String name) {
        return ServerConfig.isValidName(name);
    }


    /**
     * @see ServerConfig#isValidName
     */
    public static void validateName(String name) {
        // Checks run in this order: null, invalid characters, then blank. A blank name that passes
        // ServerConfig.isValidName is still rejected.
        ParameterCheck.isNotNull(name,"name");
        if (!isValidName(name))   throw new IllegalArgumentException("Plugin name '"+  name+  "' contains invalid characters");
        if (name.trim().equals("")) throw new IllegalArgumentException("Plugin name cannot be empty");
    }



    /**
     * Gets the plugin's name.
     */
    public synchronized String getName() {
        return name;
    }


    /**
     * Gets the plugin's class name.
     */
    public synchronized String getClassName() {
        return className;
    }


    /**
     * Get the plugin's status code.
     */
    public synchronized int getStatus() {
        return status;
    }


    /**
     * Get the plugin's status string.
     */
    public synchronized String getStatusString() {
        switch (status) {
        case STATUS_OK:
            return "OK";
        case STATUS_NOT_LOADED:
            return "Not loaded.";
        case STATUS_ERROR:
            return "Error: "+statusString;
        default:
            return (statusString != null)?statusString:"";
        }
    }


    /**
     * Gets the plugin's description text.
     */
    public synchronized String getDescription() {
        return description;
    }


    /**
     * Sets the plugin's description string.
     */
    public synchronized void setDescription(String description) {
        // Null is stored as "", so save() can call equals without a null check.
        this.description = (description != null)?description:"";
    }


    /**
     * Instantiates a plugin and returns the new object.
     *
     * @throws PluginInstantiationException if exception thrown instantiating
     *         plugin.
     * @throws PluginLoaderException if exception thrown while trying to load
     *         plugin.
     */
    public synchronized Object newPluginInstance() throws PluginInstantiationException,PluginLoaderException {
        // The constructor is looked up once and cached. Every later call reuses it until load() or
        // a loader failure clears it.
        try {
            if (pluginCtor == null) {
                loadAndValidatePlugin();
                // Status becomes OK as soon as validation succeeds, before any instance exists. A
                // plugin constructor that throws later does not change it.
                setStatus(STATUS_OK);
            }
            Object obj = null;
            try {
                obj = pluginCtor.newInstance();
            } catch (IllegalAccessException iae) {
                throw new PluginLoaderException("Unvalidated IllegalAccessException",iae);
            } catch (IllegalArgumentException iae) {
                throw new PluginLoaderException("Unvalidated IllegalArgumentException",iae);
            } catch (InstantiationException ie) {
                throw new PluginLoaderException("Unvalidated InstantiationException",ie);
            } catch (InvocationTargetException ite) {
                throw new PluginInstantiationException("Class constructor failed for "+pluginCtor.getDeclaringClass().getName(),ite);
            } catch (ExceptionInInitializerError eiie) {
                throw new PluginInstantiationException("Class initialization failed for "+pluginCtor.getDeclaringClass().getName(),eiie);
            } catch (Throwable cause) {
                throw new PluginInstantiationException("Unexpected exception instantiating "+pluginCtor.getDeclaringClass().getName(),cause);
            }
            return obj;
        } catch (PluginLoaderException ple) {
            setStatus(STATUS_ERROR,ple.getMessage());
            // Clearing the cache makes the next call retry the class lookup and validation from
            // scratch.
            pluginCtor = null;
            throw ple;
        }
    }


    /**
     * Saves the plugin's configuration into a JDOM element.
     */
    synchronized Element save() {
        Element config = new Element(OBJECT_ELEMENT_NAME);
        List    children = new ArrayList();
        config.setAttribute(PLUGIN_NAME_ATTR,name);
        config.setAttribute(PLUGIN_CLASS_ATTR,className);
        // An empty description writes no element, and load() reads its absence back as "".
        if (!description.equals("")) {
            Element descElem = new Element(DESCRIPTION_ELEM);
            descElem.setText(description);
            children.add(descElem);
        }
        config.setChildren(children);
        return config;
    }


    /**
     * Loads and validates the plugin's configuration from a JDOM element.
     * On failure a ConfigFormatException is thrown.
     *
     * @param config JDOM element to load config from.
     */
    synchronized void load(Element config) throws ConfigFormatException {
        // Rejects any element not named plugin before any attribute is read.
        String eName = config.getName();
        if (!OBJECT_ELEMENT_NAME.equals(eName)) {
            throw new ConfigFormatException("Plugin load expected to find element "+OBJECT_ELEMENT_NAME+" but found "+eName);
        }
        String value;
        value = config.getAttributeValue(PLUGIN_NAME_ATTR);
        if ((value == null) || value.equals("")) throw new ConfigFormatException("Plugin is missing a value for its name attribute");
        this.name = value;
        value = config.getAttributeValue(PLUGIN_CLASS_ATTR);
        if ((value == null) || value.equals("")) throw new ConfigFormatException("Plugin is missing a value for its class attribute");
        this.className = value;
        // invalidate cached ctor
        this.pluginCtor = null;
        // The class may have changed, so the plugin counts as unloaded until its next
        // instantiation.
        setStatus(STATUS_NOT_LOADED);
        List children = config.getChildren(DESCRIPTION_ELEM);
        // Only the first description element is read, with its whitespace normalized. No element
        // gives "".
        value = (children.size() > 0)?((Element)children.get(0)).getTextNormalize():null;
        this.description = (value != null)?value:"";
    }


    // helper routine to set the status
    private void setStatus(int printStatus,String statusStr) {
        this.status = printStatus;
        this.statusString = (statusStr != null)?statusStr:"";
    }

    // helper routine to set the status
    private void setStatus(int printStatus) {
        setStatus(printStatus,null);
    }


    /**
     * Clears any cached constructor first, so a failure here never leaves a stale one behind. Only
     * full success caches a constructor.
     */
    private void loadAndValidatePlugin() throws PluginLoaderException {
        pluginCtor = null;
        // find the class
        Class targetClass = null;
        try {
            // Class.forName also initializes the class, so a failing static initializer appears
            // here as a LinkageError rather than at instantiation.
            targetClass = Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new PluginLoaderException("The class '"+className+"' could not be found",cnfe);
        } catch (LinkageError le) {
            throw new PluginLoaderException("There was a linkage error loading the class "+className,le);
        }
        // check it isn't an interface
        if (targetClass.isInterface()) {
            throw new PluginLoaderException("The class '"+className+"' is an interface");
        }
        // check it isn't an array
        if (targetClass.isArray()) {
            throw new PluginLoaderException("The class "+className+" is an array");
        }
        // check it isn't a primitive
        if (targetClass.isPrimitive()) {
            throw new PluginLoaderException("The class "+className+" is a primitive type");
        }
        // check it isn't abstract
        if (Modifier.isAbstract(targetClass.getModifiers())) {
            throw new PluginLoaderException("The class "+className+" is abstract");
        }
        // walk the superclass chain looking for the required base class
        if (checkBaseClass != null) {
            // Only superclasses are compared, starting one level above the target, so the target
            // must be a strict subclass of checkBaseClass. The loop ends with null when the chain
            // runs out without a match.
            Class lookClass = targetClass;
            Class baseClass = lookClass.getSuperclass();
            while (!baseClass.equals(checkBaseClass)) {
                baseClass = baseClass.getSuperclass();
                if (baseClass == null) {
                    break;
                }
            }
            if (baseClass == null) {
                throw new PluginLoaderException("The class "+className+" does not implement the required interface "+checkBaseClass.getName());
            }
        }
        // check for existence of suitable ctor
        Constructor ctor = null;
        try {
            ctor = targetClass.getConstructor(ctorSignature);
        } catch (NoSuchMethodException nsme) {
            throw new PluginLoaderException("The class "+className+" does not have a suitable public constructor",nsme);
        } catch (SecurityException se) {
            throw new PluginLoaderException("A security error ocurred getting the constructor for class "+className,se);
        }
        // check ctor is accessible
        int modifiers = ctor.getModifiers();
        if (!Modifier.isPublic(modifiers)) {
            throw new PluginLoaderException("The constructor for class "+className+" is not publicly accessible");
        }
        // check ctor is not abstract
        if (Modifier.isAbstract(modifiers)) {
            throw new PluginLoaderException("The constructor for class "+className+" is abstract");
        }
        // looks good, assign the ctor
        pluginCtor = ctor;
    }


}
