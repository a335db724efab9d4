/*
 * Gives the Unified Change code its schema names, history entries, Person lookup and licence
 * check, as static methods that keep no state of their own. Each getter maps a fixed symbolic key
 * such as "relationship_Reviewer" to a schema name through PropertyUtil.getSchemaProperty, so
 * every call goes back to that lookup. The three history helpers only pick the action label and
 * all pass through addHistory, which sends one parameterised MQL command. getPersonObjectFromName
 * and checkForFullLicenseAllowed stand alone and need only a Context.
 */
package com.dassault_systemes.enovia.unifiedchange.dictionary;

import com.matrixone.apps.domain.util.LicenseUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import matrix.db.BusinessObject;
import matrix.db.Context;

/** Schema names and common services of the Unified Change application. */
public class PLMJUnifiedChangeUtils
{
	/**
	 * The product name that checkForFullLicenseAllowed hands to LicenseUtil.checkLicenseReserved
	 * on every call.
	 */
	private static final String FULL_LICENSE_PRODUCT = "Unified Change Full";

	public static String getType_ChangeAction(Context context)
	{
		return PropertyUtil.getSchemaProperty(context, "type_ChangeAction");
	}

	public static String getRel_Follower(Context context)
	{
		return PropertyUtil.getSchemaProperty(context, "relationship_Follower");
	}

	public static String getRel_TechnicalAssignee(Context context)
	{
		return PropertyUtil.getSchemaProperty(context, "relationship_TechnicalAssignee");
	}

	public static String getRel_Contributor(Context context)
	{
		return PropertyUtil.getSchemaProperty(context, "relationship_Contributor");
	}

	public static String getRel_Reviewer(Context context)
	{
		return PropertyUtil.getSchemaProperty(context, "relationship_Reviewer");
	}

	public static String getRel_ChangeCoordinator(Context context)
	{
		return PropertyUtil.getSchemaProperty(context, "relationship_ChangeCoordinator");
	}

	public static String getRel_ChangeAnalysis(Context context)
	{
		return PropertyUtil.getSchemaProperty(context, "relationship_ChangeAnalysis");
	}

	public static String getRel_ChangeAnalysisDispatch(Context context)
	{
		return PropertyUtil.getSchemaProperty(context, "relationship_ChangeAnalysisDispatch");
	}

	public static String getRel_ChangeAnalysisRefine(Context context)
	{
		return PropertyUtil.getSchemaProperty(context, "relationship_ChangeAnalysisRefine");
	}

	public static String getRel_ChangeImplementation(Context context)
	{
		return PropertyUtil.getSchemaProperty(context, "relationship_ChangeImplementation");
	}

	public static String getRel_ResolvedBy(Context context)
	{
		return PropertyUtil.getSchemaProperty(context, "relationship_ResolvedBy");
	}

	public static String getAttribute_ChangeAssignmentProfile(Context context)
	{
		return PropertyUtil.getSchemaProperty(context, "attribute_ChangeAssignmentProfile");
	}

	/** The Person of that name, made from its physicalid; null when there is none. */
	public static BusinessObject getPersonObjectFromName(Context context, String name) throws Exception
	{
		// Looks the Person up by type, name and the fixed revision "-" with an empty vault, so a
		// Person stored under any other revision is not found and the method returns null.
		BusinessObject person = new BusinessObject(PropertyUtil.getSchemaProperty(context, "type_Person"), name, "-", "");
		if (!person.exists(context))
			return null;
		// The result is a second object built from the physicalid select, so callers get an object
		// identified by id rather than by type, name and revision.
		return new BusinessObject(person.select(context, "physicalid"));
	}

	public static void addOnCancelHistory(Context context, String id, String user, String comment) throws Exception
	{
		addHistory(context, id, "Cancel", user, comment);
	}

	public static void addOnHoldHistory(Context context, String id, String user, String comment) throws Exception
	{
		addHistory(context, id, "On Hold", user, comment);
	}

	public static void addOnResumeHistory(Context context, String id, String user, String comment) throws Exception
	{
		addHistory(context, id, "Resume", user, comment);
	}

	private static void addHistory(Context context, String id, String action, String user, String comment) throws Exception
	{
		// The id, action and comment go in as $1..$3 arguments rather than being spliced into the
		// command text, and user and comment are joined into one comment: user "u1" with comment
		// "late" gives "user: u1 comment: late".
		MqlUtil.mqlCommand(context, "mod bus $1 add history $2 comment $3", id, action, "user: " + user + " comment: " + comment);
	}

	/** Throws the licence server's refusal when the user has no full licence. */
	public static void checkForFullLicenseAllowed(Context context) throws Exception
	{
		LicenseUtil.checkLicenseReserved(context, FULL_LICENSE_PRODUCT);
	}
}
