/*
 * Reports the success or failure of an operation, where failure means a non-null error message.
 * The plain success shares one instance. success(value), failure and loggedFailure build a
 * ValueResult, so callers that need a value get one typed result. loggedFailure also passes the
 * message to Log.error.
 */
package im.common;

import im.common.logs.Log;

import javax.annotation.Nullable;

public class Result
{
	private static final Result _success = new Result(null);

	@Nullable
	private final String _errorMessage;

	protected Result(@Nullable String errorMessage)
	{
		_errorMessage = errorMessage;
	}

	public static Result success()
	{
		return _success;
	}

	public static <T> ValueResult<T> success(T value)
	{
		return new ValueResult<>(value, null);
	}

	public static <T> ValueResult<T> failure(String errorMessage)
	{
		return new ValueResult<>(null, errorMessage);
	}

	public static <T> ValueResult<T> loggedFailure(String errorMessage)
	{
		Log.error(errorMessage);
		return failure(errorMessage);
	}

	public boolean failed()
	{
		return _errorMessage != null;
	}

	public boolean wasSuccessful()
	{
		return _errorMessage == null;
	}

	public String errorMessage()
	{
		// Gives an empty string on success, so callers can build messages without checking for
		// null.
		return _errorMessage == null ? "" : _errorMessage;
	}

	public <T> ValueResult<T> withValue(T value)
	{
		// Carries a failure's message over to a result of another value type; a success takes the
		// given value.
		return _errorMessage == null ? success(value) : Result.<T>failure(_errorMessage);
	}

	@Override
	public String toString()
	{
		return _errorMessage == null ? "success" : "failed: " + _errorMessage;
	}
}
