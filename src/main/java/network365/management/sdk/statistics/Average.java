/*
 * Keeps a running count and sum of double samples so their mean can be read at any time. Every
 * public method is synchronized on the instance, so a reader never sees the count and sum from
 * different updates. clone goes through the protected copy constructor, which copies inherited
 * state through super(base) before the three fields.
 */
package network365.management.sdk.statistics;

import java.io.Serializable;

public class Average extends BaseStatistic implements Serializable
{

    protected long totalRecordings;
    protected double totalValue;
    protected double currentValue;

    public Average()
    {
        super();
        setInitialState();
    }

    public synchronized Object clone()
    {
        return new Average(this);
    }

    public synchronized void reset()
    {
        super.reset();
        setInitialState();
    }

    public synchronized double getCurrentValue()
    {
        return currentValue;
    }

    public synchronized long getTotalRecordings()
    {
        return totalRecordings;
    }

    public synchronized double getTotalValue()
    {
        return totalValue;
    }

    public synchronized double getAverage()
    {

        // Returns 0 before any sample, which avoids dividing by zero; a zero sum after samples
        // such as -1 and 1 also returns 0. Example: samples 2 and 4 give 6 / 2 = 3.
        if(totalValue == 0 || totalRecordings == 0) return 0f;
        return totalValue / totalRecordings;

    }

    public synchronized void setCurrentValue(double average)
    {
        this.currentValue = average;
        totalRecordings++;
        totalValue += average;
        updateLastSampleTime();
    }

    protected Average(Average base)
    {

        super(base);
        this.currentValue = base.currentValue;
        this.totalRecordings = base.totalRecordings;
        this.totalValue = base.totalValue;

    }

    private void setInitialState()
    {

        currentValue = 0f;
        totalRecordings = 0;
        totalValue = 0f;

    }

}
