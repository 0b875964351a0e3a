/*
 * Checks that PreservedProperties keeps empty values, drops removed keys when storing and writes
 * nothing once cleared. Also checks that MBeanFinder reports an MBean class whose static
 * initialiser fails, naming the class.
 */
package network365.management.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import network365.management.N365ManagementException;

import org.junit.Test;

/**
 * The utilities the log4j configuration and the MBean tree rest on.
 */
public class UtilsTest {

    @Test
    public void preservedPropertiesKeepEmptyValuesAndDropRemovedKeys() throws Exception {
        PreservedProperties props = new PreservedProperties();
        // The stream is ISO-8859-1, the encoding java.util.Properties uses.
        props.load(new ByteArrayInputStream("# head\na=1\nempty=\nb=2\n".getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("", props.getProperty("empty"));
        props.remove("a");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        props.store(out, null);
        String stored = out.toString("ISO-8859-1");
        assertTrue(stored.contains("empty="));
        assertTrue(stored.contains("b=2"));
        assertFalse(stored.contains("a=1"));
        props.clear();
        out.reset();
        props.store(out, null);
        // A cleared store writes nothing at all; the loaded # head comment and any date line are
        // gone too.
        assertEquals("", out.toString("ISO-8859-1"));
    }

    @Test
    public void anMBeanClassThatFailsToInitialiseIsReported() {
        try {
            // The failure of BrokenMBean's static initialiser must come back as
            // N365ManagementException naming Broken, not as a raw initialiser error.
            MBeanFinder.findMBeanForObject(new Broken());
            fail("an MBean class that cannot initialise was used");
        } catch (N365ManagementException expected) {
            assertTrue(expected.getMessage().contains("Broken"));
        }
    }

    public static class Broken {
    }

    public static class BrokenMBean {
        static {
            // The if (true) lets the static block throw while still compiling, because Java
            // rejects an initialiser that cannot complete normally.
            if (true) {
                throw new IllegalStateException("cannot initialise");
            }
        }

        public BrokenMBean(Object resource) {
        }
    }
}
