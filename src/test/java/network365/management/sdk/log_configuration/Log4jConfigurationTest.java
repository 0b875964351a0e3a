/*
 * Registers a Log4jRoot MBean once in the shared project MBean server, pointing
 * log4j.configuration at a temporary properties file. That file holds a root logger writing to a
 * rolling file appender R. The tests then drive the logger, appender and SNMP trap appender
 * managers through invoke and setAttribute. Each test checks the live log4j effect, meaning what
 * reaches a log file or a UDP listener, and also the text written back to the properties file,
 * which file() reads fresh on each call. The file and server are shared, so each test deletes what
 * it creates, and the unreadable-file test puts back the bytes it removed.
 */
package network365.management.sdk.log_configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import network365.management.sdk.mbean_server.MBeanServerFactory;
import network365.management.sdk.utils.MBeanFinder;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Jobs 15 and 16: Log4jRoot's managers registered in an MBean server, each
 * change written to the properties file named by log4j.configuration.
 */
public class Log4jConfigurationTest {

    /**
     * Signature of the logger manager's create operation: logger name, appender name and level,
     * all strings.
     */
    private static final String SIG3[] = { "java.lang.String", "java.lang.String", "java.lang.String" };

    private static File dir;
    private static File properties;
    private static MBeanServer server;

    @BeforeClass
    public static void registerLog4jRoot() throws Exception {
        dir = Files.createTempDirectory("log4j").toFile();
        properties = new File(dir, "log4j.properties");
        // Backslashes become forward slashes because a properties file treats a backslash as an
        // escape, which would garble a Windows path.
        String root = new File(dir, "root.log").getAbsolutePath().replace('\\', '/');
        // ISO-8859-1 is the encoding java.util.Properties uses for properties streams.
        Files.write(properties.toPath(), ("log4j.rootLogger=INFO, R\n"
                + "log4j.appender.R=org.apache.log4j.RollingFileAppender\n"
                + "log4j.appender.R.File=" + root + "\n"
                + "log4j.appender.R.layout=org.apache.log4j.PatternLayout\n"
                + "log4j.appender.R.layout.ConversionPattern=%p %c %m%n\n").getBytes(StandardCharsets.ISO_8859_1));
        // Set before any Logger is used, because log4j reads this property once when it first
        // initialises.
        System.setProperty("log4j.configuration", properties.toURI().toURL().toString());
        server = MBeanServerFactory.getInstance().getMBeanServer();
        // MBeanFinder wraps the Log4jRoot in its MBean. The manager MBeans that later tests look
        // up by type are found in this same server.
        server.registerMBean(MBeanFinder.findMBeanForObject(new Log4jRoot()),
                new ObjectName("mzone-sdk:Type=Log4jRoot,Name=managementLog4j,DomainRoot=mzone-services"));
    }

    /**
     * Matches only on Type and Name, ignoring any other keys such as DomainRoot, and takes the
     * first name found.
     */
    private static ObjectName name(String type, String name) throws Exception {
        return (ObjectName) server.queryNames(new ObjectName("mzone-sdk:Type=" + type + ",Name=" + name + ",*"), null)
                .iterator().next();
    }

    private static String file() throws Exception {
        return read(properties);
    }

    private static String read(File f) throws Exception {
        // A missing file reads as an empty string, so contains checks on a log that was never
        // written fail instead of throwing.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) : "";
    }

    @Test
    public void loggersAndRollingFileAppendersAreManagedLive() throws Exception {
        ObjectName loggers = name("Log4jLoggerManager", "log4jLoggerManager");
        ObjectName appenders = name("Log4jAppenderManager", "log4jAppenderManager");
        // Reads operation 0 as create, and checks that the parameter descriptions come through the
        // MBean info.
        MBeanOperationInfo create = server.getMBeanInfo(loggers).getOperations()[0];
        assertEquals("The name of the logger.", create.getSignature()[0].getDescription());

        File log = new File(dir, "app.log");
        // Creates appender App writing to app.log, with a maximum file size of 1048576 bytes, a
        // maximum backup index of 2 and the same pattern as R. The size reappears in the file as
        // MaxFileSize=1048576.
        server.invoke(appenders, "create", new Object[] { "App", log.getAbsolutePath(), Integer.valueOf(1048576),
                Integer.valueOf(2), "%p %c %m%n" }, new String[] { "java.lang.String", "java.lang.String",
                "java.lang.Integer", "java.lang.Integer", "java.lang.String" });
        server.invoke(loggers, "create", new Object[] { "apptest", "App", "INFO" }, SIG3);
        assertTrue(file().contains("log4j.logger.apptest=INFO, App"));
        assertTrue(file().contains("log4j.appender.App.MaxFileSize=1048576"));

        // apptest is at INFO, so the debug call is dropped. The pattern %p %c %m%n turns the info
        // call into the line INFO apptest first line.
        Logger.getLogger("apptest").info("first line");
        Logger.getLogger("apptest").debug("hidden line");
        assertTrue(read(log).contains("INFO apptest first line"));
        assertFalse(read(log).contains("hidden line"));

        // Changing the level through the Log4jLogger MBean must take effect at once in log4j and
        // also rewrite the logger's line in the file.
        server.setAttribute(name("Log4jLogger", "apptest"), new Attribute("level", "DEBUG"));
        Logger.getLogger("apptest").debug("shown line");
        assertTrue(read(log).contains("DEBUG apptest shown line"));
        assertTrue(file().contains("log4j.logger.apptest=DEBUG, App"));

        // App is still used by apptest and R by the root logger, so both deletes must be refused
        // and their entries kept.
        refusedDelete(appenders, "App");
        refusedDelete(appenders, "R");

        // The logger is deleted before its appender, since deleting App first would be refused as
        // shown above. The root logger line must be untouched afterwards.
        server.invoke(loggers, "delete", new Object[] { "apptest" }, new String[] { "java.lang.String" });
        server.invoke(appenders, "delete", new Object[] { "App" }, new String[] { "java.lang.String" });
        assertFalse(file().contains("apptest"));
        assertFalse(file().contains("log4j.appender.App"));
        assertTrue(file().contains("log4j.rootLogger=INFO, R"));
    }

    /**
     * Expects the refusal to arrive as an MBeanException whose target exception names the logger
     * in use, and checks that the appender's definition is still in the file.
     */
    private void refusedDelete(ObjectName appenders, String appender) throws Exception {
        try {
            server.invoke(appenders, "delete", new Object[] { appender }, new String[] { "java.lang.String" });
            fail("deleted the appender in use " + appender);
        } catch (MBeanException expected) {
            assertTrue(expected.getTargetException().getMessage().contains("is currently being used by the logger"));
        }
        assertTrue(file().contains("log4j.appender." + appender + "="));
    }

    @Test
    public void aLoggerOrTrapAppenderWithoutALevelIsManaged() throws Exception {
        // A logger with no level of its own and a trap appender with no threshold must report null
        // instead of failing.
        assertNull(new Log4jLogger(null, Logger.getLogger("inheriting"), "R").getLevel());
        assertNull(new SNMPTrapAppender(null, new org.apache.log4j.ext.SNMPTrapAppender()).getThreshold());
    }

    @Test
    public void aChangeIsRefusedWhenThePropertiesFileCannotBeRead() throws Exception {
        // The original bytes are written back in finally even if an assertion fails, so later
        // tests see the starting configuration. The assertFalse shows the refused change did not
        // create a new file.
        byte[] saved = Files.readAllBytes(properties.toPath());
        properties.delete();
        try {
            server.setAttribute(name("Log4jAppender", "R"), new Attribute("maxBackupIndex", Integer.valueOf(3)));
            fail("a change was saved without the properties file");
        } catch (Exception expected) {
        } finally {
            assertFalse(properties.exists());
            Files.write(properties.toPath(), saved);
        }
    }

    @Test
    public void snmpTrapAppenderSendsTrapsAtItsThreshold() throws Exception {
        final BlockingQueue traps = new LinkedBlockingQueue();
        // Port 0 lets the system choose a free UDP port; the listener's real port is passed to
        // create below.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        Snmp snmp = new Snmp(transport);
        snmp.addCommandResponder(new org.snmp4j.CommandResponder() {
            public void processPdu(CommandResponderEvent event) {
                traps.add(event);
            }
        });
        snmp.listen();
        try {
            ObjectName trapAppenders = name("SNMPTrapAppenderManager", "SNMPTrapAppenderManager");
            // Creates trap appender Trap aimed at the local listener, with threshold ERROR and
            // pattern %p %c %m. The enterprise OID, generic trap 6, specific trap 12 and community
            // public passed here are the values checked in the received PDU.
            server.invoke(trapAppenders, "create", new Object[] { "Trap", "127.0.0.1",
                    Integer.valueOf(transport.getListenAddress().getPort()), "1.3.6.1.4.1.6190.1.4", "127.0.0.1",
                    Integer.valueOf(0), Integer.valueOf(6), Integer.valueOf(12), "public", "ERROR", "%p %c %m" },
                    new String[] { "java.lang.String", "java.lang.String", "java.lang.Integer", "java.lang.String",
                    "java.lang.String", "java.lang.Integer", "java.lang.Integer", "java.lang.Integer",
                    "java.lang.String", "java.lang.String", "java.lang.String" });
            ObjectName trap = name("SNMPTrapAppender", "Trap");
            assertEquals("%p %c %m", server.getAttribute(trap, "conversionPattern"));
            ObjectName loggers = name("Log4jLoggerManager", "log4jLoggerManager");
            // traptest is at DEBUG, so only the appender's ERROR threshold filters: the warn call
            // must send no trap and the error call exactly one.
            server.invoke(loggers, "create", new Object[] { "traptest", "Trap", "DEBUG" }, SIG3);

            Logger.getLogger("traptest").warn("below the threshold");
            Logger.getLogger("traptest").error("disk full");
            // Waits up to 10 seconds for the first trap. The one-second poll further down must
            // then find nothing, which shows the warn message produced no trap.
            CommandResponderEvent event = (CommandResponderEvent) traps.poll(10, TimeUnit.SECONDS);
            PDUv1 pdu = (PDUv1) event.getPDU();
            assertEquals(PDU.V1TRAP, pdu.getType());
            assertEquals("public", new String(event.getSecurityName()));
            assertEquals(new OID("1.3.6.1.4.1.6190.1.4"), pdu.getEnterprise());
            assertEquals(6, pdu.getGenericTrap());
            assertEquals(12, pdu.getSpecificTrap());
            // The first variable binding carries the message formatted by the appender's pattern.
            assertEquals("ERROR traptest disk full", pdu.get(0).getVariable().toString());
            assertNull(traps.poll(1, TimeUnit.SECONDS));

            // The logger is removed before the threshold change. The file must then show Trap at
            // FATAL with no traptest entry left.
            server.invoke(loggers, "delete", new Object[] { "traptest" }, new String[] { "java.lang.String" });
            server.setAttribute(trap, new Attribute("threshold", "FATAL"));
            assertTrue(file().contains("log4j.appender.Trap.Threshold=FATAL"));
            assertFalse(file().contains("traptest"));
        } finally {
            // Closing in finally releases the UDP port even when an assertion fails.
            snmp.close();
        }
    }
}
