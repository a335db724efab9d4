// Stand-in for the ENOVIA kernel's RelationshipType: its name.
package matrix.db;

public class RelationshipType
{
	final String name;

	public RelationshipType(String name)
	{
		this.name = name;
	}
}
