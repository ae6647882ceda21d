/*
 * Checks that chained skips add up: skipping 2 and then 3 from 0..8 leaves 5 through 8.
 */
package im.common.collections;

import im.common.testing.TestBase;

import org.junit.Test;

public class LinqListTests extends TestBase
{
	@Test
	public void skippingTwiceSkipsEachCountOnce()
	{
		LinqList<Integer> source = LinqList.fromArray(new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 });

		assertEquals("5, 6, 7, 8", source.skip(2).skip(3).toString());
	}
}
