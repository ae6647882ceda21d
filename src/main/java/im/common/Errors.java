/*
 * Reports errors that reached the top. handle logs the error and, when Support gives an address,
 * sends that address an html mail naming the program and host, with the stack trace as its body.
 * With no address it only logs, and handleSilently only logs, with the caller's message.
 */
package im.common;

import im.common.communication.Mail;
import im.common.communication.Support;
import im.common.logs.Log;

import org.apache.commons.lang3.StringEscapeUtils;

public class Errors
{
	/**
	 * Logs an error that nothing else handled, and mails it to the support address.
	 */
	public static void handle(Throwable error)
	{
		Log.error(error, "Unhandled error");
		String support = Support.emailAddress();
		if(support == null)
			return;

		// The stack trace is html-escaped so that characters such as < in messages show as text in
		// the mail.
		Mail.from("cycles@mail.example")
			.to(support)
			.subject("Unhandled error in " + Habitat.applicationName() + " on " + Habitat.fullDomainName())
			.body("<html><body><pre>" + StringEscapeUtils.escapeHtml4(ThrowableEx.stackTrace(error)) + "</pre></body></html>")
			.sendHtml();
	}

	public static void handleSilently(Throwable error, String message)
	{
		Log.error(error, message);
	}

	private Errors()
	{
	}
}
