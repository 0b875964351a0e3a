/*
 * Tracks when a statistic started and when it was last sampled. The sample time is updated in
 * place, and the getters return fresh copies so callers never see later changes.
 */
package network365.management.sdk.statistics;

import java.io.Serializable;
import java.util.Date;

public class BaseStatistic implements Serializable
{

  protected Date startTime;
  protected Date lastSampleTime;

  protected BaseStatistic()
  {
    super();
    startTime = new Date();
    // This is a separate Date, not a shared reference, so the in-place update in
    // updateLastSampleTime never moves startTime.
    lastSampleTime = new Date(startTime.getTime());
  }

  protected BaseStatistic(BaseStatistic base)
  {
    super();
    startTime = new Date(base.startTime.getTime());
    lastSampleTime = new Date(base.lastSampleTime.getTime());
  }

  protected void reset()
  {
    startTime = new Date();
    lastSampleTime = new Date(startTime.getTime());
  }

  protected void updateLastSampleTime()
  {
    // To save garbage we update the existing date
    lastSampleTime.setTime(System.currentTimeMillis());
  }

  public synchronized Date getStartTime()
  {
    return new Date(startTime.getTime());
  }

  public synchronized Date getLastSampleTime()
  {
    // The copy matters because lastSampleTime is changed in place on each sample.
    return new Date(lastSampleTime.getTime());
  }

}//eof class BaseStatistic
