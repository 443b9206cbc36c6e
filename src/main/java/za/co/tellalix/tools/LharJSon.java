package za.co.tellalix.tools;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberStrategy;

/**
 * Objects to and from JSON files (UTF-8), with Gson: public fields by name.
 */
public class LharJSon
{
	private static LharLogger logger = new LharLogger(LharJSon.class);

	/** Untyped numbers come back as Integer when whole, as the callers cast them, else as Double. */
	private static final ToNumberStrategy wholeNumbersAsInteger = in -> {
		double d = in.nextDouble();
		return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (Number) (int) d : (Number) d;
	};

	public static Object JSonToObject(File file, Class<?> cls) throws IOException
	{
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
		{
			return new GsonBuilder().setObjectToNumberStrategy(wholeNumbersAsInteger).create().fromJson(reader, cls);
		}
	}

	/** Writes the object as indented JSON; a failure is logged. */
	public static void objectToJSon(Object object, String ffn)
	{
		try (Writer writer = Files.newBufferedWriter(new File(ffn).toPath(), StandardCharsets.UTF_8))
		{
			new GsonBuilder().setPrettyPrinting().create().toJson(object, writer);
		}
		catch (IOException e)
		{
			logger.writeSevere("Not able to write " + ffn, e);
		}
	}
}
