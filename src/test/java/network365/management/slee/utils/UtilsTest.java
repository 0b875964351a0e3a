/*
 * Checks that VirtualClock barely advances during pauseFor and speeds up after setTickRate, and
 * that VersionedFile finds no versions for a file in a missing folder.
 */
package network365.management.slee.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The clock the scheduler reads and the versioned configuration files.
 */
public class UtilsTest {

    @Test(timeout = 30000)
    public void theClockPausesForADurationAndFollowsItsTickRate() throws Exception {
        VirtualClock clock = new VirtualClock(false, 0, 1);
        clock.start();
        try {
            Thread.sleep(300);
            long before = clock.ticks();
            clock.pauseFor(600);
            // Up to 200 ticks are allowed across the 600 ms pause.
            assertTrue("the clock ran while paused", clock.ticks() - before <= 200);

            clock.setTickRate(10);
            before = clock.ticks();
            Thread.sleep(600);
            assertTrue("the new tick rate was ignored", clock.ticks() - before >= 2000);
        } finally {
            clock.stopClock();
        }
    }

    @Test
    public void aFileInAMissingFolderHasNoVersions() {
        assertEquals(0, new VersionedFile(new File("missing-folder/services.xml")).getVersionNames().length);
    }
}
