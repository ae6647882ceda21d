package im.common.rx;

/**
 * Where an Observable delivers its values.
 */
public interface Scheduler
{
	/**
	 * Work may run before schedule returns, as with Observable's immediate scheduler.
	 */
	void schedule(Runnable work);
}
