/*
 * Receives a sequence's values, then either its error or its end.
 */
package im.common.rx;

public interface Observer<T>
{
	void onNext(T value);

	void onError(Throwable error);

	void onCompleted();
}
