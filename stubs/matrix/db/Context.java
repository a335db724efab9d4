// Stand-in for the ENOVIA kernel: a Context opens a new, empty in-memory database and runs the MQL
// commands that the application sends. No trigger fires inside it.
package matrix.db;

import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Context
{
	static class Row
	{
		String id, type, name, revision, owner, policy, current, description = "";
		final Map<String, String> attributes = new LinkedHashMap<>();
		final Set<String> interfaces = new LinkedHashSet<>();
		final List<String> history = new ArrayList<>();
	}

	static class Link
	{
		String id, type;
		Row from, to;
		final Map<String, String> attributes = new LinkedHashMap<>();
	}

	final Map<String, Row> rows = new LinkedHashMap<>();
	final List<Link> links = new ArrayList<>();
	private final List<String> notices = new ArrayList<>();
	private final List<String[]> mails = new ArrayList<>();
	private int lastId;
	private String user;

	/**
	 * The host is ignored: this stub opens an empty in-memory database instead of connecting to a
	 * server as the ENOVIA kernel's Context does.
	 */
	public Context(String host)
	{
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getUser()
	{
		return user;
	}

	public List<String> getNotices()
	{
		return notices;
	}

	/** Each mail sent: {to, subject, text}. */
	public List<String[]> getMails()
	{
		return mails;
	}

	String newId()
	{
		return "1." + (++lastId);
	}

	Row row(String id) throws Exception
	{
		Row row = rows.get(id);
		if (row == null)
			throw new Exception("Business Object '" + id + "' does not exist");
		return row;
	}

	static List<String> states(String policy)
	{
		return Arrays.asList(PropertyUtil.getSchemaProperty(null, "states." + policy).split(","));
	}

	/** The MQL commands the application sends through MqlUtil; $1.. are taken from args. */
	public String mql(String command, String... args) throws Exception
	{
		// Only these four command texts, matched exactly, are accepted, and any other throws,
		// whereas the ENOVIA kernel runs the full MQL language.
		switch (command)
		{
			case "notice $1":
				notices.add(args[0]);
				break;
			case "mod bus $1 current $2":
				Row row = row(args[0]);
				if (!states(row.policy).contains(args[1]))
					throw new Exception("State '" + args[1] + "' is not in policy '" + row.policy + "'");
				row.current = args[1];
				break;
			case "mod bus $1 add history $2 comment $3":
				row(args[0]).history.add(args[1] + " " + args[2]);
				break;
			case "send mail to $1 subject $2 text $3":
				mails.add(new String[] {args[0], args[1], args[2]});
				break;
			default:
				throw new Exception("MQL command not supported: " + command);
		}
		return "";
	}
}
