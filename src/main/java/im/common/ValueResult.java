/*
 * A Result that also holds a value on success; value() on a failure throws a ProgramError naming
 * the message.
 */
package im.common;

import javax.annotation.Nullable;

public class ValueResult<T> extends Result
{
	@Nullable
	private final T _value;

	ValueResult(@Nullable T value, @Nullable String errorMessage)
	{
		super(errorMessage);
		_value = value;
	}

	public T value()
	{
		if(failed())
			throw ProgramError.withMessage("There is no value in a failed result: %s", errorMessage());
		return Ensure.notNull(_value);
	}

	public Result toResult()
	{
		// Drops the value and keeps only success or the failure message.
		return failed() ? Result.failure(errorMessage()) : Result.success();
	}

	@Override
	public String toString()
	{
		return failed() ? super.toString() : "success: " + _value;
	}
}
