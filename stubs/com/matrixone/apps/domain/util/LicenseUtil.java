// Stand-in for the ENOVIA licence server: it always refuses.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class LicenseUtil
{
	public static void checkLicenseReserved(Context context, String product) throws Exception
	{
		throw new Exception("No licence of " + product + " is reserved for user " + context.getUser());
	}
}
