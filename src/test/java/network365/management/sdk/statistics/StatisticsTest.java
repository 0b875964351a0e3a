/*
 * Exercises the statistics classes directly. Counter and Average accumulate and report their
 * values. Range keeps its minimum and maximum, and BoundedRange also rejects values outside its
 * bounds. EventTimer totals timings in a chosen unit. Clone and Java serialization must both
 * produce copies that keep their values.
 */
package network365.management.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * Job 18: the statistics record values and report them.
 */
public class StatisticsTest {

    @Test
    public void counterAndAverage() {
        Counter counter = new Counter();
        counter.increment();
        counter.increment();
        // The clone is taken at count 2 and stays there while the original moves on to 3, so the
        // copies share no state.
        Counter copy = (Counter) counter.clone();
        counter.increment();
        assertEquals(3, counter.getCount());
        assertEquals(2, copy.getCount());
        counter.reset();
        assertEquals(0, counter.getCount());

        Average average = new Average();
        // An average with no recordings reports 0.0.
        assertEquals(0.0, average.getAverage(), 0.0);
        average.setCurrentValue(2);
        average.setCurrentValue(4);
        average.setCurrentValue(9);
        // 2 + 4 + 9 = 15 over 3 recordings gives 5.0; the current value is the last one recorded,
        // 9.
        assertEquals(5.0, average.getAverage(), 1e-9);
        assertEquals(15.0, average.getTotalValue(), 1e-9);
        assertEquals(3, average.getTotalRecordings());
        assertEquals(9.0, average.getCurrentValue(), 0.0);
    }

    @Test
    public void rangesKeepTheirExtremes() {
        Range range = new Range();
        range.setCurrentValue(5);
        range.setCurrentValue(-3);
        range.setCurrentValue(2);
        // From 5, -3 and 2, the minimum is -3, the maximum 5 and the current value 2.
        assertEquals(-3, range.getMinimumValue());
        assertEquals(5, range.getMaximumValue());
        assertEquals(2, range.getCurrentValue());

        BoundedRange bounded = new BoundedRange(0, 10);
        bounded.setCurrentValue(7);
        bounded.setCurrentValue(3);
        try {
            // With bounds 0 and 10, the values 11 and -1 are rejected, and the rejected calls
            // leave the current value, minimum and maximum as 3, 3 and 7.
            bounded.setCurrentValue(11);
            fail("a value above the upper bound was taken");
        } catch (IllegalArgumentException expected) {
        }
        try {
            bounded.setCurrentValue(-1);
            fail("a value below the lower bound was taken");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(3, bounded.getCurrentValue());
        assertEquals(3, bounded.getMinimumValue());
        assertEquals(7, bounded.getMaximumValue());
        BoundedRange copy = (BoundedRange) bounded.clone();
        bounded.reset();
        // reset puts the maximum back to Long.MIN_VALUE, so the next value recorded becomes the
        // maximum, while the clone keeps 7.
        assertEquals(Long.MIN_VALUE, bounded.getMaximumValue());
        assertEquals(7, copy.getMaximumValue());
    }

    @Test
    public void eventTimerTotalsItsTimings() {
        EventTimer timer = new EventTimer(EventTimer.UnitOfMeasurement.MICROSECOND);
        timer.setLastEventTiming(30);
        timer.setLastEventTiming(10);
        timer.setLastEventTiming(20);
        assertEquals(3, timer.getTotalEvents());
        // 30 + 10 + 20 = 60 over three events; the last timing recorded was 20.
        assertEquals(60, timer.getTotalEventTime());
        assertEquals(10, timer.getMinimumEventTiming());
        assertEquals(30, timer.getMaximumEventTiming());
        assertEquals(20, timer.getLastEventTiming());
        assertEquals(EventTimer.UnitOfMeasurement.MICROSECOND, ((EventTimer) timer.clone()).getTimeUnit());
        try {
            // 6 is not an accepted unit code, so the constructor must throw.
            new EventTimer(6);
            fail("an unknown unit was taken");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aSerializedStatisticKeepsItsTimes() throws Exception {
        Counter counter = new Counter();
        counter.increment();
        // The pause makes the recorded times differ from the time of deserialisation, so equal
        // times show they were carried in the stream and not reset.
        Thread.sleep(20);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(counter);
        Counter copy = (Counter) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(1, copy.getCount());
        assertEquals(counter.getStartTime(), copy.getStartTime());
        assertEquals(counter.getLastSampleTime(), copy.getLastSampleTime());
    }
}
