/*
 * Keeps one shared Calendar, captured when the singleton is first built, that callers shift by
 * whole days or set to a time of day. Setting the time also resets any attached VirtualClock.
 */
package network365.management.slee.utils;

import java.util.Calendar;
import java.util.Date;

public class CalendarHelper {
	
	public static CalendarHelper ourInstance;
	
	private VirtualClock clock = null;
	
	private Calendar calendar;

	static synchronized public CalendarHelper getInstance(){
		if(ourInstance == null){
			ourInstance = new CalendarHelper();
		}
		return ourInstance;
	}
	
	protected CalendarHelper (){
		calendar = Calendar.getInstance();
	}
	
	public void setClock(VirtualClock clck){
		clock = clck;
	}
	
	/**
	 * Builds a fresh Calendar, so this returns the current system time rather than the shared
	 * calendar's time.
	 */
	public Date getTime(){
		return Calendar.getInstance().getTime();
	}
	
	public Calendar getCalendar(){
		return calendar;
	}
	
	public void forwardToTomorrow(){
		getCalendar().add(Calendar.HOUR_OF_DAY, 24);
	}
	
	public void backwardToToday(){
		getCalendar().add(Calendar.HOUR_OF_DAY, -24);
	}
	
	public void setTimeOfDay(int hour, int mins, int secs ){

		Calendar cal = getCalendar();
		
		cal.set(Calendar.HOUR_OF_DAY, hour);		
		cal.set(Calendar.MINUTE, mins);
		cal.set(Calendar.SECOND, secs);
		
		// The clock receives the calendar's epoch milliseconds only here; the day shifts above
		// change the calendar alone.
		if(clock!=null) clock.reset(cal.getTime().getTime());
		
	}
	
}
