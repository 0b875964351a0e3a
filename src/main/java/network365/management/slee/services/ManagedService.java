/*
 * Exposes a managed service's state, timing, startup mode, naming and lifecycle operations as
 * public methods of an abstract type, each passing straight to the same-named ManagedServiceImpl
 * method with its arguments unchanged and returning that result. Concrete services extend it, and
 * the lifecycle calls add locking on the instance.
 */
package network365.management.slee.services;

import network365.management.slee.agent.ServiceContext;

public abstract class ManagedService extends ManagedServiceImpl {

	private int state = 0;
	private String stateMsg = "Stopped";
	private int serviceState = 0;
	private String serviceStateMsg = "OK";
	private String startTime = null;
	private String endTime = null;
	private int startUpMode;

	public Integer getState() {
		return super.getState();
	}

	public String getStateMsg() {
		return super.getStateMsg();
	}

	public Integer getServiceState() {
		return super.getServiceState();
	}

	public String getServiceStateMsg() {
		return super.getServiceStateMsg();
	}

	public String getStartTime() {
		return super.getStartTime();
	}

	/**
	 * Any exception the inherited setter throws passes to the caller unchanged.
	 */
	public void setStartTime( String val ) throws Exception {
		super.setStartTime( val );
	}

	public String getEndTime() {
		return super.getEndTime();
	}

	public void setEndTime( String val ) throws Exception {
		super.setEndTime( val );
	}

	public Integer getStartUpMode() {
		return super.getStartUpMode();
	}
	
	public void setStartUpMode( Integer val ) {
		super.setStartUpMode( val );
	}
	
	public void setName( String name ) {
		super.setName( name );
	}

	public void setDisplayName( String displayName ) {
		super.setDisplayName( displayName );
	}

	public void setLocation( String location ) {
		super.setLocation( location );
	}
	
	public String getName() {
		return super.getName();
	}

	public String getDisplayName() {
		return super.getDisplayName();
	}

	public String getLocation() {
		return super.getLocation();
	}
	
	/**
	 * Takes the state code and its message in one call and hands both to the inherited setter.
	 */
	public void setServiceState( int newState, String msg ) {
		super.setServiceState( newState, msg );
	}
	
	public void setServiceContext( ServiceContext context ) {
		super.setServiceContext( context );
	}
	
	/**
	 * Synchronized on this instance, so start, stop, shutdown and reset never run at the same time
	 * on one service object; exceptions from the inherited start reach the caller.
	 */
	public synchronized void start() throws Exception {
		super.start();
	}
	
	public synchronized void stop() throws Exception {
		super.stop();
	}
	
	public synchronized void shutdown() {
		super.shutdown();
	}
	
	public synchronized void reset() {
		super.reset();
	}
	
}
