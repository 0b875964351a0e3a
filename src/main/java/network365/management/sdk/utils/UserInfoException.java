package network365.management.sdk.utils;

/**
 * The UserInfo systems Exception class
 */
public class UserInfoException extends Exception
{
    /**  Exception Codes */
    public static final int UNKNOWN = 0;
    public static final int USER_EXISTS = 7000;
    public static final int INVALID_USER = 7001;
    public static final int INVALID_PASSWORD = 7002;
    public static final int USER_NOT_FOUND = 7003;
    public static final int USER_FILE_READ_ERROR = 7004;
    public static final int USER_FILE_WRITE_ERROR = 7005;
    
	private int code;
	
	/**
	 * The optional source exception
	 */
	protected Exception source = null;
	
	/**
	 * Creates a new UserInfoException
	 * 
	 * @param str The message
	 */
	public UserInfoException(String str)
	{
		super(str);
	}
	
	public UserInfoException(int code)
	{
	    this.code = code;
	}
	
	

	/**
	 * Constructor that stores an error code and a message
	 * @param code the error code
	 * @param msg the exception message
	 */
	public UserInfoException(int code, String msg)
	{
		super(msg);
		this.code = code;
	}
    
    
	public UserInfoException(int code, Exception source)
	{
		super(source.toString());
		this.source = source;
		this.code = code;
	}
	
    public String toString()
    {
		StringBuffer buffer = new StringBuffer(64);

        buffer.append("UserInfoException [" + code + "]");
		buffer.append(super.toString());
	
        if(source != null)
            buffer.append(": " + source);
            
        return buffer.toString();
    }
    
    public int getCode()
    {
        return code;
    }
    
    public Exception getSource()
    {
        return source;
    }
    

}
