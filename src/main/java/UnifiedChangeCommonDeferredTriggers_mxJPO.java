/*
 * Each method reads an object id from args[0], hands the real work to ChangeCommonServices and
 * returns 0 when it completes normally; the only shared state is the static logger. The two
 * promote methods catch any exception from the service and log it as a warning, so their failures
 * never change the return value. The notification method first checks through a type.kindof select
 * that the object is a Change Action, then collects the change request ids linked to it and checks
 * each one against a fresh ECMReport, sending a notification only when that report holds no
 * errors. The ownership method first filters on args[1] being "owner", then applies the same type
 * check before delegating.
 */
import com.dassault_systemes.enovia.unifiedchange.changedata.ChangeCommonServices;
import com.dassault_systemes.enovia.unifiedchange.dictionary.PLMJUnifiedChangeUtils;
import com.dassault_systemes.enovia.unifiedchange.ecmreport.ECMReport;

import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class UnifiedChangeCommonDeferredTriggers_mxJPO
{
	// ----------------------------------------------------------------
	// Static logger initialization .
	// ----------------------------------------------------------------
	protected static final XLogger _log = XLoggerFactory.getXLogger("ChangeCommon");

	public int promoteIssueToInWork(Context context, String[] args) throws Exception 
	{
		// args[0] is read outside the try block, so args must hold at least one element or the
		// method throws instead of logging a warning.
		_log.trace("promoteIssueToInWork  start: {}", args[0]);

		try {
			new ChangeCommonServices().promoteResolvedItemsToInWorkIfConditionsAreMet(context, args[0]);
			_log.trace("promoteIssueToInWork  END");
		} catch (Exception e) {
			_log.warn("promote Issue to In Work failed for Object : {}", args[0]);
		}

		return 0;
	}
	
	public int promoteIssueToInApproval(Context context, String[] args) throws Exception 
	{
		_log.trace("promoteIssueToInApproval  start: {}", args[0]);

		try {
			new ChangeCommonServices().promoteResolvedItemsToInApprovalIfConditionsAreMet(context,args[0]);
			_log.trace("promoteIssueToInApproval  END");
		} catch (Exception e) {
			_log.warn("promote Issue to In Approval failed for Object : {}", args[0]);
		}

		return 0;
	}

	public int sendNotificationIfChangeImplementationComplete(Context context, String args[]) throws Exception
	{
		_log.trace("sendNotificationIfChangeImplementationComplete start with objectId: {}", args[0]);

		// ====================================================================================
		// 1) Check if object is a Change Action
		// ====================================================================================
		BusinessObject boChangeAction = new BusinessObject(args[0]);
		// With a Change Action type name of X the select is type.kindof[X]; only a
		// case-insensitive "TRUE" lets processing continue, while null or any other value returns
		// 0.
		String expression = "type.kindof[" + PLMJUnifiedChangeUtils.getType_ChangeAction(context) + "]";
		String result = boChangeAction.select(context, expression);

		if (result == null || !result.equalsIgnoreCase("TRUE"))
		{
			return 0;
		}

		// ====================================================================================
		// 2) Determine if CR need a notification (ie: all implementing CA are completed)
		// ====================================================================================
		Set<String> setIdCr = ChangeCommonServices.retrieveImplementedChangeRequests(context, args[0]);
		// A null or empty set ends the method before any report or notification is built.
		if (setIdCr == null || setIdCr.isEmpty()) {
			return 0;
		}

		for (String idCr : setIdCr) 
		{
			// A new report per change request keeps errors found for one request from blocking the
			// notification of another.
			ECMReport ecmReport = new ECMReport();
			ChangeCommonServices.checkImplementingChangesCompleteOrCancelledCR(context, idCr, ecmReport);

			// The notification depends solely on the report having no errors after the check.
			if (ecmReport.errorIsEmpty()) 
			{
				// All implementing CA have been implemented
				ChangeCommonServices.sendChangeRequestImplementedChangeNotification(context, idCr);
			}
		}

		_log.trace("sendNotificationIfChangeImplementationComplete end with objectId: {}", args[0]);
		return 0;
	}

    public int notifyUsers(Context context, String args[]) throws Exception
    {
        // The log line reads args[0] through args[2], so at least three arguments are required,
        // and the whole array is forwarded to the service.
        _log.trace("notifyUsers start with objectId: {}, currentState: {}, previousState: {}", new Object[]{args[0], args[1], args[2]});
        new ChangeCommonServices().sendStateChangeNotification(context, args);
        
        return 0;
    }
    
    /**
	 * Trigger executed when object attribute or owner changed
	 */
	public int ownershipChangeNotification(Context context, String args[]) throws Exception {
		
		_log.trace("ownershipChangeNotification start with objectId: {} and argument : {} ", args[0],args[1]);

		// Any args[1] other than "owner" (compared ignoring case) returns 0 before the database is
		// read.
		if(!args[1].equalsIgnoreCase("owner"))
			return 0;
		// ====================================================================================
		// 1) Check if object is a Change Action
		// ====================================================================================
		BusinessObject boChangeAction = new BusinessObject(args[0]);
		String expression = "type.kindof[" + PLMJUnifiedChangeUtils.getType_ChangeAction(context) + "]";
		String result = boChangeAction.select(context, expression);
		if (result == null || !result.equalsIgnoreCase("TRUE")) {
			return 0;
		}
		ChangeCommonServices changeCommonServices = new ChangeCommonServices();
		// The full args array is passed on, not just the object id.
		changeCommonServices.sendOwnershipChangeNotification(context, args);

		return 0;
	}
}
