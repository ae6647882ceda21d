package im.common.rx;

import im.common.Disposable;

import javax.annotation.Nullable;

/**
 * Closes a Disposable that may only be known after the close was asked for.
 */
public class DeferredDisposer implements Disposable
{
	@Nullable
	private Disposable _target;
	private boolean _closed;

	public static DeferredDisposer create()
	{
		return new DeferredDisposer();
	}

	public void setTo(Disposable target)
	{
		synchronized(this)
		{
			// Once closed, a target that arrives later is closed at once, outside the lock.
			if(!_closed)
			{
				_target = target;
				return;
			}
		}
		target.close();
	}

	@Override
	public void close()
	{
		Disposable target;
		synchronized(this)
		{
			// The target is taken and cleared under the lock, so it is closed only once, even if
			// close is called twice.
			_closed = true;
			target = _target;
			_target = null;
		}
		if(target != null)
			target.close();
	}
}
