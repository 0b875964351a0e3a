/*
 * Holds one batch of log entries and an optional context object, and validates both setters so the
 * object stays serializable.
 */
package network365.management.sdk.logging;

import java.io.Serializable;

public class ResultSet implements
        Serializable {
    /**
     * Either null or a Serializable object, as enforced by setContext.
     */
    private Object context;
    private LogEntry[] entries;

    public ResultSet() {
        this.context = null;
        // Starts as an empty array rather than null.
        this.entries = new LogEntry[0];
    }

    public Object getContext() {
        return context;
    }

    public void setContext(Object context)
            throws IllegalArgumentException {
        // Null clears the context; a non-serializable value is rejected before assignment, so the
        // previous context stays.
        if (context != null) {
            if (!(context instanceof Serializable)) {
                throw new IllegalArgumentException("Context is not serializable");
            }
        }
        this.context = context;
    }

    public LogEntry[] getEntries() {
        // Returns the stored array itself, not a copy.
        return entries;
    }

    public void setEntries(LogEntry[] entries) {
        // Null becomes an empty array, so getEntries never returns null.
        if (entries == null) {
            entries = new LogEntry[0];
        }

        this.entries = entries;
    }
}
