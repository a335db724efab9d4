// Stand-in for the ENOVIA kernel's Relationship: a connection of the in-memory database.
package matrix.db;

public class Relationship
{
	private final String id;

	public Relationship(String id)
	{
		this.id = id;
	}

	public void remove(Context context) throws Exception
	{
		if (!context.links.removeIf(link -> link.id.equals(id)))
			throw new Exception("Relationship '" + id + "' does not exist");
	}
}
