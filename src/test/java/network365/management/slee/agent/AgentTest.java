/*
 * Runs the agent inside the test JVM on a temporary SLEE home from SleeFixture. One test stops the
 * singleton Agent and starts it again. The other checks a shutdown request, the event log level
 * mapping, a Log whose category changes after initialisation, and that a disabled agent manager
 * setting survives load and save.
 */
package network365.management.slee.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.jdom.Element;
import org.junit.Test;

/**
 * The agent run in this process from a temporary SLEE home: its start and
 * stop, its stop requests, its event log and its agent manager settings.
 */
public class AgentTest {

    @Test(timeout = 120000)
    public void anAgentStartedAgainIsAlive() throws Exception {
        SleeFixture slee = new SleeFixture();
        // log4j.configuration must point at the fixture's properties before the agent starts
        // logging.
        System.setProperty("log4j.configuration", slee.file("conf/log4j.properties").toURI().toURL().toString());
        Agent agent = Agent.getInstance();
        agent.setHomeDir(slee.home.getAbsolutePath());
        agent.loadConfig();
        agent.start();
        // loadConfig runs again before the second start; the agent must then report alive with the
        // started status.
        agent.stop();
        agent.loadConfig();
        agent.start();
        assertTrue(agent.isAlive());
        assertEquals("Ok. Slee has started.", agent.statusDescription());
        agent.stop();
    }

    @Test(timeout = 60000)
    public void stopRequestsEventLogLevelsAndTheAgentManagerSettings() throws Exception {
        SleeFixture slee = new SleeFixture();
        // The static loadConfig reads the fixture's configuration before any ServerConfig is used.
        ServerConfig.loadConfig(slee.home.getAbsolutePath(), ServerConfig.DEFAULT_CONFIG_DIR_NAME);

        ServerConfig config = new ServerConfig();
        // The shutdown is requested before waiting, so waitForStopRequest returns at once with
        // RUNSTATE_SHUTDOWN; the timeout guards against a wait that never ends.
        config.requestShutdown();
        assertEquals(ServerConfig.RUNSTATE_SHUTDOWN, config.waitForStopRequest());

        EventLog eventLog = new EventLog();
        eventLog.setLogLevel(Log.LogLevel.TRANSIENT);
        // TRANSIENT maps to the log4j level value 35000, between WARN (30000) and ERROR (40000).
        assertEquals(35000, Logger.getLogger("EventLog").getLevel().toInt());

        // An empty anonymous subclass creates the Log instance.
        Log log = new Log("first", "first.log", Log.LogLevel.INFO) {
        };
        log.initialize();
        // After setCategory, messages must go to the second logger, which the WriterAppender
        // captures.
        log.setCategory("second");
        StringWriter second = new StringWriter();
        Logger.getLogger("second").addAppender(new WriterAppender(new SimpleLayout(), second));
        log.info("logged under the new category");
        assertTrue(second.toString().contains("logged under the new category"));

        AgentManagerConfig disabled = new AgentManagerConfig();
        disabled.load(new Element("agentmanager").setAttribute("enable", "false"));
        assertEquals("false", disabled.save().getAttributeValue("enable"));
    }
}
