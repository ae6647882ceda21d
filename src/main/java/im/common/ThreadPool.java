/*
 * Runs work on a shared cached pool of daemon threads, either at once or after a delay. Delayed
 * work goes through a single scheduler thread that only calls Token.runIfStillWanted. That method
 * hands the runnable to the cached pool, so a long task does not hold up other timers. Each Token
 * guards its started and cancelled flags with its own lock, so a reschedule and the timer firing
 * cannot both run the work.
 */
package im.common;

import im.common.time.TimeSpan;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Runs work on daemon threads, now or after a delay.
 */
public class ThreadPool
{
	/**
	 * A delayed run, which can be moved while it has not started.
	 */
	public static class Token
	{
		/**
		 * Has no runnable, so reschedule on it always fails.
		 */
		public static final Token empty = new Token(null);

		@Nullable
		private final Runnable _runnable;
		@Nullable
		private ScheduledFuture<?> _future;
		private boolean _started;
		private boolean _cancelled;

		private Token(@Nullable Runnable runnable)
		{
			_runnable = runnable;
		}

		private void runIfStillWanted()
		{
			synchronized(this)
			{
				// Checking cancelled and setting started under one lock means either reschedule
				// wins and this returns, or this wins and a later reschedule fails.
				if(_cancelled)
					return;
				_started = true;
			}
			// Runs outside the lock through the cached pool, which frees the scheduler thread at
			// once.
			run(Ensure.notNull(_runnable));
		}

		public ValueResult<Token> reschedule(TimeSpan delay)
		{
			Runnable runnable = _runnable;
			synchronized(this)
			{
				if(runnable == null)
					return Result.failure("The empty token has nothing to reschedule");
				if(_started || _cancelled)
					return Result.failure("The run has already started or been moved");
				// The flag stops the old timer run even if it has already fired and is waiting for
				// this lock; cancel(false) drops it only if it has not fired yet.
				_cancelled = true;
				Ensure.notNull(_future).cancel(false);
			}
			return Result.success(ThreadPool.run(runnable, delay));
		}
	}

	private static final ThreadFactory _daemons = new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			Thread thread = new Thread(runnable, "pool");
			thread.setDaemon(true);
			return thread;
		}
	};

	private static final ExecutorService _pool = Executors.newCachedThreadPool(_daemons);
	private static final ScheduledExecutorService _timer = Executors.newSingleThreadScheduledExecutor(_daemons);

	public static void run(Runnable runnable)
	{
		_pool.execute(runnable);
	}

	public static Token run(Runnable runnable, TimeSpan delay)
	{
		final Token token = new Token(runnable);
		// Storing the future under the token lock means a reschedule on another thread never sees
		// _future still null.
		synchronized(token)
		{
			token._future = _timer.schedule(new Runnable()
			{
				@Override
				public void run()
				{
					token.runIfStillWanted();
				}
			}, delay.toMilliseconds(), TimeUnit.MILLISECONDS);
		}
		return token;
	}

	private ThreadPool()
	{
	}
}
