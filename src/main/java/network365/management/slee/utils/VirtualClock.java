/*
 * Runs a simulated clock on its own thread. Each loop sleeps 100/tickRate real milliseconds and,
 * unless paused, adds 100 virtual milliseconds to ticks, so the current time is epoch plus ticks.
 * A caller can block in pauseAfter or pauseFor while the loop counts a fixed duration down in
 * steps of at most 100, notifying on sync when it reaches zero.
 */
package network365.management.slee.utils;

public class VirtualClock extends Thread {
	
	private volatile boolean stop=false;
	private long ticks=0;
	private long epoch=0;
	private volatile double tickRate=1;
	private volatile boolean pause=false;
	private boolean fixed_duration=false;
	private long duration=0;
	private Object sync = new Object();
	static final long MS_HRS = 60*60*1000;
	static final long MS_MINS = 60*1000;
	static final long MS_SECS = 1000;
	public VirtualClock(boolean pause, long epoch, int tickRate){
		super();
		
		this.pause=pause;
		this.epoch=epoch;
		this.tickRate=tickRate;
	}
	
	// reset to time provided;
	public void reset(long t){
		synchronized(this){
			epoch=t;
			ticks=0;
		}
	}
	
	public void run(){
		while(!stop){
			// With tickRate 2 the loop sleeps 50 ms, so virtual time runs twice as fast as real
			// time.
			int sleeptime = (int) (100/tickRate);
			try {
				Thread.sleep(sleeptime);
			} catch (InterruptedException e) {
				// An interrupt skips this step's advance.
				continue;
			}
		
			// count down a fixed duration in steps of at most 100 ms
			if(fixed_duration){
				synchronized(sync){
					long r = duration < 100 ? duration : 100;
					if(!pause) skipBy(r);
					// Example: a duration of 250 is counted down in steps of 100, 100 and 50,
					// reaching zero on the third pass.
					duration -= r < duration ? r : duration;
					if(duration==0){
						fixed_duration=false;
						sync.notify();
					}
					// The countdown step replaces the usual 100 ms advance for this pass.
					continue;
				}
			}
			if(!pause)skipBy(100);

		}
	}

	public void pauseAfter(long duration) {
		pause(duration, true);
		
	}
	
	public void pauseFor(long duration) {
		pause(duration, false);
		
	}
	
	public void skipSecs(int i){
		skipBy(i*MS_SECS);
	}
	public void skipMins(int i){
		skipBy(i*MS_MINS);
	}
	public void skipHours(int i){
		skipBy(i*MS_HRS);
	}
	

	public void setTickRate(double d){
		tickRate=d;
	}
	public double getTickRate(){
		return tickRate;
	}
	public long ticks(){
		return ticks;
	}
	public long time(){
		return epoch+ticks;
	}
	public long mark(){
		return epoch+ticks;
	}
	public int delta( long m){
		int r=0;
		synchronized(this){
			// Virtual milliseconds since a value taken from mark, truncated to int.
			r= (int) (epoch+ticks-m);
		}
		return r;
	}
	
	public long hours(){
		// Counts whole hours of ticks only; epoch is not included.
		return ticks < MS_HRS ? 0 : ticks/MS_HRS;
	}
	
	public long mins(){
		return ticks < MS_MINS ? 0 : ticks/MS_MINS;
	}
	
	public long secs(){
		return ticks < MS_SECS ? 0 : ticks/MS_SECS;
	}
	
	public void stopClock(){
		stop=true;
	}
	
	public void setPause(boolean b){
		pause=b;
	}
	private void skipBy(long i){
		synchronized(this){
			ticks += i;
		}
	}
	// duration in millis
	private void pause(long amount, boolean force){

		// A zero amount pauses at once, without waiting.
		if(amount==0) {
			setPause(true);
			return;
		}
		duration=amount;
		// pauseFor stops time during the countdown, while pauseAfter keeps it running.
		if(!force) setPause(true);
		
		synchronized(sync){ 
			fixed_duration=true;

			while(fixed_duration){			
				try {
					sync.wait();
				} catch (InterruptedException e) {
				}
				// Afterwards pauseAfter leaves the clock paused and pauseFor resumes it.
				if(!fixed_duration) setPause(force);
			}
		}
	}
}
