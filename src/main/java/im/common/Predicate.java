/*
 * Ties the project's Predicate type to Guava's Predicate, adding no members of its own.
 */
package im.common;

public interface Predicate<T> extends com.google.common.base.Predicate<T>
{
}
