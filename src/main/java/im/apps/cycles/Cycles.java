/*
 * Command-line server application that turns its option fields into a validated configuration,
 * then wires up the build system and serves it until the controller finishes. execute opens the
 * project and job lists on one shared GlobalTime and restarts jobs left in progress. It then polls
 * repositories every 30 seconds and runs the web server. JobStarter subscribes to dirty projects
 * when it is created, and it is created before the watcher starts marking projects dirty.
 */
package im.apps.cycles;

import im.apps.cycles.business.CyclesConfiguration;
import im.apps.cycles.business.CyclesController;
import im.apps.cycles.business.GlobalTime;
import im.apps.cycles.business.JobStarter;
import im.apps.cycles.business.ProjectWatcher;
import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.ProjectList;
import im.apps.cycles.ui.CyclesServer;
import im.common.Ensure;
import im.common.Habitat;
import im.common.Result;
import im.common.ValueResult;
import im.common.applications.Application;
import im.common.applications.Optional;
import im.common.io.Filename;
import im.common.logs.Log;
import im.common.testing.TestBase;
import im.common.time.TimeSpan;

import javax.annotation.Nullable;

import lombok.SneakyThrows;

import org.junit.Test;

public class Cycles extends Application
{
	/**
	 * Directory options are resolved by CyclesConfiguration together with this data directory.
	 * Each field receives its annotation's defaultValue when the flag is not given.
	 */
	@Optional(flag = "data", defaultValue = "data",
		description = "where all output files should be stored")
	@Nullable
	public String configDataDirectory;

	@Optional(flag = "logdir", defaultValue = "",
		description = "the directory where program logs are written ")
	@Nullable
	public String configLogDirectory;

	@Optional(flag = "jobsdir", defaultValue = "",
		description = "the directory where jobs are stored")
	@Nullable
	public String configJobsDirectory;

	@Optional(flag = "jobslogdir", defaultValue = "",
		description = "the directory where job logs are stored")
	@Nullable
	public String configJobLogsDirectory;

	@Optional(flag = "localDir", defaultValue = "",
		description = "the root for local git repositories")
	@Nullable
	public String configLocalDirectory;

	@Optional(flag = "projectdir", defaultValue = "",
		description = "the directory where project files are written ")
	@Nullable
	public String configProjectDirectory;

	@Optional(flag = "archivedir", defaultValue = "",
		description = "the archive directory")
	@Nullable
	public String configArchiveDirectory;

	/**
	 * Passed through CyclesConfiguration.create, and the server listens on the resulting
	 * configuration.port rather than on this field.
	 */
	@Optional(flag = "port", defaultValue = "0",
		description = "the port to listen on")
	public int configPort;

	@Optional(flag = "name", defaultValue = "",
		description = "the instance name")
	@Nullable
	public String configServerName;

	@Optional(flag = "publicLogHost", defaultValue = "",
		description = "the external host and domain name for log URLs. can include a :port number")
	@Nullable
	public String configPublicLogHost;

	@Override
	protected void initializeLog()
	{
		// The directory is derived from both the data and log options in the same way
		// CyclesConfiguration derives it. Two logs are written there: the default one and one
		// named rest.
		Filename directory = CyclesConfiguration.calculateLogDirectory(configDataDirectory, configLogDirectory);
		Log.toDirectory(directory);
		Log.toDirectory("rest", directory);
	}

	@Override
	@SneakyThrows
	public Result execute()
	{
		// A failed parse is returned as the application result before anything is opened or
		// started.
		ValueResult<CyclesConfiguration> parse = CyclesConfiguration.create(configDataDirectory, configLogDirectory, configJobsDirectory, configJobLogsDirectory, configLocalDirectory, configProjectDirectory, configArchiveDirectory, configPort, configServerName, configPublicLogHost);
		if(parse.failed())
			return parse;
		CyclesConfiguration configuration = Ensure.notNull(parse.value());

		Log.info("host and domain name is " + Habitat.fullDomainName());

		GlobalTime time = GlobalTime.create();
		ProjectList projectList = ProjectList.open(time, configuration.projectsDir, configuration.projectStatusDir);
		JobsList jobList = JobsList.open(time, configuration.jobsDir);
		CyclesController controller = CyclesController.create(time, configuration);

		// The starter must exist before interrupted jobs are restarted, because they are handed
		// back to it.
		JobStarter jobStarter = JobStarter.createWith(controller, projectList, jobList);
		jobList.restartAnythingThatWasInProgress(jobStarter);
		ProjectWatcher.watch(controller, projectList, TimeSpan.fromSeconds(30));

		// try-with-resources closes the server once waitForFinish returns. The job starter is
		// closed only afterwards, so it stays open for as long as the server runs.
		try (CyclesServer ignored = CyclesServer.start(configuration.port, configuration.name, controller, projectList, jobList, jobStarter))
		{
			controller.waitForFinish();
		}

		jobStarter.close();

		return Result.success();
	}

	@SuppressWarnings("classdepth")
	public static class Tests extends TestBase
	{
		@Test
		public void testCycles()
		{
			Application.testHelpFor(new Cycles());
		}
	}

	public static void main(String[] args)
	{
		start(new Cycles(), Ensure.notNull(args));
	}
}
