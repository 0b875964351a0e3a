package network365.management;

/**
 * This is the base exception which occurs in the management layer. All exceptions
 * thrown in the management layer should extend this class.
 * 
 */
public class N365ManagementException extends Exception {

	/** Some unknown problem has occured */
    public final static int UNKNOWN = 0;
    /** There has been an internal error */
    public final static int INTERNAL = 1000;
    /** One of the parameters supplied was invalid */
    public final static int INVALID_PARAM = 1001;
    /** The entity already exists */
    public final static int ENTITY_EXISTS = 2000;
    /** The entity could not be found */
    public final static int ENTITY_NOT_FOUND = 2001;
    
    /**
     * Code for the exception.
     */
    private int code;
    
    /** The source of the exception */
    protected Exception source = null;
    
    /**
     * Constructs an exception with a message.
     * 
     * @param reason A short text describing why the exception 
     * was thrown.
     */
    public N365ManagementException(String reason) {
        super(reason);
    }
      
    /**
     * Constructs an exception with an exception code.
     * 
     * @param code the exception code
     */
    public N365ManagementException(int code) {
        super();
        this.code = code;
    }
    
    /**
     * Constructs an exception with a message and an exception code.
     * 
     * @param code the exception code
     * @param reason the reason for the error
     */
    public N365ManagementException(int code, String reason) {
        super(reason);
        this.code = code;
    }
      
    /**
     * Constructs a new exception with the given cause.
     * 
     * @param code the exception code
     * @param source The source of the exception
     */
    public N365ManagementException(int code, Exception source) {
        super(source.toString());
        this.source = source;
        this.code = code;
    }
    
    /**
     * Constructs a new exception with the given message and cause.
     * 
     * @param code the exception code
     * @param reason The description
     * @param source The source of the exception
     */
    public N365ManagementException(int code, String reason, Exception source) {
        super(reason);
        this.source = source;
        this.code = code;
    }
        
    /**
     * Returns a formatted description of this exception.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(64);
        buffer.append("N365ManagementException [" + this.code + "]");
        buffer.append(super.toString());
        if(source != null) {
        	buffer.append(": " + source);
        }
        return buffer.toString();
    }
    
    /**
     * Returns the exception code.
     * 
     * @return the exception code
     */
    public int getCode() {
        return code;
    }
    
    /** 
     * Gets the exception source.
     * 
     * @return the exception source
     */
    public Exception getSource() {
        return source;
    }
}
