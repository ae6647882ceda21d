/*
 * Builds a whole build-server system in a temporary directory for tests and gives tests helpers to
 * create git-backed projects, push commits and poll until builds start or finish. Testing.createIn
 * gives one GlobalTime to the configuration-driven project list, job list and controller, then
 * passes them to the constructor with a free port. add creates an origin repository and a clone
 * per project and registers the project. It keeps the clone in a map so touchBuildScript can later
 * commit and push through it. Outgoing mail is trapped from construction until close, so systems
 * are opened with try-with-resources.
 */
package im.apps.cycles.testing;

import im.apps.cycles.business.CyclesConfiguration;
import im.apps.cycles.business.CyclesController;
import im.apps.cycles.business.CyclesSystem;
import im.apps.cycles.business.GlobalTime;
import im.apps.cycles.business.JobStarter;
import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.Project;
import im.apps.cycles.data.ProjectBranchStatus;
import im.apps.cycles.data.ProjectList;
import im.common.Habitat;
import im.common.Predicate;
import im.common.StringEx;
import im.common.Unique;
import im.common.communication.Mail;
import im.common.git.Git;
import im.common.io.Filename;
import im.common.io.Sockets;
import im.common.logs.Log;
import im.common.testing.TemporaryDirectory;
import im.common.threading.TimeOut;
import im.common.time.TimeSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class CyclesTestSystem extends CyclesSystem
{

	public static class Testing
	{

		public static CyclesTestSystem create()
		{
			// create works in a fresh temporary directory, while createIn(String) reuses the given
			// path through TemporaryDirectory.use.
			return createIn(TemporaryDirectory.create());
		}


		public static CyclesTestSystem createIn(final String directory)
		{
			return createIn(TemporaryDirectory.use(directory));
		}


		public static CyclesTestSystem createIn(final TemporaryDirectory directory)
		{
			System.out.println("Setting up in directory "+directory.toString());

			// The same GlobalTime instance goes to the project list, job list and controller, so
			// they all read one clock.
			final GlobalTime time = GlobalTime.create();
			final CyclesConfiguration configuration = CyclesConfiguration.create(directory.path(),"test server");
			final ProjectList projects = ProjectList.open(time,configuration.projectsDir,configuration.projectStatusDir);
			final JobsList jobs = JobsList.open(time,configuration.jobsDir);

			final CyclesController controller = CyclesController.create(time,configuration);
			final JobStarter starter = JobStarter.createWith(controller,projects,jobs);

			// Sockets.freePort picks the HTTP port when the system is made instead of using a
			// fixed one.
			return new CyclesTestSystem(Sockets.freePort(),"cycles system test",controller,projects,jobs,starter,directory);
		}
	}


	public CyclesTestSystem(final int port, final String name, final CyclesController cycles, final ProjectList projects, final JobsList jobs, final JobStarter starter, final TemporaryDirectory root)
	{
		super(port,name,cycles,projects,jobs,starter,TimeSpan.fromSeconds(5));
		_projects = projects;
		this.root = root;
		// Mail.trap collects outgoing mail into emails so tests can count and inspect it; close
		// releases the trap.
		emails = Mail.trap();
	}


	/**
	 * Null arguments fall back to defaults: the name "test project", a script that echoes hi for
	 * the current OS, and a placeholder notify address. doCatchup records Succeeded at the initial
	 * commit for master and for any shadow branch, so that commit counts as already built.
	 */
	public Project add(@Nullable final String rawName, @Nullable final String buildUnix, @Nullable final String buildWindows, @Nullable final String rawNotify, @Nullable final String shadowBranch, final boolean doCatchup)
	{
		final String name = rawName==null ? "test project" : rawName;

		final String buildScriptName = buildScriptName();
		final String scriptText;
		if (Habitat.isWindows())
			scriptText = buildWindows==null ? "echo hi!\n" : buildWindows;
		else
			scriptText = buildUnix==null ? "#!/bin/ksh\necho hi\n" : buildUnix;

		// The origin repository lives at root/<name>_origin and the clone at root/<name>, so the
		// project name sets both paths.
		final Filename gitRemoteDir = root.path().slash(name+"_origin");
		final Git gitRemote = Git.init(gitRemoteDir);
		gitRemoteDir.slash(buildScriptName).write(scriptText);
		// commitRef names the initial commit; the catch-up statuses below are recorded against it.
		final String commitRef = gitRemote.submitEverything("setting up test remote");

		// The shadow branch is made in both the origin and the clone so touchBuildScript can check
		// it out locally and push it.
		if (shadowBranch!=null)
			gitRemote.createBranch(shadowBranch);

		final Filename gitLocalDir = root.path().slash(name);
		final Git gitLocal = Git.clone(gitRemoteDir.value(),gitLocalDir);

		if (shadowBranch!=null)
			gitLocal.createBranch(shadowBranch);

		final String projectId = Unique.id();
		final String notify = StringEx.denull(rawNotify,"testing@builds.example");

		final List<Project.Shadow> shadows = new ArrayList<>();
		if (shadowBranch!=null)
			shadows.add(new Project.Shadow("Shadow "+shadowBranch,shadowBranch));

		// Both remote URLs of the trunk point at the origin directory, and the trunk tracks
		// "master" with the per-OS script name.
		final Project newProject = new Project(projectId,34,name,new Project.Trunk(new Project.Trunk.RemoteRepository(gitRemoteDir.toString(),gitRemoteDir.toString()),"master",buildScriptName,null),shadows,gitLocalDir.toString(),notify);

		if (doCatchup)
		{
			_projects.setBranchStatus(newProject,"master",commitRef, ProjectBranchStatus.Status.Succeeded);
			if (shadowBranch!=null)
				_projects.setBranchStatus(newProject,shadowBranch,commitRef, ProjectBranchStatus.Status.Succeeded);
		}

		_projects.add(newProject);
		// The clone is keyed by this Project object, and touchBuildScript looks it up with the
		// same object.
		_projectLocalRepos.put(newProject,gitLocal);

		return newProject;
	}


	/**
	 * Watches master's status stream, keeps only statuses other than Unknown, and returns the
	 * count-th of them. Shadow-branch statuses are never looked at. When catch-up has recorded a
	 * status, tests pass 2 to wait past that recorded one.
	 */
	public ProjectBranchStatus buildAndWait(final Project project, final int count)
	{
		return _projects.statusFor(project,"master")
				.where(new Predicate<ProjectBranchStatus>()
				{
					@Override
					public boolean apply(final ProjectBranchStatus status)
					{
						Log.info("waiting... - the status is "+status);
						if (status.success!= ProjectBranchStatus.Status.Unknown)
							return true;
						return false;
					}
				})
				.take(count)
				.last();
	}


	/**
	 * Must match the file name that add writes and commits, since touchBuildScript edits the
	 * script by this name.
	 */
	private String buildScriptName()
	{
		return Habitat.isWindows() ? "build.bat" : "build.ksh";
	}


	@Override
	public void close()
	{
		// The base system is closed before the mail trap is released.
		super.close();
		emails.releaseTrap();
	}


	public void forceRebuild(final Project project)
	{
		// Marks the trunk branch dirty by project id so it is built again without a new commit.
		_projects.markDirty(project.id,project.trunk.branch);
	}


	public void pollNow()
	{
		// Asks the watcher from the base system to poll now rather than on its own schedule.
		_projectWatcher.pollNow();
	}


	/**
	 * Appends a newline to the build script on the given branch of the clone and pushes, so the
	 * origin gains a new commit for the watcher to find. Only projects made by add on this system
	 * have a clone in the map.
	 */
	public void touchBuildScript(final String branchName, final Project project)
	{
		final Git gitLocal = _projectLocalRepos.get(project);
		gitLocal.checkoutBranch(branchName);
		final Filename localbuildScript = gitLocal.root().slash(buildScriptName());
		localbuildScript.write(localbuildScript.read()+"\n");
		gitLocal.submitEverythingAndPush("added a new line to file",null);
	}


	public JobsList.Entry waitForEndOfBuild(final JobsList.Entry job)
	{
		// Re-reads the job by id on each pass until finished is set; checkSlow is called each time
		// round, and the 20000-second timeout bounds the wait.
		final TimeOut timeout = TimeOut.lasting(TimeSpan.fromSeconds(20000), "Waiting for " + job.name + " to finish building");
		while (true)
		{
			final JobsList.Entry latest = jobs().withId(job.id);
			if (latest.finished!=null)
				return latest;

			timeout.checkSlow();
		}
	}


	public JobsList.Entry waitForStartOfBuild(final Project project)
	{
		// Only a latest job whose name equals the project's displayName ends the wait, so a newer
		// job for another project keeps it polling until the 10-second timeout.
		final TimeOut timeout = TimeOut.lasting(TimeSpan.fromSeconds(10), "Waiting for " + project.displayName + " to start building");
		while (true)
		{
			final JobsList.Entry job = jobs().latestOrNull();
			if (job!=null)
			{
				if (job.name.equals(project.displayName))
					return job;
			}

			timeout.checkSlow();
		}
	}



	/**
	 * Public so tests can waitFor a number of mails and read their target and subject.
	 */
	public final Mail.MailTrap emails;
	private final ProjectList _projects;
	public final TemporaryDirectory root;
	private final Map<Project,Git> _projectLocalRepos = new HashMap<>();

}
