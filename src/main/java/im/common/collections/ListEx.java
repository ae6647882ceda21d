/*
 * Static list helpers over JDK and Guava calls: empty, varargs and read-only lists, removal of one
 * element, conversion to a typed array, and conversion of any Iterable to a List.
 */
package im.common.collections;

import com.google.common.collect.Lists;

import im.common.Ensure;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import javax.annotation.Nullable;

public class ListEx
{
    private ListEx()
    {
    }

    static public <T> List<T> empty()
    {
        return Ensure.notNull(Collections.<T>emptyList());
    }

    @SafeVarargs
    static public <T> List<T> from(T... values)
    {
        return Ensure.notNull(Lists.newArrayList(values));
    }

    static public <T> List<T> readOnly(List<? extends T> list)
    {
        return Ensure.notNull(Collections.<T>unmodifiableList(list));
    }

    @Nullable
    static public <T> T removeAny(List<T> list)
    {
        // Deques give up their head via pollFirst, which is null when empty, while other lists
        // lose their last element, so a LinkedList and an ArrayList lose elements from opposite
        // ends.
        if(list instanceof Deque)
        {
            Deque<T> asQueue = (Deque<T>)list;

            return asQueue.pollFirst();
        }

        int size = list.size();
        if(size <= 0)
            return null;

        return list.remove(size-1);
    }

    static public <T> T[] toArray(List<T> list, Class<T> type)
    {
        // The array is built with the runtime element type and exact size, so toArray fills it
        // instead of allocating another.
        return Ensure.notNull(list.toArray( (T[]) Array.newInstance(type, list.size()) ));
    }

    static public <T> List<T> toList(Iterable<? extends T> iterable)
    {
        // An Iterable that is already a List comes back as the same instance, uncopied; anything
        // else is copied into a new ArrayList.
        if(iterable instanceof List)
            return (List<T>)iterable;

        return Ensure.notNull(Lists.newArrayList(iterable));
    }
}
