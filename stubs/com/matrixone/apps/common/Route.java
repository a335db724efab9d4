// Stand-in for the ENOVIA Common Components' Route: creates and starts a Route in the stand-in kernel.
package com.matrixone.apps.common;

import java.util.List;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.ConnectParameters;
import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.StringList;

public class Route
{
	private static int count;

	/** A Route owned by owner, from the content by Object Route, to each reviewer's Person by Route Node, In Process. */
	public static void createAndStartRouteFromReviewers(Context context, Object unused, String description, String owner,
			String contentPhysicalId, String contentPolicy, String contentCurrent, Map<String, String> routeAttributes,
			StringList reviewerNames, boolean cleanup, Map<String, String> customAttributes) throws Exception
	{
		BusinessObject route = new BusinessObject("Route", String.format("R-%07d", ++count), "-", "");
		route.create(context, "Route");
		route.setOwner(context, owner);
		route.setDescription(context, description);
		for (Map<String, String> attributes : List.of(routeAttributes, customAttributes))
			for (Map.Entry<String, String> attribute : attributes.entrySet())
				route.setAttributeValue(context, attribute.getKey(), attribute.getValue());

		AttributeList base = new AttributeList();
		base.add(new Attribute(new AttributeType("Route Base Policy"), contentPolicy));
		base.add(new Attribute(new AttributeType("Route Base State"), contentCurrent));
		connect(context, new BusinessObject(contentPhysicalId), "Object Route", route, base);
		for (String reviewer : reviewerNames)
			connect(context, route, "Route Node", new BusinessObject("Person", reviewer, "-", ""), new AttributeList());
		route.promote(context);
	}

	private static void connect(Context context, BusinessObject from, String relType, BusinessObject to, AttributeList attributes) throws Exception
	{
		ConnectParameters parameters = new ConnectParameters();
		parameters.setRelType(new RelationshipType(relType));
		parameters.setFrom(true);
		parameters.setTarget(to);
		parameters.setAttributeList(attributes);
		from.connect(context, parameters);
	}
}
