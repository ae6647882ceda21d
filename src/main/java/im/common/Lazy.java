/*
 * A source of one value of type T, handed out through value().
 */
package im.common;

public interface Lazy<T>
{
	T value();
}
