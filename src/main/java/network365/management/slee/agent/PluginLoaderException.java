package network365.management.slee.agent;

/**
 * The <code>PluginLoaderException</code> is thrown when there is an error
 * loading the plugin class into memory, either by an exception in the class
 * loader of eventual source code location (for example while accessing a jar).
 */
public final class PluginLoaderException extends Exception {
    private Throwable embedded;

    /**
     * Constructor
     */
    public PluginLoaderException() {
        super();
    }

    /**
     * Constructor that describes the exception but doesn't include a description
     * of the underlying root cause
     * 
     * @param rootCause
     *            The root cause of this exception.
     */
    public PluginLoaderException(Throwable rootCause) {
        super();
        this.embedded = rootCause;
    }

    /**
     * Constructor that includes a description
     * 
     * @param message
     *            A string describing the reason.
     */
    public PluginLoaderException(String message) {
        super(message);
    }

    /**
     * Constructor that includes a description and the underlying root cause
     * 
     * @param message
     *            A string describing the reason.
     * @param rootCause
     *            The root cause of this exception.
     */
    public PluginLoaderException(String message, Throwable rootCause) {
        super(message);
        this.embedded = rootCause;
    }

    /**
     * Get the underlying root cause of this exception.
     * 
     * @return The root cause
     */
    public Throwable getEmbedded() {
        return (embedded);
    }
}
