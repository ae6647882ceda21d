/*
 * Tests how options are parsed into public annotated fields, and how Application.start turns a
 * result or an uncaught exception into a process exit. apply returns null on success and a Usage
 * otherwise. Exits are trapped through Habitat so they surface as FakeExit, and mail is trapped so
 * the support message can be read back.
 */
package im.common.applications;

import im.common.Ensure;
import im.common.Habitat;
import im.common.Result;
import im.common.communication.Mail;
import im.common.testing.TestBase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.annotation.Nullable;

import org.junit.Test;

public class OptionApplierTests extends TestBase
{
	public static class Options
	{
		@Optional(flag = "port", defaultValue = "80", description = "the port")
		public int port;

		@Required(flag = "name", description = "the name")
		@Nullable
		public String name;
	}

	@Test
	public void intOptionTakesItsTextOrItsDefault()
	{
		Options options = new Options();
		assertNull(OptionApplier.apply("-name x -port 8080", options));
		assertEquals(8080, options.port);

		// Reusing the same Options shows that an omitted optional flag is reset to its default of
		// 80 rather than keeping the earlier 8080.
		assertNull(OptionApplier.apply("-name x", options));
		assertEquals(80, options.port);
	}

	@Test
	public void badIntAndMissingRequiredOptionAreErrors()
	{
		assertUsageContains("-port must be a whole number", "-name x -port eighty");
		assertUsageContains("-name is required", "-port 1");
	}

	@Test
	public void applicationExitsWithItsResult()
	{
		Habitat.trapExit();
		// The one-element array lets the anonymous class record that it ran, since it can only
		// capture final locals.
		final boolean[] ran = new boolean[1];
		Application failing = new Application()
		{
			@Override
			public Result execute()
			{
				ran[0] = true;
				return Result.failure("went wrong");
			}
		};
		try
		{
			Application.start(failing, new String[0]);
			fail("expected an exit");
		}
		catch(Habitat.FakeExit exit)
		{
			assertEquals(3, exit.exitCode);
			assertTrue(ran[0]);
		}
	}

	@Test
	public void anUnhandledErrorIsMailedToTheSupportAddress()
	{
		Habitat.trapExit();
		Mail.MailTrap mails = Mail.trap();
		Application throwing = new Application()
		{
			@Override
			public Result execute()
			{
				throw new IllegalStateException("out of disk");
			}
		};
		try
		{
			Application.start(throwing, new String[] {"-support", "help@desk.example"});
			fail("expected an exit");
		}
		catch(Habitat.FakeExit exit)
		{
			assertEquals(4, exit.exitCode);
			assertEquals("help@desk.example", mails.first().target);
			assertContains("out of disk", Ensure.notNull(mails.first().body));
		}
		finally
		{
			// Releasing in finally keeps the mail trap from leaking into later tests even when an
			// assertion fails.
			mails.releaseTrap();
		}
	}

	private static void assertUsageContains(String expected, String commandLine)
	{
		OptionApplier.Usage usage = OptionApplier.apply(commandLine, new Options());
		assertNotNull(usage);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// showOn writes through the real console, so System.out is swapped for a buffer and
		// restored in finally even if showOn throws.
		System.setOut(new PrintStream(text, true));
		try
		{
			usage.showOn(Console.real());
		}
		finally
		{
			System.setOut(out);
		}
		assertContains(expected, text.toString());
	}
}
