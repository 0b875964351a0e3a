package network365.management.sdk.logging;

import java.util.Iterator;

import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectListener;
import network365.management.sdk.utils.ParameterCheck;

import org.apache.log4j.Category;

/**
 * The LogViewManager gives access to the log entries through a LogViewer.
 * 
 * It exposes the log view as a ManagedObject and delegates all queries
 * to the wrapped LogViewer.
 */
public class LogViewManager implements ManagedObject
{

	/** The Constant log. */
	private static Category log = Category.getInstance( LogViewManager.class.getName() );

	
	/** log view manager type. */
	public static final String TYPE = "LogViewManager";

	
	/** The log view implementation. */
	private LogViewer logViewer;
	
	/** The name. */
	private String name;
	
	/** The display name. */
	private String displayName;

	/** The location. */
	private String location;
	
	
	
	/**
	 * Instantiates a new log view manager.
	 * 
	 * @param logViewer the log viewer
	 * @param name the name
	 * 
	 * @throws IllegalArgumentException the illegal argument exception
	 */
	public LogViewManager(LogViewer logViewer, String name) throws IllegalArgumentException {
		ParameterCheck.isNotNull(logViewer, "logViewer");
		this.logViewer = logViewer;
		this.name = name;

		displayName = name;
		
		location = "localhost";
	}

	// _________________________________________________________________________

	/**
	 * Gets the first entries from the log view.
	 * 
	 * @param max the max
	 * 
	 * @return the result set
	 * 
	 * @throws LogViewingException the log viewing exception
	 */
	public ResultSet getFirst(Integer max) throws LogViewingException
	{
		return logViewer.getFirst(max);
	}
	
	
	// _________________________________________________________________________

	/**
	 * Gets the last entries from the log view.
	 * 
	 * @param max the max
	 * 
	 * @return the result set
	 * 
	 * @throws LogViewingException the log viewing exception
	 */
	public ResultSet getLast(Integer max) throws LogViewingException
	{
		return logViewer.getLast(max);
	}
	
	
	// _________________________________________________________________________

	/**
	 * Gets the range entries from the log view.
	 * 
	 * @param from the from identifier
	 * @param to the to identifier
	 * 
	 * @return the result set
	 * 
	 * @throws LogViewingException the log viewing exception
	 */
	public ResultSet get(Integer from, Integer to) throws LogViewingException
	{
		return logViewer.get(from,to);
	}
	
	
	// _________________________________________________________________________

	/**
	 * Gets the next entries from the log view.
	 * 
	 * @param max the max
	 * @param from the from
	 * 
	 * @return the result set
	 * 
	 * @throws LogViewingException the log viewing exception
	 */
	public ResultSet getNext(Integer max, Object from) throws LogViewingException
	{
		return logViewer.getNext(max, from);
	}
	
	
	// _________________________________________________________________________

	/**
	 * Gets the previous entries from the log view.
	 * 
	 * @param max the max
	 * @param from the from
	 * 
	 * @return the result set
	 * 
	 * @throws LogViewingException the log viewing exception
	 */
	public ResultSet getPrevious(Integer max, Object from) throws LogViewingException
	{
		return logViewer.getPrevious(max,from);
	}
	

	// ________________________________________________________________________
	/** Mandatory method to implement the ManagedObject interface.
	 * 
	 * @return the managed object type
	 */
	public String getType(){
		return TYPE;
	}

	// ________________________________________________________________________
	/** Mandatory method to implement the ManagedObject interface.
	 * 
	 * @return the managed object name
	 */
	public String getName(){
		return name;
	}

	// ________________________________________________________________________
	/** Mandatory method to implement the ManagedObject interface.
	 * 
	 * @return the managed object display name
	 */
	public String getDisplayName(){
		return displayName;
	}

	// ________________________________________________________________________
	/** Mandatory method to implement the ManagedObject interface.
	 * 
	 * @return the managed object location
	 */
	public String getLocation(){
		return location;
	}

	// ________________________________________________________________________
	/** Mandatory method to implement the ManagedObject interface.
	 * It always returns null.
	 * 
	 * @return the ManagedObject children
	 */
	public Iterator getChildren(){
		return null;
	}

	// ________________________________________________________________________
	/** Mandatory method to implement the ManagedObject interface.
	 * 
	 * @param mol the subject to be registered (not using the ManagedObjectListener,
	 * therefore no implementation)
	 */
	public void registerManagedObjectListener(ManagedObjectListener mol){
	}

	// ________________________________________________________________________
	/** Mandatory method to implement the ManagedObject interface.
	 * 
	 * @param mol the subject to be unregistered (not using the ManagedObjectListener,
	 * therefore no implementation)
	 */
	public void unregisterManagedObjectListener(ManagedObjectListener mol){
	}
	

}
