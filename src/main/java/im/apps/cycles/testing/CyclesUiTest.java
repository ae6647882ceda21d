/*
 * Starts a CyclesServer on port 2609, built from testing controller, job list and project list,
 * and adds a fake job every five seconds until the controller stops. This gives a live UI whose
 * job list keeps growing, for viewing by hand.
 */
package im.apps.cycles.testing;

import im.apps.cycles.business.CyclesController;
import im.apps.cycles.business.JobStarter;
import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.ProjectList;
import im.apps.cycles.ui.CyclesServer;
import im.common.Ensure;
import im.common.Result;
import im.common.Threads;
import im.common.applications.Application;
import im.common.testing.TestBase;

import org.junit.Test;

public class CyclesUiTest extends Application
{

	@Override
	public Result execute() { // #end2end


		final CyclesController cycles = CyclesController.Testing.create();
		final JobsList jobs = JobsList.Testing.create(cycles);
		final ProjectList projects = Ensure.notNull(ProjectList.Testing.create(cycles.time()));
		final JobStarter starter = JobStarter.createWith(cycles,projects,jobs);

		CyclesServer.start(2609,"Mucking around",cycles,projects,jobs,starter);
		System.out.println("time is now "+cycles.time().peek());

		// count makes each job name distinct: blah0, blah1 and so on.
		int count = 0;
		while (cycles.isNotStopped())
		{
			// The loop checks for a stop only once per five-second sleep, so shutdown can wait up
			// to that long.
			Threads.sleep(5000);
			jobs.add("blah"+count,"1","master");
			++count;
		}

		return Result.success();
	}


	public static void main(final String[] args)
	{
		Application.start(new CyclesUiTest(), Ensure.notNull(args));
		return;
	}


	public static class Tests extends TestBase
	{

		@Test
		public void testgettingHelp()
		{
			Application.testHelpFor(new CyclesUiTest());
		}

	}
}
