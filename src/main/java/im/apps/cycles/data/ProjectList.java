/*
 * Holds the projects in the order they were added and the last built commit and outcome of each
 * branch. It also keeps two kinds of subscribers. open reads each .properties file of the projects
 * folder into a Project and adds it; add loads that project's saved branch statuses once.
 * setBranchStatus updates memory, takes a GlobalTime tick, rewrites the project's status file and
 * tells the watchers of that one branch. The mark methods build a ProjectDirtyNotification and
 * hand it to each dirty subscriber on a pool thread. Testing lists have no status folder, so
 * nothing is read or written, and the maps and subscriber lists are guarded by the list's own
 * lock.
 */
package im.apps.cycles.data;

import im.apps.cycles.business.GlobalTime;
import im.common.Disposable;
import im.common.ProgramError;
import im.common.ThreadPool;
import im.common.collections.LinqList;
import im.common.io.Filename;
import im.common.logs.Log;
import im.common.rx.Observable;
import im.common.rx.Observer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nullable;

/**
 * The projects, read from one file each in the projects directory, and the status of their branches,
 * kept in one file per project in the status directory.
 */
public class ProjectList
{
	public static class Testing
	{
		public static ProjectList create()
		{
			return create(GlobalTime.create());
		}

		public static ProjectList create(GlobalTime time)
		{
			return new ProjectList(time, null);
		}
	}

	/**
	 * One statusFor subscription, which gets the new statuses of a single branch of a single
	 * project.
	 */
	private static class StatusWatcher
	{
		final String projectId;
		final String branch;
		final Observer<? super ProjectBranchStatus> observer;

		StatusWatcher(String projectId, String branch, Observer<? super ProjectBranchStatus> observer)
		{
			this.projectId = projectId;
			this.branch = branch;
			this.observer = observer;
		}
	}

	private final List<Observer<? super ProjectDirtyNotification>> _dirtyObservers = new ArrayList<>();
	/**
	 * Keeps projects in the order of first add, which getAllProjects returns; adding an id again
	 * replaces the project without moving it.
	 */
	private final Map<String, Project> _projects = new LinkedHashMap<>();
	/**
	 * Project id to branch name to the latest status of that branch.
	 */
	private final Map<String, Map<String, ProjectBranchStatus>> _statuses = new HashMap<>();
	@Nullable
	private final Filename _statusDir;
	private final List<StatusWatcher> _statusWatchers = new ArrayList<>();
	private final GlobalTime _time;

	private ProjectList(GlobalTime time, @Nullable Filename statusDir)
	{
		_time = time;
		_statusDir = statusDir;
	}

	public static ProjectList open(GlobalTime time, Filename projectsDir, Filename projectStatusDir)
	{
		ProjectList list = new ProjectList(time, projectStatusDir.ensureDirectory());
		// Files not ending in .properties are skipped, and projects are added in whatever order
		// listFiles returns.
		File[] files = projectsDir.ensureDirectory().asFile().listFiles();
		for(File file : files == null ? new File[0] : files)
		{
			if(file.getName().endsWith(".properties"))
			{
				Project project = Project.fromProperties(read(file));
				Log.info("Read project " + project + " from " + file);
				list.add(project);
			}
		}
		return list;
	}

	public synchronized void add(Project project)
	{
		_projects.put(project.id, project);
		Filename statusDir = _statusDir;
		// Statuses are read only once per id and only when there is a status folder, so re-adding
		// a project keeps the statuses already in memory.
		if(statusDir == null || _statuses.containsKey(project.id))
			return;

		Map<String, ProjectBranchStatus> statuses = new HashMap<>();
		File file = statusDir.slash(project.id + ".properties").asFile();
		if(file.exists())
		{
			Properties saved = read(file);
			for(String branch : saved.stringPropertyNames())
			{
				// Each value is "commit status", so "master=abc123 Succeeded" gives commit abc123
				// and Status.Succeeded; valueOf throws on an unknown word, and a value with no
				// space throws at index 1.
				String[] refAndStatus = saved.getProperty(branch).split(" ");
				statuses.put(branch, new ProjectBranchStatus(refAndStatus[0], ProjectBranchStatus.Status.valueOf(refAndStatus[1])));
			}
		}
		_statuses.put(project.id, statuses);
	}

	public synchronized LinqList<Project> getAllProjects()
	{
		// A copy, so callers can walk it while other threads add projects.
		return LinqList.wrapping(new ArrayList<>(_projects.values()));
	}

	@Nullable
	public synchronized ProjectBranchStatus getBranchStatus(Project project, String branch)
	{
		Map<String, ProjectBranchStatus> statuses = _statuses.get(project.id);
		// Null when the project has no statuses or the branch has none yet.
		return statuses == null ? null : statuses.get(branch);
	}

	public synchronized void setBranchStatus(Project project, String branch, String commitRef, ProjectBranchStatus.Status status)
	{
		ProjectBranchStatus newStatus = new ProjectBranchStatus(commitRef, status);
		Map<String, ProjectBranchStatus> statuses = _statuses.get(project.id);
		// A project that never went through add, or one in a list without a status folder, gets
		// its map here.
		if(statuses == null)
			_statuses.put(project.id, statuses = new HashMap<>());
		statuses.put(branch, newStatus);
		// The tick tells readers of GlobalTime that something changed; its value is not kept.
		_time.next();
		save(project.id, statuses);

		// Walking a copy lets an observer unsubscribe from inside onNext; observers run while this
		// list's lock is held.
		for(StatusWatcher watcher : new ArrayList<>(_statusWatchers))
		{
			if(watcher.projectId.equals(project.id) && watcher.branch.equals(branch))
				watcher.observer.onNext(newStatus);
		}
	}

	public void markDirtyTrunk(Project project, String ref)
	{
		notifyDirty(new ProjectDirtyNotification(project, project.trunk.branch, ref, true));
	}

	public void markDirtyShadow(Project project, String branch, String ref)
	{
		notifyDirty(new ProjectDirtyNotification(project, branch, ref, false));
	}

	/**
	 * Builds the branch again at its latest commit.
	 */
	public void markDirty(String projectId, String branch)
	{
		Project project;
		synchronized(this)
		{
			// Only the lookup needs the lock; the notification goes out after it is released.
			project = _projects.get(projectId);
		}
		if(project == null)
		{
			Log.error("There is no project " + projectId + " to rebuild");
			return;
		}
		// "latest" stands in for a commit, and the branch counts as trunk when its name equals the
		// trunk's.
		notifyDirty(new ProjectDirtyNotification(project, branch, "latest", branch.equals(project.trunk.branch)));
	}

	/**
	 * Tells each subscriber about each branch that needs building, on a thread of its own.
	 */
	public Observable<ProjectDirtyNotification> dirtyProjects()
	{
		return new Observable<ProjectDirtyNotification>()
		{
			@Override
			public Disposable subscribe(final Observer<? super ProjectDirtyNotification> observer)
			{
				synchronized(ProjectList.this)
				{
					// Subscribing the same observer twice adds it twice, and each close removes
					// only one entry.
					_dirtyObservers.add(observer);
				}
				return new Disposable()
				{
					@Override
					public void close()
					{
						synchronized(ProjectList.this)
						{
							_dirtyObservers.remove(observer);
						}
					}
				};
			}
		};
	}

	/**
	 * The branch's current status, if it has one, then each change.
	 */
	public Observable<ProjectBranchStatus> statusFor(final Project project, final String branch)
	{
		return new Observable<ProjectBranchStatus>()
		{
			@Override
			public Disposable subscribe(Observer<? super ProjectBranchStatus> observer)
			{
				final StatusWatcher watcher = new StatusWatcher(project.id, branch, observer);
				synchronized(ProjectList.this)
				{
					_statusWatchers.add(watcher);
					// Adding the watcher and reading the current status under one lock means no
					// change can fall between them, so the subscriber sees the current status and
					// then each later one.
					ProjectBranchStatus current = getBranchStatus(project, branch);
					if(current != null)
						observer.onNext(current);
				}
				return new Disposable()
				{
					@Override
					public void close()
					{
						synchronized(ProjectList.this)
						{
							_statusWatchers.remove(watcher);
						}
					}
				};
			}
		};
	}

	private void notifyDirty(final ProjectDirtyNotification notification)
	{
		Log.info("Project " + notification.project + " branch " + notification.branchName + " needs building at " + notification.gitRef);
		List<Observer<? super ProjectDirtyNotification>> observers;
		synchronized(this)
		{
			// The subscriber list is copied under the lock, then each observer gets its own pool
			// task, so a slow one holds up neither the caller nor the others, and the order in
			// which they run is not fixed.
			observers = new ArrayList<>(_dirtyObservers);
		}
		for(final Observer<? super ProjectDirtyNotification> observer : observers)
		{
			ThreadPool.run(new Runnable()
			{
				@Override
				public void run()
				{
					observer.onNext(notification);
				}
			});
		}
	}

	private void save(String projectId, Map<String, ProjectBranchStatus> statuses)
	{
		Filename statusDir = _statusDir;
		if(statusDir == null)
			return;

		Properties file = new Properties();
		// The whole map of the project is written each time, so the file always holds every known
		// branch.
		for(Map.Entry<String, ProjectBranchStatus> status : statuses.entrySet())
			file.setProperty(status.getKey(), status.getValue().commitRef + " " + status.getValue().success);
		try(OutputStream out = new FileOutputStream(statusDir.slash(projectId + ".properties").asFile()))
		{
			file.store(out, "branch = commit status");
		}
		catch(IOException ex)
		{
			throw ProgramError.insteadOf(ex);
		}
	}

	/**
	 * Any read failure becomes a ProgramError in place of the IOException.
	 */
	private static Properties read(File file)
	{
		Properties properties = new Properties();
		try(InputStream in = new FileInputStream(file))
		{
			properties.load(in);
		}
		catch(IOException ex)
		{
			throw ProgramError.insteadOf(ex);
		}
		return properties;
	}
}
