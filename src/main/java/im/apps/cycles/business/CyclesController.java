/*
 * Holds what a running Cycles passes around: one configuration, one GlobalTime, a cache of git
 * working copies keyed by project id, and a one-shot stop signal. stop counts the latch down once.
 * From then on isNotStopped is false and every waitForFinish returns at once, and further stop
 * calls change nothing. Testing builds one over a kept temporary folder.
 */
package im.apps.cycles.business;

import im.apps.cycles.data.Project;
import im.common.ProgramError;
import im.common.git.Git;
import im.common.io.Filename;
import im.common.testing.TemporaryDirectory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * What the parts of a running Cycles share: its configuration, its clock, the projects' working copies, and whether it should stop.
 */
public class CyclesController
{
	public static class Testing
	{
		public static CyclesController create()
		{
			TemporaryDirectory directory = TemporaryDirectory.createButKeepAround();
			return CyclesController.create(GlobalTime.create(), CyclesConfiguration.create(directory.path(), "testing"));
		}
	}

	/**
	 * The working copy of each project, cloned from its remote the first time it is needed.
	 */
	public class Repositories
	{
		private final Map<String, Git> _repositories = new HashMap<>();

		/**
		 * Synchronized, so two threads asking for the same project never open or clone it twice; a
		 * second caller waits and then gets the cached Git.
		 */
		public synchronized Git getOrCreate(Project project)
		{
			Git git = _repositories.get(project.id);
			if(git != null)
				return git;

			// A relative local directory is taken under the configured local folder, and an
			// absolute one is used as it is.
			Filename directory = new File(project.localDirectory).isAbsolute() ? Filename.from(project.localDirectory) : configuration.localDir.slash(project.localDirectory);
			// An existing .git folder means a working copy is already there, so it is opened
			// rather than cloned again from the trunk's remote.
			git = directory.slash(".git").exists() ? Git.open(directory) : Git.clone(project.trunk.remote.url, directory);
			_repositories.put(project.id, git);
			return git;
		}
	}

	public final CyclesConfiguration configuration;
	private final Repositories _repositories = new Repositories();
	private final CountDownLatch _stopped = new CountDownLatch(1);
	private final GlobalTime _time;

	private CyclesController(GlobalTime time, CyclesConfiguration configuration)
	{
		_time = time;
		this.configuration = configuration;
	}

	public static CyclesController create(GlobalTime time, CyclesConfiguration configuration)
	{
		return new CyclesController(time, configuration);
	}

	public GlobalTime time()
	{
		return _time;
	}

	public Repositories repositories()
	{
		return _repositories;
	}

	public void stop()
	{
		_stopped.countDown();
	}

	public boolean isNotStopped()
	{
		return _stopped.getCount() > 0;
	}

	public void waitForFinish()
	{
		try
		{
			_stopped.await();
		}
		catch(InterruptedException ex)
		{
			// An interrupt ends the wait with a ProgramError in place of the checked exception.
			throw ProgramError.insteadOf(ex);
		}
	}
}
