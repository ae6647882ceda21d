/*
 * Turns each dirty-project notification into a build job: it resolves the git ref, adds a job
 * entry with an HTML log named after its id, and runs a trunk or shadow work item on a job
 * manager. A callback keeps the job entry current through start, steps and finish. Finishing
 * records the outcome on the job and branch and mails the project's notify list. Running items are
 * kept by job id for cancel.
 */
package im.apps.cycles.business;

import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.Project;
import im.apps.cycles.data.ProjectBranchStatus;
import im.apps.cycles.data.ProjectDirtyNotification;
import im.apps.cycles.data.ProjectList;
import im.apps.cycles.jobs.CyclesJob;
import im.apps.cycles.jobs.ShadowWorkItem;
import im.apps.cycles.jobs.TrunkWorkItem;
import im.apps.cycles.jobs.WorkItem;
import im.apps.cycles.jobs.WorkItemLog;
import im.common.Disposable;
import im.common.communication.Mail;
import im.common.git.Git;
import im.common.io.Filename;
import im.common.jobs.JobManager;
import im.common.rx.DeferredDisposer;
import im.common.rx.ObserverBase;

import java.util.HashMap;
import java.util.Map;

public class JobStarter implements Disposable
{
	private final CyclesController _controller;

	public static JobStarter createWith(CyclesController controller, ProjectList projectList, JobsList jobs)
	{
		CyclesConfiguration config = controller.configuration;
		return new JobStarter(config.jobLogsDir, controller, projectList, jobs);
	}

	/**
	 * Running work items, keyed by job id as a decimal string to match what callers pass to
	 * cancel. Every access locks the map itself, so each insert, lookup and removal is atomic.
	 */
	private final Map<String, WorkItem> _itemsInProgress = new HashMap<>();

	private final JobsList _jobList;
	private final Filename _jobLogDir;
	private final JobManager<CyclesJob> _jobManager;
	private final ProjectList _projectList;
	private final DeferredDisposer _projectSubscription = DeferredDisposer.create();

	private JobStarter(Filename jobLogDir, CyclesController controller, ProjectList projectList, JobsList jobList)
	{
		_controller = controller;
		_jobLogDir = jobLogDir;
		_projectList = projectList;
		_jobList = jobList;
		_jobManager = JobManager.start(5, new CyclesJob.Compatibility());

		_projectSubscription.setTo(
			projectList.dirtyProjects().subscribe(new ObserverBase<ProjectDirtyNotification>()
			{
				@Override
				public void onNext(ProjectDirtyNotification projectDirty)
				{
					buildProject(projectDirty);
				}
			}));
	}

	private void buildProject(ProjectDirtyNotification projectDirty)
	{
		Project project = projectDirty.project;
		String branchName = projectDirty.branchName;
		Git git = _controller.repositories().getOrCreate(project);
		final String gitRef = calculateGitRef(git, projectDirty);

		// The branch status is written at the resolved ref before the build runs, and rewritten
		// with Succeeded or Failed in finish.
		_projectList.setBranchStatus(project, branchName, gitRef, ProjectBranchStatus.Status.Unknown);

		final JobsList.Entry jobListEntry = _jobList.add(project.displayName, project.id, branchName);

		final WorkItemLog log = WorkItemLog.create(_jobLogDir.slash(jobListEntry.id + ".html"));

		WorkItem.JobUpdater jobUpdater = new WorkItem.JobUpdater()
		{
			// Each JobsList call returns the updated entry, which is kept here and passed to the
			// next call.
			private JobsList.Entry _currentState = jobListEntry;

			@Override
			public void finish(boolean success, String extraMailText)
			{
				synchronized(_itemsInProgress)
				{
					// Removed first, so a cancel that arrives after completion finds nothing and
					// returns.
					_itemsInProgress.remove(jobListEntry.id + "");
				}

				log.addResult(success);
				log.close();
				_currentState = _jobList.finish(_currentState, success);
				_projectList.setBranchStatus(project, branchName, gitRef, success ? ProjectBranchStatus.Status.Succeeded : ProjectBranchStatus.Status.Failed);

				// The subject reads like Build 42 - Name (main) succeeded. The link points the
				// viewer at log/42.html, the same name given to this job's log file.
				Mail.from("cycles@mail.example")
					.to(project.notify)
					.subject("Build " + _currentState.id + " - " + project.displayName + " (" + branchName + ")" + (success ? " succeeded" : " failed"))
					.body("<html><body>" +
						extraMailText +
						"<br/><br/>" +
						"click <a href='http://" + _controller.configuration.publicLogHost + "/viewer.html?path=/log/" + _currentState.id + ".html&title=" + _currentState.id + " - " + _currentState.name + "'>here</a> to view log" +
						"</body></html>")
					.sendHtml();
			}

			@Override
			public void start()
			{
				_currentState = _jobList.start(_currentState);
			}

			@Override
			public void startStep(String stepName)
			{
				_currentState = _jobList.startStep(_currentState, stepName);
			}
		};

		WorkItem workItem = projectDirty.isTrunk
			? new TrunkWorkItem(log, git, project, branchName, jobUpdater)
			: new ShadowWorkItem(log, git, project, branchName, jobUpdater);

		synchronized(_itemsInProgress)
		{
			// Registered before startOn, so a job that finishes at once still finds its entry to
			// remove.
			_itemsInProgress.put(jobListEntry.id + "", workItem);
		}

		workItem.startOn(_jobManager);
	}

	/**
	 * A ref of latest is replaced by the branch's remote ref. For example, latest on main with
	 * remotes {main=abc1} gives abc1. If the branch has no remote ref, latest is kept.
	 */
	private String calculateGitRef(Git git, ProjectDirtyNotification projectDirty)
	{
		String gitRef = projectDirty.gitRef;
		if(!gitRef.equals("latest"))
			return gitRef;

		Map<String, String> remoteReferences = git.remoteReferences();
		String ref = remoteReferences.get(projectDirty.branchName);
		if(ref == null)
			return gitRef;

		return ref;
	}

	public void cancel(String jobIdToCancel)
	{
		WorkItem running;
		synchronized(_itemsInProgress)
		{
			running = _itemsInProgress.get(jobIdToCancel);
			if(running == null)
				return;
		}
		// Cancelled after the lock is released, so the map is not held while the work item
		// cancels.
		running.cancel();
	}

	public void rebuild(String projectId, String branch)
	{
		// No build starts here: marking the project dirty reaches buildProject through the
		// subscription.
		_projectList.markDirty(projectId, branch);
	}

	@Override
	public void close()
	{
		_projectSubscription.close();
		// The subscription is disposed first, so no new builds are queued while the manager shuts
		// down.
		_jobManager.shutdown();
	}
}
