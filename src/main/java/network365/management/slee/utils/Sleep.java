/*
 * Pauses for a given number of milliseconds, using Thread.sleep when no VirtualClock is set and
 * otherwise handing the pause to the clock.
 */
package network365.management.slee.utils;

public class Sleep {
	VirtualClock clock = null;
	int instance=0;
	public void setClock(VirtualClock clck){
		instance++;
		clock=clck;
	}
	public VirtualClock getClock(){
		return clock;
	}
	public void sleep(long millis) throws InterruptedException{
		int inst=instance;

		if(clock==null) Thread.sleep(millis);
		else{
			
			clock.pauseFor(millis);
		}
		
		

	}
}
