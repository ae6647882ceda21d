/*
 * Drives the catchup command in a separate JVM against real git repositories. The origin has a
 * branch named fred and a clone that lacks the origin's second commit. Without a configured
 * default shadow, the command declines. Once cycles.shadow.default names fred, it is expected to
 * check out fred and merge the missing commit into it.
 */
package im.apps.cycles.tools;

import im.apps.cycles.ImCycles;
import im.common.git.Git;
import im.common.io.Filename;
import im.common.testing.TestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CatchUpTests extends TestBase
{
	@Test
	public void catchupMergesMasterIntoTheDefaultShadowOnlyWhenOneIsSet() throws Exception
	{
		Filename originDir = tempDir().slash("origin");
		Git origin = Git.init(originDir);
		originDir.slash("a.txt").write("a\n");
		origin.submitEverything("first");
		origin.createBranch("fred");

		Filename workDir = tempDir().slash("work");
		Git work = Git.clone(originDir.value(), workDir);
		originDir.slash("b.txt").write("b\n");
		String masterCommit = origin.submitEverything("second, on master");

		assertContains("No default shadow", imcycles(workDir, "catchup"));

		run(workDir, "git", "config", "--local", "cycles.shadow.default", "fred");
		assertContains("Success", imcycles(workDir, "catchup"));
		assertEquals("fred", run(workDir, "git", "rev-parse", "--abbrev-ref", "HEAD").trim());
		assertTrue(workDir.slash("b.txt").exists());
		// merge-base --is-ancestor prints nothing when the commit is an ancestor. Only the output
		// is compared here, not the exit code.
		assertEquals("", run(workDir, "git", "merge-base", "--is-ancestor", masterCommit, "fred"));
		assertContains("Usage", imcycles(workDir, "nonsense"));
	}

	private static String imcycles(Filename directory, String command) throws Exception
	{
		return run(directory, System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), ImCycles.class.getName(), command);
	}

	private static String run(Filename directory, String... command) throws Exception
	{
		// Standard error is merged into the output, so messages the tool prints there are matched
		// too.
		Process process = new ProcessBuilder(command).directory(new File(directory.fullPath())).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output is read to the end before waiting, so a full pipe buffer cannot stall the
		// child process.
		process.waitFor();
		return output;
	}
}
