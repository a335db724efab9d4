// Stand-in for the ENOVIA Common Components' MqlUtil: hands the command to the stand-in kernel.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class MqlUtil
{
	public static String mqlCommand(Context context, String command, String... args) throws Exception
	{
		return context.mql(command, args);
	}
}
