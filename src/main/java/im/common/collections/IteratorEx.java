/*
 * Supplies small Iterator implementations behind three factories: an empty iterator, a one-shot
 * iterator over a single value, and a chaining iterator that yields one value before the elements
 * of an Iterable. All three extend IteratorBase, whose remove throws ProgramError, so none of them
 * can remove elements. The nested test drives SingleIterator through IterableEx.single.
 */
package im.common.collections;

import im.common.Ensure;
import im.common.ProgramError;
import im.common.testing.TestBase;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;

import org.junit.Test;

public class IteratorEx
{
    /**
     * Yields _value first, then the elements of _restOfValues. A non-null _value marks the head as
     * not yet returned, so hasNext before the first next() depends on the head being non-null.
     * _nextIterator is only set once the head has been handed out.
     */
    private static class ChainingIterator<T> extends IteratorBase<T>
    {
        @Nullable
        private Iterator<T> _nextIterator;
        private Iterable<T> _restOfValues;

        @Nullable
        private T _value;

        public ChainingIterator(T value, Iterable<T> values)
        {
            _value = value;
            _restOfValues = values;
        }

        @Override
        public boolean hasNext()
        {
            if(_value != null)
                return true;

            return Ensure.notNull(_nextIterator).hasNext();
        }

        @Override
        @Nullable
        public T next()
        {
            T result = _value;

            if(result != null)
            {
                // The rest's iterator is fetched only when the head is consumed, not at
                // construction.
                Iterator<T> next = _restOfValues.iterator();

                // If the rest's iterator is itself a ChainingIterator, its head and rest are
                // adopted in place instead of delegating to it. For head a over an iterable whose
                // iterator chains b before a list, a is returned, then _value becomes b and
                // _restOfValues the list, so nesting adds no per-element delegation.
                if(next instanceof ChainingIterator)
                {
                    ChainingIterator<T> asChain = (ChainingIterator<T>)next;

                    _value = asChain._value;
                    _restOfValues = asChain._restOfValues;
                }
                else
                {
                    _value = null;
                    _nextIterator = next;
                }

                return result;
            }

            return Ensure.notNull(_nextIterator).next();
        }
    }

    private static class EmptyIterator<T> extends IteratorBase<T>
    {
        @Override
        public boolean hasNext()
        {
            return false;
        }

        @Override
        public T next()
        {
            throw new NoSuchElementException();
        }
    }

    public static abstract class IteratorBase<T> implements Iterator<T>
    {
        @Override
        public void remove()
        {
            throw ProgramError.withMessage("Removing from an iterator is just evil");
        }
    }

    /**
     * A null _value means exhausted: next clears it after returning, so the value comes out once,
     * and a null value given at construction yields an empty iteration.
     */
    private static class SingleIterator<T> extends IteratorBase<T>
    {
        @Nullable
        private T _value;

        public SingleIterator(T value)
        {
            _value = value;
        }

        public boolean hasNext()
        {
            if(_value != null)
                return true;
            else
                return false;
        }

        public T next()
        {
            T result = _value;

            if(result == null) throw new NoSuchElementException();

            _value = null;
            return result;
        }
    }

    public static class Tests extends TestBase
    {
        @Test
        public void testSingleIterator()
        {
            StringBuffer buffer = new StringBuffer();

            for(String value : IterableEx.single("hello"))
                buffer.append(value);

            assertEquals("hello", buffer.toString());
        }
    }

    private IteratorEx()
    {
    }

    static public <T> Iterator<T> chain(T value, Iterable<T> values)
    {
        return new ChainingIterator<T>(value, values);
    }

    static public <T> Iterator<T> empty()
    {
        return new EmptyIterator<T>();
    }

    static public <T> Iterator<T> single(T value)
    {
        return new SingleIterator<T>(value);
    }
}
