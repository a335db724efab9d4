// Stand-in for the ENOVIA Common Components' PropertyUtil: the names of schema.properties.
package com.matrixone.apps.domain.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import matrix.db.Context;

public class PropertyUtil
{
	private static final Properties SCHEMA = new Properties();

	static
	{
		try (InputStream in = PropertyUtil.class.getResourceAsStream("/schema.properties"))
		{
			SCHEMA.load(in);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public static String getSchemaProperty(Context context, String symbolicName)
	{
		String name = SCHEMA.getProperty(symbolicName);
		if (name == null)
			throw new IllegalArgumentException("Unknown schema name: " + symbolicName);
		return name;
	}
}
