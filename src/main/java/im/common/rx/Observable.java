/*
 * Implements a small push-based sequence. A subscriber gets values through onNext, then one
 * onError or onCompleted, and gets back a Disposable to stop. fromIterable and error create
 * sources. where and take wrap an upstream subscription with an inner Observer that filters or
 * counts values before passing them on. last blocks the caller on a latch until the sequence ends.
 * With the immediate scheduler, a fromIterable subscription has delivered everything before
 * subscribe returns.
 */
package im.common.rx;

import im.common.Disposable;
import im.common.Predicate;
import im.common.ProgramError;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

/**
 * A sequence of values pushed to whoever subscribes.
 */
public abstract class Observable<T>
{
	public abstract Disposable subscribe(Observer<? super T> observer);

	private static final Scheduler _immediate = new Scheduler()
	{
		@Override
		public void schedule(Runnable work)
		{
			work.run();
		}
	};

	public static <T> Observable<T> fromIterable(Iterable<T> values)
	{
		return fromIterable(values, _immediate);
	}

	public static <T> Observable<T> fromIterable(final Iterable<T> values, final Scheduler scheduler)
	{
		return new Observable<T>()
		{
			@Override
			public Disposable subscribe(final Observer<? super T> observer)
			{
				// Checked before each value, so closing stops delivery between values and also
				// suppresses onCompleted. With the immediate scheduler the loop has already
				// finished before the Disposable is returned.
				final AtomicBoolean closed = new AtomicBoolean(false);
				scheduler.schedule(new Runnable()
				{
					@Override
					public void run()
					{
						for(T value : values)
						{
							if(closed.get())
								return;
							observer.onNext(value);
						}
						observer.onCompleted();
					}
				});
				return new Disposable()
				{
					@Override
					public void close()
					{
						closed.set(true);
					}
				};
			}
		};
	}

	public static <T> Observable<T> error(final Throwable error)
	{
		return new Observable<T>()
		{
			@Override
			public Disposable subscribe(Observer<? super T> observer)
			{
				observer.onError(error);
				// The error is delivered during subscribe, so the returned disposer has nothing to
				// close.
				return DeferredDisposer.create();
			}
		};
	}

	public Observable<T> where(final Predicate<? super T> predicate)
	{
		return new Observable<T>()
		{
			@Override
			public Disposable subscribe(final Observer<? super T> observer)
			{
				return Observable.this.subscribe(new Observer<T>()
				{
					@Override
					public void onNext(T value)
					{
						if(predicate.apply(value))
							observer.onNext(value);
					}

					@Override
					public void onError(Throwable error)
					{
						observer.onError(error);
					}

					@Override
					public void onCompleted()
					{
						observer.onCompleted();
					}
				});
			}
		};
	}

	/**
	 * The first count values, then the end of the sequence.
	 */
	public Observable<T> take(final int count)
	{
		return new Observable<T>()
		{
			@Override
			public Disposable subscribe(final Observer<? super T> observer)
			{
				// The upstream may emit, and reach the count, before its own subscribe returns.
				// The DeferredDisposer records that close and applies it once setTo receives the
				// real subscription.
				final DeferredDisposer upstream = DeferredDisposer.create();
				upstream.setTo(Observable.this.subscribe(new Observer<T>()
				{
					private int _left = count;

					@Override
					public void onNext(T value)
					{
						boolean last;
						synchronized(this)
						{
							// Once the count is used up, further values are dropped and later
							// onError or onCompleted calls are swallowed. With count 2, the first
							// value leaves 1; the second leaves 0, is passed on, closes upstream
							// and completes.
							if(_left <= 0)
								return;
							last = --_left == 0;
						}
						observer.onNext(value);
						if(last)
						{
							upstream.close();
							observer.onCompleted();
						}
					}

					@Override
					public synchronized void onError(Throwable error)
					{
						if(_left > 0)
							observer.onError(error);
						_left = 0;
					}

					@Override
					public synchronized void onCompleted()
					{
						if(_left > 0)
							observer.onCompleted();
						_left = 0;
					}
				}));
				return upstream;
			}
		};
	}

	/**
	 * Waits for the sequence to end, and gives its last value.
	 */
	public T last()
	{
		final CountDownLatch ended = new CountDownLatch(1);
		final Object[] last = new Object[1];
		final Throwable[] failure = new Throwable[1];
		subscribe(new Observer<T>()
		{
			@Override
			public void onNext(T value)
			{
				last[0] = value;
			}

			@Override
			public void onError(Throwable error)
			{
				failure[0] = error;
				ended.countDown();
			}

			@Override
			public void onCompleted()
			{
				ended.countDown();
			}
		});
		try
		{
			ended.await();
		}
		catch(InterruptedException ex)
		{
			throw ProgramError.insteadOf(ex);
		}
		if(failure[0] != null)
			throw ProgramError.insteadOf(failure[0]);
		// A null last value, whether from no values or from a null value, is reported as an empty
		// sequence.
		@SuppressWarnings("unchecked")
		@Nullable T value = (T)last[0];
		if(value == null)
			throw ProgramError.withMessage("The sequence ended with no value");
		return value;
	}
}
