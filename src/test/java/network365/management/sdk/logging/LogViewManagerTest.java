/*
 * Registers a LogViewManager over TenLines, a viewer of ten fixed lines, in a new MBean server and
 * pages through it by invoke. The context returned with each page is passed back to getNext and
 * getPrevious, so the MBean must hand it through unchanged. TenLines keeps the context as the from
 * and to indexes of the page just returned.
 */
package network365.management.sdk.logging;

import static org.junit.Assert.assertEquals;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import network365.management.sdk.utils.MBeanFinder;

import org.junit.Test;

/**
 * Job 19: LogViewManager's MBean pages through a caller's LogViewer.
 */
public class LogViewManagerTest {

    /** A caller's viewer over ten entries; the context is the index after the last entry handed out. */
    static class TenLines implements LogViewer {
        private ResultSet page(int from, int count) {
            from = Math.max(0, from);
            int to = Math.min(10, from + count);
            LogEntry[] entries = new LogEntry[Math.max(0, to - from)];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new LogEntry();
                entries[i].setMessage("line " + (from + i));
            }
            ResultSet rs = new ResultSet();
            rs.setEntries(entries);
            rs.setContext(new int[] { from, to });
            return rs;
        }

        public ResultSet getFirst(int count) {
            return page(0, count);
        }

        public ResultSet getLast(int count) {
            return page(10 - count, count);
        }

        public ResultSet get(int first, int count) {
            return page(first, count);
        }

        public ResultSet getNext(int count, Object context) {
            return page(((int[]) context)[1], count);
        }

        public ResultSet getPrevious(int count, Object context) {
            return page(((int[]) context)[0] - count, count);
        }
    }

    private static final String[] INT = { "java.lang.Integer" };
    private static final String[] INT_OBJ = { "java.lang.Integer", "java.lang.Object" };

    @Test
    public void pagesForwardAndBack() throws Exception {
        // newMBeanServer keeps no reference in the factory, so this server is private to the test.
        MBeanServer server = MBeanServerFactory.newMBeanServer("test");
        ObjectName name = new ObjectName("test:Type=LogViewManager,Name=events");
        server.registerMBean(MBeanFinder.findMBeanForObject(new LogViewManager(new TenLines(), "events")), name);

        ResultSet first = (ResultSet) server.invoke(name, "getFirst", new Object[] { Integer.valueOf(3) }, INT);
        assertLines(first, 0, 3);
        ResultSet next = (ResultSet) server.invoke(name, "getNext", new Object[] { Integer.valueOf(3), first.getContext() }, INT_OBJ);
        assertLines(next, 3, 3);
        ResultSet back = (ResultSet) server.invoke(name, "getPrevious", new Object[] { Integer.valueOf(2), next.getContext() }, INT_OBJ);
        assertLines(back, 1, 2);
        assertLines((ResultSet) server.invoke(name, "getLast", new Object[] { Integer.valueOf(2) }, INT), 8, 2);
        assertLines((ResultSet) server.invoke(name, "get", new Object[] { Integer.valueOf(4), Integer.valueOf(2) },
                new String[] { "java.lang.Integer", "java.lang.Integer" }), 4, 2);
    }

    /**
     * Checks the entry count and that entry i reads line from+i.
     */
    private static void assertLines(ResultSet rs, int from, int count) {
        assertEquals(count, rs.getEntries().length);
        for (int i = 0; i < count; i++) {
            assertEquals("line " + (from + i), rs.getEntries()[i].getMessage());
        }
    }
}
