/*
 * Runs every trigger of the three programs against a new Context holding one Person and one Change
 * Action, checking results through selects, the notices the context collected and the mails it
 * recorded. A return value of 0 means the trigger went through and 1 that it refused, and a
 * refusal also leaves a notice. Relationship add and remove pairs are driven from tables of method
 * references by assertAddedThenRemoved. Objects are put in a state with setState rather than by
 * promotion, so each test sets up only the states it needs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.JPO;

import org.junit.Before;
import org.junit.Test;

/** Each job of the three trigger programs, called as the kernel would on a fresh database. */
public class UnifiedChangeTriggersTest
{
	/**
	 * Matches every trigger method's shape, so references such as triggers::addFollower can sit in
	 * Object[][] tables; the cast to Trigger gives each reference its target type.
	 */
	interface Trigger
	{
		int call(Context context, String[] args) throws Exception;
	}

	/**
	 * JUnit makes a new instance for each test, so these fields start fresh each time.
	 */
	private final UnifiedChangeCommonTriggers_mxJPO triggers = new UnifiedChangeCommonTriggers_mxJPO();
	private final UnifiedChangeCommonDeferredTriggers_mxJPO deferred = new UnifiedChangeCommonDeferredTriggers_mxJPO();
	private Context context;
	private String ca;

	/**
	 * A new Context per test, so notices and mails start empty and counts such as
	 * getMails().size() hold within one test.
	 */
	@Before
	public void createChange() throws Exception
	{
		context = new Context("localhost");
		context.setUser("creator");
		UnifiedChangeExample.create(context, "Person", "alice", "Person");
		ca = create("Change Action", "CA-1");
	}

	private String create(String type, String name) throws Exception
	{
		return UnifiedChangeExample.create(context, type, name, type);
	}

	private List<String> select(String id, String select) throws Exception
	{
		return UnifiedChangeExample.select(context, id, select);
	}

	private String value(String id, String select) throws Exception
	{
		return new BusinessObject(id).select(context, select);
	}

	/**
	 * Forces the state through the trigger under test, jumping over states and over any promote
	 * check.
	 */
	private void setState(String id, String state) throws Exception
	{
		triggers.setState(context, new String[] {id, state});
	}

	/** Each {relationship, add, remove} trigger connects then disconnects; the select names what is connected. */
	private void assertAddedThenRemoved(Object[][] cases, String id, String select, String[] args, String connected) throws Exception
	{
		for (Object[] each : cases)
		{
			String selectConnected = "from[" + each[0] + "]." + select;
			assertEquals(0, ((Trigger) each[1]).call(context, args));
			assertEquals(each[0] + " added", List.of(connected), select(id, selectConnected));
			assertEquals(0, ((Trigger) each[2]).call(context, args));
			assertEquals(each[0] + " removed", List.of(), select(id, selectConnected));
		}
	}

	/**
	 * A Change Action promoted from its first state lands in In Work; from Completed the trigger
	 * returns 1 and the state stays.
	 */
	@Test
	public void promoteObjectGoesToTheNextStateAndRefusesPastTheLast() throws Exception
	{
		assertEquals(0, triggers.promoteObject(context, new String[] {ca}));
		assertEquals("In Work", value(ca, "current"));
		setState(ca, "Completed");
		assertEquals(1, triggers.promoteObject(context, new String[] {ca}));
		assertEquals("Completed", value(ca, "current"));
	}

	@Test
	public void setStateSetsTheCurrentState() throws Exception
	{
		// No adjacent state is needed: the new Change Action goes straight to In Approval.
		assertEquals(0, triggers.setState(context, new String[] {ca, "In Approval"}));
		assertEquals("In Approval", value(ca, "current"));
	}

	@Test
	public void moveChangeToCancelKeepsTheReasonUnlessEmpty() throws Exception
	{
		// The second change is cancelled with an empty reason; its policy still becomes Cancelled
		// and the reason attribute stays empty.
		String other = create("Change Action", "CA-2");
		assertEquals(0, triggers.moveChangeToCancel(context, new String[] {ca, "duplicate"}));
		assertEquals(0, triggers.moveChangeToCancel(context, new String[] {other, ""}));
		assertEquals(List.of("Cancelled", "Cancelled", "duplicate"), List.of(value(ca, "policy"), value(ca, "current"), value(ca, "attribute[Reason For Cancel]")));
		assertEquals(List.of("Cancelled", ""), List.of(value(other, "policy"), value(other, "attribute[Reason For Cancel]")));
	}

	@Test
	public void moveChangeToCancelWithCommentAddsItToTheHistory() throws Exception
	{
		assertEquals(0, triggers.moveChangeToCancelWithComment(context, new String[] {ca, "duplicate"}));
		assertEquals("Cancelled", value(ca, "policy"));
		// The comment goes into the history as a single entry naming the user.
		assertEquals(List.of("Cancel user: creator comment: duplicate"), select(ca, "history"));
	}

	@Test
	public void moveChangeOnHoldThenResumeChange() throws Exception
	{
		assertEquals(0, triggers.moveChangeOnHold(context, new String[] {ca, "waiting"}));
		assertEquals(List.of("Change On Hold"), select(ca, "interface"));
		// Resuming with an empty comment adds no history entry, so only the On Hold entry remains.
		assertEquals(0, triggers.resumeChange(context, new String[] {ca, ""}));
		assertEquals(List.of(), select(ca, "interface"));
		assertEquals(List.of("On Hold user: creator comment: waiting"), select(ca, "history"));
	}

	@Test
	public void removeObjectDeletesItAndItsConnections() throws Exception
	{
		triggers.addFollower(context, new String[] {ca, "alice"});
		String alice = value(ca, "from[Follower].to.id");
		// After the delete the Follower connection is gone from the Person's side too.
		assertEquals(0, triggers.removeObject(context, new String[] {ca}));
		assertFalse(new BusinessObject(ca).exists(context));
		assertEquals(List.of(), select(alice, "to[Follower].id"));
	}

	@Test
	public void checkIssueTransitionAllowedAppliesTheIssueRules() throws Exception
	{
		// An Issue with no resolving items may start work. Once resolved by the Change Action,
		// still in its first state, starting work and asking for approval are refused and going
		// back is allowed; with the change In Work, starting work passes and going back is
		// refused; with it Completed, approval passes. The three refusals leave their notices in
		// that order.
		String issue = create("Issue", "ISSUE-1");
		assertEquals(0, triggers.checkIssueTransitionAllowed(context, new String[] {issue, "To Do", "In Work"}));
		UnifiedChangeExample.connect(context, "Resolved By", issue, ca);
		assertEquals(1, triggers.checkIssueTransitionAllowed(context, new String[] {issue, "To Do", "In Work"}));
		assertEquals(1, triggers.checkIssueTransitionAllowed(context, new String[] {issue, "In Work", "In Approval"}));
		assertEquals(0, triggers.checkIssueTransitionAllowed(context, new String[] {issue, "In Work", "To Do"}));
		setState(ca, "In Work");
		assertEquals(0, triggers.checkIssueTransitionAllowed(context, new String[] {issue, "To Do", "In Work"}));
		assertEquals(1, triggers.checkIssueTransitionAllowed(context, new String[] {issue, "In Work", "To Do"}));
		setState(ca, "Completed");
		assertEquals(0, triggers.checkIssueTransitionAllowed(context, new String[] {issue, "In Work", "In Approval"}));
		assertEquals(List.of(
				"Issue ISSUE-1 can not be promoted: none of its resolving items has reached In Work.",
				"Issue ISSUE-1 can not be promoted: one of its resolving items is not Completed or Cancelled.",
				"Issue ISSUE-1 can not be demoted: one of its resolving items has reached In Work."), context.getNotices());
	}

	@Test
	public void personRolesAreAddedAndRemovedByNameAndAnUnknownNameIsIgnored() throws Exception
	{
		Object[][] roles = {
				{"Follower", (Trigger) triggers::addFollower, (Trigger) triggers::removeFollower},
				{"Technical Assignee", (Trigger) triggers::addAssignee, (Trigger) triggers::removeAssignee},
				{"Contributor", (Trigger) triggers::addContributor, (Trigger) triggers::removeContributor},
				{"Reviewer", (Trigger) triggers::addReviewer, (Trigger) triggers::removeReviewer},
				{"Change Coordinator", (Trigger) triggers::addCoordinator, (Trigger) triggers::removeCoordinator}};
		// An unknown person name still returns 0 and connects nothing; the one-connection check in
		// assertAddedThenRemoved then proves no extra connection was made.
		for (Object[] role : roles)
			assertEquals(0, ((Trigger) role[1]).call(context, new String[] {ca, "nobody"}));
		assertAddedThenRemoved(roles, ca, "to.name", new String[] {ca, "alice"}, "alice");
	}

	@Test
	public void groupRolesAreAddedAndRemovedById() throws Exception
	{
		// Groups are passed by id rather than name, and the third argument, Reviewer, goes to
		// every trigger of the table; the select still reads the group's name.
		String group = create("Group", "Engineering");
		Object[][] roles = {
				{"Follower", (Trigger) triggers::addFollowerAsGroup, (Trigger) triggers::removeFollowerAsGroup},
				{"Technical Assignee", (Trigger) triggers::addAssigneeAsGroup, (Trigger) triggers::removeAssigneeAsGroup},
				{"Contributor", (Trigger) triggers::addContributorAsGroup, (Trigger) triggers::removeContributorAsGroup}};
		assertAddedThenRemoved(roles, ca, "to.name", new String[] {ca, group, "Reviewer"}, "Engineering");
	}

	@Test
	public void removeAssigneeTakesTheOneWithTheGivenProfile() throws Exception
	{
		// The same person assigned twice with different profiles makes two connections, and
		// removeAssignee removes only the one whose profile matches.
		triggers.addAssignee(context, new String[] {ca, "alice", "Reviewer"});
		triggers.addAssignee(context, new String[] {ca, "alice", "Approver"});
		String profiles = "from[Technical Assignee].attribute[Change Assignment Profile]";
		assertEquals(List.of("Reviewer", "Approver"), select(ca, profiles));
		assertEquals(0, triggers.removeAssignee(context, new String[] {ca, "alice", "Approver"}));
		assertEquals(List.of("Reviewer"), select(ca, profiles));
		assertEquals(0, triggers.removeAssignee(context, new String[] {ca, "alice", "Reviewer"}));
		assertEquals(List.of(), select(ca, profiles));
	}

	@Test
	public void checkImplementedChangeRequestApprovedListsTheOthers() throws Exception
	{
		// CR-1 stays in its first state while CR-2 is Approved, so only CR-1 is reported and the
		// trigger returns 1; once CR-1 is Completed, which also counts as approved, it returns 0.
		String cr = create("Change Request", "CR-1");
		String approved = create("Change Request", "CR-2");
		setState(approved, "Approved");
		UnifiedChangeExample.connect(context, "Change Implementation", cr, ca);
		UnifiedChangeExample.connect(context, "Change Implementation", approved, ca);
		assertEquals(1, triggers.checkImplementedChangeRequestApproved(context, new String[] {ca}));
		assertEquals(List.of("Change Request CR-1 is not approved."), context.getNotices());
		setState(cr, "Completed");
		assertEquals(0, triggers.checkImplementedChangeRequestApproved(context, new String[] {ca}));
	}

	@Test
	public void changeAnalysisConnectionsGoFromTheChangeRequest() throws Exception
	{
		// Arguments are {change, Change Request}, yet each connection runs from the Change
		// Request, so the select on it reads the change id.
		String cr = create("Change Request", "CR-1");
		assertAddedThenRemoved(new Object[][] {
				{"Change Analysis", (Trigger) triggers::connectChangeAnalysis, (Trigger) triggers::disconnectChangeAnalysis},
				{"Change Analysis Dispatch", (Trigger) triggers::connectChangeAnalysisDispatch, (Trigger) triggers::disconnectChangeAnalysisDispatch},
				{"Change Analysis Refine", (Trigger) triggers::connectChangeAnalysisRefine, (Trigger) triggers::disconnectChangeAnalysisRefine}},
				cr, "to.id", new String[] {ca, cr}, ca);
	}

	@Test
	public void setDescriptionSetsIt() throws Exception
	{
		assertEquals(0, triggers.setDescription(context, new String[] {ca, "New bracket"}));
		assertEquals("New bracket", value(ca, "description"));
	}

	@Test
	public void routeCreationFromArgumentsStartsARouteToTheReviewers() throws Exception
	{
		// A second Person must exist because Route Nodes point at Persons by name. The Object
		// Route relationship carries the state given in the arguments, and the last assertion
		// shows the user is back to creator after the trigger.
		UnifiedChangeExample.create(context, "Person", "bob", "Person");
		String[] args = JPO.packArgs(UnifiedChangeExample.routeArguments(ca, "bob", "Draft", "alice", "bob"));
		assertEquals(0, triggers.routeCreationFromArguments(context, args));
		String route = value(ca, "from[Object Route].to.id");
		assertEquals(List.of("In Process", "bob", "Review", "Notify Route Owner"), List.of(value(route, "current"), value(route, "owner"),
				value(route, "description"), value(route, "attribute[Route Completion Action]")));
		assertEquals("Draft", value(ca, "from[Object Route].attribute[Route Base State]"));
		assertEquals(List.of("alice", "bob"), select(route, "from[Route Node].to.name"));
		assertEquals("creator", context.getUser());
	}

	private String issueResolvedBy(String name, String state, String... changes) throws Exception
	{
		String issue = create("Issue", name);
		setState(issue, state);
		for (String change : changes)
			UnifiedChangeExample.connect(context, "Resolved By", issue, change);
		return issue;
	}

	@Test
	public void promoteIssueToInWorkMovesTheResolvedIssues() throws Exception
	{
		// The change goes to In Work first; otherwise the Issue rule refuses and the Issue stays
		// in To Do.
		String issue = issueResolvedBy("ISSUE-1", "To Do", ca);
		triggers.promoteObject(context, new String[] {ca});
		assertEquals(0, deferred.promoteIssueToInWork(context, new String[] {ca}));
		assertEquals("In Work", value(issue, "current"));
	}

	@Test
	public void promoteIssueToInApprovalSkipsABlockedIssue() throws Exception
	{
		// ISSUE-1 is also resolved by CA-2, still in its first state, so after CA-1 is Completed
		// its resolving items are not all closed; its refusal is caught, it stays In Work, ISSUE-2
		// moves, and the trigger still returns 0.
		String blocked = issueResolvedBy("ISSUE-1", "In Work", create("Change Action", "CA-2"), ca);
		String issue = issueResolvedBy("ISSUE-2", "In Work", ca);
		setState(ca, "Completed");
		assertEquals(0, deferred.promoteIssueToInApproval(context, new String[] {ca}));
		assertEquals(List.of("In Work", "In Approval"), List.of(value(blocked, "current"), value(issue, "current")));
	}

	@Test
	public void sendNotificationIfChangeImplementationCompleteMailsTheChangeRequestOwner() throws Exception
	{
		// Working as manager makes manager the owner of the Change Request and so the mail's
		// recipient. While CA-2 is open nothing is sent; after it is cancelled the same call sends
		// one mail.
		context.setUser("manager");
		String cr = create("Change Request", "CR-1");
		String other = create("Change Action", "CA-2");
		UnifiedChangeExample.connect(context, "Change Implementation", cr, ca);
		UnifiedChangeExample.connect(context, "Change Implementation", cr, other);
		setState(ca, "Completed");
		assertEquals(0, deferred.sendNotificationIfChangeImplementationComplete(context, new String[] {ca}));
		assertEquals(0, context.getMails().size());
		triggers.moveChangeToCancel(context, new String[] {other, ""});
		assertEquals(0, deferred.sendNotificationIfChangeImplementationComplete(context, new String[] {ca}));
		assertEquals(1, context.getMails().size());
		assertArrayEquals(new String[] {"manager", "Change Request CR-1: implementation complete",
				"Every change that implements Change Request CR-1 is Completed or Cancelled."}, context.getMails().get(0));
	}

	@Test
	public void notifyUsersMailsEachFollower() throws Exception
	{
		// One mail per follower, in the order they were added, so the second mail goes to the
		// second follower.
		UnifiedChangeExample.create(context, "Person", "bob", "Person");
		triggers.addFollower(context, new String[] {ca, "alice"});
		triggers.addFollower(context, new String[] {ca, "bob"});
		assertEquals(0, deferred.notifyUsers(context, new String[] {ca, "In Work", "Draft"}));
		assertEquals(2, context.getMails().size());
		assertEquals("bob", context.getMails().get(1)[0]);
		assertEquals("Change Action CA-1 moved from Draft to In Work.", context.getMails().get(1)[2]);
	}

	@Test
	public void ownershipChangeNotificationMailsTheNewOwnerOfAChangeAction() throws Exception
	{
		// Only an owner change on a Change Action sends a mail: the attribute change and the
		// Change Request owner change send none, then the Change Action call mails its new owner.
		String cr = create("Change Request", "CR-1");
		new BusinessObject(ca).setOwner(context, "bob");
		assertEquals(0, deferred.ownershipChangeNotification(context, new String[] {ca, "attribute"}));
		assertEquals(0, deferred.ownershipChangeNotification(context, new String[] {cr, "owner"}));
		assertEquals(0, context.getMails().size());
		assertEquals(0, deferred.ownershipChangeNotification(context, new String[] {ca, "owner"}));
		assertArrayEquals(new String[] {"bob", "Change Action CA-1: you are the new owner", "You are now the owner of Change Action CA-1."},
				context.getMails().get(0));
	}

	@Test
	public void checkFullLicenseBlocksWithTheRefusal() throws Exception
	{
		// The user has no reserved licence, so the check refuses with 1 and a notice naming the
		// user.
		assertEquals(1, new UnifiedChangeCommonUserTriggers_mxJPO().checkFullLicense(context, new String[] {ca}));
		assertEquals(List.of("No licence of Unified Change Full is reserved for user creator"), context.getNotices());
	}
}
