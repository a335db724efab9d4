// Stand-in for the ENOVIA kernel's ConnectParameters: what BusinessObject.connect makes.
package matrix.db;

public class ConnectParameters
{
	RelationshipType relType;
	boolean from;
	BusinessObject target;
	String targetId;
	AttributeList attributes = new AttributeList();

	public void setRelType(RelationshipType relType)
	{
		this.relType = relType;
	}

	/** true: the connected object is on the from side. */
	public void setFrom(boolean from)
	{
		this.from = from;
	}

	public void setTarget(BusinessObject target)
	{
		this.target = target;
	}

	public void setTarget(String targetId)
	{
		this.targetId = targetId;
	}

	public void setAttributeList(AttributeList attributes)
	{
		this.attributes = attributes;
	}
}
