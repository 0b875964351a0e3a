/*
 * Hands out one shared Sleep with no clock, or builds a new Sleep bound to the given VirtualClock.
 */
package network365.management.slee.utils;

public class SleepFactory {
	static Sleep instance = new Sleep(); 
	public static Sleep getInstance(){
		return instance;
	}
	public static Sleep newInstance(VirtualClock clock){
		Sleep n = new Sleep();
		n.setClock(clock);
		return n;
	}
}
