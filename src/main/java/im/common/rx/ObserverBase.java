package im.common.rx;

import im.common.logs.Log;

/**
 * An Observer that only needs onNext; errors are logged.
 */
public abstract class ObserverBase<T> implements Observer<T>
{
	@Override
	public void onError(Throwable error)
	{
		// Errors are logged, not rethrown; the end passes unnoticed.
		Log.error(error, "Error in an observed sequence");
	}

	@Override
	public void onCompleted()
	{
	}
}
