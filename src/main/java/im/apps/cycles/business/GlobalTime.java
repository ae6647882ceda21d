package im.apps.cycles.business;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A logical clock: each change to the jobs or the projects takes the next tick, so that a page can ask for what changed since.
 */
public class GlobalTime
{
	/**
	 * Starts at 0, and the first next() gives 1, so a page asking since 0 sees every change.
	 */
	private final AtomicLong _now = new AtomicLong();

	public static GlobalTime create()
	{
		return new GlobalTime();
	}

	public long peek()
	{
		return _now.get();
	}

	public long next()
	{
		return _now.incrementAndGet();
	}
}
