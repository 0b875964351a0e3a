/*
 * Counts occurrences of an event. increment adds one under the instance lock and calls the
 * inherited updateLastSampleTime, reset returns the count to zero, and clone copies it through the
 * protected copy constructor.
 */
package network365.management.sdk.statistics;

import java.io.Serializable;

public class Counter extends BaseStatistic implements Serializable
{

  protected long count;

  public Counter()
  {
    super();
    setInitialState();
  }

  /**
   * @return a completely separate New instance.
   */
  public synchronized Object clone()
  {
    return new Counter(this);
  }

  public synchronized void reset()
  {
    super.reset();
    this.setInitialState();
  }

  public synchronized long getCount()
  {
    return count;
  }

  public synchronized void increment()
  {
    count++;
    updateLastSampleTime();
  }

  protected Counter(Counter base)
  {

    super(base);
    this.count = base.count;

  }

  private void setInitialState()
  {
    this.count = 0;
  }

}//eof class Counter
