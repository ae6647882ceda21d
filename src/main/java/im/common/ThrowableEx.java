/*
 * Turns a throwable into text: either its full printed stack trace, or one line that joins the
 * toString of each error in the cause chain with "caused by".
 */
package im.common;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.annotation.Nullable;

public class ThrowableEx
{
	public static String stackTrace(Throwable error)
	{
		StringWriter text = new StringWriter();
		error.printStackTrace(new PrintWriter(text));
		return Ensure.notNull(text.toString());
	}

	public static String longMessage(Throwable error)
	{
		StringBuilder message = new StringBuilder(error.toString());
		// Walks getCause until it is null, appending each cause in order.
		for(@Nullable Throwable cause = error.getCause(); cause != null; cause = cause.getCause())
			message.append(" caused by ").append(cause);
		return Ensure.notNull(message.toString());
	}

	private ThrowableEx()
	{
	}
}
