/*
 * Sleeps without a checked exception, restoring the interrupt flag if the thread is interrupted.
 */
package im.common;

public class Threads
{
	public static void sleep(long milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		}
		catch(InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
	}

	private Threads()
	{
	}
}
