/*
 * Creates an operation-type descriptor whose role field marks it as a constructor.
 */
package network365.management.sdk.jmx;

public class ConstructorDescriptor extends BaseDescriptor
{

	public ConstructorDescriptor()
	{
		setField("descriptortype", "operation");
		setField("role", "constructor");
	}
}
