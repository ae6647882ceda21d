/*
 * Holds an immutable pair set once in the constructor. equals and hashCode compare by value,
 * refEquals compares by reference, toString gives JSON text, and append extends the pair into a
 * Tuple3.
 */
package im.common.functions;

import im.common.json.Json;

import javax.annotation.Nullable;

public class Tuple<TFirst,TSecond>
    {
    public static <TFirst,TSecond> Tuple<TFirst,TSecond> from (TFirst first, TSecond second)
        {
        return (new Tuple<>(first,second));
        }

    public Tuple (TFirst first, TSecond second)
        {
        _first = first;
        _second = second;
        }

    public <T3> Tuple3<TFirst,TSecond,T3> append (T3 third)
        {
        return (Tuple3.from (_first, _second, third));
        }

    @Override
    public boolean equals (@Nullable Object obj)
        {
        if (this == obj)
            return (true);
        if (!(obj instanceof Tuple))
            return (false);
        // Components are compared with equals, so this tuple's components must be non-null. A
        // Tuple3 never matches here, because it fails the instanceof check.
        if (!_first.equals(((Tuple)obj)._first) || !_second.equals(((Tuple)obj)._second))
            return (false);
        return (true);
        }

    public TFirst first()
        {
        return (_first);
        }

    @Override
    public int hashCode()
        {
        // For example, if first hashes to 2 and second to 5, the result is 2 * 31 + 5 = 67.
        return (_first.hashCode() * 31 + _second.hashCode());
        }

    /**
     * Uses == rather than equals, so two equal but distinct strings fail here.
     */
    public boolean refEquals (TFirst first, TSecond second)
        {
        if (_first != first || _second != second)
            return (false);
        return (true);
        }

    public TSecond second()
        {
        return (_second);
        }

    @Override
    public String toString()
        {
        return (Json.encode(this));
        }

    private final TFirst _first;
    private final TSecond _second;
    }
