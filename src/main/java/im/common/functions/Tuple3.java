/*
 * Holds an immutable triple with the same value-based equals, hashCode and JSON toString scheme as
 * Tuple. It is a separate class, so a Tuple3 never equals a Tuple.
 */
package im.common.functions;

import im.common.json.Json;

import javax.annotation.Nullable;

public class Tuple3<T1,T2,T3>
    {
    public static <T1,T2,T3> Tuple3<T1,T2,T3> from (T1 item1, T2 item2, T3 item3)
        {
        return (new Tuple3<>(item1,item2,item3));
        }

    public Tuple3 (T1 item1, T2 item2, T3 item3)
        {
        _item1 = item1;
        _item2 = item2;
        _item3 = item3;
        }

    @Override
    public boolean equals (@Nullable Object obj)
        {
        if (this == obj)
            return (true);
        if (!(obj instanceof Tuple3))
            return (false);
        // Calls equals on this tuple's own items, so they must be non-null.
        if (!_item1.equals(((Tuple3)obj)._item1) || !_item2.equals(((Tuple3)obj)._item2) || !_item3.equals(((Tuple3)obj)._item3))
            return (false);
        return (true);
        }

    @Override
    public int hashCode()
        {
        // Folds the three hashes in order with multiplier 31. For example, hashes 1, 2 and 3 give
        // (1 * 31 + 2) * 31 + 3 = 1026, so reordering the items usually changes the hash.
        return ((_item1.hashCode() * 31 + _item2.hashCode()) * 31 + _item3.hashCode());
        }

    public T1 item1()
        {
        return (_item1);
        }

    public T2 item2()
        {
        return (_item2);
        }

    public T3 item3()
        {
        return (_item3);
        }

    @Override
    public String toString()
        {
        return (Json.encode(this));
        }

    private final T1 _item1;
    private final T2 _item2;
    private final T3 _item3;
    }
