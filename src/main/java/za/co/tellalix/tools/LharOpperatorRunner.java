/*
 * Evaluates a small command over string-converted arguments and returns "true", "false" or the
 * joined text. It returns null when the arguments fail validation, and a warning is logged in that
 * case. Validation runs first; Compare and GreaterThan then read the arguments as left and right
 * pairs, while Straight joins all of them.
 */
package za.co.tellalix.tools;

public class LharOpperatorRunner
{
	public static enum OpperatorCmd { Compare, Straight, GreaterThan }

	private static LharLogger logger = new LharLogger(LharOpperatorRunner.class);

	public static String runCmd(OpperatorCmd opperatorCmd, Object... args)
	{
		String resultStr;
		// A non-null message means some check failed. Only null versus non-null matters here,
		// because a later check's message replaces an earlier one.
		String errorMsg = isValidArgsAgainsOpperatorCmd(opperatorCmd, args);
		if (errorMsg == null)
		{
			if (opperatorCmd == OpperatorCmd.Compare)
			{
				// Pairs are compared case-insensitively, and the first unequal pair gives "false".
				// For example, ("Yes", "yes", "a", "b") gives "false". With no arguments the loop
				// is skipped and the result is "true".
				for (int i = 0; i < args.length; i = i + 2)
				{
					String leftArg = args[i].toString().toLowerCase();
					String rightArg = args[i + 1].toString().toLowerCase();
					if (leftArg.equals(rightArg) == false)
					{
						resultStr = "false";
						return resultStr;
					}
				}
				resultStr = "true";
				return resultStr;
			}
			else if (opperatorCmd == OpperatorCmd.Straight)
			{
				resultStr = "";
				// Joins the arguments with single spaces, so ("a", 1, "b") gives "a 1 b". With no
				// arguments the result is "".
				for (int i = 0; i < args.length; i++)
				{
					if (i > 0)
					{
						resultStr += (" " + args[i]);
					}
					else
					{
						resultStr += args[i];
					}
				}
				return resultStr;
			}
			else if (opperatorCmd == OpperatorCmd.GreaterThan)
			{
				for (int i = 0; i < args.length; i = i + 2)
				{
					String strLeftArg = args[i].toString();
					String strRightArg = args[i + 1].toString();
					// A trailing "d" is a type suffix that Double.parseDouble accepts, so "5"
					// becomes "5d" and parses to 5.0. A value that already ends in "d" is left as
					// it is.
					if (strLeftArg.endsWith("d") == false)
					{
						strLeftArg += "d";
					}
					if (strRightArg.endsWith("d") == false)
					{
						strRightArg += "d";
					}

					Double leftArg = Double.parseDouble(strLeftArg);
					Double rightArg = Double.parseDouble(strRightArg);
					// Every left value must be strictly greater than its right value. For ("5",
					// "3", "2", "2"), 5 > 3 passes, but 2 <= 2 returns "false".
					if (leftArg <= rightArg)
					{
						resultStr = "false";
						return resultStr;
					}
				}
				resultStr = "true";
				return resultStr;
			}			
		}
		else
		{
			logger.writeWarning(errorMsg);
		}
		return null;
	}

	private static String isValidArgsAgainsOpperatorCmd(OpperatorCmd opperatorCmd, Object... args)
	{
		String msg = null;
		for (Object object : args)
		{
			if (object == null)
			{
				msg = (msg == null ? "" : msg) + "Can't have null argument.";
			}
		}
		if ((opperatorCmd == OpperatorCmd.Compare) || (opperatorCmd == OpperatorCmd.GreaterThan))
		{
			if (args.length % 2 != 0)
			{
				msg = ("\r\nMust have even amount of arguments for 'Compare' command.");
			}
		}
		// Tries each GreaterThan argument with the same "d" suffixing that runCmd uses. A value
		// that fails to parse sets the message, so runCmd never reaches a parse failure.
		if (opperatorCmd == OpperatorCmd.GreaterThan)
		{
			for (Object object : args)
			{
				if (object == null)
				{
					continue;
				}
				String arg = object.toString();
				if (arg.endsWith("d") == false)
				{
					arg += "d";
				}
				try
				{
					Double.valueOf(Double.parseDouble(arg));
				}
				catch (Exception e)
				{
					msg = ("\r\nOnly 'Compare' of numbers allowed.");
				}
			}
			return msg;
		}
		return msg;
	}
}
