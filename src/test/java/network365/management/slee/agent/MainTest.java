/*
 * Starts Main or SLEE as separate processes on a fresh configuration copy for each test, through
 * SleeFixture. Commands are given by running Main again with options that reach the running
 * instance over the agent manager socket. setUp creates the fixture and tearDown destroys it, so a
 * failed test does not leave a SLEE holding ports for the next. The checks cover exit statuses (0
 * success, 1 restart, 2 refusal or error), console output, event log lines and the files rewritten
 * on shutdown.
 */
package network365.management.slee.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 1-7: Main and SLEE started on a copy of the shipped configuration,
 * commanded over the agent manager socket.
 */
public class MainTest {

    private SleeFixture slee;

    @Before
    public void setUp() throws Exception {
        slee = new SleeFixture();
    }

    @After
    public void tearDown() {
        slee.destroy();
    }

    @Test
    public void startStatusIsAliveAndShutdown() throws Exception {
        slee.startMain();
        // The whole output is the failure message, so a wrong banner shows what was printed
        // instead.
        assertTrue(slee.output(), slee.output().startsWith("mZone Management SDK   version 1.0.0 [build"));
        assertTrue(slee.read("logs/slee-events.log").contains("Loading plugin configuration..."));
        assertTrue(slee.read("logs/slee-events.log").contains("[ServiceConfig management/LoggingService] Started"));

        SleeFixture.Result status = slee.run("-status");
        assertEquals(status.output, 0, status.status);
        assertTrue(status.output, status.output.contains("The status response from the Slee was '> Status: Ok. Slee has started.'"));

        SleeFixture.Result alive = slee.run("-isalive");
        assertEquals(0, alive.status);
        assertTrue(alive.output, alive.output.contains("The Slee is alive."));

        // Running Main with no arguments while one is running must be refused with status 2.
        SleeFixture.Result second = slee.run();
        assertEquals(2, second.status);
        assertTrue(second.output.contains("There already appears to be a management slee running"));

        SleeFixture.Result shutdown = slee.run("-shutdown");
        assertEquals(0, shutdown.status);
        // waitForExit returns the process's exit status; a shutdown ends with 0.
        assertEquals(0, slee.waitForExit(60));
        assertTrue(slee.output().contains("Shutdown request received."));
        assertTrue(slee.output().contains("Stopped."));
        // Shutdown rewrites services.xml with the marker and the fixture's logging port, keeps the
        // previous file as services.xml.000, and stamps agent.xml.
        assertTrue(slee.read("conf/slee/services.xml").contains("THIS IS AN AUTOMATICALLY MAINTAINED FILE!"));
        assertTrue(slee.read("conf/slee/services.xml").contains("<attr name=\"port\" type=\"int\">" + slee.loggingPort + "</attr>"));
        assertTrue(slee.file("conf/slee/services.xml.000").exists());
        assertTrue(slee.read("conf/slee/agent.xml").contains("LAST WRITTEN ON"));
    }

    @Test
    public void restartExitsWithStatusOne() throws Exception {
        slee.startMain();
        assertEquals(0, slee.run("-restart").status);
        assertEquals(1, slee.waitForExit(60));
        assertTrue(slee.output().contains("Restart request received."));
    }

    @Test
    public void noConfigSaveLeavesServicesXmlAsItWas() throws Exception {
        String before = slee.read("conf/slee/services.xml");
        String agentXml = slee.read("conf/slee/agent.xml");
        // With -noconfigsave, both configuration files must stay byte for byte as they were, and
        // the event log must record that saving was disabled.
        slee.start(Main.class.getName(), new ArrayList(), new String[] { "-noconfigsave" }, "Started.");
        assertEquals(0, slee.run("-shutdown").status);
        assertEquals(0, slee.waitForExit(60));
        assertEquals(before, slee.read("conf/slee/services.xml"));
        assertEquals(agentXml, slee.read("conf/slee/agent.xml"));
        assertTrue(slee.read("logs/slee-events.log").contains("Configuration save manually disabled."));
    }

    @Test
    public void commandsWithoutARunningSlee() throws Exception {
        SleeFixture.Result version = slee.run("-version");
        assertEquals(0, version.status);
        assertTrue(version.output, version.output.contains("version 1.0.0 [build"));

        SleeFixture.Result help = slee.run("-help");
        assertEquals(0, help.status);
        assertTrue(help.output.contains("-shutdown            Shutdown an existing instance of this slee."));
        // -help leaves out -noconfigsave, and -undoc lists it.
        assertFalse(help.output.contains("-noconfigsave"));
        assertTrue(slee.run("-undoc").output.contains("-noconfigsave"));

        SleeFixture.Result unknown = slee.run("-bogus");
        assertEquals(2, unknown.status);
        assertTrue(unknown.output.contains("Error: Unknown command line argument -bogus"));

        SleeFixture.Result alive = slee.run("-isalive");
        assertEquals(2, alive.status);
        // With nothing running, -isalive exits with 2 and names the agent manager port it tried.
        assertTrue(alive.output, alive.output.contains("Warning: Cannot connect to the Slee on port " + slee.agentManagerPort));
    }

    @Test
    public void sleeEntryPointStopsOnItsStopFileAndOnQ() throws Exception {
        // The first run waits for no output line, so waitAlive polls until the SLEE answers.
        // Creating the stop file named by slee.stop must then end it with status 0.
        String stop = slee.file("stop").getAbsolutePath();
        slee.start(SLEE.class.getName(), Arrays.asList(new String[] {
                "-Dslee.home=" + slee.home.getAbsolutePath(), "-Dslee.stop=" + stop }), new String[0], "");
        waitAlive();
        assertTrue(slee.file("stop").createNewFile());
        assertEquals(0, slee.waitForExit(60));

        Process p = slee.start(SLEE.class.getName(), Arrays.asList(new String[] {
                "-Dslee.home=" + slee.home.getAbsolutePath() }), new String[0], "Slee is running, enter 'q' to quit:");
        // Without a stop file, the SLEE prompts on the console, and q followed by a newline on its
        // input must end it with status 0.
        p.getOutputStream().write("q\n".getBytes());
        p.getOutputStream().flush();
        assertEquals(0, slee.waitForExit(60));
    }

    /**
     * Polls -isalive up to 100 times, 200 ms apart (about 20 seconds), and fails with the process
     * output if the SLEE never answers.
     */
    private void waitAlive() throws Exception {
        for (int i = 0; i < 100; i++) {
            if (slee.run("-isalive").status == 0) {
                return;
            }
            Thread.sleep(200);
        }
        throw new IllegalStateException("The SLEE did not come up:\n" + slee.output());
    }
}
