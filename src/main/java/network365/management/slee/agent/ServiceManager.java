/*
 * Runs the lifecycle of the agent services listed in agent.xml in the server's configuration
 * directory. start reads the file into ServiceInfo objects, creates each object by reflection
 * (through a constructor or a static getInstance), registers an MBean for each one that is a
 * ManagedObject, and then applies the configured attribute values. stop works in the opposite
 * direction: it invokes each MBean's no-argument stop operation in reverse order, reads back the
 * current read-write attribute values, optionally rewrites agent.xml through a temporary file and
 * a backup, and unregisters the MBeans in reverse order. The services array is the state that all
 * these steps share.
 */
package network365.management.slee.agent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.utils.MBeanFinder;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class ServiceManager {
	private static final String ROOT_ELEMENT_TAG = "objects";
	private static final String SERVICES_CONFIG_FILE_NAME = "agent.xml";

	private MBeanServer mbeanServer;

	private EventLogContext eventLog = new EventLogContext("Agent");

	/**
	 * Empty until start loads the configuration, so a stop before any start touches no MBeans;
	 * loadConfiguration replaces the whole array.
	 */
	private ServiceInfo[] services = new ServiceInfo[0];

	public ServiceManager (MBeanServer mbeanServer) {
		this.mbeanServer = mbeanServer;
	}

	public synchronized void start() throws Exception{
		try{
			if (mbeanServer == null) {
				String message = "The Service Manager is not registered with the mbeanServer!";
				eventLog.error(message);
				throw new Exception(message);
			}

			eventLog.info("Starting agent services...");

			// Order matters: every object must be registered before setMBeanAttrs runs, because
			// setAttributes addresses MBeans by their registered names.
			loadConfiguration();
			registerMBeans();
			setMBeanAttrs();

			eventLog.info("Agent services started");
		}catch(RuntimeMBeanException rme){
			rme.getTargetException().printStackTrace();
			throw rme;
		}
	}

	public synchronized void stop() throws Exception {
		if (mbeanServer == null) {
			String message = "The Service Manager is not registered with the mbeanServer!";
			eventLog.error(message);
			throw new Exception(message);
		}

		eventLog.info("Stopping agent services...");

		// Services are stopped first, so the recorded attributes reflect their state after
		// stopping. Attributes are recorded before unregistering, because getAttributes needs
		// registered MBeans, and saveConfiguration then writes those recorded values.
		stopMBeans();
		getMBeanAttrs();
		if (ServerConfig.getServerConfig().getSaveEnabled())
			saveConfiguration();
		unregisterMBeans();

		eventLog.info("Agent services stopped");
	}

	private void loadConfiguration() throws Exception{
		File configFile;
		ServerConfig serverConfig = ServerConfig.getServerConfig();

		if (serverConfig == null)
			throw new Exception("No server configuration object found");

		configFile = new File(serverConfig.getConfigDir(), SERVICES_CONFIG_FILE_NAME);
		if (!configFile.exists()){
			String message = "The configuration file "+configFile.toString()+" does not exist";
			eventLog.error(message);
			throw new Exception(message);
		}
		if (!configFile.canRead()){
			String message = "The configuration file "+configFile.toString()+" is not readable";
			eventLog.error(message);
			throw new Exception(message);
		}
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = builder.build(configFile);
		Element rootElement = document.getRootElement();
		ArrayList servicesArray = new ArrayList();

		List objectElements = rootElement.getChildren(ServiceInfo.OBJECT_TAG);
		Iterator iter = objectElements.iterator();
		while (iter.hasNext()) {
			Element objectElement = (Element) iter.next();
			ServiceInfo service = new ServiceInfo();
			// An error in any object element aborts the whole load, and services keeps its
			// previous value because it is assigned only after the loop.
			service.decode(objectElement);
			servicesArray.add(service);
		}

		services = (ServiceInfo[]) servicesArray.toArray(new ServiceInfo[0]);
	}
	private void saveConfiguration()throws Exception{
		ServerConfig serverConfig = ServerConfig.getServerConfig();
		if (serverConfig == null)
			throw new Exception("No server configuration object found");
		File configFile = new File(serverConfig.getConfigDir(), SERVICES_CONFIG_FILE_NAME);
		// A read-only existing file only logs a warning and returns without throwing, so stop
		// still goes on to unregister. A file that does not exist is not an obstacle here; the
		// rename below creates it.
		if (configFile.exists() && !configFile.canWrite()) {
			String message = "The configuration file "+configFile.toString()+
				" is not writable.  Configuration changes will NOT be saved.";
			eventLog.warn(message);
			return;
		}
		File configDir = configFile.getParentFile();
		// getParentFile returns null only when the path has no parent part; the current directory
		// is used instead.
		if (configDir == null){
			configDir = new File("."+File.separatorChar);
		}
		File tmpFile = null;
		try {
			// The temporary file is created in the same directory as the config file, so the
			// renames below stay within one directory.
			tmpFile = File.createTempFile("svc", ".tmp", configDir);
		}
		catch (IOException e) {
			String message = "A temporary file could not be created in "+configFile.getPath().toString()+
				" in order to save "+configFile.toString()+"  Configuration changes will NOT be saved.";
			eventLog.error(message);
			throw new Exception(message);
		}
		// Write to temporary file
		Element rootElement = new Element(ROOT_ELEMENT_TAG);
		List rootElements = new ArrayList();
		String[] comments = {
			"*****************************************************************",
			"THIS IS A GENERATED FILE THAT IS AUTOMATICALLY MAINTAINED BY     ",
			"THE SERVER WHEN CONFIGURATION CHANGES ARE MADE.  ANY CHANGES     ",
			"THAT ARE MADE BY HAND AFTER THE SERVER HAS STARTED WILL BE LOST! ",
			"*****************************************************************",
		};

		for (int ix = 0; ix < comments.length; ++ix)
			rootElements.add(new Comment(comments[ix]));
		rootElements.add(new Comment("LAST WRITTEN ON: "+(new Date()).toString()));

		for (int ix = 0; ix < services.length; ++ix) {
			Element objectElement = new Element(ServiceInfo.OBJECT_TAG);
			services[ix].encode(objectElement);
			rootElements.add(objectElement);
		}

		rootElement.setContent(rootElements);
		Document doc = new Document(rootElement);
		// A two-space indent with newlines enabled gives the rewritten file one element per
		// indented line.
		XMLOutputter outputter = new XMLOutputter("  ", true);

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(tmpFile);
			outputter.output(doc, fout);
			fout.flush();
			fout.close();
			fout = null;
		}
		catch (IOException e) {
			// On a write failure the stream is closed and the temporary file is deleted before the
			// error is reported, so no partial file is left in the config directory.
			if (fout != null) {
				try {
					fout.close();
				}
				catch (IOException e2) {
				}

				fout = null;
			}
			tmpFile.delete();
			// report failure
			String message = "An I/O error occurred writing to temporary file "+
				tmpFile.toString() +
				" in order to save configuration file "+configFile.toString()+"; "+
				"Configuration changes will NOT be saved.";
			eventLog.error(message);
			throw new Exception(message);
		}
		/* Save original config file as <filename>-old */
		File backupFile = new File(configFile.toString()+"-old");
		// A backup left by an earlier save is removed first, because File.renameTo onto an
		// existing file can fail on some platforms.
		if (backupFile.exists()) {
			eventLog.warn("Found old temporary config file "+backupFile.toString()+"; deleting");
			if (!backupFile.delete()) {
				tmpFile.delete();

				String message = "Failed to delete old temporary config file "+backupFile.toString()+
					"; Configuration changes will NOT be saved.";

				eventLog.error(message);
				throw new Exception(message);
			}
		}

		// The swap runs in three steps: the current file becomes the backup, the temporary file
		// becomes the config file, and the backup is deleted. Between the first two steps no file
		// exists under the config name.
		if (configFile.exists() && !configFile.renameTo(backupFile)) {
			tmpFile.delete();

			String message = "Failed to rename existing config file "+configFile.toString()+" to "+backupFile.toString()+
				"; Configuration changes will NOT be saved.";

			eventLog.error(message);
			throw new Exception(message);
		}
		/* Rename new config file to correct filename */
		if (!tmpFile.renameTo(configFile)) {
			// When the new file cannot take the config name, the backup is renamed back so that
			// the previous configuration is restored.
			backupFile.renameTo(configFile);
			String message = "Failed to rename new config file "+tmpFile.toString()+" to "+configFile.toString()+
				"; Configuration changes will NOT be saved.";
			eventLog.error(message);
			throw new Exception(message);
		}
		/* Delete old config file */

		backupFile.delete();
	}

	private void registerMBeans() throws Exception {
		eventLog.verbose("Registering agent services...");

		for (int ix = 0; ix < services.length; ++ix) {
			ServiceInfo service = services[ix];

			eventLog.trace("Registering " + service.getObjectName().toString());

			Object object = null;
			String className = service.getClassName();
			if (!service.isSingleton()) {
				String[] constructorTypes = service.getConstructorTypes();

				Class[] constructorClasses = new Class[constructorTypes.length];
				for (int jx = 0; jx < constructorTypes.length; ++jx)
					 constructorClasses[jx] = Class.forName(constructorTypes[jx]);
				Constructor ctor = null;
				try{
					Class cls = Class.forName(className);
					// getDeclaredConstructor needs an exact match of parameter classes, so an
					// argument declared as java.lang.String does not match a constructor that
					// takes Object.
					ctor = cls.getDeclaredConstructor(constructorClasses);
					object = ctor.newInstance(service.getConstructorValues());
				}catch(Exception e){
					String message = "Failed to call Constructor on "+service.getObjectName().toString()+
						", agent service registration failed.";

					eventLog.error(message);
					throw e;
				}

			}

			else {
				Method getmeth = null;
				try{
					Class cls = Class.forName(className);
					// The singleton class must have a public static no-argument getInstance; the
					// null target passed to invoke is allowed because the method is static.
					getmeth=cls.getMethod("getInstance",(Class[])null);
					object = getmeth.invoke((Object[])null,(Object[])null);
				}catch(Exception e){
					String message = "Failed to call static getInstancegetInstance() "+
						"method on singleton "+service.getObjectName().toString()+
						", agent service registration failed.";
					eventLog.error(message);
					throw e;
				}
			}

			// Objects that are not ManagedObjects are created but never registered; the later
			// loops hit InstanceNotFoundException on their names, log a warning and skip them.
			if (object instanceof ManagedObject) {
				Object mbean = MBeanFinder.findMBeanForObject(object);
				mbeanServer.registerMBean(mbean, service.getObjectName());
			}
		}

		eventLog.verbose("Agent services registered");
	}

	private void unregisterMBeans() throws Exception {
		eventLog.verbose("Unregistering agent services...");

		ServiceInfo service;

		// Unregistering runs in the reverse of registration order, as stopMBeans does.
		for (int ix = services.length - 1; ix >= 0; --ix) {
			service = services[ix];

			eventLog.trace("Unregistering " + service.getObjectName().toString());
			try {
				mbeanServer.unregisterMBean(service.getObjectName());
			}
			catch (InstanceNotFoundException e) {
				eventLog.warn("Object " + service.getObjectName() +
					" not registered; can't unregister it; ignoring");
			}
		}

		eventLog.verbose("Agent services unregistered");
	}

	private void setMBeanAttrs() throws Exception {
		eventLog.verbose("Configuring agent services...");

		for (int ix = 0; ix < services.length; ++ix) {
			ServiceInfo service = services[ix];
			eventLog.trace("Configuring " + service.getObjectName().toString());
			try {
				// Each service gets its whole decoded list in one call; a name that is not
				// registered is logged and skipped so the remaining services are still configured.
				mbeanServer.setAttributes(service.getObjectName(), service.getAttributeList());
			}
			catch (InstanceNotFoundException e) {
				eventLog.warn("Object " + service.getObjectName() +
					" not registered; can't set its configuration; ignoring");
			}
		}
		eventLog.verbose("Agent services configured");
	}

	/**
	 * Only attributes that are both readable and writable are recorded, because only those can be
	 * applied again by setMBeanAttrs at the next start. The recorded list replaces the decoded
	 * one, so an attribute that the MBean does not expose as read-write disappears from the saved
	 * file.
	 */
	private void getMBeanAttrs() throws Exception {
		eventLog.verbose("Recording agent service configuration...");

		for (int ix = 0; ix < services.length; ++ix) {
			ServiceInfo service = services[ix];
			eventLog.trace("Recording " + service.getObjectName().toString());
			try {
				MBeanAttributeInfo[] attrs = mbeanServer.getMBeanInfo(service.getObjectName()).getAttributes();
				ArrayList nameArray = new ArrayList();
				for (int jx = 0; jx < attrs.length; ++jx) {
					MBeanAttributeInfo attr = attrs[jx];
					if (!attr.isReadable() || !attr.isWritable())
						continue;

					nameArray.add(attr.getName());
				}
				String[] attrNames = (String[]) nameArray.toArray(new String[0]);

				AttributeList attrList;
				// With no qualifying attributes, an empty list is stored without calling the
				// server.
				if (attrNames.length == 0)
					attrList = new AttributeList();
				else
					attrList = mbeanServer.getAttributes(service.getObjectName(), attrNames);

				service.setAttributeList(attrList);
			}
			catch (InstanceNotFoundException e) {
				eventLog.warn("Object " + service.getObjectName() +
					" not registered; can't set its configuration; ignoring");
			}
		}

		eventLog.verbose("Agent service configuration recorded");
	}

	private void stopMBeans() throws Exception {
		for (int ix = services.length - 1; ix >= 0; --ix) {
			ServiceInfo service = services[ix];

			eventLog.verbose("Stopping agent service " + service.getObjectName().toString());
			try {
				// stop is invoked only when the MBean advertises an operation named stop that
				// returns "void" and takes no parameters; other MBeans are left alone.
				if (objectHasMethod(service.getObjectName(), "void", "stop", null))
					mbeanServer.invoke(service.getObjectName(), "stop", null, null);
			}
			catch (InstanceNotFoundException e) {
				eventLog.warn("Object " + service.getObjectName() +
					" not registered; can't stop it; ignoring");
			}
		}
	}

	/**
	 * Matches an MBean operation by its return type string, name and parameter type strings, all
	 * compared exactly. A null paramTypes matches only operations with no parameters. For example,
	 * {"java.lang.String"} matches an operation whose single parameter reports type
	 * "java.lang.String".
	 */
	private boolean objectHasMethod(ObjectName objName, String returnType, String methodName, String[] paramTypes) throws Exception {
		MBeanInfo mbeanInfo = mbeanServer.getMBeanInfo(objName);
		MBeanOperationInfo[] opInfos = mbeanInfo.getOperations();

		for (int jx = 0; jx < opInfos.length; ++jx) {
			MBeanOperationInfo opInfo = opInfos[jx];
			if (!returnType.equals(opInfo.getReturnType()))
				continue;
			if (!methodName.equals(opInfo.getName()))
				continue;
			MBeanParameterInfo[] paramInfos = opInfo.getSignature();
			if (paramTypes == null) {
				if (paramInfos.length == 0)
					return true;
			}
			else if (paramInfos.length == paramTypes.length) {
				int kx;
				for (kx = 0; kx < paramInfos.length; ++kx)
					if (!paramTypes[kx].equals(paramInfos[kx].getType()))
						break;
				// kx reaches the length only when no parameter type differed, meaning the whole
				// signature matched.
				if (kx == paramInfos.length)
					return true;
			}
		}

		return false;
	}
}
