/*
 * Builds a throwaway SLEE home by copying ./conf into a temporary directory and rewriting its
 * ports and log path. The test's own JVM then runs the SLEE programs as children with the same
 * classpath and log4j config. start launches a long-running SLEE, and a daemon thread collects its
 * merged output, which waitFor, output and waitForExit read. run executes Main to completion and
 * returns its status and output.
 */
package network365.management.slee.agent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * A SLEE home made from a temporary copy of the shipped conf/ with free
 * loopback ports, whose programs run as child JVMs the way the README starts them.
 */
public class SleeFixture {

    public final File home;
    public final int agentManagerPort;
    public final int connectorPort;
    public final int rmiRegistryPort;
    public final int loggingPort;

    /**
     * Set by start; waitFor, waitForExit and destroy act on it, so start must come first.
     */
    private Process slee;
    /**
     * A StringBuffer because the pump thread appends while the test thread reads.
     */
    private final StringBuffer sleeOutput = new StringBuffer();

    public SleeFixture() throws IOException {
        home = Files.createTempDirectory("slee").toFile();
        // Relative to the working directory, so tests must run from the project root.
        Path from = new File("conf").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = home.toPath().resolve("conf").resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else if (!p.getFileName().toString().matches(".*\\.xml\\.[0-9]+")) {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Each port is one the OS picked as free; the socket is closed again before the port is
        // used.
        agentManagerPort = freePort();
        connectorPort = freePort();
        rmiRegistryPort = freePort();
        loggingPort = freePort();
        // edit throws if the default value is missing, so a change to the shipped config fails
        // here instead of leaving a default port.
        edit("conf/slee/server.xml", "port=\"9901\"", "port=\"" + agentManagerPort + "\"");
        edit("conf/slee/services.xml", ">9000<", ">" + connectorPort + "<");
        edit("conf/slee/services.xml", ">1099<", ">" + rmiRegistryPort + "<");
        edit("conf/slee/services.xml", ">9900<", ">" + loggingPort + "<");
        // Backslashes become forward slashes because a properties file treats a backslash as an
        // escape.
        edit("conf/log4j.properties", "File=logs/", "File=" + home.getAbsolutePath().replace('\\', '/') + "/logs/");
    }

    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public File file(String name) {
        return new File(home, name);
    }

    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.ISO_8859_1);
    }

    /**
     * Replaces every occurrence and rewrites the file in ISO-8859-1, the same charset read uses.
     */
    public void edit(String name, String from, String to) throws IOException {
        String text = read(name);
        if (!text.contains(from)) {
            throw new IllegalStateException(name + " has no " + from);
        }
        Files.write(file(name).toPath(), text.replace(from, to).getBytes(StandardCharsets.ISO_8859_1));
    }

    private ProcessBuilder java(String mainClass, List jvmArgs, String[] args) {
        List command = new ArrayList();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("-Dlog4j.configuration=file:" + file("conf/log4j.properties").getAbsolutePath());
        command.addAll(jvmArgs);
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        // The child runs in the temporary home so its relative paths resolve there, and stderr is
        // merged into stdout.
        return new ProcessBuilder(command).directory(home).redirectErrorStream(true);
    }

    /** Starts the SLEE in the background and waits until it prints the line given. */
    public Process start(String mainClass, List jvmArgs, String[] args, String readyLine) throws Exception {
        slee = java(mainClass, jvmArgs, args).start();
        final InputStream in = slee.getInputStream();
        Thread pump = new Thread() {
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    // Reads until EOF when the child closes its output; a read error just ends the
                    // pump.
                    for (int n; (n = in.read(buf)) > 0;) {
                        sleeOutput.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
                    }
                } catch (IOException ignore) {
                }
            }
        };
        // Daemon, so a SLEE that never exits cannot keep the test JVM alive.
        pump.setDaemon(true);
        pump.start();
        waitFor(readyLine, 60);
        return slee;
    }

    public Process startMain() throws Exception {
        return start(Main.class.getName(), new ArrayList(), new String[0], "Started.");
    }

    public void waitFor(String text, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (sleeOutput.indexOf(text) < 0) {
            // Fails early if the child has already died instead of waiting out the full timeout;
            // the message carries everything printed so far.
            if (System.currentTimeMillis() > end || !slee.isAlive()) {
                throw new IllegalStateException("No '" + text + "' from the SLEE:\n" + sleeOutput);
            }
            Thread.sleep(100);
        }
    }

    public String output() {
        return sleeOutput.toString();
    }

    public int waitForExit(int seconds) throws InterruptedException {
        if (!slee.waitFor(seconds, TimeUnit.SECONDS)) {
            throw new IllegalStateException("The SLEE did not exit:\n" + sleeOutput);
        }
        // Leaves time for the pump thread to append the last output before callers read output().
        Thread.sleep(200);
        return slee.exitValue();
    }

    /** The exit status and output of a command. */
    public static class Result {
        public final int status;
        public final String output;

        Result(int status, String output) {
            this.status = status;
            this.output = output;
        }
    }

    /** Runs Main with the arguments given to its end. */
    public Result run(String... args) throws Exception {
        Process p = java(Main.class.getName(), new ArrayList(), args).start();
        // All output is read to EOF before waiting, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        p.waitFor(60, TimeUnit.SECONDS);
        return new Result(p.exitValue(), out);
    }

    public void destroy() {
        if (slee != null && slee.isAlive()) {
            slee.destroyForcibly();
        }
    }
}
