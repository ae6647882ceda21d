/*
 * A checked exception that carries only a message, built through withMessage.
 */
package im.common;

public class SimpleError extends Exception
{
	private SimpleError(String message)
	{
		super(message);
	}

	public static SimpleError withMessage(String message)
	{
		return new SimpleError(message);
	}
}
