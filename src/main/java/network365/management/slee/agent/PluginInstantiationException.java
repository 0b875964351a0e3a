package network365.management.slee.agent;

/**
 * The <code>PluginInstantiationException</code> is thrown when there is an
 * error instantiating the plugin class, either by an exception in the class
 * loader of eventual source code location (for example while accessing a jar).
 */
public final class PluginInstantiationException extends Exception {
    private Throwable embedded;

    /**
     * Constructor
     */
    public PluginInstantiationException() {
        super();
    }

    /**
     * Constructor that describes the exception but doesn't include a description
     * of the underlying root cause
     * 
     * @param rootCause
     *            The root cause of this exception.
     */
    public PluginInstantiationException(Throwable rootCause) {
        super();
        this.embedded = rootCause;
    }

    /**
     * Constructor that includes a description
     * 
     * @param message
     *            A string describing the reason.
     */
    public PluginInstantiationException(String message) {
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
    public PluginInstantiationException(String message, Throwable rootCause) {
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
