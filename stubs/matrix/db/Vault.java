// Stand-in for the ENOVIA kernel's Vault: the in-memory database has a single one.
package matrix.db;

public class Vault
{
	public Vault(String name)
	{
	}
}
