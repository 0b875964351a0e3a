/*
 * Command-line entry point for the management slee. It either sends one remote command to an
 * already running slee or starts a local agent in the foreground and waits until that agent is
 * asked to stop. parseArgs runs first and may call one of the remote-command methods, which read
 * the agent manager port and password from the loaded server configuration. Every finishing path
 * records its result in the shared exitStatus and doExit fields. command() then starts the agent
 * through run() only when nothing has set doExit, and it ends the process with exitStatus unless
 * -noexit was given.
 */
package network365.management.slee.agent;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.util.Properties;

/**
 * Simple management slee main class.
 *
 */
public final class Main {

    /**
     * Process exit codes passed to System.exit by command(). EXIT_RESTART is used when the running
     * agent reports a restart request, and EXIT_NOT_ALIVE only when the -isalive probe gets a
     * negative answer.
     */
    private static final int EXIT_SUCCESS   = 0;
    private static final int EXIT_RESTART   = 1;
    private static final int EXIT_ERROR     = 2;
    private static final int EXIT_NOT_ALIVE = 3;


    /**
     * Set in run() from Agent.getInstance() and reset to null once the agent fails or has stopped.
     */
    private Agent   agent;

    /**
     * Defaults used when -homedir or -configdir is absent. The remote commands pass both values to
     * ServerConfig.loadConfig, and run() passes them to the agent.
     */
    private String  homeDir = ".";
    private String  configDir = ServerConfig.DEFAULT_CONFIG_DIR_NAME;
    private boolean showUndocumented;
    private boolean disableConfigSave;
    private boolean disableFinalize;

    /**
     * doExit tells command() not to start the agent, and every path that completes some work sets
     * it together with exitStatus. disableExit comes from -noexit and makes command() return or
     * throw instead of calling System.exit.
     */
    private boolean disableExit = false;
    private boolean doExit      = false;
    private int     exitStatus  = EXIT_SUCCESS;


    Main() {
    }


    /**
     * The do/while(false) block works as a breakable block. A null configDir, a missing
     * version.properties resource or an IOException breaks out with success still false, which
     * prints the fixed fallback banner instead. A property that is absent from the resource prints
     * as "null" through string concatenation.
     */
    void showBanner() {
        boolean success = false;
        do {
            if (configDir == null) break;
            try {
                Properties  v = new Properties();
                InputStream is = Main.class.getResourceAsStream("/version.properties");
                if (is == null) break;
                // The stream is closed in finally, so it is released even when load throws.
                try { v.load(is); } finally { is.close(); }
                String description = v.getProperty("product.description");
                String version     = v.getProperty("product.version");
                String build       = v.getProperty("build.number");
                String copyRange   = v.getProperty("product.copyright.range");
                String copyStr     = "    Copyright (C) " + copyRange + " Example Corp. All rights reserved.";
                System.out.print(description+"   version "+version);
                System.out.println(" [build "+build+"]");
                System.out.println(copyStr);
            } catch (IOException ioe) {
                break;
            }
            // Reached only after all three banner lines have printed.
            success = true;
        } while (false);
        if (!success) {
            System.out.println("mZone Management SDK.");
            System.out.println("   Copyright (C) 2003 Example Corp. All rights reserved.");
            System.out.println("   (warning: unknown version, could not locate version.properties resource).");
        }
    }


    /**
     * Works in two phases. The loop records the flags, and any usage error returns at once with
     * doExit true and EXIT_ERROR set. After the loop, at most one remote command runs, in the
     * priority order isalive, restart, shutdown, status. For example, "-shutdown -isalive" only
     * probes the slee.
     */
    void parseArgs(String args[]) {
        boolean isShutdown  = false;
        boolean isRestart   = false;
        boolean isAlive     = false;
        boolean isStatus    = false;
        for (int x = 0; x < args.length; x++) {
            String arg = args[x];
            // -noexit also sets disableFinalize, so an embedding caller's JVM is not forced
            // through gc and finalization.
            if (arg.equals("-noexit")) {
                disableExit = true;
                disableFinalize = true;
            } else if (arg.equals("-homedir")) {
                // The bounds check guards the value argument, and ++x consumes that value so it is
                // not parsed as an option. For example, a lone "-homedir" gives a usage error.
                if (x + 1 >= args.length) {
                    doUsage("Missing argument for -homedir");
                    return;
                }
                homeDir = args[++x];
            } else if (arg.equals("-configdir")) {
                if (x + 1 >= args.length) {
                    doUsage("Missing argument for -configdir");
                    return;
                }
                configDir = args[++x];
            } else if (arg.equals("-help") || arg.equals("-h") || arg.equals("-?")) {
                doUsage(null);
                return;
            } else if (arg.equals("-shutdown")) {
                isShutdown = true;
            } else if (arg.equals("-restart")) {
                isRestart = true;
            } else if (arg.equals("-isalive")) {
                isAlive = true;
            } else if (arg.equals("-status")) {
                isStatus = true;
            } else if (arg.equals("-version")) {
                // This branch sets doExit without returning, so the remaining arguments are still
                // parsed and a remote command may still run afterwards.
                showBanner();
                doExit = true;
            } else if (arg.equals("-undoc")) {
                // showUndocumented is set before doUsage so that the undocumented section is
                // printed. doUsage then records success and doExit. Parsing continues after it.
                showUndocumented = true;
                doUsage(null);
            } else if (arg.equals("-noconfigsave")) {
                disableConfigSave = true;
            } else if (arg.equals("-nofinalize")) {
                disableFinalize = true;
            } else {
                doUsage("Unknown command line argument "+arg);
                return;
            }
        }
        if (isAlive) {
            externalSleeIsAlive();
        } else if (isRestart) {
            shutdownExternalSlee(true);
        } else if (isShutdown) {
            shutdownExternalSlee(false);
        } else if (isStatus) {
            externalSleeStatus();
        }
    }


    /**
     * Loads the configuration and requires the agent manager to be active. It then sends a
     * shutdown or restart request to the configured port with the configured password. Every
     * outcome sets doExit, so command() never starts a local agent afterwards. Any failure gives
     * EXIT_ERROR.
     */
    void shutdownExternalSlee(boolean isRestart) {
        try {
            ServerConfig.loadConfig(homeDir,configDir);
        } catch (Exception e) {
            System.out.println("Error: Failed to load a valid slee configuration from "+configDir);
            exitStatus = EXIT_ERROR;
            doExit     = true;
            return;
        }
        AgentManagerConfig config = ServerConfig.getServerConfig().getAgentManagerConfig();
        if (!config.getActive()) {
            System.out.println("Error: The slee is not running the agent manager.");
            exitStatus = EXIT_ERROR;
            doExit     = true;
            return;
        }
        int port = config.getPort();
        String password = config.getPassword();
        try {
            AgentManager.shutdownExternalAgent(port,password,isRestart);
            if (isRestart) {
                System.out.println("Slee restart command issued successfully.");
            } else {
                System.out.println("Slee shutdown command issued successfully.");
            }
        } catch (IOException ioe) {
            System.out.print("Warning: Cannot connect to the Slee on port " + port);
            // ConnectException and NoRouteToHostException are both subclasses of SocketException.
            // Any other IOException gets only the generic warning and its own text.
            if (ioe instanceof SocketException) {
                if (ioe instanceof ConnectException) {
                    System.out.print("; there may be nothing listening on this port.");
                } else if (ioe instanceof NoRouteToHostException) {
                    System.out.print("; no access to the host, there may be a firewall or router problem.");
                }
            }
            // Ends the line started by the print calls above.
            System.out.println("");
            System.out.println("Actual reason given: "+ioe);
            exitStatus = EXIT_ERROR;
            doExit     = true;
            return;
        }
        exitStatus = EXIT_SUCCESS;
        doExit     = true;
    }


    /**
     * Uses the same configuration checks as shutdownExternalSlee. A negative answer gives
     * EXIT_NOT_ALIVE (3), which keeps a slee that answers as unhealthy apart from one that cannot
     * be reached (EXIT_ERROR, 2).
     */
    void externalSleeIsAlive() {
        try {
            ServerConfig.loadConfig(homeDir,configDir);
        } catch (Exception e) {
            System.out.println("Error: Failed to load a valid slee configuration from "+configDir);
            exitStatus = EXIT_ERROR;
            doExit     = true;
            return;
        }
        AgentManagerConfig config = ServerConfig.getServerConfig().getAgentManagerConfig();
        if (!config.getActive()) {
            System.out.println("Error: The slee is not running the agent manager.");
            exitStatus = EXIT_ERROR;
            doExit     = true;
            return;
        }
        int port = config.getPort();
        String password = config.getPassword();
        try {
            if (!AgentManager.externalAgentIsAlive(port,password)) {
                System.out.println("The Slee is not alive");
                exitStatus = EXIT_NOT_ALIVE;
                doExit     = true;
                return;
            }
            System.out.println("The Slee is alive.");
        } catch (IOException ioe) {
            System.out.print("Warning: Cannot connect to the Slee on port "+port);
            if (ioe instanceof SocketException) {
                if (ioe instanceof ConnectException) {
                    System.out.print("; there may be nothing listening on this port.");
                } else if (ioe instanceof NoRouteToHostException) {
                    System.out.print("; no access to the host, there may be a firewall or router problem.");
                }
            }
            System.out.println("");
            System.out.println("Actual reason given: "+ioe);
            exitStatus = EXIT_ERROR;
            doExit     = true;
            return;
        }
        exitStatus = EXIT_SUCCESS;
        doExit     = true;
    }


    /**
     * A null response counts as an error. Any non-null string, including an empty one, is printed
     * and counts as success.
     */
    void externalSleeStatus() {
        try {
            ServerConfig.loadConfig(homeDir,configDir);
        } catch (Exception e) {
            System.out.println("Error: Failed to load a valid slee configuration from "+configDir);
            exitStatus = EXIT_ERROR;
            doExit     = true;
            return;
        }
        AgentManagerConfig config = ServerConfig.getServerConfig().getAgentManagerConfig();
        if (!config.getActive()) {
            System.out.println("Error: The slee is not running the agent manager.");
            exitStatus = EXIT_ERROR;
            doExit     = true;
            return;
        }
        int port = config.getPort();
        String password = config.getPassword();
        try {
            String status = AgentManager.externalAgentStatus(port,password);
            if (status == null) {
                System.out.println("The Slee status was returned as null");
                exitStatus = EXIT_ERROR;
                doExit     = true;
                return;
            }
            System.out.println("The status response from the Slee was '"+status+"'");
        } catch (IOException ioe) {
            System.out.print("Warning: Cannot connect to the Slee on port "+port);
            if (ioe instanceof SocketException) {
                if (ioe instanceof ConnectException) {
                    System.out.print("; there may be nothing listening on this port.");
                } else if (ioe instanceof NoRouteToHostException) {
                    System.out.print("; no access to the host, there may be a firewall or router problem.");
                }
            }
            System.out.println("");
            System.out.println("Actual reason given: "+ioe);
            exitStatus = EXIT_ERROR;
            doExit     = true;
            return;
        }
        exitStatus = EXIT_SUCCESS;
        doExit     = true;
    }


    /**
     * A null ex means a plain help request and gives EXIT_SUCCESS, while a non-null ex prints the
     * error and gives EXIT_ERROR. Both cases set doExit, so any call from parseArgs prevents the
     * agent from starting.
     */
    void doUsage(String ex) {
        System.out.println("Usage: <options>");
        System.out.println(" Note: not specifying a command option results in an implicit 'start' command");
        System.out.println("   -help                Displays this message");
        System.out.println("   -homedir <dir>       Specify the mzone management SDK home directory");
        System.out.println("                        (default .)");
        System.out.println("   -configdir <dir>     Specify the mzone management configuration directory");
        System.out.println("                        (default "+ServerConfig.DEFAULT_CONFIG_DIR_NAME+")");
        System.out.println("   -shutdown            Shutdown an existing instance of this slee.");
        System.out.println("   -restart             Restart an existing instance of this slee.");
        System.out.println("                        NOTE: The -shutdown and -restart options require");
        System.out.println("                        the same agent manager settings as the original");
        System.out.println("                        server instance. These settings are maintained in");
        System.out.println("                        the server.xml configuration file.");
        System.out.println("   -isalive             Determine if the slee is in good health");
        System.out.println("   -status              Obtain a description of the status of the slee");
        System.out.println("                        Typically following a false -isalive result");
        System.out.println("   -noexit              Do not call System.exit() from main(), simply return.");
        System.out.println("");
        if (showUndocumented) {
            System.out.println("Undocumented options:");
            System.out.println("   -undoc               Show help including undocumented options");
            System.out.println("   -noconfigsave        Disable saving configuration changes back to config dir");
            System.out.println("                        NOTE: Changes will obviously be lost!");
            System.out.println("   -nofinalize          Don't force finalization at server exit (-noexit will implicitly set this option)");
            System.out.println("");
        }
        if (ex != null) {
            System.out.println("Error: "+ex);
            exitStatus = EXIT_ERROR;
            doExit     = true;
            return;
        }
        exitStatus = EXIT_SUCCESS;
        doExit     = true;
    }


    /**
     * Runs in three stages. First it sets up the agent's home directory, config directory and
     * config-save flag, then calls loadConfig; this must finish before isAlreadyRunning and start
     * are called. Next it starts the agent, and finally it waits for a stop request. The first two
     * stages catch Throwable, so errors as well as exceptions end the run with EXIT_ERROR.
     */
    void run() {
        try {
            agent = Agent.getInstance();
            if (homeDir != null) {
                agent.setHomeDir(homeDir);
            }
            if (configDir != null) {
                agent.setConfigDir(configDir);
            }
            if (disableConfigSave) {
                agent.setConfigSaveEnabled(false);
            }
            agent.loadConfig();
        } catch (Throwable t) {
            System.out.println("Unexpected exception initializing management slee");
            t.printStackTrace();
            agent = null;
            exitStatus = EXIT_ERROR;
            doExit     = true;
            return;
        }
        try {
            // Refuses to start a second agent for the same configuration and returns EXIT_ERROR
            // without calling start.
            if (agent.isAlreadyRunning()) {
                System.out.println("Error: There already appears to be a management slee running this configuration.");
                exitStatus = EXIT_ERROR;
                doExit     = true;
                return;
            }
            agent.start();
            System.out.println("Started.");
        } catch (Throwable t) {
            System.out.println("Unexpected exception starting management slee");
            t.printStackTrace();
            agent = null;
            exitStatus = EXIT_ERROR;
            doExit     = true;
            return;
        }
        int exitCode = EXIT_SUCCESS;
        // Blocks until a stop is requested, then maps the run state to an exit code: shutdown
        // gives 0, restart gives 1 and any other state gives 2.
        switch (agent.waitForStopRequest()) {
        case ServerConfig.RUNSTATE_SHUTDOWN: // shutdown requested
            System.out.println("Shutdown request received.");
            break;
        case ServerConfig.RUNSTATE_RESTART: // restart requested
            System.out.println("Restart request received.");
            exitCode = EXIT_RESTART;
            break;
        default:
            exitCode = EXIT_ERROR;
        }
        try {
            // Waits five seconds before stopping. An interrupt only shortens the wait, and the
            // stop sequence still runs.
            Thread.sleep(5000);
        } catch (InterruptedException ie) {
            // the show must go on
        }
        System.out.println("Stopping server...");
        agent.stop();
        // The reference is dropped before System.gc so the agent can be collected and finalized.
        // This step is skipped with -nofinalize or -noexit.
        agent = null;
        if (!disableFinalize) {
            System.gc();
            System.runFinalization();
        }
        System.out.println("Stopped.");
        exitStatus = exitCode;
        doExit     = true;
    }


    /**
     * parseArgs always runs first, and the banner and agent run only when no option has set
     * doExit. With -noexit, a nonzero status is thrown as a RuntimeException so that a caller
     * invoking main directly sees the failure, while zero simply returns.
     */
    private void command(String args[]) {
        parseArgs(args);
        if (!doExit) {
            showBanner();
            run();
        }
        if (disableExit) {
            if (exitStatus != EXIT_SUCCESS) {
                System.out.println("Slee non-zero exit status ("+exitStatus+")");
                throw new RuntimeException("Slee non-zero exit status ("+exitStatus+")");
            }
            return;
        }
        System.exit(exitStatus);
    }


    public static final void main(String args[]) {
        (new Main()).command(args);
    }

}
