// Stand-in for the ENOVIA kernel's BusinessInterface: its name.
package matrix.db;

public class BusinessInterface
{
	final String name;

	public BusinessInterface(String name, Vault vault)
	{
		this.name = name;
	}
}
