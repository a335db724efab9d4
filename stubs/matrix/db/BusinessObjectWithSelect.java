// Stand-in for the ENOVIA kernel's BusinessObjectWithSelect: every value of each select.
package matrix.db;

import matrix.util.StringList;

import java.util.HashMap;
import java.util.Map;

public class BusinessObjectWithSelect
{
	final Map<String, StringList> values = new HashMap<>();

	public StringList getSelectDataList(String select)
	{
		return values.get(select);
	}
}
