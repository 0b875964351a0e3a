/*
 * Exposes an InstalledComponents object to a JMX server as a ModelMBean and mirrors its child
 * managed objects as their own MBeans. preRegister stores the server, builds a name if none was
 * given, registers an MBean for each current child, and then subscribes to the object's child
 * events. notifyChildCreated and notifyChildDestroyed keep those child registrations current, and
 * preDeregister unsubscribes and unregisters all of them. objectNameCache is the state these
 * methods share: it maps each child object to the name under which its MBean was registered. The
 * MBean has no attributes or operations of its own, so attribute access and invoke always fail.
 */
package network365.management.slee.agent;

import java.util.Iterator;

public class InstalledComponentsMBean implements network365.management.sdk.api.ManagedObjectListener, javax.management.modelmbean.ModelMBean, javax.management.MBeanRegistration {

	private final static org.apache.log4j.Category log = org.apache.log4j.Category.getInstance(InstalledComponentsMBean.class.getName());

	public static final String moGroup = "configuration";
	public static final String moInterface = "raw";

	/**
	 * Built once in the static block and shared by every instance. Both attributeNames and infoMap
	 * start empty, so the attribute array has length zero and the loop body never runs; together
	 * with the empty operation, constructor and notification arrays, the info describes no
	 * members.
	 */
	private static javax.management.modelmbean.ModelMBeanInfoSupport modelMBeanInfo;
	static {
	  java.util.List attributeNames = new java.util.ArrayList();
      java.util.Map infoMap = new java.util.Hashtable();

      String attrTmp;
      javax.management.modelmbean.ModelMBeanAttributeInfo[] modelAttributeArray = new javax.management.modelmbean.ModelMBeanAttributeInfo[infoMap.size()];

      int counter = 0;
      Iterator anIt = attributeNames.iterator();
      while(anIt.hasNext()) {
          attrTmp = (String) anIt.next();
          network365.management.sdk.utils.AttributeInfo anInfo = (network365.management.sdk.utils.AttributeInfo) infoMap.get(attrTmp);
          modelAttributeArray[counter] = new javax.management.modelmbean.ModelMBeanAttributeInfo(
                  anInfo.getName(),
                  anInfo.getType(),
                  anInfo.getDescription(),
                  anInfo.isReadable(),
                  anInfo.isWritable(),
                  anInfo.isIs(),
                  anInfo.getDescriptor()
          );
          counter++;
      }

      infoMap = new java.util.Hashtable();
      java.util.List methodNames = new java.util.ArrayList();
      java.util.ArrayList swapArray = new java.util.ArrayList();

      javax.management.modelmbean.ModelMBeanNotificationInfo[] modelNotifArray = new javax.management.modelmbean.ModelMBeanNotificationInfo[0];

      javax.management.modelmbean.ModelMBeanConstructorInfo[] modelConstructorArray = new javax.management.modelmbean.ModelMBeanConstructorInfo[0];
      javax.management.modelmbean.ModelMBeanOperationInfo[] modelOperationArray = (javax.management.modelmbean.ModelMBeanOperationInfo[])swapArray.toArray(new javax.management.modelmbean.ModelMBeanOperationInfo[0]);

      network365.management.sdk.jmx.MBeanDescriptor rawMetaDataDescriptor = new network365.management.sdk.jmx.MBeanDescriptor();
      rawMetaDataDescriptor.setField("name", "network365.management.slee.agent.InstalledComponentsMBean");

      modelMBeanInfo = new javax.management.modelmbean.ModelMBeanInfoSupport(
              "network365.management.slee.agent.InstalledComponentsMBean",
              "This list provides a read only description of the services installed on the server, together with their current state",
              modelAttributeArray,
              modelConstructorArray,
              modelOperationArray,
              modelNotifArray,
              rawMetaDataDescriptor
      );

	}

	/**
	 * Set in preRegister; the notify methods use it, so they assume registration has already
	 * begun.
	 */
	private javax.management.MBeanServer mbeanServer;
	/**
	 * This MBean's own name; makeChildName derives every child name from its key properties.
	 */
	private javax.management.ObjectName mbeanName;
	private InstalledComponents managedObject;
	/**
	 * Child managed object to registered ObjectName. An entry is added only after registerMBean
	 * succeeds and removed only after unregisterMBean succeeds.
	 */
	private java.util.Hashtable objectNameCache;

    /**
     * Child names inherit all of this MBean's key properties and add a key that records the
     * parent. For example, if the parent name has Type=InstalledComponents and Name=main, the
     * child gets InstalledComponents=main, and its own Type, Name and DisplayName then replace the
     * inherited ones. The parent name must carry Type and Name keys, because a Hashtable rejects a
     * null key.
     */
    private javax.management.ObjectName makeChildName(network365.management.sdk.api.ManagedObject childMo) throws javax.management.MalformedObjectNameException, network365.management.N365ManagementException
    {
        String domain = mbeanName.getDomain();

        java.util.Hashtable attrib = new java.util.Hashtable(mbeanName.getKeyPropertyList());
        attrib.put(mbeanName.getKeyProperty("Type"), mbeanName.getKeyProperty("Name"));

        String mytype = childMo.getType();
        String myname = childMo.getName();
        String mydisplayname = childMo.getDisplayName();

        boolean badname;
        // The invalid-character check runs on the raw values, before nulls are replaced by the
        // Missing placeholders below.
        badname = network365.management.sdk.jmx.GeneratedTreeModel.hasInvalidChars(myname) || network365.management.sdk.jmx.GeneratedTreeModel.hasInvalidChars(mytype);

        if (badname) {
            throw new java.lang.RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
        }

        attrib.put("Type", (mytype != null ? mytype : "MissingType"));
        attrib.put("Name", (myname != null ? myname : "MissingName"));
        attrib.put("DisplayName", (mydisplayname != null ? mydisplayname : "MissingDisplayName"));

        // The group and interface keys come from MBeanFinder for the child's own class, not from
        // this class's moGroup and moInterface constants.
        attrib.put("X-N365-ManagementGroup", network365.management.sdk.utils.MBeanFinder.findMoGroupForObject(childMo));
        attrib.put("X-N365-ManagementInterface", network365.management.sdk.utils.MBeanFinder.findMoInterfaceForObject(childMo));
        javax.management.ObjectName name = new javax.management.ObjectName(domain, attrib);
        return name;
    }

	/**
	 * Accepts any object but rejects anything that is not an InstalledComponents with
	 * IllegalArgumentException, so a bad instance is never built.
	 */
	public InstalledComponentsMBean(Object obj) {
		if (obj instanceof InstalledComponents) {
			this.managedObject = (InstalledComponents)obj;
		} else {
			throw new java.lang.IllegalArgumentException("MBean initialized with inappropriate object type");
		}
        this.objectNameCache = new java.util.Hashtable();
	}

	public InstalledComponentsMBean(InstalledComponents mgdobj) {
		this.managedObject = mgdobj;
        this.objectNameCache = new java.util.Hashtable();
    }

    public void notifyChildCreated(network365.management.sdk.api.ManagedObject obj) {
        // Null objects and objects already in the cache are ignored, so a repeated create event
        // does not register a second MBean.
        if ((obj != null) && (!this.objectNameCache.containsKey(obj) )) {
            try {
                Object mbean;
                javax.management.ObjectName objectName;

                mbean = network365.management.sdk.utils.MBeanFinder.findMBeanForObject(obj);
                objectName = makeChildName(obj);
                // The object is cached only if registration succeeds, so a failure logged below
                // leaves no entry and a later event can try again. The RuntimeException thrown by
                // makeChildName for invalid characters is not caught here and reaches the caller.
                mbeanServer.registerMBean(mbean, objectName);
                objectNameCache.put(obj, objectName);
            } catch (network365.management.N365ManagementException n365ex) {
                StringBuffer sbuf = new StringBuffer(128);
                sbuf.append("N365 mgmt exception registering object, type=[");
                sbuf.append(obj.getType());
                sbuf.append("], name=[");
                sbuf.append(obj.getName());
                sbuf.append("]");
                log.error(sbuf.toString(), n365ex);
            } catch (javax.management.JMException jmex) {
                StringBuffer sbuf = new StringBuffer(128);
                sbuf.append("JMX exception registering object, type=[");
                sbuf.append(obj.getType());
                sbuf.append("], name=[");
                sbuf.append(obj.getName());
                sbuf.append("]");
                log.error(sbuf.toString(), jmex);
            }
        }
    }

    public void notifyChildDestroyed(network365.management.sdk.api.ManagedObject obj) {
        // Only objects that this MBean registered are unregistered; unknown objects are ignored.
        if ((obj != null) && (objectNameCache.containsKey(obj) )) {
            try {
                javax.management.ObjectName objectName;

                objectName = (javax.management.ObjectName)objectNameCache.get(obj);
                mbeanServer.unregisterMBean(objectName);
                // Runs only if unregisterMBean succeeded; after a logged failure the entry stays,
                // and preDeregister will try it again.
                objectNameCache.remove(obj);
            } catch (javax.management.JMException jmex) {
                StringBuffer sbuf = new StringBuffer(128);
                sbuf.append("JMX exception deregistering object, type=[");
                sbuf.append(obj.getType());
                sbuf.append("], name=[");
                sbuf.append(obj.getName());
                sbuf.append("]");
                log.error(sbuf.toString(), jmex);
            }
        }
    }

    public javax.management.ObjectName preRegister(javax.management.MBeanServer server, javax.management.ObjectName name) throws java.lang.Exception {
    	// The server is stored first because the child registrations below, and any later notify
    	// calls, depend on it.
    	this.mbeanServer = server;

    	// A name supplied by the caller is used as given; one is generated only when the server is
    	// asked to choose.
    	if (name == null) {
			String ltype = managedObject.getType();
			String lname = managedObject.getName();

			boolean badname;

			badname = network365.management.sdk.jmx.GeneratedTreeModel.hasInvalidChars(ltype) || network365.management.sdk.jmx.GeneratedTreeModel.hasInvalidChars(lname);

			if (badname) {
				throw new java.lang.RuntimeException("Object has invalid characters. The following chars are not allowed. :,=*?");
			}

			java.util.Hashtable oNameAttr = new java.util.Hashtable();

			// Hashtable rejects null values, so a null type, name, display name or location here
			// ends registration with a NullPointerException.
			oNameAttr.put("Type", ltype);
			oNameAttr.put("Name", lname);
			oNameAttr.put("DisplayName", managedObject.getDisplayName());
			oNameAttr.put("Location", managedObject.getLocation());

			oNameAttr.put("X-N365-ManagementGroup", moGroup);
			oNameAttr.put("X-N365-ManagementInterface", moInterface);
			// The name is placed in the server's default domain, and makeChildName then copies
			// that domain to every child.
			name = new javax.management.ObjectName(server.getDefaultDomain(), oNameAttr);
		}

    	this.mbeanName = name;

        java.util.Iterator children = managedObject.getChildren();
        if (children != null) {
            while(children.hasNext()) {
                Object childObj = children.next();
                // Children that are not ManagedObject instances are skipped.
                if (childObj instanceof network365.management.sdk.api.ManagedObject) {
                    try {
                        Object mbean;
                        javax.management.ObjectName objectName;

                        mbean = network365.management.sdk.utils.MBeanFinder.findMBeanForObject(childObj);
                        objectName = makeChildName((network365.management.sdk.api.ManagedObject)childObj);
                        mbeanServer.registerMBean(mbean, objectName);
                        objectNameCache.put(childObj, objectName);
                    } catch (Exception ex) {
                        network365.management.sdk.api.ManagedObject obj = (network365.management.sdk.api.ManagedObject)childObj;
                        StringBuffer sbuf = new StringBuffer(128);
                        sbuf.append("JMX exception registering object, type=[");
                        sbuf.append(obj.getType());
                        sbuf.append("], name=[");
                        sbuf.append(obj.getName());
                        sbuf.append("]");
                        log.error(sbuf.toString(), ex);
                    }
                }
            }
        }

        // The listener is added only after the existing children are registered. Because of the
        // cache check, a create event for a child that is already registered does nothing.
        managedObject.registerManagedObjectListener(this);
        // The server registers this MBean under the returned name, whether it was supplied or
        // generated.
        return this.mbeanName;
    }

    public void postRegister(java.lang.Boolean val) {}

    public void preDeregister() throws java.lang.Exception {
        // Unsubscribing first stops create events from registering new children while the cache is
        // being emptied.
        managedObject.unregisterManagedObjectListener(this);
    	java.util.Iterator oNameIterator = objectNameCache.values().iterator();

        while (oNameIterator.hasNext()) {
            javax.management.ObjectName oName = (javax.management.ObjectName)oNameIterator.next();
            try {
                mbeanServer.unregisterMBean(oName);
            } catch (javax.management.JMException jmex) {
                StringBuffer sbuf = new StringBuffer(128);
                sbuf.append("Failed to unregister MBean, object name=[");
                sbuf.append(oName.toString());
                sbuf.append("]");
                log.error(sbuf.toString(), jmex);
            }
        }
        // The cache is cleared even when some unregistrations failed, so those MBeans are no
        // longer tracked.
        objectNameCache.clear();
    }

    public void postDeregister() {}

    /**
     * These ModelMBean and persistence methods have no effect; the MBean info stays the static
     * modelMBeanInfo.
     */
    public void setModelMBeanInfo(javax.management.modelmbean.ModelMBeanInfo info) throws javax.management.MBeanException, javax.management.RuntimeOperationsException {}
    public void setManagedResource(Object resource, java.lang.String resourceType) throws javax.management.MBeanException, javax.management.RuntimeOperationsException, javax.management.InstanceNotFoundException, javax.management.modelmbean.InvalidTargetObjectTypeException {}
	public javax.management.MBeanInfo getMBeanInfo() {
		return modelMBeanInfo;
	}

	public Object getAttribute(java.lang.String attrName) throws javax.management.AttributeNotFoundException, javax.management.MBeanException, javax.management.ReflectionException {
		// No attribute exists, so every name fails.
		throw new javax.management.AttributeNotFoundException();
	}

	/**
	 * Names whose lookup fails are skipped, not reported, so with no attributes the result is
	 * always an empty list. A null array throws NullPointerException at attrNames.length.
	 */
	public javax.management.AttributeList getAttributes(java.lang.String[] attrNames) {
		int numAttrs = attrNames.length;
		javax.management.AttributeList attrList = new javax.management.AttributeList();
		for (int i = 0; i < numAttrs; i++) {
			String name = null;
			try {
				name = attrNames[i];
				Object result = getAttribute(name);
				attrList.add(new javax.management.Attribute(name, result));
			} catch (javax.management.AttributeNotFoundException anfe) {
			} catch (javax.management.MBeanException mbex) {
			} catch (javax.management.ReflectionException jmex) {
			}
		}
		return attrList;
	}

	public void setAttribute(javax.management.Attribute attr) throws javax.management.AttributeNotFoundException, javax.management.InvalidAttributeValueException, javax.management.MBeanException, javax.management.ReflectionException {
		java.lang.String attrName = attr.getName();
		Object obj = attr.getValue();
		{
			// Every write fails, whatever the name or value.
			throw new javax.management.AttributeNotFoundException();
		}
	}

	/**
	 * An attribute is added to the result only if both the write and the read-back succeed; since
	 * setAttribute always throws, the list returned is always empty.
	 */
	public javax.management.AttributeList setAttributes(javax.management.AttributeList attrList) {
		javax.management.AttributeList rc = new javax.management.AttributeList();
		Iterator listIT;
		javax.management.Attribute attr;
		listIT = attrList.listIterator();
		while(listIT.hasNext()) {
			attr = (javax.management.Attribute)listIT.next();
			try {
				setAttribute(attr);
				rc.add(new javax.management.Attribute(attr.getName(), getAttribute(attr.getName())));
			} catch (javax.management.AttributeNotFoundException anfe) {
			} catch (javax.management.InvalidAttributeValueException ivaex) {
			} catch (javax.management.MBeanException mbex) {
			} catch (javax.management.ReflectionException jmex) {
			}
		}
		return rc;
	}

    /**
     * Compares the declared types in order using equals. For example, a list holding
     * "java.lang.String" matches {"java.lang.String"} but not {"int"} or a two-element array. A
     * null signature matches only an empty list.
     */
    private boolean signaturesMatch(java.util.ArrayList arglist, String[] validSignature) {
        int i;
        if (validSignature != null) {
            if (arglist.size() == validSignature.length) {
                for (i = 0; i < validSignature.length; i++ ) {
                    if (!validSignature[i].equals(arglist.get(i))) { return false; }
                }
            } else {
                return false;
            }
            return true;
        } else {
            return (arglist.size() == 0);
        }
	}

    /**
     * No operations are defined, so every call ends in a ReflectionException that wraps
     * NoSuchMethodException. For actionName start and signature {"java.lang.String", "int"}, the
     * message is "Method not found: start(java.lang.String, int)".
     */
    public Object invoke(java.lang.String actionName, Object[] params, String[] signature) throws javax.management.MBeanException, javax.management.ReflectionException {
        java.util.ArrayList parmsList = new java.util.ArrayList();

        {
        	StringBuffer sbuf = new StringBuffer(128);
			sbuf.append("Method not found: ");
            sbuf.append(actionName);
            sbuf.append("(");

            // The null check sits in the loop condition, so a null signature yields "name()"
            // rather than an exception.
            for (int i=0; signature != null && i < signature.length; i++) {
 				sbuf.append(signature[i]);
                if (i < signature.length - 1) { sbuf.append(", "); }
			}

            sbuf.append(")");

			String message = sbuf.toString();
            throw new javax.management.ReflectionException(new java.lang.NoSuchMethodException(message));
		}
	}

    public void load() throws javax.management.MBeanException, javax.management.RuntimeOperationsException, javax.management.InstanceNotFoundException {}
    public void store() throws javax.management.MBeanException, javax.management.RuntimeOperationsException, javax.management.InstanceNotFoundException {}
	public void addAttributeChangeNotificationListener(javax.management.NotificationListener listener, java.lang.String attributeName, java.lang.Object handback) throws javax.management.MBeanException, javax.management.RuntimeOperationsException, java.lang.IllegalArgumentException {}
	public void removeAttributeChangeNotificationListener(javax.management.NotificationListener listener, java.lang.String attributeName) throws javax.management.MBeanException, javax.management.RuntimeOperationsException, javax.management.ListenerNotFoundException {}
	public void sendAttributeChangeNotification(javax.management.Attribute oldValue, javax.management.Attribute newValue) throws javax.management.MBeanException, javax.management.RuntimeOperationsException {}
	public void sendAttributeChangeNotification(javax.management.AttributeChangeNotification ntfyObj) throws javax.management.MBeanException, javax.management.RuntimeOperationsException {}
    public void sendNotification(javax.management.Notification ntfyObj) throws javax.management.MBeanException, javax.management.RuntimeOperationsException {}
    public void sendNotification(java.lang.String ntfyText) throws javax.management.MBeanException, javax.management.RuntimeOperationsException {}
	public void addNotificationListener(javax.management.NotificationListener listener, javax.management.NotificationFilter filter, java.lang.Object handback) throws java.lang.IllegalArgumentException {}
	public void removeNotificationListener(javax.management.NotificationListener listener) throws javax.management.ListenerNotFoundException {}
	/**
	 * Returns an empty array, which matches the empty notification list in modelMBeanInfo.
	 */
	public javax.management.MBeanNotificationInfo[] getNotificationInfo() {
    	javax.management.MBeanNotificationInfo[] notifications = new javax.management.MBeanNotificationInfo[0];
		return notifications;
	}

}
