/*
 * Exposes the platform MBean server to remote JMX clients over RMI as a managed service. onStart
 * creates and starts an mx4j NamingService MBean that acts as the RMI registry on rmiRegistryPort.
 * It then builds a connector server bound as rmiconnector in that registry, optionally guarded by
 * a password authenticator, routes it through AuditedMBeanServer, and starts it. onStop undoes
 * this in reverse order, and restart runs onStop and then onStart. Port and authentication
 * settings, changed through the synchronized accessors or the Properties pair, take effect only at
 * the next onStart.
 */
package network365.management.sdk.connector;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import mx4j.log.Log;
import mx4j.log.Log4JLogger;
import mx4j.tools.remote.PasswordAuthenticator;

import network365.management.N365ManagementException;
import network365.management.sdk.api.ManagedObjectListener;
import network365.management.sdk.mbean_server.MBeanServerFactory;
import network365.management.sdk.utils.UserInfo;
import network365.management.sdk.utils.UserInfoException;
import network365.management.slee.services.ManagedService;

import org.apache.log4j.Logger;

public class ManagementConnector extends ManagedService {

    public static final String TYPE = "ManagementConnectorService";

    /**
     * Clients reach the registry on this port; AgentConnectionFactory takes it as its port
     * argument.
     */
    private static final int DEFAULT_RMI_REGISTRY_PORT = 1099;
    /**
     * Port placed in the connector's service URL, used for the connector's own RMI traffic rather
     * than the registry lookup.
     */
    private static final int DEFAULT_MANAGEMENT_CONNECTOR_PORT = 9000;


    private static final Logger log = Logger.getLogger("mzone.slee.EventLog");

    /**
     * Both fields are set by onStart and used by onStop.
     */
    private JMXConnectorServer cntorServer;
    private MBeanServer mbeanServer;

    int port         = DEFAULT_MANAGEMENT_CONNECTOR_PORT;
    int rmiRegistryPort = DEFAULT_RMI_REGISTRY_PORT;
    boolean authenticationRequired = true;

    public ManagementConnector() {
        super();
    }


    public synchronized Integer getPort () {
        return new Integer(port);
    }

    /**
     * A null argument throws NullPointerException on unboxing; the new value is used from the next
     * onStart.
     */
    public synchronized void setPort (Integer port) {
        this.port = port.intValue();
    }


    public synchronized Integer getRMIRegistryPort () {
        return new Integer(rmiRegistryPort);
    }

    public synchronized void setRMIRegistryPort (Integer port) {
        this.rmiRegistryPort = port.intValue();
    }


    public synchronized Boolean getAuthenticationRequired () {
        return new Boolean(authenticationRequired);
    }

    public synchronized void setAuthenticationRequired (Boolean authenticationRequired) {
        this.authenticationRequired = authenticationRequired.booleanValue();
    }


    /**
     * Must not run twice without an onStop in between: the second createMBean for
     * Naming:type=rmiregistry would throw InstanceAlreadyExistsException.
     */
    public void onStart() throws Exception {

        //Direct JMX-Log messages to a log4j-Category
        Log.redirectTo(new Log4JLogger());

        //starts managed objects that need to be managed
        ObjectName srName = new ObjectName("Naming:type=rmiregistry");

        // The "int" signature picks the NamingService constructor taking a primitive int, even
        // though the value is passed as an Integer.
        Object params[] = new Object[1];
        params[0] = new Integer(rmiRegistryPort);
        String signature[] = { "int" };

        //for monitoring
        mbeanServer = MBeanServerFactory.getInstance().getMBeanServer();

        //start rmiRegistry
        mbeanServer.createMBean("mx4j.tools.naming.NamingService", srName, params, signature);
        // The registry has to be running before the connector server starts, because starting
        // binds its stub into this registry.
        mbeanServer.invoke(srName, "start", null, null);

        // start RMI Connector
        JMXServiceURL serviceURL = new JMXServiceURL("service:jmx:rmi://localhost:"+port+"/jndi/rmiconnector");
        Map environment = new HashMap();

        // This JNDI environment makes the connector server bind under rmiconnector in the registry
        // at localhost:rmiRegistryPort.
        environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
        environment.put(Context.PROVIDER_URL, "rmi://" + "localhost" + ":"+rmiRegistryPort);


        // When this is false no authenticator is set, and connections are accepted without
        // credentials.
        if(authenticationOn()) {
            environment.put("jmx.remote.authenticator", getAuthenticator());
        }

        this.cntorServer = JMXConnectorServerFactory.newJMXConnectorServer(serviceURL, environment, mbeanServer);

        //See AuditedMBeanServer
        AuditedMBeanServer audited = new AuditedMBeanServer(true);
        // Must happen before start; the connector then passes every client request through the
        // audit wrapper, giving it mbeanServer as its delegate.
        cntorServer.setMBeanServerForwarder(audited);

        // Now we are ready to start accepting requests from clients
        try {
            this.cntorServer.start();
        } catch (IOException e) {
            // Removes the registry MBean again so that a later onStart can create it under the
            // same name.
            mbeanServer.invoke(srName, "stop", null, null);
            mbeanServer.unregisterMBean(srName);
            throw e;
        }
    }


    public void run () {

    }

    /**
     * Requires a successful onStart; if cntorServer was never set, this throws
     * NullPointerException. The connector stops before the registry it is bound in.
     */
    public void onStop() throws Exception {

        //stop RMI Connector
        this.cntorServer.stop();

        //stop rmiRegistry
        this.mbeanServer.invoke(new ObjectName("Naming:type=rmiregistry"), "stop", null, null);
        this.mbeanServer.unregisterMBean(new ObjectName("Naming:type=rmiregistry"));
    }


    public String getType() {
        return TYPE;
    }

    /**
     * Returns null rather than an empty iterator, so callers must check for null.
     */
    public Iterator getChildren() {
        return null;
    }

    public void registerManagedObjectListener(ManagedObjectListener listener) {
    }

    public void unregisterManagedObjectListener(ManagedObjectListener listener) {
    }

    public Properties getConfiguration () {
        Properties p = new Properties ();

        // The keys match those that setConfiguration reads back.
        p.setProperty("port", Integer.toString(this.port));
        p.setProperty("rmiRegistryPort", Integer.toString(this.rmiRegistryPort));
        p.setProperty("authenticationRequired", String.valueOf(this.authenticationRequired));

        return p;
    }


    public void setConfiguration (Properties p) throws Exception {
        // A missing or non-numeric port throws NumberFormatException. Fields are assigned in
        // order, so a bad rmiRegistryPort leaves the new port already set.
        this.port = Integer.parseInt(p.getProperty ("port"));
        this.rmiRegistryPort = Integer.parseInt(p.getProperty ("rmiRegistryPort"));
        // Only "true", in any case, gives true; a missing key or "yes" gives false.
        this.authenticationRequired = Boolean.valueOf (p.getProperty ("authenticationRequired")).booleanValue();
    }

    /**
     * Both failures are wrapped with code 1000 and a fixed message; the underlying exception is
     * not attached to the new one.
     */
    public void restart () throws N365ManagementException {
        try {
            this.onStop();
        }
        catch (Exception ex) {
            String message = "Failed to stop the management connector";
            log.error (message);
            throw new N365ManagementException (1000, message);
        }

        //Start
        try {
            this.onStart();
        }
        catch (Exception ex) {
            String message = "Failed to start the management connector";
            log.error (message);
            throw new N365ManagementException (1000, message);
        }
    }


    /**
     * Tells whether clients must authenticate
     * @return true if authentication is required
     */
    private boolean authenticationOn() {
        return authenticationRequired; 
    }

    /**
     * Creates an mx4j PasswordAuthenticator from the user information stream
     * @return JMXAuthenticator
     */
    private static JMXAuthenticator getAuthenticator() throws IOException, UserInfoException {
        InputStream inputFile = null;
        JMXAuthenticator result = null;

        // The user information stream is fetched on every onStart, so user changes are picked up
        // on restart; PasswordAuthenticator takes it when it is built.
        inputFile = UserInfo.getInstance().getUserStream();
        result = new PasswordAuthenticator(inputFile);
        return result;
    }
}
