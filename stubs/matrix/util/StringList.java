// Stand-in for the ENOVIA kernel's StringList: a list of String.
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String>
{
}
