package com.dassault_systemes.enovia.unifiedchange.ecmreport;

import java.util.ArrayList;
import java.util.List;

/** The errors found by a check, shown to the user as one notice. */
public class ECMReport
{
	private final List<String> errors = new ArrayList<>();

	public void addError(String error)
	{
		errors.add(error);
	}

	public int errorSize()
	{
		return errors.size();
	}

	public boolean errorIsEmpty()
	{
		return errors.isEmpty();
	}

	/** One line per error. */
	public String getReportNotice()
	{
		return String.join("\n", errors);
	}
}
