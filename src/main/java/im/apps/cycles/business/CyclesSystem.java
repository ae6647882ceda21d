package im.apps.cycles.business;

import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.ProjectList;
import im.apps.cycles.testing.CyclesTestSystem;
import im.apps.cycles.ui.CyclesServer;
import im.common.Disposable;
import im.common.threading.TimeOut;
import im.common.time.TimeSpan;

import java.net.URL;

/**
 * A whole Cycles: the project watcher and the web server over one controller, project list, jobs list and job starter.
 */
public class CyclesSystem implements Disposable
{
	public static class Testing
	{
		public static CyclesTestSystem create()
		{
			return CyclesTestSystem.Testing.create();
		}
	}

	private final CyclesController _controller;
	private final JobsList _jobs;
	protected final ProjectWatcher _projectWatcher;
	private final CyclesServer _server;
	private final JobStarter _starter;

	public CyclesSystem(int port, String name, CyclesController controller, ProjectList projects, JobsList jobs, JobStarter starter, TimeSpan pollingDelay)
	{
		_controller = controller;
		_jobs = jobs;
		_starter = starter;
		_projectWatcher = ProjectWatcher.watch(controller, projects, pollingDelay);
		_server = CyclesServer.start(port, name, controller, projects, jobs, starter);
	}

	public JobsList jobs()
	{
		return _jobs;
	}

	public URL url(String path)
	{
		return _server.url(path);
	}

	/**
	 * Runs until the system is told to stop, for at most the given time.
	 */
	public void run(TimeSpan limit)
	{
		TimeOut timeOut = TimeOut.lasting(limit, "waiting for Cycles to be stopped");
		// Returns as soon as the controller is stopped; each pass goes through checkSlow, where
		// the time limit is applied.
		while(_controller.isNotStopped())
			timeOut.checkSlow();
	}

	@Override
	public void close()
	{
		// The controller is marked stopped first, so that run and waitForFinish return even if
		// closing the server or the starter fails.
		_controller.stop();
		_server.close();
		_starter.close();
	}
}
