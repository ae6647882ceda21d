/*
 * Dispatches a subcommand: the first argument names a registered Tool, which is started with the
 * remaining arguments. A missing or unknown name prints the sorted command list and exits with
 * status 1.
 */
package im.apps.cycles;

import im.apps.cycles.tools.Tool;
import im.common.Habitat;
import im.common.applications.Application;
import im.common.collections.ArrayEx;
import im.common.collections.MapEx;
import im.common.testing.TestBase;

import java.util.Map;

import org.junit.Test;

public class ImCycles
{
	public static void main(String[] args)
	{
		if(args.length == 0)
		{
			printUsage();
			Habitat.exit(1);
		}

		String command = args[0];

		Tool tool = Tool.tools.get(command);
		if(tool == null)
		{
			System.out.println("Unknown command: " + command);
			printUsage();
			Habitat.exit(1);
			return;
		}

		Application.start(tool, ArrayEx.shift(args, 1));
	}

	private static void printUsage()
	{
		System.out.println("Usage: command args...");
		for(Map.Entry<String, Tool> entry : MapEx.sortedByKey(Tool.tools))
			System.out.println("    " + entry.getKey());
	}

	public static class Tests extends TestBase
	{
		@Test
		public void testEmpty()
		{
			// Exit is trapped, so the usage path throws FakeExit instead of ending the test run.
			Habitat.trapExit();
			try
			{
				ImCycles.main(new String[0]);
			}
			catch(Habitat.FakeExit ignored)
			{ }
		}
	}
}
