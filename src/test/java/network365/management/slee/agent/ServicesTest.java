/*
 * Tests the SLEE service layer in-process against a temporary home: a scheduler that leaves
 * disabled and manual services alone, LoggingService stop and restart, the mzone MBean tree across
 * stop and start, services and plugins built at run time, and start/end time windows. The setup
 * changes services.xml and starts the server once, then all tests share the three ServiceConfig
 * handles and the MBean server. Tests change shared state, so each one puts back what it changes,
 * for example the logging port and its manual startup mode.
 */
package network365.management.slee.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import network365.management.sdk.mbean_server.MBeanServerFactory;
import network365.management.slee.services.LoggingService;
import network365.management.slee.services.ManagedServiceImpl;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 9, 10, 11: the services of a temporary services.xml as ServiceConfig
 * loads them and ServiceScheduler runs them.
 */
public class ServicesTest {

    /**
     * Shared by every test; built once in startServices.
     */
    private static SleeFixture slee;
    private static ServiceConfig connector;
    private static ServiceConfig logging;
    private static ServiceConfig mzone;
    private static MBeanServer server;

    @BeforeClass
    public static void startServices() throws Exception {
        slee = new SleeFixture();
        // With the connector disabled and logging manual, the scheduler should leave both stopped;
        // the first test checks this.
        slee.edit("conf/slee/services.xml", "plugin=\"ManagementConnector\">", "plugin=\"ManagementConnector\" startup=\"disabled\">");
        slee.edit("conf/slee/services.xml", "plugin=\"LoggingService\">", "plugin=\"LoggingService\" startup=\"manual\">");
        // Adds an mzone config file whose one object names no class; the mzone service must still
        // reach STARTED below.
        Files.write(slee.file("conf/mzone/noclass.xml").toPath(),
                "<objects><object name=\"NoClass\"/></objects>".getBytes(StandardCharsets.ISO_8859_1));
        // Set before loadConfig so that the in-process server logs through the fixture's
        // log4j.properties, whose File= paths now point into the temporary home.
        System.setProperty("log4j.configuration", slee.file("conf/log4j.properties").toURI().toURL().toString());
        ServerConfig.loadConfig(slee.home.getAbsolutePath(), ServerConfig.DEFAULT_CONFIG_DIR_NAME);
        server = MBeanServerFactory.getInstance().getMBeanServer();
        ServiceManagerConfig services = ServerConfig.getServerConfig().getServiceManagerConfig();
        ServerConfig.getServerConfig().startServer();
        connector = services.openServiceGroup("management").openService("ManagementConnectorService");
        logging = services.openServiceGroup("management").openService("LoggingService");
        mzone = services.openServiceGroup(ServiceManagerConfig.CORE_SERVICES_NAME).openService("MzoneConfigurationService");
        // Only mzone is waited for; connector and logging are expected to stay stopped.
        waitForState(mzone, ManagedServiceImpl.STARTED);
    }

    /**
     * Polls every 100 ms, at most 100 times (about 10 s), then asserts with the service name as
     * the message, so a timeout names the service that failed.
     */
    private static void waitForState(ServiceConfig service, int state) throws InterruptedException {
        for (int i = 0; i < 100 && service.getState() != state; i++) {
            Thread.sleep(100);
        }
        assertEquals(service.getName(), state, service.getState());
    }

    @Test
    public void schedulerKeepsDisabledStoppedAndManualAsSet() throws Exception {
        // Gives the scheduler a few seconds in which it could wrongly start the disabled or manual
        // service.
        Thread.sleep(2500);
        assertEquals(ServiceConfig.SERVICE_STARTUP_MANUAL, logging.getStartUpMode());
        assertEquals(ManagedServiceImpl.STOPPED, connector.getState());
        assertEquals(ManagedServiceImpl.STOPPED, logging.getState());

        logging.start();
        waitForState(logging, ManagedServiceImpl.STARTED);
        // A second wait checks that the scheduler does not stop a manual service that was started
        // by hand.
        Thread.sleep(2500);
        assertEquals(ManagedServiceImpl.STARTED, logging.getState());

        sendAndWait(slee.loggingPort, "sent over the socket");
        // The event is built on the test's main thread, so the logged line carries "[main]" and
        // the client's logger name.
        assertTrue(slee.read("logs/slee.log").contains("[main] WARN  remote.client - sent over the socket"));

        Socket held = new Socket("localhost", slee.loggingPort);
        // Flushing writes the serialization stream header, which an ObjectInputStream on the
        // server side reads first.
        new ObjectOutputStream(held.getOutputStream()).flush();
        Thread.sleep(500);
        logging.stop();
        waitForState(logging, ManagedServiceImpl.STOPPED);
        held.setSoTimeout(5000);
        try {
            // After the stop, the held connection must end with EOF (-1) or a reset
            // (SocketException); a 5 s timeout means it stayed open.
            assertEquals(-1, held.getInputStream().read());
        } catch (SocketTimeoutException e) {
            fail("the stopped LoggingService kept a client connection open");
        } catch (SocketException closed) {
        }
        held.close();
        // Checks that the scheduler does not restart a stopped manual service.
        Thread.sleep(1500);
        assertEquals(ManagedServiceImpl.STOPPED, logging.getState());

        int port = SleeFixture.freePort();
        // The port is changed while the service is stopped, and the restart must listen on the new
        // port.
        logging.setAttribute("port", Integer.valueOf(port));
        logging.start();
        waitForState(logging, ManagedServiceImpl.STARTED);
        sendAndWait(port, "sent to the new port");
        assertTrue(slee.read("logs/slee.log").contains("sent to the new port"));
        logging.stop();
        waitForState(logging, ManagedServiceImpl.STOPPED);
        // Puts the shared port back for later tests; the connect below must then be refused on it.
        logging.setAttribute("port", Integer.valueOf(slee.loggingPort));
        try {
            new Socket("localhost", slee.loggingPort).close();
            throw new AssertionError("the stopped LoggingService still listens");
        } catch (java.net.ConnectException expected) {
        }
    }

    /** Sends a WARN event as a SocketAppender client and waits for it in slee.log. */
    private static void sendAndWait(int port, String message) throws Exception {
        SocketAppender client = new SocketAppender("localhost", port);
        client.doAppend(new LoggingEvent("org.apache.log4j.Logger", Logger.getLogger("remote.client"), Level.WARN,
                message, null));
        // Polls up to 50 times 100 ms (about 5 s) and does not fail by itself; the callers assert
        // on the log.
        for (int i = 0; i < 50 && !slee.read("logs/slee.log").contains(message); i++) {
            Thread.sleep(100);
        }
        client.close();
    }

    @Test
    public void mzoneDomainRootKeepsOneChildAcrossStopAndStart() throws Exception {
        // The trailing * lets the pattern match names that have extra key properties.
        ObjectName root = new ObjectName("mzone-sdk:Type=DomainRoot,Name=mzone-services,*");
        ObjectName log4jRoot = new ObjectName("mzone-sdk:DomainRoot=mzone-services,Type=Log4jRoot,*");
        waitForNames(root, 1);
        assertEquals(1, server.queryNames(log4jRoot, null).size());

        mzone.stop();
        waitForState(mzone, ManagedServiceImpl.STOPPED);
        assertEquals(0, server.queryNames(root, null).size());
        // start is not called here; the test expects the service to come back to STARTED by itself
        // after the stop.
        waitForState(mzone, ManagedServiceImpl.STARTED);
        waitForNames(root, 1);
        assertEquals(1, children());

        // Rebuilds the tree in place on the single DomainRoot; afterwards there must still be
        // exactly one root, one Log4jRoot and one child.
        server.invoke((ObjectName) server.queryNames(root, null).iterator().next(), "rebuildMBeanTree", null, null);
        Thread.sleep(500);
        waitForNames(root, 1);
        assertEquals(1, server.queryNames(log4jRoot, null).size());
        assertEquals(1, children());
    }

    private static int children() throws Exception {
        int n = 0;
        // Counts by walking the iterator, with next() called in the loop's update step.
        for (Iterator it = ((ManagedServiceImpl) mzone.getPlugin()).getChildren(); it.hasNext(); it.next()) {
            n++;
        }
        return n;
    }

    private static void waitForNames(ObjectName pattern, int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.queryNames(pattern, null).size() != count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, server.queryNames(pattern, null).size());
    }

    @Test
    public void aServiceMadeAtRunTimeLoadsAndSavesAndAPluginMustBeAService() throws Exception {
        ServiceGroupConfig group = ServerConfig.getServerConfig().getServiceManagerConfig().openServiceGroup("management");
        // A service built at run time, outside services.xml, in the management group with the
        // LoggingService plugin.
        ServiceConfig extra = new ServiceConfig(ServerConfig.getServerConfig(), group, "Extra", "LoggingService");
        extra.setStartTime(new SimpleDateFormat("HH:mm:ss").parse("10:00:00"));
        // save() must write the start time back in HH:mm:ss form.
        assertEquals("10:00:00", extra.save().getAttributeValue("starttime"));
        assertTrue(extra.getPlugin() instanceof LoggingService);

        PluginsConfig plugins = ServerConfig.getServerConfig().getInstalledComponentsConfig().getInstalledServicesConfig();
        try {
            // ArrayList is not a service class, so building a plugin instance from it has to throw
            // PluginLoaderException.
            plugins.newPluginConfig(plugins, "NotAService", "java.util.ArrayList").newPluginInstance();
            fail("a class that is no service was taken as a service plugin");
        } catch (PluginLoaderException expected) {
        }
    }

    @Test
    public void windowBoundsStartAndStopAService() throws Exception {
        // No services are passed; only the pure window checks are used.
        ServiceScheduler scheduler = new ServiceScheduler(new ServiceConfig[0]);
        Date ten = at(10, 0, 0), eleven = at(11, 0, 0);
        assertTrue(scheduler.shouldBeRunning(ten, eleven, at(10, 30, 0)));
        assertFalse(scheduler.shouldBeRunning(ten, eleven, at(9, 30, 0)));
        assertFalse(scheduler.shouldBeRunning(ten, eleven, at(11, 30, 0)));
        // With no end time, a service counts as running only shortly after its start: 2 s after
        // 10:00:00 yes, 5 s after no.
        assertTrue(scheduler.shouldBeRunning(ten, null, at(10, 0, 2)));
        assertFalse(scheduler.shouldBeRunning(ten, null, at(10, 0, 5)));
        assertFalse(scheduler.shouldBeStopped(ten, eleven, at(10, 30, 0)));
        assertTrue(scheduler.shouldBeStopped(ten, eleven, at(11, 30, 0)));
        assertTrue(scheduler.shouldBeStopped(ten, eleven, at(9, 30, 0)));
        // With no end time, it counts as stopped only before its start time.
        assertTrue(scheduler.shouldBeStopped(ten, null, at(9, 30, 0)));
        assertFalse(scheduler.shouldBeStopped(ten, null, at(10, 30, 0)));
    }

    @Test
    public void schedulerRunsAnAutomaticServiceInsideItsWindowOnly() throws Exception {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Skips the test within 10 minutes of midnight so that every window from time(-5) to
        // time(5) stays within the same day.
        Assume.assumeTrue(minute > 10 && minute < 24 * 60 - 10);
        ManagedServiceImpl service = (ManagedServiceImpl) logging.getPlugin();
        try {
            // This window ended 3 minutes ago, so the service must stay stopped even in automatic
            // mode.
            service.setStartTime(time(-5));
            service.setEndTime(time(-3));
            service.setStartUpMode(Integer.valueOf(ServiceConfig.SERVICE_STARTUP_AUTOMATIC));
            Thread.sleep(2500);
            assertEquals(ManagedServiceImpl.STOPPED, logging.getState());
            // Now inside the window, so the scheduler must start the service.
            service.setStartTime(time(-1));
            service.setEndTime(time(5));
            waitForState(logging, ManagedServiceImpl.STARTED);
            service.setStartTime(time(-5));
            service.setEndTime(time(-3));
            waitForState(logging, ManagedServiceImpl.STOPPED);
        } finally {
            // Restores manual mode and clears the times, because other tests expect LoggingService
            // to be manual.
            service.setStartUpMode(Integer.valueOf(ServiceConfig.SERVICE_STARTUP_MANUAL));
            service.setStartTime("");
            service.setEndTime("");
        }
    }

    /**
     * Returns the current time shifted by minutes as HH:mm:ss, e.g. at 14:20:07 time(-5) gives
     * "14:15:07".
     */
    private static String time(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat("HH:mm:ss").format(c.getTime());
    }

    /**
     * Today's date with the given time of day and milliseconds cleared, so comparisons are to the
     * exact second.
     */
    private static Date at(int h, int m, int s) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, s);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
