/*
 * Runs a license check for the current context; if that check throws, the exception message is
 * shown through an MQL notice and 1 is returned, otherwise 0 is returned.
 */
import com.dassault_systemes.enovia.unifiedchange.dictionary.PLMJUnifiedChangeUtils;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class UnifiedChangeCommonUserTriggers_mxJPO
{
	// ----------------------------------------------------------------
	// Static logger initialization .
	// ----------------------------------------------------------------
	protected static final XLogger _log = XLoggerFactory.getXLogger("ChangeCommon");

	// ----------------------------------------------------------------
	// Blocks the action (returns 1 with a notice) when the full license check fails
	// ----------------------------------------------------------------
	public int checkFullLicense(Context context, String[] args) throws Exception
	{
		// args[0] is used only for this log line, but reading it still requires a non-empty args
		// array.
		_log.trace("checkFullLicense start on id : {}", args[0]);
		
		try
        {
			PLMJUnifiedChangeUtils.checkForFullLicenseAllowed(context);
		} 
		catch (Exception e)
		{
			// The message is bound as the $1 parameter rather than concatenated into the command
			// text.
			MqlUtil.mqlCommand(context, "notice $1", e.getMessage());
			return 1;
		}

		return 0;
	}
}
