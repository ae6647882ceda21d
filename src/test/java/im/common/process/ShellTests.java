/*
 * Runs a shell script that prints two lines, then checks for exit code 0 and that the collected
 * output keeps the break between the lines without a trailing one.
 */
package im.common.process;

import im.common.Habitat;
import im.common.io.Filename;
import im.common.jobs.CancelToken;
import im.common.testing.TestBase;

import org.junit.Test;

public class ShellTests extends TestBase
{
	@Test
	public void collectedOutputKeepsItsLines()
	{
		if(Habitat.isWindows())
			return;

		final Filename file = tempDir().write("lines", "#!/bin/sh\necho one\necho two\n");
		final ShellResult result = Shell.execute(CancelToken.create(), file.fullPath()).waitForCompletion();
		assertEquals(0, result.exitCode());
		assertEquals("one\ntwo", result.standardOutput());
	}
}
