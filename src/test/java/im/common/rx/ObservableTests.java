package im.common.rx;

import im.common.Predicate;
import im.common.collections.ListEx;
import im.common.testing.TestBase;

import org.junit.Test;

public class ObservableTests extends TestBase
{
	@Test
	public void whereTakeLastGivesTheLastOfTheFirstMatches()
	{
		Observable<Integer> numbers = Observable.fromIterable(ListEx.from(1, 2, 3, 4, 5, 6, 7));
		Integer last = numbers.where(new Predicate<Integer>()
		{
			@Override
			public boolean apply(Integer value)
			{
				return value % 2 == 0;
			}
		}).take(2).last();
		assertEquals(Integer.valueOf(4), last);
	}

	@Test
	public void lastOfAnEmptyOrFailedSequenceThrows()
	{
		expectProgramError("empty", new Code()
		{
			@Override
			public void run()
			{
				Observable.fromIterable(ListEx.<Integer>empty()).last();
			}
		});
		expectProgramError("error", new Code()
		{
			@Override
			public void run()
			{
				Observable.<Integer>error(new IllegalStateException("broken")).take(1).last();
			}
		});
	}
}
