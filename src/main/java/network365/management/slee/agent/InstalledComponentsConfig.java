/*
 * Holds the "plugins" section of a server configuration and passes its work to the
 * installed-services configuration. Saving wraps that configuration's own element in a "plugins"
 * element, and loading checks the "plugins" name and then reads the services child back.
 */
package network365.management.slee.agent;

import java.util.ArrayList;
import java.util.List;

import network365.management.slee.ConfigFormatException;

import org.jdom.Element;

public final class InstalledComponentsConfig {
	
	private ServerConfig parent;
	private InstalledServicesConfig installedServicesConfig;
	
	static final String OBJECT_ELEMENT_NAME = "plugins";
	
	/**
	 * The services config is built with the server config, not with this object, as its parent.
	 */
	InstalledComponentsConfig(ServerConfig parent) {
		this.parent = parent;
		
		// Create the children
		installedServicesConfig = new InstalledServicesConfig(this.parent);
	}
	
	public synchronized InstalledServicesConfig getInstalledServicesConfig() {
		return installedServicesConfig;
	}
	
	synchronized Element save() {
		Element objectElement = new Element(OBJECT_ELEMENT_NAME);
		
		List content = new ArrayList();
		
		content.add(installedServicesConfig.save());
		
		// The list holds only the services element, so that element is the sole child.
		objectElement.setChildren(content);
		
		return objectElement;
		
	}
	
	synchronized void load(Element e)
	throws ConfigFormatException {
		String objectElementName = e.getName();
		// An element with any other name is rejected before its children are read.
		if (! OBJECT_ELEMENT_NAME.equals(objectElementName))
		{
			throw new ConfigFormatException(
				"Installed Components manager load expected to find element " +
				OBJECT_ELEMENT_NAME + " but found " + objectElementName);
		}
		
		List activityServicesManagerElements = e.getChildren("services");
		if (activityServicesManagerElements.size() < 1) {
			/*	Don't throw an exception, this
			 *	element may be missing from the config
			 */
			
			return;
		}
		// Only the first "services" child is loaded; any later duplicates are ignored.
		Element children = (Element)activityServicesManagerElements.get(0);
		
		installedServicesConfig.load(children);
	}
	
}
