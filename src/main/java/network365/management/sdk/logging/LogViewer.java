/*
 * Declares paged reads over a log, each returning a ResultSet of entries or throwing
 * LogViewingException.
 */
package network365.management.sdk.logging;

public interface LogViewer {
    public ResultSet getFirst(int count)
            throws LogViewingException;

    public ResultSet getLast(int count)
            throws LogViewingException;

    public ResultSet get(int first,
                         int count)
            throws LogViewingException;

    /**
     * The context argument is an opaque object supplied by the caller.
     */
    public ResultSet getNext(int count,
                             Object context)
            throws LogViewingException;

    public ResultSet getPrevious(int count,
                                 Object context)
            throws LogViewingException;
}
