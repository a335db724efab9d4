// Stand-in for the ENOVIA kernel's BusinessObject, on the in-memory database of its Context.
package matrix.db;

import matrix.util.StringList;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusinessObject
{
	private static final Pattern CONNECTION = Pattern.compile("(from|to)\\[([^\\]]+)\\]\\.(.+)");
	private static final Pattern ATTRIBUTE = Pattern.compile("attribute\\[(.+)\\]");
	private static final Pattern KINDOF = Pattern.compile("type\\.kindof\\[(.+)\\]");

	private String id;
	private String type, name, revision;

	public BusinessObject(String id)
	{
		this.id = id;
	}

	/**
	 * The vault argument is never stored, so a later lookup matches on type, name and revision
	 * alone.
	 */
	public BusinessObject(String type, String name, String revision, String vault)
	{
		this.type = type;
		this.name = name;
		this.revision = revision;
	}

	private Context.Row find(Context context)
	{
		if (id != null)
			return context.rows.get(id);
		for (Context.Row row : context.rows.values())
			if (row.type.equals(type) && row.name.equals(name) && row.revision.equals(revision))
				return row;
		return null;
	}

	private Context.Row row(Context context) throws Exception
	{
		Context.Row row = find(context);
		if (row == null)
			throw new Exception("Business Object '" + (id != null ? id : type + " " + name + " " + revision) + "' does not exist");
		return row;
	}

	public void create(Context context, String policy) throws Exception
	{
		if (find(context) != null)
			throw new Exception("Business Object '" + type + " " + name + " " + revision + "' already exists");
		Context.Row row = new Context.Row();
		row.current = Context.states(policy).get(0);
		row.id = id = context.newId();
		row.type = type;
		row.name = name;
		row.revision = revision;
		row.policy = policy;
		row.owner = context.getUser();
		context.rows.put(id, row);
	}

	public boolean exists(Context context)
	{
		return find(context) != null;
	}

	public String getObjectId()
	{
		return id;
	}

	public String select(Context context, String select) throws Exception
	{
		List<String> values = values(context, row(context), select);
		return values.isEmpty() ? "" : values.get(0);
	}

	public BusinessObjectWithSelect select(Context context, StringList selects, boolean unused) throws Exception
	{
		BusinessObjectWithSelect result = new BusinessObjectWithSelect();
		for (String select : selects)
		{
			StringList values = new StringList();
			values.addAll(values(context, row(context), select));
			result.values.put(select, values);
		}
		return result;
	}

	private static List<String> values(Context context, Context.Row row, String select) throws Exception
	{
		Matcher connection = CONNECTION.matcher(select);
		Matcher attribute = ATTRIBUTE.matcher(select);
		Matcher kindof = KINDOF.matcher(select);
		List<String> values = new ArrayList<>();
		if (connection.matches())
		{
			boolean from = connection.group(1).equals("from");
			String what = connection.group(3);
			Matcher linkAttribute = ATTRIBUTE.matcher(what);
			for (Context.Link link : context.links)
			{
				if (!link.type.equals(connection.group(2)) || (from ? link.from : link.to) != row)
					continue;
				if (what.equals("id"))
					values.add(link.id);
				else if (linkAttribute.matches())
					values.add(link.attributes.getOrDefault(linkAttribute.group(1), ""));
				else if (what.startsWith("to."))
					values.addAll(values(context, link.to, what.substring(3)));
				else if (what.startsWith("from."))
					values.addAll(values(context, link.from, what.substring(5)));
				else
					throw new Exception("Select not supported: " + select);
			}
			return values;
		}
		if (attribute.matches())
			values.add(row.attributes.getOrDefault(attribute.group(1), ""));
		else if (kindof.matches())
			values.add(row.type.equals(kindof.group(1)) ? "TRUE" : "FALSE");
		else if (select.equals("interface"))
			values.addAll(row.interfaces);
		else if (select.equals("history"))
			values.addAll(row.history);
		else
		{
			// Any select outside this short list throws "Select not supported", whereas the ENOVIA
			// kernel accepts many more selectables.
			switch (select)
			{
				case "id": case "physicalid": values.add(row.id); break;
				case "type": values.add(row.type); break;
				case "name": values.add(row.name); break;
				case "revision": values.add(row.revision); break;
				case "owner": values.add(row.owner); break;
				case "policy": values.add(row.policy); break;
				case "current": values.add(row.current); break;
				case "description": values.add(row.description); break;
				default: throw new Exception("Select not supported: " + select);
			}
		}
		return values;
	}

	public void promote(Context context) throws Exception
	{
		Context.Row row = row(context);
		List<String> states = Context.states(row.policy);
		int next = states.indexOf(row.current) + 1;
		if (next >= states.size())
			throw new Exception("Business Object '" + row.id + "' is in the last state of its policy and can't be promoted");
		row.current = states.get(next);
	}

	public void setPolicy(Context context, Policy policy) throws Exception
	{
		Context.Row row = row(context);
		row.current = Context.states(policy.name).get(0);
		row.policy = policy.name;
	}

	public void setAttributeValue(Context context, String attribute, String value) throws Exception
	{
		row(context).attributes.put(attribute, value);
	}

	public void setDescription(Context context, String description) throws Exception
	{
		row(context).description = description;
	}

	public void setOwner(Context context, String owner) throws Exception
	{
		row(context).owner = owner;
	}

	public void addBusinessInterface(Context context, BusinessInterface businessInterface) throws Exception
	{
		row(context).interfaces.add(businessInterface.name);
	}

	public void removeBusinessInterface(Context context, BusinessInterface businessInterface) throws Exception
	{
		row(context).interfaces.remove(businessInterface.name);
	}

	/** Changes are written at once: nothing left to update. */
	public void update(Context context) throws Exception
	{
		row(context);
	}

	public void remove(Context context) throws Exception
	{
		Context.Row row = row(context);
		context.links.removeIf(link -> link.from == row || link.to == row);
		context.rows.remove(row.id);
	}

	public void connect(Context context, ConnectParameters parameters) throws Exception
	{
		Context.Row row = row(context);
		Context.Row target = parameters.target != null ? parameters.target.row(context) : context.row(parameters.targetId);
		Context.Link link = new Context.Link();
		link.id = context.newId();
		link.type = parameters.relType.name;
		link.from = parameters.from ? row : target;
		link.to = parameters.from ? target : row;
		for (Attribute attribute : parameters.attributes)
			link.attributes.put(attribute.type.name, attribute.value);
		context.links.add(link);
	}

	public void disconnect(Context context, RelationshipType relType, boolean isFrom, BusinessObject other) throws Exception
	{
		Context.Row row = row(context), otherRow = other.row(context);
		for (Context.Link link : context.links)
		{
			if (link.type.equals(relType.name) && link.from == (isFrom ? row : otherRow) && link.to == (isFrom ? otherRow : row))
			{
				context.links.remove(link);
				return;
			}
		}
		throw new Exception("No connection '" + relType.name + "' between '" + row.id + "' and '" + otherRow.id + "'");
	}
}
