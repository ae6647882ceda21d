/*
 * Static helpers for plain Iterables: a one-element Iterable built on IteratorEx.single, a bridge
 * to Observable, and a string join. The toString overloads all funnel into the four-argument form,
 * which defaults to ", " and to Integer.MAX_VALUE items.
 */
package im.common.collections;

import im.common.Ensure;
import im.common.rx.Observable;

import java.util.Iterator;

import javax.annotation.Nullable;

public class IterableEx
{
    private IterableEx()
    {
    }

    static public <T> Iterable<T> single(final T value)
    {
        return new Iterable<T>()
        {
            @Override
            public Iterator<T> iterator()
            {
                return IteratorEx.single(value);
            }
        };
    }

    static public <T> Observable<T> toObservable(Iterable<T> iterable)
    {
        return Observable.fromIterable(iterable);
    }

    static public <T> String toString(@Nullable Iterable<T> list)
    {
        return toString(list, ", ", Integer.MAX_VALUE);
    }

    static public <T> String toString(@Nullable Iterable<T> list, int maximumItems)
    {
        return toString(list, ", ", maximumItems);
    }

    static public <T> String toString(@Nullable Iterable<T> list, String delimiter)
    {
        return toString(list, delimiter, Integer.MAX_VALUE);
    }

    static public <T> String toString(@Nullable Iterable<T> list, String delimiter, int maximumItems)
    {
        // A null iterable yields the empty string rather than failing.
        if(list == null)
            return "";

        StringBuilder output = new StringBuilder();
        boolean middle = false;
        int itemsLeft = maximumItems;

        for(T item : list)
        {
            // itemsLeft drops before the test, so exactly maximumItems items are written: with 2
            // and [a, b, c] it goes 1, 0, then -1 stops the loop, giving "a, b"; a limit of 0
            // gives "".
            --itemsLeft;
            if(itemsLeft < 0) break;

            // middle puts the delimiter only between items, never before the first.
            if(middle)
                output.append(delimiter);
            else
                middle = true;

            output.append(item);
        }

        return Ensure.notNull(output.toString());
    }
}
