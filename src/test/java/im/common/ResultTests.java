package im.common;

import im.common.testing.TestBase;

import org.junit.Test;

public class ResultTests extends TestBase
{
	@Test
	public void failureCarriesItsMessageThroughWithValueAndToResult()
	{
		ValueResult<Integer> failed = Result.<String>failure("Script failed").withValue(3);
		assertTrue(failed.failed());
		assertEquals("Script failed", failed.toResult().errorMessage());
		assertContains("Script failed", failed.toString());
		expectProgramError("a failed result has no value", new Code()
		{
			@Override
			public void run()
			{
				failed.value();
			}
		});
		assertEquals(Integer.valueOf(3), Result.success().withValue(3).value());
	}
}
