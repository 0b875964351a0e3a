/*
 * Accumulates durations of events reported through setLastEventTiming: a count, a running total,
 * and the shortest, longest and most recent duration. timeUnit is only a label stored with the
 * figures, and no value is converted between units. reset clears the figures but keeps timeUnit,
 * and all public methods lock the instance.
 */
package network365.management.sdk.statistics;

import java.io.Serializable;

public class EventTimer extends BaseStatistic implements Serializable
{

  protected long totalEvents;
  protected long totalEventTime;
  protected long minimumEventTiming;
  protected long maximumEventTiming;
  protected long lastEventTiming;
  protected int timeUnit;

  /**
   * Integer codes 0 to 5 are accepted by the int constructor; any other value is rejected there.
   */
  public interface UnitOfMeasurement
  {
    int NANOSECOND = 0;
    int MICROSECOND = 1;
    int MILLISECOND = 2;
    int SECOND = 3;
    int MINUTE = 4;
    int HOUR = 5;
  }

  /**
   * Uses milliseconds and sets the same starting figures as setInitialState.
   */
  public EventTimer()
  {
    super();
    this.totalEvents = 0;
    this.totalEventTime = 0;
    this.minimumEventTiming = Long.MAX_VALUE;
    this.maximumEventTiming = Long.MIN_VALUE;
    this.lastEventTiming = 0;
    this.timeUnit = UnitOfMeasurement.MILLISECOND;
  }

  public EventTimer(int unitOfMeasurement) throws IllegalArgumentException
  {
    super();
    // Each case copies a known code unchanged, so the switch serves only to reject an unknown
    // code, for example 7, with an IllegalArgumentException before any state is set.
    switch (unitOfMeasurement)
    {
      case UnitOfMeasurement.NANOSECOND:
      {
        this.timeUnit = UnitOfMeasurement.NANOSECOND;
        break;
      }

      case UnitOfMeasurement.MICROSECOND:
      {
        this.timeUnit = UnitOfMeasurement.MICROSECOND;
        break;
      }

      case UnitOfMeasurement.MILLISECOND:
      {
        this.timeUnit = UnitOfMeasurement.MILLISECOND;
        break;
      }

      case UnitOfMeasurement.SECOND:
      {
        this.timeUnit = UnitOfMeasurement.SECOND;
        break;
      }

      case UnitOfMeasurement.MINUTE:
      {
        this.timeUnit = UnitOfMeasurement.MINUTE;
        break;
      }

      case UnitOfMeasurement.HOUR:
      {
        this.timeUnit = UnitOfMeasurement.HOUR;
        break;
      }

      default:
      {
        StringBuffer buffer = new StringBuffer(64);
        buffer.append("Invalid unit of measurement specified [");
        buffer.append(unitOfMeasurement);
        buffer.append("]");
        throw new IllegalArgumentException(buffer.toString());
      }
    }
    setInitialState();
  }

  public synchronized Object clone()
  {
    return new EventTimer(this);
  }

  public synchronized void reset()
  {
    super.reset();
    setInitialState();
  }

  public synchronized int getTimeUnit()
  {
    return this.timeUnit;
  }

  public synchronized long getTotalEvents()
  {
    return this.totalEvents;
  }

  public synchronized long getTotalEventTime()
  {
    return this.totalEventTime;
  }

  public synchronized long getMinimumEventTiming()
  {
    return this.minimumEventTiming;
  }

  public synchronized long getMaximumEventTiming()
  {
    return this.maximumEventTiming;
  }

  public synchronized long getLastEventTiming()
  {
    return this.lastEventTiming;
  }

  /**
   * Records the time the last event took, not the time at which it happened.
   *
   * @param lastEventTiming the duration of the last event
   */
  public synchronized void setLastEventTiming(long lastEventTiming)
  {

    // Example: durations 5, 12 and 3 give totalEvents 3, totalEventTime 20, minimum 3, maximum 12
    // and last 3. A mean is left to the caller as totalEventTime / totalEvents. Negative durations
    // are accepted as given.
    this.lastEventTiming = lastEventTiming;
    this.totalEvents++;
    this.totalEventTime += lastEventTiming;
    if (maximumEventTiming < lastEventTiming)
    {
      maximumEventTiming = lastEventTiming;
    }
    if (minimumEventTiming > lastEventTiming)
    {
      minimumEventTiming = lastEventTiming;
    }
    updateLastSampleTime();
  }

  protected EventTimer(EventTimer base)
  {
    super(base);
    this.totalEvents = base.totalEvents;
    this.totalEventTime = base.totalEventTime;
    this.minimumEventTiming = base.minimumEventTiming;
    this.maximumEventTiming = base.maximumEventTiming;
    this.lastEventTiming = base.lastEventTiming;
    this.timeUnit = base.timeUnit;
  }

  private void setInitialState()
  {
    this.totalEvents = 0;
    this.totalEventTime = 0;
    // Sentinels are chosen so the first recorded duration replaces both. Before any event the
    // minimum reads Long.MAX_VALUE and the maximum reads Long.MIN_VALUE.
    this.minimumEventTiming = Long.MAX_VALUE;
    this.maximumEventTiming = Long.MIN_VALUE;
    this.lastEventTiming = 0;
  }
}
