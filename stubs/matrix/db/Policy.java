// Stand-in for the ENOVIA kernel's Policy: its name.
package matrix.db;

public class Policy
{
	final String name;

	public Policy(String name)
	{
		this.name = name;
	}
}
