// Stand-in for the ENOVIA kernel's AttributeList.
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute>
{
}
