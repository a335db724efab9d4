package com.dassault_systemes.enovia.unifiedchange.changedata;

import java.io.Serializable;
import java.util.Map;

import matrix.util.StringList;

/** The arguments of a Route creation, packed with JPO.packArgs for routeCreationFromArguments. */
public class ECMRouteCreationArguments implements Serializable
{
	public String _routeDescription;
	public String _routeOwner;
	public String _routeContentPhysicalId;
	public String _routeContentPolicy;
	public String _routeContentCurrent;
	public Map<String, String> _routeAttributes;
	/** The names of the reviewers. */
	public StringList _routeTasks;
	public boolean _routeCleanup;
	public Map<String, String> _customAttributes;
}
