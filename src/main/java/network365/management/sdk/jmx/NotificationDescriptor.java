/*
 * Creates a descriptor whose descriptortype field is preset to notification.
 */
package network365.management.sdk.jmx;

public class NotificationDescriptor extends BaseDescriptor
{

	public NotificationDescriptor()
	{
		setField("descriptortype", "notification");
	}
}
