/*
 * Turns a null into a ProgramError and passes any other value back, so a nullable value can be
 * used as non-null in one expression.
 */
package im.common;

import javax.annotation.Nullable;

public class Ensure
{
	public static <T> T notNull(@Nullable T value)
	{
		if(value == null)
			throw ProgramError.withMessage("Unexpected null value");
		return value;
	}

	private Ensure()
	{
	}
}
