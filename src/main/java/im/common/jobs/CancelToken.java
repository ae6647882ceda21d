package im.common.jobs;

import im.common.Disposable;
import im.common.functions.Actions;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells work that it has been cancelled, and runs what was asked to run then.
 */
public class CancelToken
{
	private boolean _cancelled;
	private final List<Actions.Action> _onCancel = new ArrayList<>();

	public static CancelToken create()
	{
		return new CancelToken();
	}

	public void cancel()
	{
		List<Actions.Action> actions;
		synchronized(this)
		{
			// A second cancel does nothing.
			if(_cancelled)
				return;
			_cancelled = true;
			// The actions are copied and cleared under the lock but run outside it. Each action
			// runs once, and a slow action holds no lock while other threads use the token.
			actions = new ArrayList<>(_onCancel);
			_onCancel.clear();
		}
		for(Actions.Action action : actions)
			action.run();
	}

	public synchronized boolean isCancelled()
	{
		return _cancelled;
	}

	/**
	 * Runs the action when the token is cancelled, or now if it already is; closing the result forgets the action.
	 */
	public Disposable onCancel(final Actions.Action action)
	{
		synchronized(this)
		{
			if(!_cancelled)
			{
				_onCancel.add(action);
				return new Disposable()
				{
					@Override
					public void close()
					{
						synchronized(CancelToken.this)
						{
							_onCancel.remove(action);
						}
					}
				};
			}
		}
		// If the token is already cancelled, the action runs now, outside the lock, and closing
		// the result does nothing.
		action.run();
		return new Disposable()
		{
			@Override
			public void close()
			{
			}
		};
	}
}
