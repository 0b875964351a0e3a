/*
 * Starts an MBean descriptor with defaults: never persisted, log and export off, visibility 1.
 */
package network365.management.sdk.jmx;

public class MBeanDescriptor extends BaseDescriptor
{

	public MBeanDescriptor()
	{
		setField("descriptortype", "mbean");
		setField("persistPolicy", "never");
		setField("log", "F");
		setField("export", "F");
		setField("visibility", "1");
	}
}
