/*
 * Runs a full test system end to end. One test builds a project whose script exits with 3, then
 * checks the job, the HTML log served over HTTP and the failure mail. The other expects a rebuild
 * URL without a branch to fail with the 400 answer.
 */
package im.apps.cycles.testing;

import im.apps.cycles.business.CyclesSystem;
import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.Project;
import im.apps.cycles.data.ProjectBranchStatus;
import im.common.Ensure;
import im.common.ProgramError;
import im.common.io.Web;

import org.junit.Test;

public class CyclesSystemTests extends CyclesTestBase
{
	@Test(timeout = 120_000)
	public void aFailingBuildScriptEndsFailedAndMailsFailed()
	{
		try(CyclesTestSystem system = CyclesSystem.Testing.create())
		{
			Project project = system.add("broken", "#!/bin/ksh\necho compiling\nexit 3\n", "exit 3\n", "dev@builds.example", null, false);
			assertEquals(ProjectBranchStatus.Status.Failed, system.buildAndWait(project, 1).success);

			JobsList.Entry job = system.jobs().latest();
			assertFalse(job.successful);
			// The job is expected to stop in the Build step, where the script exited with 3.
			assertEquals("Build", job.step);
			String log = Web.readUrlSync(system.url("/log/" + job.id + ".html"));
			assertContains("compiling", log);
			assertContains("Script failed", log);
			assertContains("Failure", log);
			system.emails.waitFor(1);
			assertContains("failed", Ensure.notNull(system.emails.first().subject));
		}
	}

	@Test
	public void aRebuildInTheWrongFormAnswersItsError()
	{
		try(CyclesTestSystem system = CyclesSystem.Testing.create())
		{
			// The request is expected to throw a ProgramError carrying the status and the body,
			// which the catch below checks.
			Web.readUrlSync(system.url("/rebuild/justaproject"));
			fail("a rebuild without a branch was taken");
		}
		catch(ProgramError error)
		{
			assertContains("400: Rebuild command must be in the form projectId:branch", Ensure.notNull(error.getMessage()));
		}
	}
}
