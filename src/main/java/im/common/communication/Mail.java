/*
 * Builds a mail fluently and sends it as UTF-8 HTML through Jakarta Mail, configured from the
 * system properties, and logs the success or failure. A single static trap set by trap() diverts
 * every later sendHtml call into its list, and waitFor lets a thread block until enough mails
 * arrive. The trap field is read and cleared under the Mail class lock, which is the lock the
 * static synchronized trap() holds.
 */
package im.common.communication;

import im.common.Ensure;
import im.common.ProgramError;
import im.common.Result;
import im.common.logs.Log;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A mail, sent over SMTP to the host and port of the system properties mail.smtp.host and mail.smtp.port
 * (localhost and 25 when they are not set); while a trap is set, mail goes to the trap instead.
 */
public class Mail
{
	/**
	 * Catches the mails that are sent while it is set, instead of sending them.
	 */
	public static class MailTrap
	{
		private final List<Mail> _mails = new ArrayList<>();

		private synchronized void add(Mail mail)
		{
			_mails.add(mail);
			// Wakes threads blocked in waitFor so they recheck the count.
			notifyAll();
		}

		public synchronized void waitFor(int count)
		{
			// The 60-second limit covers all the mails, not each one: the deadline is fixed once
			// and the time left is recomputed after every wake-up.
			long deadline = System.currentTimeMillis() + 60_000;
			while(_mails.size() < count)
			{
				long left = deadline - System.currentTimeMillis();
				if(left <= 0)
					throw ProgramError.withMessage("Expected %d mails but %d came", count, _mails.size());
				try
				{
					// wait releases the trap lock, which lets add run on the sending thread.
					wait(left);
				}
				catch(InterruptedException ex)
				{
					throw ProgramError.insteadOf(ex);
				}
			}
		}

		public synchronized Mail first()
		{
			if(_mails.isEmpty())
				throw ProgramError.withMessage("No mail has been trapped");
			return Ensure.notNull(_mails.get(0));
		}

		public void releaseTrap()
		{
			synchronized(Mail.class)
			{
				// Clears the trap only if it is still this one, so releasing an old trap never
				// removes a newer one.
				if(_trap == this)
					_trap = null;
			}
		}
	}

	@Nullable
	private static MailTrap _trap;

	public final String sender;
	@Nullable
	public String target;
	@Nullable
	public String subject;
	@Nullable
	public String body;

	private Mail(String sender)
	{
		this.sender = sender;
	}

	public static Mail from(String sender)
	{
		return new Mail(sender);
	}

	public static synchronized MailTrap trap()
	{
		MailTrap trap = new MailTrap();
		_trap = trap;
		return trap;
	}

	public Mail to(String target)
	{
		this.target = target;
		return this;
	}

	public Mail subject(String subject)
	{
		this.subject = subject;
		return this;
	}

	public Mail body(String html)
	{
		this.body = html;
		return this;
	}

	public Result sendHtml()
	{
		MailTrap trap;
		synchronized(Mail.class)
		{
			// Only the read is under the Mail lock; the mail is added outside it, under the trap's
			// own lock.
			trap = _trap;
		}
		if(trap != null)
		{
			trap.add(this);
			return Result.success();
		}

		try
		{
			MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
			message.setFrom(new InternetAddress(sender));
			// parse accepts a comma-separated list, so target may name several recipients.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(Ensure.notNull(target)));
			message.setSubject(subject);
			message.setContent(body, "text/html; charset=utf-8");
			Transport.send(message);
			Log.info("Sent mail '" + subject + "' to " + target);
			return Result.success();
		}
		catch(Exception ex)
		{
			// Every exception thrown while building or sending becomes a logged, failed Result,
			// and nothing is thrown to the caller.
			return Result.loggedFailure("Unable to send mail '" + subject + "' to " + target + ": " + ex);
		}
	}
}
