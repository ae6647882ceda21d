package im.common;

import javax.annotation.Nullable;

public class DoNothing
{
	/**
	 * Takes any value, null included, and ignores it.
	 */
	public static void with(@Nullable Object ignored)
	{
		// keeps a value "used"
	}

	private DoNothing()
	{
	}
}
