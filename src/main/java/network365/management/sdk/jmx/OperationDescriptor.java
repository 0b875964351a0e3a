/*
 * Creates an operation-type descriptor whose role field is preset to operation.
 */
package network365.management.sdk.jmx;

public class OperationDescriptor extends BaseDescriptor
{

	public OperationDescriptor()
	{
		setField("descriptortype", "operation");
		setField("role", "operation");

	}
}
