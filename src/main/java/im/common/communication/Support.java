package im.common.communication;

import javax.annotation.Nullable;

/**
 * Who to notify when the program meets an error it cannot handle.
 */
public class Support
{
	/**
	 * volatile, so an address set on one thread is seen on others; null until set.
	 */
	@Nullable
	private static volatile String _emailAddress;

	public static void setEmailAddress(String emailAddress)
	{
		_emailAddress = emailAddress;
	}

	@Nullable
	public static String emailAddress()
	{
		return _emailAddress;
	}

	private Support()
	{
	}
}
