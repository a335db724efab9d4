// Stand-in for the ENOVIA kernel's JPO argument packing: Java serialization, Base64 in the array.
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

public class JPO
{
	public static String[] packArgs(Object args) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(args);
		}
		return new String[] {Base64.getEncoder().encodeToString(bytes.toByteArray())};
	}

	public static Object unpackArgs(String[] args) throws Exception
	{
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(args[0]))))
		{
			return in.readObject();
		}
	}
}
