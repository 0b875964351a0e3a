/*
 * Tracks a long value that must stay within inclusive bounds fixed at construction, along with the
 * lowest and highest values accepted so far. setCurrentValue is the only mutator besides reset.
 * reset clears the samples but keeps the bounds, and every public method is synchronized on the
 * instance.
 */
package network365.management.sdk.statistics;

import java.io.Serializable;

public class BoundedRange extends BaseStatistic implements Serializable
{

  protected long upperBound;
  protected long lowerBound;
  protected long minimumValue;
  protected long maximumValue;
  protected long currentValue;

  public BoundedRange(long lowerBound, long upperBound)
  {
    super();
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    setInitialState();
  }

  /**
   * @return a copy of this BoundedRange that is a completely separate object so modifications do not affect this object.
   */
  public synchronized Object clone()
  {
    return new BoundedRange(this);
  }

  public synchronized void reset()
  {
    super.reset();
    this.setInitialState();
  }

  public synchronized long getLowerBound()
  {
    return lowerBound;
  }

  public synchronized long getUpperBound()
  {
    return upperBound;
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

  public synchronized void setCurrentValue(long currentValue) throws IllegalArgumentException
  {

    // Both bounds are inclusive, and an out-of-range value changes nothing and throws. Example:
    // with bounds 0 and 100, samples 40 then 70 leave minimum 40, maximum 70 and current 70, while
    // 150 throws. If lowerBound exceeds upperBound, no value passes.
    if ((currentValue >= lowerBound) && (currentValue <= upperBound))
    {
      this.currentValue = currentValue;
      if (maximumValue < currentValue)
      {
        maximumValue = currentValue;
      }
      if (minimumValue > currentValue)
      {
        minimumValue = currentValue;
      }

      updateLastSampleTime();
    }
    else
    {
      StringBuffer buffer = new StringBuffer(128);
      buffer.append("The specified value [");
      buffer.append(currentValue);
      buffer.append("] is outside the range for this statistic: lower=[");
      buffer.append(lowerBound);
      buffer.append("], upper=[");
      buffer.append(upperBound);
      buffer.append("]");
      throw new IllegalArgumentException(buffer.toString());
    }

  }//eof setCurrentValue()

  /**
   * Copies inherited state through super(base), then every field, so clone yields a separate
   * object.
   */
  protected BoundedRange(BoundedRange base)
  {

    super(base);

    this.upperBound = base.upperBound;
    this.lowerBound = base.lowerBound;
    this.minimumValue = base.minimumValue;
    this.maximumValue = base.maximumValue;
    this.currentValue = base.currentValue;

  }

  private void setInitialState()
  {

    // Sentinels are chosen so the first accepted value replaces both. Until then getMinimumValue
    // returns Long.MAX_VALUE and getMaximumValue returns Long.MIN_VALUE.
    this.minimumValue = Long.MAX_VALUE;
    this.maximumValue = Long.MIN_VALUE;
    this.currentValue = 0L;

  }//eof setInitialState()

}//eof class BoundedRange
