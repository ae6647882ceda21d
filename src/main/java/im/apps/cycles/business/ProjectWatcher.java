/*
 * Polls every project's remote git references on a thread pool. It marks a branch dirty when the
 * branch has no recorded status or its recorded ref differs from the remote one. Each poll
 * reschedules itself after the polling delay, and the first runs one second after construction.
 * pollNow moves the pending poll to now, and a lock around the single token keeps scheduling calls
 * from interleaving.
 */
package im.apps.cycles.business;

import im.apps.cycles.data.Project;
import im.apps.cycles.data.ProjectBranchStatus;
import im.apps.cycles.data.ProjectList;
import im.common.Ensure;
import im.common.Errors;
import im.common.Result;
import im.common.ThreadPool;
import im.common.ValueResult;
import im.common.functions.Actions;
import im.common.git.Git;
import im.common.logs.Log;
import im.common.time.TimeSpan;

import java.util.Map;

public class ProjectWatcher
{
	public class Poller implements Runnable
	{
		/**
		 * Success carries the ref to build, and a logged failure means skip. For example, recorded
		 * a1 against remote b2 gives success b2, while recorded b2 counts as up to date. A
		 * recorded latest is skipped.
		 */
		private ValueResult<String> checkBranch(Project project, Project.Branch branch, Map<String, String> refs)
		{
			String ref = refs.get(branch.branch);
			if(ref == null)
				return Result.loggedFailure("Project " + project + " branch " + branch.branch + " has no remote gif reference");

			Log.info("Project " + project + " branch " + branch.branch + " is at ref " + ref);
			ProjectBranchStatus status = _projectList.getBranchStatus(project, branch.branch);
			if(status == null)
			{
				Log.info("Project " + project + " branch " + branch.branch + " has no recorded status, so building it");
				return Result.success(ref);
			}

			Log.info("Project " + project + " branch " + branch.branch + " was last built at ref " + status.commitRef);
			if(status.commitRef.equals(ref))
				return Result.loggedFailure("Project " + project + " branch " + branch.branch + " is up to date (" + ref + ")");

			if(status.commitRef.equals("latest"))
				return Result.loggedFailure("Project " + project + " branch " + branch.branch + " is currently building the latest");

			Log.info("Project " + project + " branch " + branch.branch + " is out of date (" + status.commitRef + "; " + ref + ")");
			return Result.success(ref);
		}

		@Override
		public void run()
		{
			try
			{
				runUnsafe();
			}
			catch(Throwable throwable)
			{
				// Any throwable is swallowed, so the reschedule below still runs and polling
				// continues after a failed poll.
				Errors.handleSilently(throwable, "Exception in polling loop");
			}

			scheduleAfter(_pollingDelay);
		}

		public void runUnsafe()
		{
			Log.info("ProjectWatcher - polling project repositories");
			_projectList.getAllProjects().each(new Actions.Action1<Project>()
			{
				@Override
				public void run(Project project)
				{
					Log.info("Polling for changes to project " + project);
					Git git = _controller.repositories().getOrCreate(project);
					Map<String, String> refs = git.remoteReferences();

					// Shadow branches are checked and marked before the trunk, each on its own
					// result.
					for(Project.Shadow shadowN : project.shadows)
					{
						Project.Shadow shadow = Ensure.notNull(shadowN);
						ValueResult<String> checkb = checkBranch(project, shadow, refs);
						if(checkb.wasSuccessful())
							_projectList.markDirtyShadow(project, shadow.branch, checkb.value());
					}

					ValueResult<String> check = checkBranch(project, project.trunk, refs);
					if(check.wasSuccessful())
						_projectList.markDirtyTrunk(project, check.value());
				}
			});
		}
	}

	@SuppressWarnings("LocalCanBeFinal")
	private final CyclesController _controller;
	/**
	 * Starts as Token.empty and is replaced under _scheduleLock whenever a poll is scheduled.
	 */
	private ThreadPool.Token _currentToken = ThreadPool.Token.empty;
	private final TimeSpan _pollingDelay;
	private final ProjectList _projectList;
	private final Object _scheduleLock = new Object();

	public static ProjectWatcher watch(CyclesController controller, ProjectList projectList, TimeSpan pollingDelay)
	{
		return new ProjectWatcher(controller, projectList, pollingDelay);
	}

	private ProjectWatcher(CyclesController controller, ProjectList projectList, TimeSpan pollingDelay)
	{
		_controller = controller;
		_projectList = projectList;
		_pollingDelay = pollingDelay;
		scheduleAfter(TimeSpan.fromSeconds(1));
	}

	public void pollNow()
	{
		scheduleAfter(TimeSpan.zero);
	}

	private void scheduleAfter(TimeSpan delay)
	{
		Log.info("ProjectWatcher - scheduling poll after delay of " + delay);

		synchronized(_scheduleLock)
		{
			// When rescheduling the current token fails, a new Poller is run after the delay and
			// its token is kept instead.
			ValueResult<ThreadPool.Token> result = _currentToken.reschedule(delay);

			if(result.wasSuccessful())
				_currentToken = result.value();
			else
				_currentToken = ThreadPool.run(new Poller(), delay);
		}
	}
}
