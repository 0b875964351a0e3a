/*
 * Creates a descriptor whose descriptortype field is preset to attribute.
 */
package network365.management.sdk.jmx;

public class AttributeDescriptor extends BaseDescriptor
{

	public AttributeDescriptor()
	{
		setField("descriptortype", "attribute");
	}
}
