/*
 * Sits between a JMX connector server and the real MBeanServer and writes one audit line per
 * remote call to a log4j category before forwarding the call unchanged. Reads, writes, queries and
 * operation calls each build a message naming the caller's first principal from the current access
 * control context, or UNKNOWN when there is none. setMBeanServer has to run before any call is
 * forwarded. Audit failures never stop the operation, because each helper catches every exception.
 * Listener, deserialize and class loader calls, and getDomains, are forwarded with no audit line.
 */
package network365.management.sdk.connector;

import java.io.ObjectInputStream;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Principal;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.loading.ClassLoaderRepository;
import javax.management.remote.MBeanServerForwarder;
import javax.security.auth.Subject;

import org.apache.log4j.Logger;

public class AuditedMBeanServer implements MBeanServerForwarder {

    /**
     * Reported when there is no Subject on the current access control context, or when it has no
     * principals.
     */
    protected static final String ANONYMOUS_USERNAME = "UNKNOWN";
    protected static final String BADCONTEXT_USERNAME = "INVALID CONTEXT";

    /**
     * The log4j category that every audit line goes to; appenders and levels configured for this
     * name decide where entries end up.
     */
    public final static String AUDIT_CATEGORY = "mzone.slee.AuditLog";

    protected boolean authRequired;

    private Logger logger;
    /**
     * Null until setMBeanServer is called, so any forwarded call made before then fails with a
     * NullPointerException.
     */
    private MBeanServer server;


    public AuditedMBeanServer(boolean isAuthRequired) {
        this.authRequired = isAuthRequired;

        logger = Logger.getLogger(AuditedMBeanServer.AUDIT_CATEGORY);
    }


    public MBeanServer getMBeanServer() {
        return this.server;
    }


    /**
     * JMXConnectorServer.setMBeanServerForwarder calls this with the server the connector was
     * built over.
     */
    public void setMBeanServer(MBeanServer server) {
        this.server = server;
    }


    /**
     * Forwarded with no audit entry.
     */
    public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException {
        server.addNotificationListener(name, listener, filter, handback);
    }

    public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException {
        this.server.addNotificationListener(name, listener, filter, handback);
    }


    public void removeNotificationListener(ObjectName name, ObjectName listener) throws InstanceNotFoundException, ListenerNotFoundException {
        this.server.removeNotificationListener(name, listener);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener) throws InstanceNotFoundException, ListenerNotFoundException {
        this.server.removeNotificationListener(name, listener);
    }

    public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException, ListenerNotFoundException {
        this.server.removeNotificationListener(name, listener, filter, handback);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException, ListenerNotFoundException {
        this.server.removeNotificationListener(name, listener, filter, handback);
    }


    /**
     * The audit line is written before the delegate call, so it is logged even if the call then
     * fails, for example with InstanceNotFoundException.
     */
    public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        checkRead ("getMBeanInfo",name);
        return server.getMBeanInfo(name);
    }


    public boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException {
        checkRead ("isInstanceOf",name);
        return server.isInstanceOf(name, className);
    }


    /**
     * Forwarded with no audit entry, unlike getDefaultDomain.
     */
    public String[] getDomains() {
        return this.server.getDomains();
    }


    /**
     * With a null name, checkRead records the method name instead of an object.
     */
    public String getDefaultDomain() {
        checkRead ("getDefaultDomain",null);
        return server.getDefaultDomain();
    }

    /**
     * When name is null the entry reads updated object [null], because StringBuffer.append writes
     * "null" for a null reference.
     */
    public ObjectInstance createMBean(String className, ObjectName name) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
        checkWrite("createMBean",name);
        return this.server.createMBean(className, name);
    }

    public ObjectInstance createMBean(String className, ObjectName name, Object[] objs, String[] params) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
        checkWrite("createMBean",name);
        return this.server.createMBean(className, name, objs, params);
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException {
        checkWrite("createMBean",name);
        return this.server.createMBean(className, name, loaderName);
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] objs, String[] params) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException {
        checkWrite("createMBean",name);
        return this.server.createMBean(className, name, loaderName, objs, params);
    }


    public Object getAttribute(ObjectName name, String attr) throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException {
        checkRead ("getAttribute",name);
        return server.getAttribute(name, attr);
    }


    public AttributeList getAttributes(ObjectName name, String[] attrs) throws InstanceNotFoundException, ReflectionException {
        checkRead ("getAttributes",name);
        return server.getAttributes(name, attrs);
    }


    public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException {
        checkRead ("getObjectInstance",name);
        return this.server.getObjectInstance(name);
    }


    /**
     * Logged as called method [getMBeanCount].
     */
    public Integer getMBeanCount() {
        checkRead ("getMBeanCount",null);
        return server.getMBeanCount();
    }


    public boolean isRegistered(ObjectName name) {
        checkRead ("isRegistered",name);
        return server.isRegistered(name);
    }


    /**
     * Despite its name, attr is the operation name, and it is what checkInvoke records as the
     * invoked operation.
     */
    public Object invoke(ObjectName name, String attr, Object[] objs, String[] params) throws InstanceNotFoundException, MBeanException, ReflectionException {
        checkInvoke("invoke",name, attr, objs, params);
        return server.invoke(name, attr, objs, params);
    }

    /**
     * Only the name pattern goes into the audit line; the query expression is not recorded.
     */
    public Set queryMBeans(ObjectName name, QueryExp fquery) {
        checkQuery("queryMBeans", name, fquery);
        return this.server.queryMBeans(name, fquery);
    }

    public Set queryNames(ObjectName name, QueryExp fquery) {
        checkQuery("queryNames", name, fquery);
        return this.server.queryNames(name, fquery);
    }

    /**
     * Goes through checkRead with a null name, so it is logged as called method [instantiate] even
     * though it creates an object.
     */
    public Object instantiate(String className) throws ReflectionException, MBeanException {
        checkRead ("instantiate",null);
        return this.server.instantiate(className);
    }

    public Object instantiate(String className, ObjectName loaderName) throws ReflectionException, MBeanException, InstanceNotFoundException {
        checkRead ("instantiate",null);
        return this.server.instantiate(className, loaderName);
    }

    public Object instantiate(String className, Object[] objs, String[] params) throws ReflectionException, MBeanException {
        checkRead ("instantiate",null);
        return this.server.instantiate(className, objs, params);
    }

    public Object instantiate(String className, ObjectName loaderName, Object[] objs, String[] params) throws ReflectionException, MBeanException, InstanceNotFoundException {
        checkRead ("instantiate",null);
        return this.server.instantiate(className, loaderName, objs, params);
    }

    public ObjectInstance registerMBean(Object obj, ObjectName name) throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException {
        checkWrite("registerMBean",name);
        return this.server.registerMBean(obj, name);
    }

    public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException {
        checkWrite("unregisterMBean",name);
        this.server.unregisterMBean(name);
    }

    /**
     * Forwarded with no audit entry.
     */
    public ObjectInputStream deserialize(String className, ObjectName name, byte[] bytes) throws InstanceNotFoundException, OperationsException, ReflectionException {
        return this.server.deserialize(className, name, bytes);
    }

    public ObjectInputStream deserialize(String className, byte[] bytes) throws OperationsException, ReflectionException {
        return this.server.deserialize(className, bytes);
    }

    public ObjectInputStream deserialize(ObjectName name, byte[] bytes) throws InstanceNotFoundException, OperationsException {
        return this.server.deserialize(name, bytes);
    }

    public ClassLoader getClassLoaderFor(ObjectName name) throws InstanceNotFoundException {
        return this.server.getClassLoaderFor(name);
    }

    public ClassLoader getClassLoader(ObjectName name) throws InstanceNotFoundException {
        return this.server.getClassLoader(name);
    }

    public ClassLoaderRepository getClassLoaderRepository() {
        return this.server.getClassLoaderRepository();
    }


    /**
     * Only the object name is recorded, not the attribute name or its new value.
     */
    public void setAttribute(ObjectName name, Attribute attr) throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
        checkWrite("setAttribute",name);
        server.setAttribute(name, attr);
    }


    public AttributeList setAttributes(ObjectName name, AttributeList attrs) throws InstanceNotFoundException, ReflectionException {
        checkWrite("setAttributes",name);
        return server.setAttributes(name, attrs);
    }


    /**
     * Builds a line such as "User [admin] accessed object [Domain:type=X] " or, with a null name,
     * "User [UNKNOWN] called method [getDefaultDomain] ", and logs it at INFO.
     */
    protected void checkRead(String method, ObjectName name) {
        try {
            // anything happens for the JDK internal MBeans will be silently ignored.
            if (name != null && name.getDomain().startsWith("JMImplementation")) return;

            // 512 is only the starting capacity; longer entries make the buffer grow.
            StringBuffer auditEntry = new StringBuffer(512);
            auditEntry.append("User [");
            auditEntry.append (this.getContextUsername());
            auditEntry.append ("] ");
            if(name!= null)
            {
                auditEntry.append("accessed object [");
                auditEntry.append(name);
                auditEntry.append("] ");
            }
            else
            {
                auditEntry.append("called method [");
                auditEntry.append(method);
                auditEntry.append("] ");

            }
            // Written at INFO, so a threshold above INFO on the audit category drops the entry.
            this.logger.info(auditEntry.toString());
        }
        catch (Exception e) {
            // just eat it...
        }
    }


    /**
     * Always records "updated object [name]"; the method argument does not appear in the entry.
     */
    protected void checkWrite(String method, ObjectName name) {
        try {
            StringBuffer auditEntry = new StringBuffer(512);
            auditEntry.append("User [");
            auditEntry.append (this.getContextUsername());
            auditEntry.append ("] ");
            auditEntry.append("updated object [");
            auditEntry.append(name);
            auditEntry.append("] ");

            this.logger.info(auditEntry.toString());
        }
        catch (Exception e) {
            // just eat it...
        }

    }


    /**
     * Records only the name pattern; a null pattern, which matches every MBean, shows up as
     * queried object [null].
     */
    protected void checkQuery(String method, ObjectName name, QueryExp fquery) {
        try {
            StringBuffer auditEntry = new StringBuffer(512);
            auditEntry.append("User [");
            auditEntry.append (this.getContextUsername());
            auditEntry.append ("] ");
            auditEntry.append("queried object [");
            auditEntry.append(name);
            auditEntry.append("] ");


            this.logger.info(auditEntry.toString());
        }
        catch (Exception e) {
            // just eat it...
        }
    }


    /**
     * For operation stop with params {5}, the line reads "User [UNKNOWN] invoked operation [stop]
     * on object [X] with the following parameters : [5] ". The signature is never logged.
     */
    protected void checkInvoke(String method, ObjectName name, String opname, Object[] params, String[] signature) {
        try {
            StringBuffer auditEntry = new StringBuffer(512);
            auditEntry.append("User [");
            auditEntry.append (this.getContextUsername());
            auditEntry.append ("] ");
            auditEntry.append("invoked operation [");
            auditEntry.append(opname);
            auditEntry.append("] on object [");
            auditEntry.append(name);
            auditEntry.append("] ");
            //if any param append them
            if (params != null) {
                // A null params array leaves this section out entirely, while an empty array adds
                // the header with nothing after it.
                auditEntry.append("with the following parameters : ");
                int length = params.length;
                for (int i = 0; i < length; i++) {
                    // Each value is written through its toString, or as "null" for a null element.
                    auditEntry.append("["); auditEntry.append(params[i]); auditEntry.append("] ");
                }
            }
            this.logger.info(auditEntry.toString());
        }
        catch (Exception e) {
            // just eat it...
        }
    }

    /**
     * When the connector server runs a request on behalf of an authenticated Subject, that Subject
     * is found on the current access control context here.
     */
    private String getContextUsername() {
        AccessControlContext ctx = AccessController.getContext();
        javax.security.auth.Subject subject = Subject.getSubject(ctx);
        if(subject != null && subject.getPrincipals().iterator().hasNext())
        {
            // With several principals, the one reported is whichever the Subject's principal set
            // yields first when iterated.
            return subject.getPrincipals().iterator().next().getName();
        }
        else
        {
            return ANONYMOUS_USERNAME;
        }
    }
}
