/*
 * Command-line application that starts the Cycles application with a project directory taken from
 * a placeholder test environment. The environment is closed when execute returns. JUnit checks
 * show that the environment opens and closes and that the help output works.
 */
package im.apps.cycles.testing;

import im.apps.cycles.Cycles;
import im.common.Ensure;
import im.common.ProgramError;
import im.common.Result;
import im.common.applications.Application;
import im.common.testing.TestBase;

import org.junit.Test;

public class CyclesTester extends Application
{

	@Override
	public Result execute() { // #end2end
		// Any exception, including one from close, is rethrown wrapped in ProgramError.
		try (final CyclesTestEnvironment test = CyclesTestEnvironment.create())
		{
			Application.start(new Cycles(), new String[] {"-projectdir",test.projectDir()});
			return Result.success();
		}
		catch (Exception ex)
		{
			throw ProgramError.insteadOf(ex);
		}
	}


	public static void main(final String[] args)
	{
		Application.start(new CyclesTester(),Ensure.notNull(args));
		return;
	}


	public static class Tests extends TestBase
	{
		@Test
		public void createTestEnvironment()
		{
			try (final CyclesTestEnvironment env = CyclesTestEnvironment.create())
			{
				// does nothing at the moment
			}
			catch (final Exception ex)
			{
				throw ProgramError.insteadOf(ex);
			}
		}


		@Test
		public void testCyclesTester()
		{
			Application.testHelpFor(new CyclesTester());
		}

	}



	/**
	 * Placeholder environment: projectDir always returns "helloworld" and close does nothing.
	 */
	private static class CyclesTestEnvironment implements AutoCloseable
	{
		public static CyclesTestEnvironment create()
		{
			return new CyclesTestEnvironment();
		}


		public String projectDir()
		{
			return "helloworld";
		}


		@Override
		public void close() throws Exception {

		}
	}

}
