/*
 * Static string helpers: splitting a command line on unquoted white space, splitting on one
 * character, and handling null.
 */
package im.common;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class StringEx
{
	/**
	 * Splits a command line on white space; double quotes keep white space inside an argument.
	 */
	public static String[] parseCommandLine(String commandLine)
	{
		List<String> arguments = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		boolean inArgument = false;
		for(char c : commandLine.toCharArray())
		{
			// A quote is dropped and toggles quoting, but it still starts an argument, so the
			// input "" yields one empty argument.
			if(c == '"')
			{
				quoted = !quoted;
				inArgument = true;
			}
			else if(Character.isWhitespace(c) && !quoted)
			{
				// A run of white space adds nothing after its first character, because inArgument
				// is false by then.
				if(inArgument)
					arguments.add(current.toString());
				current.setLength(0);
				inArgument = false;
			}
			else
			{
				current.append(c);
				inArgument = true;
			}
		}
		if(inArgument)
			arguments.add(current.toString());
		return arguments.toArray(new String[0]);
	}

	public static String[] split(String text, char separator)
	{
		List<String> parts = new ArrayList<>();
		int start = 0;
		// Empty parts are kept: split("a,,b", ',') gives a, an empty part and b. A trailing
		// separator adds a final empty part, and text without the separator gives one part.
		for(int index = text.indexOf(separator); index >= 0; index = text.indexOf(separator, start))
		{
			parts.add(text.substring(start, index));
			start = index + 1;
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[0]);
	}

	public static boolean isNullOrEmpty(@Nullable String text)
	{
		return text == null || text.isEmpty();
	}

	public static String denull(@Nullable String text, String instead)
	{
		return text == null ? instead : text;
	}

	private StringEx()
	{
	}
}
