/*
 * Opens client-side JMX connections to a remote agent over RMI, with or without credentials, and
 * closes them again. The service URL tells the connector to look up its stub in the RMI registry
 * at server:port under the name rmiconnector, and the same host and port are given as the JNDI
 * provider URL. Loading the class also sends mx4j's internal log output to log4j.
 */
package network365.management.sdk.connector;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import mx4j.log.Log;
import mx4j.log.Log4JLogger;

import network365.management.N365ManagementException;

import org.apache.log4j.Category;

public class AgentConnectionFactory {

    //Logger
    private static final Category log = Category.getInstance(AgentConnectionFactory.class.getName());


    static {
        // Runs once, when the class is first loaded, so that mx4j messages from any connection
        // made here go to log4j.
        Log.redirectTo(new Log4JLogger());
    }


    /**
     * A null connector is ignored and any failure while closing is swallowed, so this can be
     * called from cleanup code without further checks.
     */
    public static void releaseConnection(JMXConnector jmxConnector) {
        try {
            if (jmxConnector != null)
                jmxConnector.close();
        } catch (Exception e) {}
    }


    public static JMXConnector getRemoteServerConnection(String server, int port, String[] credentials) throws RemoteException, IOException, N365ManagementException {
        // Only null is rejected; an empty or wrongly sized array is passed on, and the connector
        // server's authenticator decides whether it is accepted.
        if ( credentials == null )
            throw new N365ManagementException(N365ManagementException.INVALID_PARAM, "Null credentials passed");

        JMXServiceURL serviceURL = null;
        serviceURL = new JMXServiceURL("service:jmx:rmi://" + server + "/jndi/rmi://" + server + ":" + port + "/rmiconnector");

        Map map = new HashMap();
        map.put("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");
        map.put("java.naming.provider.url", "rmi://" + server + ":" + port);
        // The array becomes the credentials handed to the connector server's JMXAuthenticator.
        map.put("jmx.remote.credentials", credentials);

        JMXConnector jmxConnector = JMXConnectorFactory.connect(serviceURL, map);

        return jmxConnector;
    }

    /**
     * Sends no credentials, so it only succeeds against a connector server that has no
     * authenticator configured.
     */
    public static JMXConnector getRemoteServerConnection(String server, int port) throws RemoteException, IOException {

        JMXServiceURL serviceURL = null;
        serviceURL = new JMXServiceURL("service:jmx:rmi://" + server + "/jndi/rmi://" + server + ":" + port + "/rmiconnector");

        Map map = new HashMap();
        map.put("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");
        map.put("java.naming.provider.url", "rmi://" + server + ":" + port);

        JMXConnector jmxConnector = JMXConnectorFactory.connect(serviceURL, map);

        return jmxConnector;
    }
    
    
}
