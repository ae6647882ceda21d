/*
 * Checks that a restart keeps saved state. A first test system adds a project and starts one job,
 * then is closed. Fresh lists are then opened over the same directory under a new configuration.
 * The test expects the saved branch status and the job's Start step to be read back. It then
 * restarts the unfinished job and waits for the rebuilt status through the project's status
 * sequence.
 */
package im.apps.cycles.data;

import im.apps.cycles.business.CyclesConfiguration;
import im.apps.cycles.business.CyclesController;
import im.apps.cycles.business.GlobalTime;
import im.apps.cycles.business.JobStarter;
import im.apps.cycles.testing.CyclesTestSystem;
import im.common.Predicate;
import im.common.communication.Mail;
import im.common.rx.ObserverBase;
import im.common.testing.TemporaryDirectory;
import im.common.testing.TestBase;
import im.common.threading.FutureValue;

import org.junit.Test;

public class RestartTests extends TestBase
{
	@Test(timeout = 120_000)
	public void aRestartKeepsStatusesAndJobsAndBuildsAJobThatWasInProgress()
	{
		TemporaryDirectory directory = tempDir();
		Project project;
		JobsList.Entry inProgress;
		try(CyclesTestSystem before = CyclesTestSystem.Testing.createIn(directory))
		{
			project = before.add("restarted", null, null, "dev@builds.example", null, true);
			inProgress = before.jobs().start(before.jobs().add(project.displayName, project.id, "master"));
		}

		CyclesConfiguration configuration = CyclesConfiguration.create(directory.path(), "after");
		// Backslashes are doubled because the properties format treats a backslash as an escape,
		// so Windows paths would otherwise lose them.
		configuration.projectsDir.slash("restarted.properties").write("id=" + project.id + "\nname=restarted\nremote=" + project.trunk.remote.url.replace("\\", "\\\\")
			+ "\nbuild=" + project.trunk.buildScript + "\nlocal=" + project.localDirectory.replace("\\", "\\\\") + "\nnotify=dev@builds.example\n");
		GlobalTime time = GlobalTime.create();
		ProjectList projects = ProjectList.open(time, configuration.projectsDir, configuration.projectStatusDir);
		JobsList jobs = JobsList.open(time, configuration.jobsDir);
		ProjectBranchStatus saved = projects.getBranchStatus(projects.getAllProjects().first(), "master");
		assertEquals(ProjectBranchStatus.Status.Succeeded, saved.success);
		assertEquals("Start", jobs.withId(inProgress.id).step);

		Mail.MailTrap mails = Mail.trap();
		JobStarter starter = JobStarter.createWith(CyclesController.create(time, configuration), projects, jobs);
		try
		{
			final FutureValue<ProjectBranchStatus> rebuilt = FutureValue.create();
			// Unknown statuses are skipped. The test waits for the second status that is not
			// Unknown, and take(2) ends the subscription after it.
			projects.statusFor(project, "master").where(new Predicate<ProjectBranchStatus>()
			{
				@Override
				public boolean apply(ProjectBranchStatus status)
				{
					return status.success != ProjectBranchStatus.Status.Unknown;
				}
			}).take(2).subscribe(new ObserverBase<ProjectBranchStatus>()
			{
				private int _seen;

				@Override
				public void onNext(ProjectBranchStatus status)
				{
					if(++_seen == 2)
						rebuilt.set(status);
				}
			});
			jobs.restartAnythingThatWasInProgress(starter);
			ProjectBranchStatus built = rebuilt.get();

			assertEquals(ProjectBranchStatus.Status.Succeeded, built.success);
			assertEquals(saved.commitRef, built.commitRef);
			// The interrupted job must be finished and unsuccessful, with the rebuild recorded
			// under a newer job id.
			assertNotNull(jobs.withId(inProgress.id).finished);
			assertFalse(jobs.withId(inProgress.id).successful);
			assertTrue(jobs.latest().id > inProgress.id);
			mails.waitFor(1);
		}
		finally
		{
			starter.close();
			mails.releaseTrap();
		}
	}
}
