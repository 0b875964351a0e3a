package network365.management.sdk.logging;

import java.io.Serializable;
import java.util.Date;

/**
 * The class represents a single log entry.
 */
public class LogEntry implements Serializable
{
    /** The timestamp. */
    private Date timestamp = null;
    
    /** The severity. */
    private String severity = "";
    
    /** The module name. */
    private String moduleName = "";
    
    /** The correlation id. */
    private String correlationId = "";
    
    /** The message. */
    private String message = "";

	/**
	 * Instantiates a new log entry.
	 */
	public LogEntry(){
		
	}
    
	/**
	 * Gets the timestamp.
	 * 
	 * @return the timestamp
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the timestamp.
	 * 
	 * @param timestamp the new timestamp
	 */
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Gets the severity.
	 * 
	 * @return the severity
	 */
	public String getSeverity() {
		return severity;
	}

	/**
	 * Sets the severity.
	 * 
	 * @param severity the new severity
	 */
	public void setSeverity(String severity) {
		this.severity = (severity!=null?severity:"");
	}

	/**
	 * Gets the module name.
	 * 
	 * @return the module name
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * Sets the module name.
	 * 
	 * @param moduleName the new module name
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = (moduleName!=null?moduleName:"");
	}

	/**
	 * Gets the correlation id.
	 * 
	 * @return the correlation id
	 */
	public String getCorrelationId() {
		return correlationId;
	}

	/**
	 * Sets the correlation id.
	 * 
	 * @param correlationId the new correlation id
	 */
	public void setCorrelationId(String correlationId) {
		this.correlationId = (correlationId!=null?correlationId:"");
	}

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the message.
	 * 
	 * @param message the new message
	 */
	public void setMessage(String message) {
		this.message = (message!=null?message:"");
	}

}
