/*
 * Makes random identifiers: the 32 hex digits of a random UUID with its hyphens removed.
 */
package im.common;

import java.util.UUID;

public class Unique
{
	public static String id()
	{
		return Ensure.notNull(UUID.randomUUID().toString().replace("-", ""));
	}

	private Unique()
	{
	}
}
