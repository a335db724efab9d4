// Stand-in for the ENOVIA kernel's Attribute: a value of an attribute type.
package matrix.db;

public class Attribute
{
	final AttributeType type;
	final String value;

	public Attribute(AttributeType type, String value)
	{
		this.type = type;
		this.value = value;
	}
}
