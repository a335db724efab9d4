import com.dassault_systemes.enovia.unifiedchange.changedata.ChangeCommonServices;
import com.dassault_systemes.enovia.unifiedchange.changedata.ECMRouteCreationArguments;
import com.dassault_systemes.enovia.unifiedchange.dictionary.PLMJUnifiedChangeUtils;
import com.dassault_systemes.enovia.unifiedchange.ecmreport.ECMReport;
import com.dassault_systemes.enovia.unifiedchange.exceptions.ChangeCommonResolvingItemNotClosed;
import com.dassault_systemes.enovia.unifiedchange.exceptions.ChangeCommonResolvingItemNotInWork;
import com.dassault_systemes.enovia.unifiedchange.exceptions.ChangeCommonResolvingItemPassedInWork;
import com.matrixone.apps.common.Route;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.ConnectParameters;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.Policy;
import matrix.db.Relationship;
import matrix.db.RelationshipType;
import matrix.db.Vault;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

// Class to group methods having similar behavior

public class UnifiedChangeCommonTriggers_mxJPO {

    /**
     * Each public method is called from a trigger with its arguments in args. Returning 0 lets the
     * triggering operation go on, and returning 1 reports a failure or a block to it.
     */
    protected static final XLogger _log = XLoggerFactory.getXLogger("ChangeCommon");

    public int promoteObject(Context context, String[] args) throws Exception {
        _log.trace("promote JPO start with id: {}", args[0]);
        // Any failure during promotion is caught and logged, and 1 is returned instead of
        // rethrowing. The caller sees a blocked trigger rather than an exception.
        try {
            BusinessObject obj = new BusinessObject(args[0]);
            obj.promote(context);
        } catch (Exception e) {
            _log.catching(e);
            return 1;
        }
        return 0;
    }
    
    public int moveChangeToCancel(Context context, String[] args) throws Exception {
        _log.trace("moveChangeToCancel JPO starts for id: {}, reason: {}", args[0],args[1]);
        
        BusinessObject boObject = new BusinessObject(args[0]);
        // Both arguments are required. args[1] may be empty but not null, since isEmpty is called
        // on it. The Cancelled policy is set before the optional reason attribute, and update at
        // the end is called after both.
        boObject.setPolicy(context, new Policy(PropertyUtil.getSchemaProperty(context, "policy_Cancelled")));        
        
        // Check cancel with reason (optional)
        if (!args[1].isEmpty()) {
            // An empty reason leaves the ReasonForCancel attribute untouched.
            boObject.setAttributeValue(context, PropertyUtil.getSchemaProperty(context, "attribute_ReasonForCancel"), args[1]);
        }
        
        boObject.update(context);
        
        _log.trace("moveChangeToCancel JPO ends for id: {}, reason: {}", args[0],args[1]);

        return 0;
    }

    public int moveChangeToCancelWithComment(Context context, String[] args) throws Exception {
        _log.trace("moveChangeToCancel JPO starts for id: {}, reason: {}", args[0],args[1]);
        
        BusinessObject boObject = new BusinessObject(args[0]);
        boObject.setPolicy(context, new Policy(PropertyUtil.getSchemaProperty(context, "policy_Cancelled")));        
        
        // Check cancel with reason (optional)
        if (!args[1].isEmpty()) {
        	// Unlike moveChangeToCancel, the reason is recorded as cancel history rather than in
        	// the ReasonForCancel attribute.
        	PLMJUnifiedChangeUtils.addOnCancelHistory(context, args[0], context.getUser(), args[1]);
        }
        
        boObject.update(context);
        
        _log.trace("moveChangeToCancel JPO ends for id: {}, reason: {}", args[0],args[1]);

        return 0;
    }
    
    public int moveChangeOnHold(Context context, String[] args) throws Exception {
        _log.trace("moveChangeOnHold JPO starts for id: {}, reason: {}", args[0],args[1]);
        
        BusinessObject boObject = new BusinessObject(args[0]);
        // The hold is marked by adding the ChangeOnHold interface. resumeChange removes the same
        // interface, so both methods must name the same schema property.
        boObject.addBusinessInterface(context, new BusinessInterface(PropertyUtil.getSchemaProperty(context, "interface_ChangeOnHold"), new Vault("")));
        
        // Update comment history
    	if (!args[1].isEmpty()) {
    		// An empty reason adds the interface without any history entry, but args[1] must still
    		// be non-null.
    		PLMJUnifiedChangeUtils.addOnHoldHistory(context, args[0], context.getUser(), args[1]);
    	}
        
        boObject.update(context);
        
        _log.trace("moveChangeOnHold JPO ends for id: {}, reason: {}", args[0],args[1]);

        return 0;
    }

    public int resumeChange(Context context, String[] args) throws Exception {
        _log.trace("resumeChange JPO starts for id: {}, reason: {}", args[0],args[1]);
        
        BusinessObject boObject = new BusinessObject(args[0]);
        // Removing the interface is what ends the hold set by moveChangeOnHold.
        boObject.removeBusinessInterface(context, new BusinessInterface(PropertyUtil.getSchemaProperty(context, "interface_ChangeOnHold"), new Vault("")));        
        
        // Update comment history
    	if (!args[1].isEmpty()) {
    		PLMJUnifiedChangeUtils.addOnResumeHistory(context, args[0], context.getUser(), args[1]);
    	}
        
        boObject.update(context);
        
        _log.trace("resumeChange JPO ends for id: {}, reason: {}", args[0],args[1]);

        return 0;
    }
    
    public int setState(Context context, String[] args) throws Exception {
        _log.trace("setState JPO starts for id: {}, target: {}", args[0],args[1]);
        String id = args[0];
        String state = args[1];
        
        // The id and state are passed as $1 and $2 arguments, not spliced into the command text.
        // The current state is set directly rather than reached by promoting as in promoteObject.
        MqlUtil.mqlCommand(context,"mod bus $1 current $2", new String[] {id, state});
        
        _log.trace("setState JPO ends for id: {}, target: {}", args[0],args[1]);
        return 0;
    }
    
    public int removeObject(Context context, String[] args) throws Exception {
        _log.trace("remove JPO starts with id: {}", args[0]);
        new BusinessObject(args[0]).remove(context);
        _log.trace("remove JPO ends with id: {}", args[0]);
        return 0;
    }

    public int checkIssueTransitionAllowed(Context context, String[] args) throws Exception {
        // All three arguments are required: args[0] is the object id, and args[1] and args[2] are
        // the from and to states.
        _log.trace("checkIssueDemoteToDoAllowed start with objectId: {}, fromState: {}, toState: {}", new Object[] {args[0], args[1], args[2]});
        ChangeCommonServices utils = new ChangeCommonServices();
        try {
            // A refusal is signalled by one of the caught exceptions. Returning normally leads to
            // 0, and the transition goes on.
            utils.isTransitionAllowed(context, args[0], args[1], args[2]);
        } catch (ChangeCommonResolvingItemNotClosed e) {
            String message = ChangeCommonServices.getFormattedNoticeFromChangeObjectId(context, args[0], "emxEnterpriseChangeMgtStringResource", "UnifiedChangeCommon.Notice.IssuePromoteResolvingItemIncomplete");
            MqlUtil.mqlCommand(context,"notice $1", new String[] {message});
            return 1;
        } catch (ChangeCommonResolvingItemPassedInWork e) {
            String message = ChangeCommonServices.getFormattedNoticeFromChangeObjectId(context, args[0], "emxEnterpriseChangeMgtStringResource", "UnifiedChangeCommon.Notice.IssueDemoteResolvingItemInWork");
            MqlUtil.mqlCommand(context,"notice $1", new String[] {message});
            return 1;
        } catch (ChangeCommonResolvingItemNotInWork e) {
            String message = ChangeCommonServices.getFormattedNoticeFromChangeObjectId(context, args[0], "emxEnterpriseChangeMgtStringResource", "UnifiedChangeCommon.Notice.IssuePromoteResolvingItemNotInWork");
            MqlUtil.mqlCommand(context,"notice $1", new String[] {message});
            return 1;
        } catch (Exception e) {
            _log.catching(e);
            return 1;
        }
        return 0;
    }

    /**
     * Method called from a trigger when a new Follower is added to a Change. <br>
     * Create a Follower relationship from the Change to the User made Follower. 
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	User name made Follower
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int addFollower(Context _context, String[] args) throws Exception {
    	_log.trace("addFollower JPO start with args0: {} and args1: {}", args[0], args[1]);
    	String sChangeId = args[0];
    	String sFollowerId = args[1];
    	
    	BusinessObject follower = PLMJUnifiedChangeUtils.getPersonObjectFromName(_context, sFollowerId);
    	// A name that resolves to no person is only traced, and the method still returns 0, so the
    	// triggering operation is not blocked.
    	if (follower == null) {
    		_log.trace("Unable to find person object");
    	} else {
    		RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_Follower(_context));
    		ConnectParameters cp = new ConnectParameters();
    		cp.setRelType(rt);
    		// The change is the from end of the Follower relationship and the person is the to
    		// end. removeFollower disconnects with the same direction flag.
    		cp.setFrom(true);
    		cp.setTarget(follower);
    		(new BusinessObject(sChangeId)).connect(_context, cp);
    	}
    	
    	_log.trace("addFollower JPO end");
    	return 0;
    }
    
    /**
     * Method called from a trigger when a Follower is removed from a Change. <br>
     * Remove a Follower relationship from the Change to the User made Follower. 
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	User name made Follower
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int removeFollower(Context _context, String[] args) throws Exception {
    	_log.trace("removeFollower JPO start");
    	String sChangeId = args[0];
    	String sFollowerId = args[1];
    	
    	BusinessObject follower = PLMJUnifiedChangeUtils.getPersonObjectFromName(_context, sFollowerId);
    	if (follower == null) {
    		_log.trace("Unable to find person object");
    	} else {
    		RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_Follower(_context));
    		(new BusinessObject(sChangeId)).disconnect(_context, rt, true, follower);
    	}
    	
    	_log.trace("removeFollower JPO end");
    	return 0;
    }
    
    /**
     * Method called from a trigger when a new Follower Group is added to a Change. <br>
     * Create a Follower relationship from the Change to the Group made Follower. 
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	Group ID made Follower
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int addFollowerAsGroup(Context _context, String[] args) throws Exception {
    	_log.trace("addFollowerAsGroup JPO start");

    	RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_Follower(_context));
    	ConnectParameters cp = new ConnectParameters();
    	cp.setRelType(rt);
    	cp.setFrom(true);
        // A group is addressed by object id directly, with no lookup and no null check as for
        // persons.
        BusinessObject group = new BusinessObject(args[1]);
    	cp.setTarget(group);
        (new BusinessObject(args[0])).connect(_context, cp);
    	
    	_log.trace("addFollowerAsGroup JPO end");
    	return 0;
    }
    
    /**
     * Method called from a trigger when a Follower Group is removed from a Change. <br>
     * Remove the Follower relationship from the Change to the Group made Follower.
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	Group ID made Follower
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int removeFollowerAsGroup(Context _context, String[] args) throws Exception {
    	_log.trace("removeFollower JPO start");

		RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_Follower(_context));
        BusinessObject group = new BusinessObject(args[1]);
		(new BusinessObject(args[0])).disconnect(_context, rt, true, group);
    	
    	_log.trace("removeFollower JPO end");
    	return 0;
    }
    
    /**
     * Method called from a trigger when a new technical Assignee is added to a Change. <br>
     * Create a Technical Assignee relationship from the Change to the User made Assignee. 
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	User name made Assignee
     * @param args[2]   Assignmentprofile (optional parameter)
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int addAssignee(Context _context, String[] args) throws Exception {
    	_log.trace("addAssignee JPO start with args0: {} and args1: {}", args[0], args[1]);
    	String sChangeId = args[0];
    	String sAssigneeId = args[1];
    	
    	BusinessObject assignee = PLMJUnifiedChangeUtils.getPersonObjectFromName(_context, sAssigneeId);
    	// As with the other person roles, an unknown name creates nothing and still returns 0.
    	if (assignee == null) {
    		_log.trace("Unable to find person object");
    	} else {
    		// Checking for optional AssignmentProfile parameter
    		AttributeList attributes = new AttributeList();
    		// The profile attribute is added only when exactly three arguments are passed.
    		// Otherwise the connection is created with an empty attribute list.
    		if (args.length == 3) {
    			AttributeType oaType = new AttributeType(PLMJUnifiedChangeUtils.getAttribute_ChangeAssignmentProfile(_context));
    			Attribute a = new Attribute(oaType, args[2]);
    			attributes.add(a);

    		}

    		RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_TechnicalAssignee(_context));
    		ConnectParameters cp = new ConnectParameters();
    		cp.setRelType(rt);
    		cp.setFrom(true);
    		cp.setTarget(assignee);
    		// The attribute list is set even when empty, so the same connect call serves both the
    		// profiled and the unprofiled case.
    		cp.setAttributeList(attributes);
    		(new BusinessObject(sChangeId)).connect(_context, cp);
    	}
    	
    	_log.trace("addAssignee JPO end");
    	return 0;
    }
    
    /**
     * Method called from a trigger when a technical Assignee is removed from a Change. <br>
     * Remove an Assignee relationship from the Change to the User made Assignee.
     * To meet technical Assignee specifications we also check for AssignmentProfile
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	User name made Assignee
     * @param args[2]   Assignmentprofile (optional parameter)
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int removeAssignee(Context _context, String[] args) throws Exception {
    	_log.trace("removeAssignee JPO start");
    	BusinessObject changeObject = new BusinessObject(args[0]);
    	BusinessObject assigneeObject = PLMJUnifiedChangeUtils.getPersonObjectFromName(_context, args[1]);
    	
    	// Gathering relationship information from Change Object
    	StringList busSelects = new StringList();
    	// These from[...] selects collect values for every Technical Assignee connection leaving
    	// the change, not just the one for this assignee.
    	String selectRelId = "from[" + PLMJUnifiedChangeUtils.getRel_TechnicalAssignee(_context) + "].id";
    	busSelects.add(selectRelId);
    	String selectRelProfile = "from[" + PLMJUnifiedChangeUtils.getRel_TechnicalAssignee(_context) + "].attribute[" 
    							+ PLMJUnifiedChangeUtils.getAttribute_ChangeAssignmentProfile(_context) + "]";
    	busSelects.add(selectRelProfile);
    	String selectToRelPhysicalId = "from[" + PLMJUnifiedChangeUtils.getRel_TechnicalAssignee(_context) + "].to.physicalid";
    	busSelects.add(selectToRelPhysicalId);

    	BusinessObjectWithSelect changeObjectWithSelect = changeObject.select(_context, busSelects, false);
    	
    	StringList relationshipIds = changeObjectWithSelect.getSelectDataList(selectRelId);
    	_log.trace("relationshipIds : {}", relationshipIds);
    	StringList relationshipProfiles = changeObjectWithSelect.getSelectDataList(selectRelProfile);
    	_log.trace("relationshipProfiles : {}", relationshipProfiles);
    	StringList relationshipToPhysicalIds = changeObjectWithSelect.getSelectDataList(selectToRelPhysicalId);
    	_log.trace("relationshipToPhysicalIds : {}", relationshipToPhysicalIds);

    	String searchedProfile = "";
    	// The profile is read only when exactly three arguments arrive. Any other count leaves the
    	// search at the empty profile.
    	if (args.length == 3) {
    		searchedProfile = args[2];
    	}
    	_log.trace("searchedProfile : {}", searchedProfile);

    	// A change with no Technical Assignee connection returns 0 without touching anything. The
    	// end trace is written only in the other branch.
    	if (relationshipIds == null || relationshipIds.isEmpty()) {
    		// Nothing to do
    	} else {
    		for (int i = 0; i < relationshipIds.size(); i ++) {
    			String relationshipId = relationshipIds.get(i);
    			_log.trace("relationshipId : {}", relationshipId);
    			// relationshipIds, relationshipProfiles and relationshipToPhysicalIds come from
    			// one select on the same relationship. Index i in each list is read as the same
    			// connection, so the loop relies on the three lists staying aligned.
    			String relationshipToPhysicalId = relationshipToPhysicalIds.get(i);
    			_log.trace("relationshipToPhysicalId : {}", relationshipToPhysicalId);

    			// If connected to same object as Assignee
    			if (relationshipToPhysicalId.equals(assigneeObject.getObjectId())) {
    				// If not relationship profile, then remove directly
    				if (relationshipProfiles == null || relationshipProfiles.isEmpty()) {
    					Relationship relToRemove = new Relationship(relationshipId);
    					relToRemove.remove(_context);
    					// Only the first matching connection is removed. If the same assignee is
    					// connected several times, the other connections remain.
    					break;
    				} else {
    					// Else check relationship profile matches with the one to be removed
    					String relationshipProfile = relationshipProfiles.get(i);
    					_log.trace("relationshipProfile : {}", relationshipProfile);
    					// With only two arguments, searchedProfile stays empty. Here only a
    					// connection whose profile value is also empty matches, and a connection
    					// carrying a profile is kept.
    					if (relationshipProfile.equals(searchedProfile)) {
    						Relationship relToRemove = new Relationship(relationshipId);
    						relToRemove.remove(_context);
    						break;
    					}
    				}
    			}
    		}

    		_log.trace("removeAssignee JPO end");
    	}

    	return 0;
    }
    
    /**
     * Method called from a trigger when a new technical Assignee Group is added to a Change. <br>
     * Create a Technical Assignee relationship from the Change to the Group made Assignee. 
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	Group ID made Assignee
     * @param args[2]   Assignmentprofile (optional parameter)
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int addAssigneeAsGroup(Context _context, String[] args) throws Exception {
    	_log.trace("addAssigneeAsGroup JPO start");
    	
        // Checking for optional AssignmentProfile parameter
        AttributeList attributes = new AttributeList();
        // Same rule as addAssignee: exactly three arguments are needed for the profile to be
        // stored on the connection.
        if (args.length == 3) {
            AttributeType oaType = new AttributeType(PLMJUnifiedChangeUtils.getAttribute_ChangeAssignmentProfile(_context));
            Attribute a = new Attribute(oaType, args[2]);
            attributes.add(a);

        }
    	
    	RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_TechnicalAssignee(_context));
    	ConnectParameters cp = new ConnectParameters();
    	cp.setRelType(rt);
    	cp.setFrom(true);
        BusinessObject group = new BusinessObject(args[1]);
    	cp.setTarget(group);
    	cp.setAttributeList(attributes);
        (new BusinessObject(args[0])).connect(_context, cp);
    	
    	_log.trace("addAssigneeAsGroup JPO end");
    	return 0;
    }
    
    /**
     * Method called from a trigger when a technical Assignee Group is removed from a Change. <br>
     * Remove an Assignee relationship from the Change to the Group made Assignee. 
     * To meet technical Assignee specifications we also check for AssignmentProfile
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	Group ID made Assignee
     * @param args[2]   Assignmentprofile (optional parameter)
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int removeAssigneeAsGroup(Context _context, String[] args) throws Exception {
    	_log.trace("removeAssigneeAsGroup JPO start");
    	
    	BusinessObject changeObject = new BusinessObject(args[0]);
        // Unlike removeAssignee, args[1] is used directly as an object id, with no person lookup
        // by name.
        BusinessObject assigneeObject = new BusinessObject(args[1]);

    	// Gathering relationship information from Change Object
    	StringList busSelects = new StringList();
    	String selectRelId = "from[" + PLMJUnifiedChangeUtils.getRel_TechnicalAssignee(_context) + "].id";
    	busSelects.add(selectRelId);
    	String selectRelProfile = "from[" + PLMJUnifiedChangeUtils.getRel_TechnicalAssignee(_context) + "].attribute[" 
    							+ PLMJUnifiedChangeUtils.getAttribute_ChangeAssignmentProfile(_context) + "]";
    	busSelects.add(selectRelProfile);
    	String selectToRelPhysicalId = "from[" + PLMJUnifiedChangeUtils.getRel_TechnicalAssignee(_context) + "].to.physicalid";
    	busSelects.add(selectToRelPhysicalId);

    	BusinessObjectWithSelect changeObjectWithSelect = changeObject.select(_context, busSelects, false);
    	
    	StringList relationshipIds = changeObjectWithSelect.getSelectDataList(selectRelId);
    	_log.trace("relationshipIds : {}", relationshipIds);
    	StringList relationshipProfiles = changeObjectWithSelect.getSelectDataList(selectRelProfile);
    	_log.trace("relationshipProfiles : {}", relationshipProfiles);
    	StringList relationshipToPhysicalIds = changeObjectWithSelect.getSelectDataList(selectToRelPhysicalId);
    	_log.trace("relationshipToPhysicalIds : {}", relationshipToPhysicalIds);

    	String searchedProfile = "";
    	if (args.length == 3) {
    		searchedProfile = args[2];
    	}
    	_log.trace("searchedProfile : {}", searchedProfile);

    	if (relationshipIds == null || relationshipIds.isEmpty()) {
    		// Nothing to do
    	} else {
    		for (int i = 0; i < relationshipIds.size(); i ++) {
    			String relationshipId = relationshipIds.get(i);
    			_log.trace("relationshipId : {}", relationshipId);
    			// The same index alignment, profile rule and first-match removal as in
    			// removeAssignee apply here.
    			String relationshipToPhysicalId = relationshipToPhysicalIds.get(i);
    			_log.trace("relationshipToPhysicalId : {}", relationshipToPhysicalId);

    			// If connected to same object as Assignee
    			if (relationshipToPhysicalId.equals(assigneeObject.getObjectId())) {
    				// If not relationship profile, then remove directly
    				if (relationshipProfiles == null || relationshipProfiles.isEmpty()) {
    					Relationship relToRemove = new Relationship(relationshipId);
    					relToRemove.remove(_context);
    					break;
    				} else {
    					// Else check relationship profile matches with the one to be removed
    					String relationshipProfile = relationshipProfiles.get(i);
    					_log.trace("relationshipProfile : {}", relationshipProfile);
    					if (relationshipProfile.equals(searchedProfile)) {
    						Relationship relToRemove = new Relationship(relationshipId);
    						relToRemove.remove(_context);
    						break;
    					}
    				}
    			}
    		}

    		_log.trace("removeAssigneeAsGroup JPO end");
    	}

    	return 0;
    }
    
    /**
     * Method called from a trigger when a new Contributor is added to a Change. <br>
     * Create a Contributor relationship from the Change to the User made Contributor. 
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	User name made Contributor
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int addContributor(Context _context, String[] args) throws Exception {
    	_log.trace("addContributor JPO start with args0: {} and args1: {}", args[0], args[1]);
    	String sChangeId = args[0];
    	String sContributorId = args[1];
    	
    	BusinessObject contributor = PLMJUnifiedChangeUtils.getPersonObjectFromName(_context, sContributorId);
    	if (contributor == null) {
    		_log.trace("Unable to find person object");
    	} else {
    		RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_Contributor(_context));
    		ConnectParameters cp = new ConnectParameters();
    		cp.setRelType(rt);
    		cp.setFrom(true);
    		cp.setTarget(contributor);
    		(new BusinessObject(sChangeId)).connect(_context, cp);
    	}
    	
    	_log.trace("addContributor JPO end");
    	return 0;
    }
    
    /**
     * Method called from a trigger when a Contributor is removed from a Change. <br>
     * Remove the Contributor relationship from the Change to the User made Contributor. 
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	User name made Contributor
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int removeContributor(Context _context, String[] args) throws Exception {
    	_log.trace("removeContributor JPO start");
    	String sChangeId = args[0];
    	String sContributorId = args[1];
    	
    	BusinessObject contributor = PLMJUnifiedChangeUtils.getPersonObjectFromName(_context, sContributorId);
    	if (contributor == null) {
    		_log.trace("Unable to find person object");
    	} else {
    		RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_Contributor(_context));
    		(new BusinessObject(sChangeId)).disconnect(_context, rt, true, contributor);
    	}
    	
    	_log.trace("removeContributor JPO end");
    	return 0;
    }
    
    /**
     * Method called from a trigger when a new Contributor Group is added to a Change. <br>
     * Create a Contributor relationship from the Change to the Group made Contributor. 
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	Group ID made Contributor
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int addContributorAsGroup(Context _context, String[] args) throws Exception {
    	_log.trace("addContributorAsGroup JPO start");

    	RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_Contributor(_context));
    	ConnectParameters cp = new ConnectParameters();
    	cp.setRelType(rt);
    	cp.setFrom(true);
        BusinessObject group = new BusinessObject(args[1]);
    	cp.setTarget(group);
        (new BusinessObject(args[0])).connect(_context, cp);
    	
    	_log.trace("addContributorAsGroup JPO end");
    	return 0;
    }

    /**
     * Method called from a trigger when a Contributor Group is removed from a Change. <br>
     * Remove the Contributor relationship from the Change to the Group made Contributor. 
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	Group ID made Contributor
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int removeContributorAsGroup(Context _context, String[] args) throws Exception {
    	_log.trace("removeContributorAsGroup JPO start");

		RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_Contributor(_context));
        BusinessObject group = new BusinessObject(args[1]);
		(new BusinessObject(args[0])).disconnect(_context, rt, true, group);
    	
    	_log.trace("removeContributorAsGroup JPO end");
    	return 0;
    }
    
    /**
     * Method called from a trigger when a new Reviewer is added to a Change. <br>
     * Create a Reviewer relationship from the Change to the User made Reviewer. 
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	User name made Reviewer
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int addReviewer(Context _context, String[] args) throws Exception {
    	_log.trace("addReviewer JPO start with args0: {} and args1: {}", args[0], args[1]);
    	String sChangeId = args[0];
    	String sReviewerId = args[1];
    	
    	BusinessObject reviewer = PLMJUnifiedChangeUtils.getPersonObjectFromName(_context, sReviewerId);
    	if (reviewer == null) {
    		_log.trace("Unable to find person object");
    	} else {
    		RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_Reviewer(_context));
    		ConnectParameters cp = new ConnectParameters();
    		cp.setRelType(rt);
    		cp.setFrom(true);
    		cp.setTarget(reviewer);
    		(new BusinessObject(sChangeId)).connect(_context, cp);
    	}
    	
    	_log.trace("addReviewer JPO end");
    	return 0;
    }
    
    /**
     * Method called from a trigger when a Reviewer is removed from a Change. <br>
     * Remove the Reviewer relationship from the Change to the User made Reviewer. 
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	User name made Reviewer
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int removeReviewer(Context _context, String[] args) throws Exception {
    	_log.trace("removeReviewer JPO start");
    	String sChangeId = args[0];
    	String sReviewerId = args[1];
    	
    	BusinessObject reviewer = PLMJUnifiedChangeUtils.getPersonObjectFromName(_context, sReviewerId);
    	if (reviewer == null) {
    		_log.trace("Unable to find person object");
    	} else {
    		RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_Reviewer(_context));
    		(new BusinessObject(sChangeId)).disconnect(_context, rt, true, reviewer);
    	}
    	
    	_log.trace("removeReviewer JPO end");
    	return 0;
    }
    
    /**
     * Method called from a trigger to check that all Implemented Change Requests of a Change are Approved. <br>
     * Emits a notice with the report and blocks when any check fails.
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @return 			0 if success in the JPO, 1 otherwise
     * @throws Exception
     */
    public int checkImplementedChangeRequestApproved(Context _context, String[] args) throws Exception {
    	_log.trace("checkImplementedChangeRequestApproved JPO start");
    	String sChangeId = args[0];

    	ECMReport report = new ECMReport();
    	ChangeCommonServices.checkImplementedChangeRequestApproved(_context, sChangeId, report);
    	
    	// Any error in the report shows the report text as a notice and blocks with 1. The end
    	// trace is then not written.
    	if (report.errorSize() > 0) {
    		String notice = report.getReportNotice();		
    		MqlUtil.mqlCommand(_context,"notice $1", new String[] {notice});
            return 1;
    	}
    	
    	_log.trace("checkImplementedChangeRequestApproved JPO end");
    	return 0;
    }
    
    /**
     * Method called from a trigger when a new Coordinator is added to a Change. <br>
     * Create a Change Coordinator relationship from the Change to the User made Coordinator. 
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	User name made Coordinator
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int addCoordinator(Context _context, String[] args) throws Exception {
    	_log.trace("addCoordinator JPO start with args0: {} and args1: {}", args[0], args[1]);
    	String sChangeId = args[0];
    	String sCoordinatorId = args[1];
    	
    	BusinessObject coordinator = PLMJUnifiedChangeUtils.getPersonObjectFromName(_context, sCoordinatorId);
    	if (coordinator == null) {
    		_log.trace("Unable to find person object");
    	} else {
    		RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_ChangeCoordinator(_context));
    		ConnectParameters cp = new ConnectParameters();
    		cp.setRelType(rt);
    		cp.setFrom(true);
    		cp.setTarget(coordinator);
    		(new BusinessObject(sChangeId)).connect(_context, cp);
    	}
    	
    	_log.trace("addCoordinator JPO end");
    	return 0;
    }

    /**
     * Method called from a trigger when a Coordinator is removed from a Change. <br>
     * Remove the Coordinator relationship from the Change to the User made Coordinator. 
     * 
     * @param _context 	User context
     * @param args[0] 	Change ID
     * @param args[1] 	User name made Coordinator
     * @return 			0 if success in the JPO
     * @throws Exception
     */
    public int removeCoordinator(Context _context, String[] args) throws Exception {
    	_log.trace("removeCoordinator JPO start");
    	String sChangeId = args[0];
    	String sCoordinatorId = args[1];
    	
    	BusinessObject coordinator = PLMJUnifiedChangeUtils.getPersonObjectFromName(_context, sCoordinatorId);
    	if (coordinator == null) {
    		_log.trace("Unable to find person object");
    	} else {
    		RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_ChangeCoordinator(_context));
    		(new BusinessObject(sChangeId)).disconnect(_context, rt, true, coordinator);
    	}
    	
    	_log.trace("removeCoordinator JPO end");
    	return 0;
    }

    public int connectChangeAnalysisDispatch(Context _context, String[] args) throws Exception {
    	_log.trace("connectChangeAnalysisDispatch JPO starts for idCha: {}, idCr: {}", args[0], args[1]);
    	BusinessObject cha = new BusinessObject(args[0]);
    	
    	RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_ChangeAnalysisDispatch(_context));
		ConnectParameters cp = new ConnectParameters();
		cp.setRelType(rt);
		// setFrom(false) puts the object in args[0] at the to end and the object with id args[1]
		// at the from end of the relationship.
		cp.setFrom(false);
		cp.setTarget(args[1]);
		
		cha.connect(_context, cp);

		_log.trace("connectChangeAnalysisDispatch JPO ends for idCha: {}, idCr: {}", args[0], args[1]);
    	return 0;
    }

    public int connectChangeAnalysis(Context _context, String[] args) throws Exception {
    	_log.trace("connectChangeAnalysis JPO starts for idCha: {}, idCr: {}", args[0], args[1]);
    	BusinessObject cha = new BusinessObject(args[0]);
    	
    	RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_ChangeAnalysis(_context));
		ConnectParameters cp = new ConnectParameters();
		cp.setRelType(rt);
		cp.setFrom(false);
		cp.setTarget(args[1]);
		
		cha.connect(_context, cp);

		_log.trace("connectChangeAnalysis JPO ends for idCha: {}, idCr: {}", args[0], args[1]);
    	return 0;
    }

    public int connectChangeAnalysisRefine(Context _context, String[] args) throws Exception {
    	_log.trace("connectChangeAnalysisRefine JPO starts for idCha: {}, idCr: {}", args[0], args[1]);
    	BusinessObject cha = new BusinessObject(args[0]);
    	
    	RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_ChangeAnalysisRefine(_context));
		ConnectParameters cp = new ConnectParameters();
		cp.setRelType(rt);
		cp.setFrom(false);
		cp.setTarget(args[1]);
		
		cha.connect(_context, cp);

		_log.trace("connectChangeAnalysisRefine JPO ends for idCha: {}, idCr: {}", args[0], args[1]);
    	return 0;
    }
        
    public int disconnectChangeAnalysisDispatch(Context _context, String[] args) throws Exception {
    	_log.trace("disconnectChangeAnalysisDispatch JPO starts for idCha: {}, idCr: {}", args[0], args[1]);
    	BusinessObject cha = new BusinessObject(args[0]);
    	BusinessObject cr = new BusinessObject(args[1]);
    	
    	RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_ChangeAnalysisDispatch(_context));
		
		// The false flag mirrors the connect methods. The object in args[0] is the to end, so only
		// a connection from args[1] to it is removed.
		cha.disconnect(_context, rt, false, cr);

		_log.trace("disconnectChangeAnalysisDispatch JPO ends for idCha: {}, idCr: {}", args[0], args[1]);
    	return 0;
    }
        
    public int disconnectChangeAnalysisRefine(Context _context, String[] args) throws Exception {
    	_log.trace("disconnectChangeAnalysisRefine JPO starts for idCha: {}, idCr: {}", args[0], args[1]);
    	BusinessObject cha = new BusinessObject(args[0]);
    	BusinessObject cr = new BusinessObject(args[1]);
    	
    	RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_ChangeAnalysisRefine(_context));
		
		cha.disconnect(_context, rt, false, cr);

		_log.trace("disconnectChangeAnalysisRefine JPO ends for idCha: {}, idCr: {}", args[0], args[1]);
    	return 0;
    }
    
    public int disconnectChangeAnalysis(Context _context, String[] args) throws Exception {
    	_log.trace("disconnectChangeAnalysis JPO starts for idCha: {}, idCr: {}", args[0], args[1]);
    	BusinessObject cha = new BusinessObject(args[0]);
    	BusinessObject cr = new BusinessObject(args[1]);
    	
    	RelationshipType rt = new RelationshipType(PLMJUnifiedChangeUtils.getRel_ChangeAnalysis(_context));
		
		cha.disconnect(_context, rt, false, cr);

		_log.trace("disconnectChangeAnalysis JPO ends for idCha: {}, idCr: {}", args[0], args[1]);
    	return 0;
    }

    /** 
     * Push description value to Change Object
     * 
     * @param _context : User Context
     * @param args[0] : Change object id
     * @param args[1] : New description
     * @return 0 if success in the JPO
     * @throws Exception
     */
    public int setDescription(Context _context, String[] args) throws Exception {
    	_log.trace("setDescription JPO start with id: {} and description: {}", args[0], args[1]);
    	BusinessObject change = new BusinessObject(args[0]);
    	change.setDescription(_context, args[1]);
    	change.update(_context);
    	
    	_log.trace("setDescription JPO end");
    	return 0;
    }
    
    /**
     * Encapsulate a Route creation with {@link com.matrixone.apps.common.Route#createAndStartRouteFromReviewers} <br /> 
     * The route is created with a pushed context.
     * 
     * Unpack the Object[] args and injects its content into the Route.
     * 
     * @param _context : User context
     * @param args : packed object with all required arguments
     * @return 0 when success
     * @throws Exception
     */
    public int routeCreationFromArguments (Context _context, String[] args) throws Exception {
    	_log.trace("routeCreationFromArguments JPO start");
    	// args is a packed argument array, not plain strings. It must unpack to an
    	// ECMRouteCreationArguments, or the cast fails before any route is created.
    	ECMRouteCreationArguments routeArgs = (ECMRouteCreationArguments) JPO.unpackArgs(args);
    	try {
    		// The route is created under a pushed context. popContext in finally restores the
    		// caller's context even when route creation throws.
    		ContextUtil.pushContext(_context);
    		Route.createAndStartRouteFromReviewers(_context, null, routeArgs._routeDescription, routeArgs._routeOwner, routeArgs._routeContentPhysicalId, routeArgs._routeContentPolicy, routeArgs._routeContentCurrent, routeArgs._routeAttributes, routeArgs._routeTasks, routeArgs._routeCleanup, routeArgs._customAttributes);
    	} finally {
    		ContextUtil.popContext(_context);
    	}
    	_log.trace("routeCreationFromArguments JPO end");
    	return 0;
    }

}
