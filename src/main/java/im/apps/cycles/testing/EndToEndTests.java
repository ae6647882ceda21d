/*
 * End-to-end tests, each driving a real CyclesTestSystem through its web URLs, its job list and
 * its trapped mail. They cover a plain build, a build on a shadow branch, cancelling an endless
 * build, a forced rebuild and stopping the server by URL. Each test opens the system with
 * try-with-resources so the server and mail trap are closed even when an assertion fails.
 */
package im.apps.cycles.testing;

import im.apps.cycles.business.CyclesSystem;
import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.Project;
import im.apps.cycles.data.ProjectBranchStatus;
import im.common.Ensure;
import im.common.ProgramError;
import im.common.ThreadPool;
import im.common.Threads;
import im.common.io.Web;
import im.common.time.TimeSpan;

import java.util.List;

import lombok.SneakyThrows;

import org.junit.Test;

public class EndToEndTests extends CyclesTestBase
{

	@Test
	public void testBuildHelloWorld()
	{
		try (final CyclesTestSystem system = CyclesSystem.Testing.create())
		{
			// doCatchup is false, so the initial commit itself is built and the first non-Unknown
			// master status is its result.
			final Project project = system.add("helloworld", "#!/bin/ksh\necho hello world\n", "echo hello world\n", "elvis@in.heaven", null,false);
			final ProjectBranchStatus result = system.buildAndWait(project,1);
			assertEquals(ProjectBranchStatus.Status.Succeeded,result.success);
			final JobsList.Entry job = system.jobs().latest();
			assertEquals("helloworld",job.name);
			assertNotNull("check it's finished",job.finished);
			final String log = Web.readUrlSync(system.url("/log/" + job.id + ".html"));
			assertContains("hello world", log);
			system.emails.waitFor(1);
			assertContains("elvis",Ensure.notNull(system.emails.first().target));
		}
	}


	@Test
	public void testBuildWithShadow()
	{
		System.out.println("creating test system");
		try (final CyclesTestSystem system = CyclesSystem.Testing.create())
		{
			System.out.println("adding project");
			// With catch-up, master and fred both start with Succeeded at the initial commit, so
			// the push to fred below is the only new commit. The test then expects two master
			// statuses, two jobs and two mails.
			final Project project = system.add("helloworld", "#!/bin/ksh\necho hello world\n", "echo hello world\n", "elvis@in.heaven", "fred",true);
			System.out.println("Check in on the fred branch");
			system.touchBuildScript("fred", project);
			System.out.println("wait aroudn hoping the child has been built");
			final ProjectBranchStatus result = system.buildAndWait(project,2);
			System.out.println("check the master was successful");
			assertEquals(ProjectBranchStatus.Status.Succeeded,result.success);
			final JobsList.Entry job = system.jobs().latest();
			assertEquals("helloworld",job.name);
			assertNotNull("check it's finished",job.finished);
			System.out.println("checkc there are two jobs");
			final List<JobsList.Entry> jobs = system.jobs().jobsSince(0);
			assertEquals(2,jobs.size());
			System.out.println("check the job log has hello world in it");
			final String log = Web.readUrlSync(system.url("/log/" + job.id + ".html"));
			assertContains("hello world", log);
			System.out.println("check we get two success emails");
			system.emails.waitFor(2);
			assertContains("elvis",Ensure.notNull(system.emails.first().target));
		}
		catch(final Throwable anything)
		{
			System.out.println("Caught error \n"+anything);
			throw ProgramError.insteadOf(anything);
		}
	}


	@Test
	public void testCancellingBuild()
	{
		System.out.println("creating");
		try (final CyclesTestSystem system = CyclesSystem.Testing.create())
		{
			// The script never exits, so the build can only end by being cancelled; on Windows,
			// pause waits for input to the same effect.
			final String unixBuildScript = "#!/bin/ksh\n" + "echo started\nwhile true;do\nsleep 1\ndone\n";
			final String windowsBuildScript = "echo started\r\n"+"pause\r\n"; // same thing really

			final Project project = system.add("endless",
					unixBuildScript,
					windowsBuildScript,
					"elvis@in.heaven", null,false);

			System.out.println("waiting for the sjob to start");
			final JobsList.Entry job1 = system.waitForStartOfBuild(project);

			System.out.println("sending a cancel message");
			// The one-second pause gives the script time to print "started" before the cancel, and
			// the log check below needs that line.
			Threads.sleep(1000);
			// A GET to /cancel/<job id> asks the server to cancel the running job; the response is
			// ignored.
			Web.readUrlSync(system.url("/cancel/"+job1.id));

			System.out.println("waiting for the end of the build");
			final JobsList.Entry job = system.waitForEndOfBuild(job1);

			System.out.println("check the build was a failure");
			assertEquals(false,job.successful);
			System.out.println("check we get an email");
			system.emails.waitFor(1);
			System.out.println("check teh email contains failed");
			assertContains("failed",Ensure.notNull(system.emails.first().subject));
			assertNotNull("check it's finished",job.finished);
			System.out.println("check the log contains started");
			final String log = Web.readUrlSync(system.url("/log/" + job.id + ".html"));
			assertContains("started", log);
			System.out.println("check the log contains cancelled");
			assertContains("cancelled", log);
		}
		catch (final Throwable theException)
		{
			System.out.println("got "+theException.toString());
			throw ProgramError.insteadOf(theException);
		}
	}


	@Test
	public void testForceRebuild()
	{
		try (final CyclesTestSystem system = CyclesSystem.Testing.create())
		{
			// Catch-up makes the first master status the recorded one, so a count of 2 waits for
			// the forced build, and the job list must hold exactly that one job.
			final Project project = system.add("helloworld", "#!/bin/ksh\necho hello world\n", "echo hello world\n", "elvis@in.heaven", null,true);
			system.forceRebuild(project);
			final ProjectBranchStatus result = system.buildAndWait(project,2);
			assertEquals(ProjectBranchStatus.Status.Succeeded,result.success);
			final JobsList.Entry job = system.jobs().latest();
			assertEquals("helloworld",job.name);
			assertNotNull("check it's finished",job.finished);
			final List<JobsList.Entry> jobs = system.jobs().jobsSince(0);
			assertEquals(1,jobs.size());
			final String log = Web.readUrlSync(system.url("/log/" + job.id + ".html"));
			assertContains("hello world", log);
			system.emails.waitFor(1);
			assertContains("elvis",Ensure.notNull(system.emails.first().target));
		}
	}


	@Test
	@SneakyThrows
	public void testShuttingDownTheSystem()
	{
		try (final CyclesSystem system = CyclesSystem.Testing.create())
		{
			// /stopServer is requested from a pool thread because system.run blocks this thread;
			// the run is limited to 10 seconds.
			ThreadPool.run(new Runnable() {
				@Override
				public void run()
				{
					Web.readUrlSync(system.url("/stopServer"));
				}
			});
			system.run(TimeSpan.fromSeconds(10));
		}
	}


}
