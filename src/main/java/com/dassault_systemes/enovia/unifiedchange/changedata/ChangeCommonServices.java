/*
 * Keeps the state rules that link Issues, changes and Change Requests, and sends their notices and
 * mails. Each rule reads, through selectList, the states or ids found at the far end of Resolved
 * By or Change Implementation. isTransitionAllowed both guards a single Issue transition and, by
 * the exceptions it throws, decides which Issues promoteResolvedIssues moves. Report errors and
 * mails are both worded by getFormattedNoticeFromChangeObjectId from one bundle, with the object's
 * type and name first.
 */
package com.dassault_systemes.enovia.unifiedchange.changedata;

import com.dassault_systemes.enovia.unifiedchange.dictionary.PLMJUnifiedChangeUtils;
import com.dassault_systemes.enovia.unifiedchange.ecmreport.ECMReport;
import com.dassault_systemes.enovia.unifiedchange.exceptions.ChangeCommonResolvingItemNotClosed;
import com.dassault_systemes.enovia.unifiedchange.exceptions.ChangeCommonResolvingItemNotInWork;
import com.dassault_systemes.enovia.unifiedchange.exceptions.ChangeCommonResolvingItemPassedInWork;
import com.matrixone.apps.domain.util.MqlUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/** The rules and notifications of changes (Change Action, Change Request) and of the Issues they resolve. */
public class ChangeCommonServices
{
	protected static final XLogger _log = XLoggerFactory.getXLogger("ChangeCommon");

	private static final String STRING_RESOURCE = "emxEnterpriseChangeMgtStringResource";
	private static final String STATE_TO_DO = "To Do";
	private static final String STATE_IN_WORK = "In Work";
	private static final String STATE_IN_APPROVAL = "In Approval";
	/**
	 * Completed counts as reaching In Work but Cancelled does not, so a cancelled item neither
	 * lets an Issue start work nor stops it going back to To Do.
	 */
	private static final List<String> STATES_REACHED_IN_WORK = List.of(STATE_IN_WORK, STATE_IN_APPROVAL, "Completed");
	/**
	 * containsAll on an empty list is true, so an Issue with no resolving items passes the
	 * approval rule.
	 */
	private static final List<String> STATES_CLOSED = List.of("Completed", "Cancelled");
	private static final List<String> STATES_APPROVED = List.of("Approved", "Completed");

	/**
	 * The Issue rules over its resolving items; returns when the Issue may go from fromState to toState.
	 */
	public void isTransitionAllowed(Context context, String issueId, String fromState, String toState) throws Exception
	{
		// One state per Resolved By connection from the Issue; an Issue with none gives an empty
		// list.
		StringList states = selectList(context, issueId, "from[" + PLMJUnifiedChangeUtils.getRel_ResolvedBy(context) + "].to.current");
		boolean reachedInWork = states.stream().anyMatch(STATES_REACHED_IN_WORK::contains);
		_log.trace("isTransitionAllowed {} from {} to {}, resolving items in {}", new Object[] {issueId, fromState, toState, states});

		// Refused only when there are resolving items and none has reached In Work: [Draft]
		// throws, while [Draft, In Work] and [] pass.
		if (fromState.equals(STATE_TO_DO) && toState.equals(STATE_IN_WORK) && !states.isEmpty() && !reachedInWork)
			throw new ChangeCommonResolvingItemNotInWork(issueId);
		// [Completed, Cancelled] passes; [Completed, In Work] throws.
		if (fromState.equals(STATE_IN_WORK) && toState.equals(STATE_IN_APPROVAL) && !STATES_CLOSED.containsAll(states))
			throw new ChangeCommonResolvingItemNotClosed(issueId);
		// Any other pair of states returns normally, and returning normally is what allowed means
		// to the callers.
		if (fromState.equals(STATE_IN_WORK) && toState.equals(STATE_TO_DO) && reachedInWork)
			throw new ChangeCommonResolvingItemPassedInWork(issueId);
	}

	public void promoteResolvedItemsToInWorkIfConditionsAreMet(Context context, String changeId) throws Exception
	{
		promoteResolvedIssues(context, changeId, STATE_TO_DO, STATE_IN_WORK);
	}

	public void promoteResolvedItemsToInApprovalIfConditionsAreMet(Context context, String changeId) throws Exception
	{
		promoteResolvedIssues(context, changeId, STATE_IN_WORK, STATE_IN_APPROVAL);
	}

	/** Promotes each Issue the change resolves that is in fromState, when the Issue rules allow it. */
	private void promoteResolvedIssues(Context context, String changeId, String fromState, String toState) throws Exception
	{
		// Ids and states come from two separate selects and are paired by index, so both must list
		// the connections in the same order.
		String resolvedBy = PLMJUnifiedChangeUtils.getRel_ResolvedBy(context);
		StringList issueIds = selectList(context, changeId, "to[" + resolvedBy + "].from.id");
		StringList issueStates = selectList(context, changeId, "to[" + resolvedBy + "].from.current");
		for (int i = 0; i < issueIds.size(); i++)
		{
			if (!issueStates.get(i).equals(fromState))
				continue;
			// Only the two refusals are caught, so a refused Issue stays where it is and the loop
			// goes on; any other exception, such as a failing promote, ends the loop and reaches
			// the caller.
			try
			{
				isTransitionAllowed(context, issueIds.get(i), fromState, toState);
				new BusinessObject(issueIds.get(i)).promote(context);
			}
			catch (ChangeCommonResolvingItemNotInWork | ChangeCommonResolvingItemNotClosed e)
			{
				_log.trace("Issue {} stays in {}", issueIds.get(i), fromState);
			}
		}
	}

	/** The ids of the Change Requests the change implements. */
	public static Set<String> retrieveImplementedChangeRequests(Context context, String changeId) throws Exception
	{
		return new LinkedHashSet<>(selectList(context, changeId, "to[" + PLMJUnifiedChangeUtils.getRel_ChangeImplementation(context) + "].from.id"));
	}

	/** An error for each Change Request the change implements that is not approved. */
	public static void checkImplementedChangeRequestApproved(Context context, String changeId, ECMReport report) throws Exception
	{
		// Completed also counts as approved, so a Change Request already Completed adds no error.
		reportEachNotIn(context, retrieveImplementedChangeRequests(context, changeId), STATES_APPROVED, "UnifiedChangeCommon.Error.ChangeRequestNotApproved", report);
	}

	/** An error for each change implementing the Change Request that is not Completed or Cancelled. */
	public static void checkImplementingChangesCompleteOrCancelledCR(Context context, String crId, ECMReport report) throws Exception
	{
		StringList changeIds = selectList(context, crId, "from[" + PLMJUnifiedChangeUtils.getRel_ChangeImplementation(context) + "].to.id");
		reportEachNotIn(context, changeIds, STATES_CLOSED, "UnifiedChangeCommon.Error.ChangeNotCompleteOrCancelled", report);
	}

	/**
	 * One select of current per object and one error per object outside states; an empty
	 * collection adds nothing, and the report is only ever added to.
	 */
	private static void reportEachNotIn(Context context, Collection<String> ids, List<String> states, String key, ECMReport report) throws Exception
	{
		for (String id : ids)
		{
			if (!states.contains(new BusinessObject(id).select(context, "current")))
				report.addError(getFormattedNoticeFromChangeObjectId(context, id, STRING_RESOURCE, key));
		}
	}

	/** Mails the owner of the Change Request that all its implementing changes are complete. */
	public static void sendChangeRequestImplementedChangeNotification(Context context, String crId) throws Exception
	{
		// Sends without checking the implementing changes; the caller decides when it applies.
		sendMail(context, new BusinessObject(crId).select(context, "owner"), crId, "UnifiedChangeCommon.Mail.ChangeRequestImplemented");
	}

	/** Mails the new owner of the change args[0]. */
	public void sendOwnershipChangeNotification(Context context, String[] args) throws Exception
	{
		sendMail(context, new BusinessObject(args[0]).select(context, "owner"), args[0], "UnifiedChangeCommon.Mail.OwnershipChanged");
	}

	/** Mails each follower of the change args[0] that it moved from args[2] to args[1]. */
	public void sendStateChangeNotification(Context context, String[] args) throws Exception
	{
		// One mail per Follower, by name; the states fill {2} then {3}, so args {id, In Work,
		// Draft} read moved from Draft to In Work.
		for (String follower : selectList(context, args[0], "from[" + PLMJUnifiedChangeUtils.getRel_Follower(context) + "].to.name"))
			sendMail(context, follower, args[0], "UnifiedChangeCommon.Mail.StateChanged", args[2], args[1]);
	}

	/**
	 * Recipient, subject and text go in as the $1, $2 and $3 arguments of the MQL command, not
	 * inside its string.
	 */
	private static void sendMail(Context context, String to, String id, String key, String... states) throws Exception
	{
		String subject = getFormattedNoticeFromChangeObjectId(context, id, STRING_RESOURCE, key + ".Subject", states);
		String text = getFormattedNoticeFromChangeObjectId(context, id, STRING_RESOURCE, key + ".Text", states);
		MqlUtil.mqlCommand(context, "send mail to $1 subject $2 text $3", to, subject, text);
	}

	/** The text of the key in the bundle, formatted with the object's type ({0}), name ({1}) and the values that follow. */
	public static String getFormattedNoticeFromChangeObjectId(Context context, String id, String bundle, String key, String... values) throws Exception
	{
		BusinessObject object = new BusinessObject(id);
		// Copied into an ArrayList because List.of is immutable and addAll on it would throw.
		List<Object> arguments = new ArrayList<>(List.of(object.select(context, "type"), object.select(context, "name")));
		arguments.addAll(List.of(values));
		// An unknown key throws MissingResourceException. Example: type Change Request, name CR-1
		// and a text such as {0} {1} is not approved. give Change Request CR-1 is not approved.
		return MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), arguments.toArray());
	}

	private static StringList selectList(Context context, String id, String select) throws Exception
	{
		StringList selects = new StringList();
		selects.add(select);
		return new BusinessObject(id).select(context, selects, false).getSelectDataList(select);
	}
}
