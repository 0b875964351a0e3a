/*
 * Management exception carrying an error code, message and cause, all handed unchanged to its
 * parent.
 */
package network365.management.sdk.jmx;

import network365.management.N365ManagementException;

public class TreeModelException extends N365ManagementException
{

	public TreeModelException(int errorCode, String message, Exception ex)
	{
		super(errorCode, message, ex);
	}

}
