/*
 * Checks that a run scheduled a minute ahead can be moved to run at once, that the move hands back
 * a new token, and that the run happens exactly once.
 */
package im.common;

import im.common.testing.TestBase;
import im.common.threading.FutureValue;
import im.common.time.TimeSpan;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ThreadPoolTests extends TestBase
{
	@Test
	public void reschedulingAPendingRunMovesItAndRunsItOnce()
	{
		final AtomicInteger runs = new AtomicInteger();
		final FutureValue<String> ran = FutureValue.create();
		ThreadPool.Token token = ThreadPool.run(new Runnable()
		{
			@Override
			public void run()
			{
				runs.incrementAndGet();
				ran.set("ran");
			}
		}, TimeSpan.fromSeconds(60));

		ValueResult<ThreadPool.Token> moved = token.reschedule(TimeSpan.zero);
		assertTrue(moved.wasSuccessful());
		assertEquals("ran", ran.get(TimeSpan.fromSeconds(10)));
		// Waiting lets the run get underway before the tokens are tried again.
		Threads.sleep(100);

		assertTrue("a started run can't be moved", moved.value().reschedule(TimeSpan.zero).failed());
		assertTrue("the old token was moved away", token.reschedule(TimeSpan.zero).failed());
		assertTrue(ThreadPool.Token.empty.reschedule(TimeSpan.zero).failed());
		// A second pause gives any duplicate run time to land before the count is checked.
		Threads.sleep(100);
		assertEquals(1, runs.get());
	}
}
