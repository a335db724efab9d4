/*
 * Builds a small data set of Persons, a Change Request, a Change Action and an Issue, then fires
 * the triggers in an order where each step relies on the states the earlier ones left, printing
 * each return code with the data it changed. The notices and mails the context collected are
 * printed last. Its create, connect, select and routeArguments helpers are shared with
 * UnifiedChangeTriggersTest.
 */
import com.dassault_systemes.enovia.unifiedchange.changedata.ECMRouteCreationArguments;

import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.ConnectParameters;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.RelationshipType;
import matrix.util.StringList;

/**
 * Plays the ENOVIA kernel's part on the stand-in kernel of stubs/: creates a Change Request, a Change Action
 * implementing it and an Issue it resolves, then calls the triggers as their events would.
 */
public class UnifiedChangeExample
{
	/**
	 * The object is named by type, name, revision - and an empty vault; the returned id is what
	 * every other helper and trigger takes.
	 */
	public static String create(Context context, String type, String name, String policy) throws Exception
	{
		BusinessObject object = new BusinessObject(type, name, "-", "");
		object.create(context, policy);
		return object.getObjectId();
	}

	/**
	 * setFrom(true) makes fromId the from end, so connecting Resolved By from an Issue to a change
	 * is what from[Resolved By] on the Issue and to[Resolved By] on the change read.
	 */
	public static void connect(Context context, String relType, String fromId, String toId) throws Exception
	{
		ConnectParameters parameters = new ConnectParameters();
		parameters.setRelType(new RelationshipType(relType));
		parameters.setFrom(true);
		parameters.setTarget(toId);
		new BusinessObject(fromId).connect(context, parameters);
	}

	/**
	 * Every value of a multi-valued select, one per connection, in the order the select returns
	 * them.
	 */
	public static StringList select(Context context, String id, String select) throws Exception
	{
		StringList selects = new StringList();
		selects.add(select);
		return new BusinessObject(id).select(context, selects, false).getSelectDataList(select);
	}

	/** The arguments of a Route on the content, in that state of its Change Action policy, to those reviewers. */
	public static ECMRouteCreationArguments routeArguments(String contentId, String owner, String current, String... reviewers)
	{
		// The content policy is always Change Action whatever the content, the completion action
		// is fixed and there are no custom attributes.
		ECMRouteCreationArguments route = new ECMRouteCreationArguments();
		route._routeDescription = "Review";
		route._routeOwner = owner;
		route._routeContentPhysicalId = contentId;
		route._routeContentPolicy = "Change Action";
		route._routeContentCurrent = current;
		route._routeAttributes = Map.of("Route Completion Action", "Notify Route Owner");
		route._routeTasks = new StringList();
		route._routeTasks.addAll(List.of(reviewers));
		route._customAttributes = Map.of();
		return route;
	}

	public static void main(String[] args) throws Exception
	{
		Context context = new Context("localhost");
		context.setUser("creator");
		// The Persons must exist before followers, assignees and Route Nodes name them.
		create(context, "Person", "alice", "Person");
		create(context, "Person", "bob", "Person");
		String cr = create(context, "Change Request", "CR-001", "Change Request");
		for (int i = 0; i < 3; i++)
			new BusinessObject(cr).promote(context);
		String ca = create(context, "Change Action", "CA-001", "Change Action");
		connect(context, "Change Implementation", cr, ca);
		String issue = create(context, "Issue", "ISSUE-001", "Issue");
		new BusinessObject(issue).promote(context);
		// Resolved By runs from the Issue to the change, the direction promoteResolvedIssues reads
		// from the change side.
		connect(context, "Resolved By", issue, ca);
		System.out.println("Change Request CR-001 " + select(context, cr, "current") + ", Change Action CA-001 "
				+ select(context, ca, "current") + ", Issue ISSUE-001 " + select(context, issue, "current"));

		UnifiedChangeCommonTriggers_mxJPO triggers = new UnifiedChangeCommonTriggers_mxJPO();
		UnifiedChangeCommonDeferredTriggers_mxJPO deferred = new UnifiedChangeCommonDeferredTriggers_mxJPO();
		show("addFollower alice", triggers.addFollower(context, new String[] {ca, "alice"}), "followers " + select(context, ca, "from[Follower].to.name"));
		show("addAssignee bob as Reviewer", triggers.addAssignee(context, new String[] {ca, "bob", "Reviewer"}),
				"assignees " + select(context, ca, "from[Technical Assignee].to.name") + " with profiles "
				+ select(context, ca, "from[Technical Assignee].attribute[Change Assignment Profile]"));
		show("checkImplementedChangeRequestApproved", triggers.checkImplementedChangeRequestApproved(context, new String[] {ca}), "");
		// The Change Action must leave its first state before the deferred Issue promotion, since
		// the Issue starts work only once a resolving item has reached In Work.
		show("promoteObject CA-001", triggers.promoteObject(context, new String[] {ca}), "CA-001 " + select(context, ca, "current"));
		// Arguments are the id, the new state and the old one, so each follower reads moved from
		// Draft to In Work.
		show("notifyUsers", deferred.notifyUsers(context, new String[] {ca, "In Work", "Draft"}), "");
		show("promoteIssueToInWork", deferred.promoteIssueToInWork(context, new String[] {ca}), "ISSUE-001 " + select(context, issue, "current"));
		show("moveChangeOnHold", triggers.moveChangeOnHold(context, new String[] {ca, "waiting for parts"}), "interfaces " + select(context, ca, "interface"));
		show("resumeChange", triggers.resumeChange(context, new String[] {ca, "parts arrived"}),
				"interfaces " + select(context, ca, "interface") + ", history " + select(context, ca, "history"));
		// Completed closes the Issue's only resolving item, so it may ask for approval, and
		// completes the Change Request's implementation for the mail two steps on.
		show("setState CA-001 Completed", triggers.setState(context, new String[] {ca, "Completed"}), "CA-001 " + select(context, ca, "current"));
		show("promoteIssueToInApproval", deferred.promoteIssueToInApproval(context, new String[] {ca}), "ISSUE-001 " + select(context, issue, "current"));
		show("sendNotificationIfChangeImplementationComplete", deferred.sendNotificationIfChangeImplementationComplete(context, new String[] {ca}), "");

		ECMRouteCreationArguments route = routeArguments(ca, "creator", "Completed", "alice", "bob");
		// JPO.packArgs serializes the arguments object into the String[] the trigger takes, which
		// is why that class is Serializable.
		show("routeCreationFromArguments", triggers.routeCreationFromArguments(context, JPO.packArgs(route)),
				"routes " + select(context, ca, "from[Object Route].to.name") + " " + select(context, ca, "from[Object Route].to.current")
				+ " owned by " + select(context, ca, "from[Object Route].to.owner") + ", Route Nodes to "
				+ select(context, ca, "from[Object Route].to.from[Route Node].to.name"));
		show("checkFullLicense", new UnifiedChangeCommonUserTriggers_mxJPO().checkFullLicense(context, new String[] {ca}), "");

		System.out.println("notices:");
		// Notices and mails accumulate on the context for the whole run; each mail is {recipient,
		// subject, text}.
		context.getNotices().forEach(notice -> System.out.println("  " + notice));
		System.out.println("mails:");
		context.getMails().forEach(mail -> System.out.println("  to " + mail[0] + ": " + mail[1] + " / " + mail[2]));
	}

	/**
	 * The code is the trigger's return value: 0 when it went through, 1 when it refused.
	 */
	private static void show(String trigger, int code, String changed)
	{
		System.out.println(trigger + " -> " + code + (changed.isEmpty() ? "" : ": " + changed));
	}
}
