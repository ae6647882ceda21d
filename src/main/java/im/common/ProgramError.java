/*
 * Builds unchecked exceptions for conditions the program treats as its own bugs, only through
 * static factories because the constructor is private. insteadOf wraps any other throwable, using
 * its toString as the message and keeping it as the cause.
 */
package im.common;

import javax.annotation.Nullable;

/**
 * An error in the program itself: something that should never happen.
 */
public class ProgramError extends RuntimeException
{
	private ProgramError(String message, @Nullable Throwable cause)
	{
		super(message, cause);
	}

	public static ProgramError withMessage(String message)
	{
		return new ProgramError(message, null);
	}

	public static ProgramError withMessage(String format, Object... args)
	{
		return new ProgramError(String.format(format, args), null);
	}

	public static ProgramError insteadOf(Throwable error)
	{
		// Returning the same instance means an error rethrown through several layers never nests
		// inside copies of itself.
		if(error instanceof ProgramError)
			return (ProgramError)error;
		return new ProgramError(error.toString(), error);
	}

	public static ProgramError notImplementedYet()
	{
		return new ProgramError("Not implemented yet", null);
	}
}
