/*
 * Reports log-viewing failures as an N365ManagementException, forwarding every combination of
 * error code, message and nested exception to the matching superclass constructor.
 */
package network365.management.sdk.logging;

import network365.management.N365ManagementException;

public class LogViewingException extends N365ManagementException {
    public LogViewingException(String what) {
        super(what);
    }

    public LogViewingException(int error) {
        super(error);
    }

    public LogViewingException(int error,
                               String what) {
        super(error, what);
    }

    /**
     * Keeps the underlying exception attached as the nested cause, alongside the error code.
     */
    public LogViewingException(int error,
                               Exception nestedException) {
        super(error, nestedException);
    }

    public LogViewingException(int error,
                               String what,
                               Exception nestedException) {
        super(error, what, nestedException);
    }
}
