/*
 * Starts one SLEE process through SleeFixture for the whole class, with LoggingService switched to
 * manual startup, and connects to it over JMX as admin. The tests then check the MBeans the agent
 * exposes: the connector and logging services, service groups, installed components, configuration
 * saving, audit logging and the client tree helpers. The connector and server connection are
 * static, created in startSlee and released in stopSlee, so no test may close them. JUnit promises
 * no test order, so each test finds its own MBeans by pattern through one.
 */
package network365.management.sdk.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.swing.tree.DefaultMutableTreeNode;

import network365.management.sdk.jmx.GeneratedTreeModel;
import network365.management.sdk.jmx.TreeObjectName;
import network365.management.sdk.utils.MBeanUtil;

import network365.management.sdk.utils.UserInfo;
import network365.management.slee.agent.SleeFixture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 8, 12, 13, 14: a console connects to a SLEE started by Main through
 * the JMX connector service and manages the agent.xml MBeans.
 */
public class ManagementConnectorTest {

    private static SleeFixture slee;
    private static JMXConnector connector;
    private static MBeanServerConnection server;

    @BeforeClass
    public static void startSlee() throws Exception {
        slee = new SleeFixture();
        // Adding startup="manual" keeps LoggingService stopped after Main starts, which the tests
        // see as startUpMode 1 and state 0. agentSavesTheConfiguration also checks that this
        // attribute survives a save.
        slee.edit("conf/slee/services.xml", "<service name=\"LoggingService\" plugin=\"LoggingService\">",
                "<service name=\"LoggingService\" plugin=\"LoggingService\" startup=\"manual\">");
        slee.startMain();
        connector = connect("admin");
        server = connector.getMBeanServerConnection();
    }

    @AfterClass
    public static void stopSlee() {
        AgentConnectionFactory.releaseConnection(connector);
        slee.destroy();
    }

    /**
     * Tries up to 50 times with 200 ms pauses, about 10 seconds, because the SLEE may not accept
     * RMI connections yet. A SecurityException means the server answered and refused the
     * credentials, so it is rethrown at once instead of retried. Any other failure is kept, and
     * the last one is thrown if every attempt fails. The password is sent hashed with
     * UserInfo.hash under the login admin.
     */
    private static JMXConnector connect(String password) throws Exception {
        Exception last = null;
        for (int i = 0; i < 50; i++) {
            try {
                return AgentConnectionFactory.getRemoteServerConnection("localhost", slee.rmiRegistryPort,
                        new String[] { "admin", UserInfo.hash(password) });
            } catch (SecurityException e) {
                throw e;
            } catch (Exception e) {
                last = e;
                Thread.sleep(200);
            }
        }
        throw last;
    }

    /**
     * Fails unless the pattern matches exactly one MBean, with the matched set as the failure
     * message, then returns that single name.
     */
    private static ObjectName one(String pattern) throws Exception {
        Set names = server.queryNames(new ObjectName(pattern), null);
        assertEquals(names.toString(), 1, names.size());
        return (ObjectName) names.iterator().next();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try {
            connect("not-the-password");
            fail("a wrong password was accepted");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void remoteReadsAreAuditedWithTheUser() throws Exception {
        ObjectName connectorService = one("mzone-sdk:ServiceGroup=management,Type=ManagementConnectorService,*");
        // The connector service must report the ports the fixture chose, which shows it was
        // configured from the copied agent files.
        assertEquals(Integer.valueOf(slee.connectorPort), server.getAttribute(connectorService, "port"));
        assertEquals(Integer.valueOf(slee.rmiRegistryPort), server.getAttribute(connectorService, "rmiRegistryPort"));
        // The half-second pause gives the audit entry time to reach the log file before it is
        // read. The entry must carry the user name and the full object name of the MBean read just
        // above.
        Thread.sleep(500);
        assertTrue(slee.read("logs/slee-audit.log").contains("User [admin] accessed object [" + connectorService + "]"));
    }

    @Test
    public void serviceGroupsHoldTheirServices() throws Exception {
        one("mzone-sdk:Type=ServiceGroup,Name=management,DomainRoot=slee");
        one("mzone-sdk:ServiceGroup=core-services,Type=DomainRoot,Name=mzone-services,*");
        ObjectName logging = one("mzone-sdk:ServiceGroup=management,Type=LoggingService,*");
        assertEquals(Integer.valueOf(slee.loggingPort), server.getAttribute(logging, "port"));
        // startUpMode 1 and state 0 follow from the manual startup set in startSlee.
        assertEquals(Integer.valueOf(1), server.getAttribute(logging, "startUpMode"));
        assertEquals(Integer.valueOf(0), server.getAttribute(logging, "state"));

        // start and stop are invoked without arguments, and the state is polled afterwards because
        // the change may not be visible when invoke returns. The expected states are 2 after start
        // and 0 after stop.
        server.invoke(logging, "start", null, null);
        waitForState(logging, 2);
        server.invoke(logging, "stop", null, null);
        waitForState(logging, 0);
        assertEquals("Stopped", server.getAttribute(logging, "stateMsg"));
    }

    /**
     * Polls the state up to 50 times, 100 ms apart (about 5 seconds), then asserts once more so
     * that a timeout fails with the actual state in the message.
     */
    private void waitForState(ObjectName service, int state) throws Exception {
        for (int i = 0; i < 50 && !Integer.valueOf(state).equals(server.getAttribute(service, "state")); i++) {
            Thread.sleep(100);
        }
        assertEquals(Integer.valueOf(state), server.getAttribute(service, "state"));
    }

    @Test
    public void installedComponentsDescribeEachPlugin() throws Exception {
        ObjectName logging = one("mzone-sdk:InstalledComponents=components,Name=LoggingService,*");
        assertEquals("network365.management.slee.services.LoggingService", server.getAttribute(logging, "className"));
        assertEquals("OK", server.getAttribute(logging, "status"));
        assertEquals("Receives log events from log4j SocketAppender clients", server.getAttribute(logging, "description"));
        // Exactly three installed components are expected under components, LoggingService among
        // them.
        assertEquals(3, server.queryNames(new ObjectName("mzone-sdk:InstalledComponents=components,*"), null).size());
    }

    @Test
    public void agentSavesTheConfiguration() throws Exception {
        ObjectName logging = one("mzone-sdk:ServiceGroup=management,Type=LoggingService,*");
        // maxClients is set to 7 before the Agent MBean saves. The rewritten services.xml must
        // carry the maintained-file marker, keep the manual startup from startSlee, and store the
        // value as a typed int attr.
        server.setAttribute(logging, new Attribute("maxClients", Integer.valueOf(7)));
        server.invoke(one("mzone-sdk:Type=Agent,*"), "saveConfiguration", null, null);
        String services = slee.read("conf/slee/services.xml");
        assertTrue(services.contains("THIS IS AN AUTOMATICALLY MAINTAINED FILE!"));
        assertTrue(services.contains("startup=\"manual\""));
        assertTrue(services.contains("<attr name=\"maxClients\" type=\"int\">7</attr>"));
    }

    @Test
    public void clientHelpersFindAndTreeTheMBeans() throws Exception {
        Vector names = MBeanUtil.getMBeanObjectNames(server, null);
        assertEquals("agent", MBeanUtil.getObjectNameByType(names, "Agent").getKeyProperty("Name"));
        // getObjectNameByType returns null, not an exception, when no name has the requested Type.
        assertNull(MBeanUtil.getObjectNameByType(names, "NoSuchType"));

        GeneratedTreeModel tree = new GeneratedTreeModel();
        tree.initialize(names);
        // The tree must nest DomainRoot slee, then ServiceGroup management, then the
        // LoggingService. child throws AssertionError if a level is missing, so assertNotNull is
        // only a final guard. The local slee hides the static fixture field inside this method.
        DefaultMutableTreeNode slee = child((DefaultMutableTreeNode) tree.getModel().getRoot(), "DomainRoot", "slee");
        DefaultMutableTreeNode group = child(slee, "ServiceGroup", "management");
        DefaultMutableTreeNode service = child(group, "LoggingService", "LoggingService");
        assertNotNull(service);

        // hasAncestor must find both enclosing keys and reject a service group the service does
        // not belong to.
        TreeObjectName serviceName = new TreeObjectName((ObjectName) service.getUserObject());
        assertTrue(serviceName.hasAncestor("ServiceGroup", "management"));
        assertTrue(serviceName.hasAncestor("DomainRoot", "slee"));
        assertFalse(serviceName.hasAncestor("ServiceGroup", "core-services"));
        assertEquals("LoggingService", serviceName.getType());
    }

    /**
     * Scans the direct children in order and returns the first node whose ObjectName has both the
     * given Type and Name key properties. If none matches, it throws an AssertionError naming the
     * parent's user object.
     */
    private static DefaultMutableTreeNode child(DefaultMutableTreeNode parent, String type, String name) {
        for (Enumeration e = parent.children(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            ObjectName on = (ObjectName) node.getUserObject();
            if (type.equals(on.getKeyProperty("Type")) && name.equals(on.getKeyProperty("Name"))) {
                return node;
            }
        }
        throw new AssertionError("no " + type + " " + name + " under " + parent.getUserObject());
    }
}
