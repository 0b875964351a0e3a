package network365.management.slee.agent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.log4j.Category;

/**
 * This class is the Entry point for SLEE server
 */
public class SLEE {
	/** Global log for SLEE. */
	private static Category log = Category.getInstance(SLEE.class
			.getName());

	/**
	 * Startup sequence: the home directory is set before loadConfig(), and the agent is started
	 * before waiting for a stop signal.
	 */
	public static void main(String args[]) {

		try {
			Agent agent = Agent.getInstance();

			/* System properties must set before loading config */
			agent.setHomeDir(System.getProperty("slee.home"));
			
			agent.loadConfig();
			agent.start();
			
			/*
			 * If system property slee.stop is set, poll once a second until
			 * the named file exists, then stop the agent.
			 */
			if (System.getProperty("slee.stop") != null) {
				// Checks once per second for the stop file; the agent stops and the process exits
				// with status 0 once it appears.
				File f = new File(System.getProperty("slee.stop"));
				while (true) {
					if (f.exists()) {
						agent.stop();
						System.exit(0);
					}
					Thread.sleep(1000);
				}
			} else {

				System.out
						.println("Slee is running, enter 'q' to quit:");
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(System.in));
				String s = "";
				// Only an exact "q" line stops the agent. readLine() returns null at end of input,
				// which ends the loop.
				while (s != null) {
					s = reader.readLine();
					if ("q".equals(s)) {
						agent.stop();
						System.exit(0);
					}
				}
				// End of input also stops the agent before exiting normally.
				agent.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while loading, starting, waiting or stopping prints the trace and exits
			// with status -1.
			System.exit(-1);
		}

		System.exit(0);
	}
	
}
