package za.co.tellalix.tools;

/**
 * Runs the operator of a test function over its argument values and gives the result as text,
 * which the caller parses into its output values. The successor of LharOpperatorRunner.
 */
public class LharOperatorRunner
{
	/**
	 * Equal (the default) and Straight hand the arguments on, space-joined. Compare and
	 * GreaterThan take the arguments in pairs and give "true" or "false".
	 */
	public static enum OperatorCmd { Equal, Compare, Straight, GreaterThan }

	private static LharLogger logger = new LharLogger(LharOperatorRunner.class);

	/**
	 * Returns the result text. When the arguments don't suit the command, a warning is logged,
	 * errorOccured is set to true and null is returned.
	 */
	public static String runCmd(OperatorCmd operatorCmd, Ref<Boolean> errorOccured, Object... args)
	{
		String errorMsg = isValidArgsAgainstOperatorCmd(operatorCmd, args);
		if (errorMsg != null)
		{
			logger.writeWarning(errorMsg);
			errorOccured.set(true);
			return null;
		}
		if (operatorCmd == OperatorCmd.Compare)
		{
			// Pairs (0,1), (2,3) ... are compared on their lower-cased text; the first unequal
			// pair gives "false".
			for (int i = 0; i < args.length; i = i + 2)
			{
				if (!args[i].toString().toLowerCase().equals(args[i + 1].toString().toLowerCase()))
					return "false";
			}
			return "true";
		}
		if (operatorCmd == OperatorCmd.GreaterThan)
		{
			// Each left value must be strictly greater than its right value.
			for (int i = 0; i < args.length; i = i + 2)
			{
				if (toDouble(args[i]) <= toDouble(args[i + 1]))
					return "false";
			}
			return "true";
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < args.length; i++)
		{
			if (i > 0)
				result.append(' ');
			result.append(args[i]);
		}
		return result.toString();
	}

	/** parseDouble accepts a trailing "d", so "3.5" and "3.5d" both give 3.5. */
	private static double toDouble(Object arg)
	{
		String str = arg.toString();
		if (!str.endsWith("d"))
			str += "d";
		return Double.parseDouble(str);
	}

	/** Null when the arguments suit the command, else the reason. */
	private static String isValidArgsAgainstOperatorCmd(OperatorCmd operatorCmd, Object... args)
	{
		if (operatorCmd == null)
			return "No operator given.";
		for (Object object : args)
		{
			if (object == null)
				return "Can't have null argument for '" + operatorCmd + "'.";
		}
		if ((operatorCmd == OperatorCmd.Compare || operatorCmd == OperatorCmd.GreaterThan) && args.length % 2 != 0)
			return "Must have even amount of arguments for '" + operatorCmd + "' command.";
		if (operatorCmd == OperatorCmd.GreaterThan)
		{
			for (Object object : args)
			{
				try
				{
					toDouble(object);
				}
				catch (NumberFormatException e)
				{
					return "Only numbers allowed for 'GreaterThan', not '" + object + "'.";
				}
			}
		}
		return null;
	}
}
