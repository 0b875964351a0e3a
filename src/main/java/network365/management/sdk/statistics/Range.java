/*
 * Tracks a long value with no bounds, remembering the lowest and highest values ever set. Unlike
 * BoundedRange, it accepts any value and never throws. Locking on the instance keeps the three
 * fields consistent for readers.
 */
package network365.management.sdk.statistics;

import java.io.Serializable;

public class Range extends BaseStatistic implements Serializable
{

  protected long minimumValue;
  protected long maximumValue;
  protected long currentValue;

  public Range()
  {
    super();
    setInitialState();
  }

  /**
   * @return a completely separate new instance.
   */
  public synchronized Object clone()
  {
    return new Range(this);
  }

  public synchronized void reset()
  {
    super.reset();
    this.setInitialState();
  }

  public synchronized long getMinimumValue()
  {
    return minimumValue;
  }

  public synchronized long getMaximumValue()
  {
    return maximumValue;
  }

  public synchronized long getCurrentValue()
  {
    return currentValue;
  }

  public synchronized void setCurrentValue(long currentValue)
  {

    // Example: starting from the sentinels, setting -5 then 10 gives minimum -5, maximum 10 and
    // current 10. A single value sets both extremes.
    this.currentValue = currentValue;
    if (currentValue > maximumValue)
    {
      maximumValue = currentValue;
    }
    if (currentValue < minimumValue)
    {
      minimumValue = currentValue;
    }
    updateLastSampleTime();

  }//eof setCurrentValue()

  protected Range(Range base)
  {

    super(base);
    this.minimumValue = base.minimumValue;
    this.maximumValue = base.maximumValue;
    this.currentValue = base.currentValue;

  }//eof copy constructor

  private void setInitialState()
  {
    // Sentinels ensure the first value set replaces both extremes.
    this.maximumValue = Long.MIN_VALUE;
    this.minimumValue = Long.MAX_VALUE;
    this.currentValue = 0L;
  }

}//eof class Range
