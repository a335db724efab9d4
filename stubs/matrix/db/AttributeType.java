// Stand-in for the ENOVIA kernel's AttributeType: its name.
package matrix.db;

public class AttributeType
{
	final String name;

	public AttributeType(String name)
	{
		this.name = name;
	}
}
