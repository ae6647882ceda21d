/*
 * Schedules jobs onto the shared ThreadPool, with at most a fixed number running at once. submit
 * queues a job and calls dispatch, which starts each waiting job that fits a free slot and that
 * the compatibility rule allows beside every running job. When a job ends, its wrapper frees the
 * slot, wakes waiters and dispatches again. resubmit instead hands the slot straight to a
 * follow-up job. The manager's own lock guards both lists, and jobs are started outside it.
 */
package im.common.jobs;

import im.common.Errors;
import im.common.ProgramError;
import im.common.ThreadPool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Runs jobs on up to a number of threads, higher priority first, never two incompatible jobs at once.
 */
public class JobManager<T extends JobManager.Job>
{
	public interface Job extends Runnable
	{
		String id();

		int priority();
	}

	public interface Compatibility<T>
	{
		boolean canRunTogether(T running, T candidate);
	}

	private final List<T> _active = new ArrayList<>();
	private final Compatibility<? super T> _compatibility;
	private boolean _shutdown;
	private final int _threads;
	private final List<T> _waiting = new ArrayList<>();

	private JobManager(int threads, Compatibility<? super T> compatibility)
	{
		_threads = threads;
		_compatibility = compatibility;
	}

	public static <T extends Job> JobManager<T> start(int threads)
	{
		return start(threads, new Compatibility<T>()
		{
			@Override
			public boolean canRunTogether(T running, T candidate)
			{
				// Every pair is allowed, so only the thread count limits how many run.
				return true;
			}
		});
	}

	public static <T extends Job> JobManager<T> start(int threads, Compatibility<? super T> compatibility)
	{
		return new JobManager<>(threads, compatibility);
	}

	public void submit(T job)
	{
		synchronized(this)
		{
			_waiting.add(job);
		}
		dispatch();
	}

	/**
	 * Runs the next job in the slot of the one that is finishing, so that no other job comes between them.
	 */
	public void resubmit(T finished, T next)
	{
		synchronized(this)
		{
			_active.remove(finished);
			// After shutdown the follow-up is dropped, and waiters are woken because the slot is
			// now free.
			if(_shutdown)
			{
				notifyAll();
				return;
			}
			_active.add(next);
		}
		// next bypasses dispatch, so neither priority nor compatibility is checked for it.
		run(next);
	}

	public synchronized void waitUntilAllDone()
	{
		// Loops because notifyAll fires on every finished job, not only on the last one.
		while(!_waiting.isEmpty() || !_active.isEmpty())
		{
			try
			{
				wait();
			}
			catch(InterruptedException ex)
			{
				throw ProgramError.insteadOf(ex);
			}
		}
	}

	/**
	 * Starts nothing more: waiting jobs are dropped, running ones finish their step.
	 */
	public synchronized void shutdown()
	{
		_shutdown = true;
		_waiting.clear();
		notifyAll();
	}

	private void dispatch()
	{
		List<T> starting = new ArrayList<>();
		synchronized(this)
		{
			if(_shutdown)
				return;

			// Sorts by higher priority first; List.sort is stable, so equal priorities keep their
			// submission order.
			_waiting.sort(new Comparator<T>()
			{
				@Override
				public int compare(T a, T b)
				{
					return Integer.compare(b.priority(), a.priority());
				}
			});

			// A blocked job is skipped rather than waited for. With 2 threads, A running, and B
			// (incompatible with A) waiting ahead of C, C starts and B stays queued.
			for(Iterator<T> waiting = _waiting.iterator(); waiting.hasNext() && _active.size() < _threads; )
			{
				T job = waiting.next();
				if(canStart(job))
				{
					waiting.remove();
					_active.add(job);
					starting.add(job);
				}
			}
		}

		for(T job : starting)
			run(job);
	}

	private boolean canStart(T job)
	{
		for(T running : _active)
		{
			if(!_compatibility.canRunTogether(running, job))
				return false;
		}
		return true;
	}

	private void run(final T job)
	{
		ThreadPool.run(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					job.run();
				}
				catch(Throwable error)
				{
					// A failing job is caught here so that its slot is still freed below.
					Errors.handleSilently(error, "Job " + job.id() + " failed");
				}

				// Frees the slot and wakes waitUntilAllDone and any resubmit waiters.
				synchronized(JobManager.this)
				{
					_active.remove(job);
					JobManager.this.notifyAll();
				}
				// Dispatching after the slot is freed lets the next waiting job start.
				dispatch();
			}
		});
	}
}
