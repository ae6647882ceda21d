/*
 * Wraps arrays, collections, lists, lazily supplied iterables and plain iterables in a fluent
 * query type. Its select, where, skip, take and touch return new LinqLists that do no work until
 * iterated and redo it on every iteration. The abstract base answers everything by walking
 * iterator(). The wrapper subclasses override count, first, last, skip, take, toArray or toList
 * where the source knows its size or supports indexing. Chained operators nest, each layer pulling
 * from the one below through its iterator.
 */
package im.common.collections;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import im.common.Ensure;
import im.common.Lazy;
import im.common.Predicate;
import im.common.ProgramError;
import im.common.functions.Actions.Action1;
import im.common.functions.Functions;
import im.common.functions.Functions.Func1;
import im.common.functions.Functions.Func2;
import im.common.functions.Tuple;
import im.common.rx.Observable;
import im.common.rx.Scheduler;
import im.common.testing.TestBase;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import org.junit.Test;

public abstract class LinqList<T> implements Iterable<T>
{
    /**
     * Backs the sequence with an array, so count, first and last are direct index reads; first and
     * last on a zero-length array throw ArrayIndexOutOfBoundsException.
     */
    private static class ArrayWrapper<T> extends LinqList<T>
    {
        private final T[] _theArray;

        public ArrayWrapper(T[] theArray)
        {
            _theArray = theArray;
        }

        @Override
        public int count()
        {
            return _theArray.length;
        }

        @Override
        public T first()
        {
            return Ensure.notNull(_theArray[0]);
        }

        @Override
        public boolean isEmpty()
        {
            if(_theArray.length == 0)
                return true;
            return false;
        }

        @Override
        public Iterator<T> iterator()
        {
            return Ensure.notNull(Iterators.forArray(_theArray));
        }

        @Override
        public T last()
        {
            return Ensure.notNull(_theArray[_theArray.length - 1]);
        }

        @Override
        public T[] toArray(Class<T> type)
        {
            return _theArray;
        }
    }

    /**
     * Adds size-based shortcuts to IterableWrapper: count and isEmpty ask the collection, and skip
     * or take past the end return at once without stacking iterators.
     */
    private static class CollectionWrapper<T, S extends Collection<T>> extends IterableWrapper<T, S>
    {
        public CollectionWrapper(S underlying)
        {
            super(underlying);
        }

        @Override
        public int count()
        {
            return _underlying.size();
        }

        @Override
        public boolean isEmpty()
        {
            return _underlying.isEmpty();
        }

        @Override
        public LinqList<T> skip(int n)
        {
            // Skipping at least all elements, e.g. skip(5) on three, gives the shared empty
            // instance.
            if(n >= count())
                return LinqList.empty();

            return super.skip(n);
        }

        @Override
        public LinqList<T> take(int n)
        {
            // Taking at least all elements needs no limit, so the wrapper itself is returned.
            if(n >= count())
                return this;

            return super.take(n);
        }

        @Override
        public T[] toArray(Class<T> type)
        {
            int count = count();
            // Array.newInstance builds an array of the requested runtime element type, so the T[]
            // cast holds. It is filled by pulling count items from a fresh iterator, which must
            // yield count() elements.
            Object[] array = Ensure.notNull( (Object[])Array.newInstance(type, count) );

            Iterator<T> iter = iterator();
            for(int i = 0 ; i < count ; i++)
                array[i] = iter.next();

            return (T[])array;
        }
    }

    /**
     * Supplies only iterator(), fetched afresh from the source each time, so every other query
     * falls back to the base class walking it.
     */
    private static class IterableWrapper<T, S extends Iterable<T>> extends LinqList<T>
    {
        protected final S _underlying;

        public IterableWrapper(S underlying)
        {
            _underlying = underlying;
        }

        @Override
        public Iterator<T> iterator()
        {
            return Ensure.notNull(_underlying.iterator());
        }
    }

    /**
     * First and last read by index, and select and skip return list views, so the result keeps
     * these index-based shortcuts.
     */
    private static class ListWrapper<T> extends CollectionWrapper<T, List<T>>
    {
        public ListWrapper(List<T> underlying)
        {
            super(underlying);
        }

        @Override
        public T first()
        {
            return Ensure.notNull(_underlying.get(0));
        }

        @Override
        public T last()
        {
            return Ensure.notNull(_underlying.get(_underlying.size() - 1));
        }

        @Override
        public <TOther> LinqList<TOther> select(Func1<T, TOther> theFunction)
        {
            // Lists.transform is a lazy view that applies theFunction on each element access.
            // Wrapping the resulting List picks the List overload, so the mapped sequence still
            // gets index-based first, last and skip.
            return LinqList.wrapping( Ensure.notNull(Lists.transform(_underlying, theFunction)) );
        }

        @Override
        public LinqList<T> skip(int n)
        {
            if(n <= 0)
                return this;

            int max = _underlying.size();
            if(n >= max)
                return LinqList.empty();

            // subList is a view of the same list, so skipping copies nothing; skip(2) on five
            // elements views indices 2 to 4.
            return LinqList.wrapping(Ensure.notNull(_underlying.subList(n, max)));
        }

        @Override
        public List<T> toList()
        {
            return ListEx.readOnly(_underlying);
        }
    }

    /**
     * Maps each element as it is pulled; hasNext just forwards, so the mapping is one-to-one and
     * never buffers.
     */
    private static class SelectingIterator<T, TOther> implements Iterator<TOther>
    {
        private final Func1<T, TOther> _theFunction;
        private final Iterator<T> _underlying;

        public SelectingIterator(Iterator<T> iterator, Func1<T, TOther> theFunction)
        {
            _underlying = iterator;
            _theFunction = theFunction;
        }

        @Override
        public boolean hasNext()
        {
            return _underlying.hasNext();
        }

        @Override
        public TOther next()
        {
            return _theFunction.apply(Ensure.notNull(_underlying.next()));
        }

        @Override
        public void remove()
        {
            throw ProgramError.withMessage("deleting from iterators is an abomination");
        }
    }

    private static class Selector<T, TOther> extends LinqList<TOther>
    {
        private final Func1<T, TOther> _theFunction;
        private final LinqList<T> _underlying;

        public Selector(LinqList<T> underlying, Func1<T, TOther> theFunction)
        {
            _underlying = underlying;
            _theFunction = theFunction;
        }

        @Override
        public int count()
        {
            // Mapping keeps the element count, so the source answers count and the function is not
            // applied.
            return _underlying.count();
        }

        @Override
        public Iterator<TOther> iterator()
        {
            return new SelectingIterator<T, TOther>(Ensure.notNull(_underlying.iterator()), _theFunction);
        }
    }

    private static class SkipIterable<T> extends LinqList<T>
    {
        private final int _n;
        private final LinqList<T> _underlying;

        static public <T> SkipIterable<T> wrap(LinqList<T> list, int n)
        {
            // Nested skips collapse: skip(2) then skip(3) becomes one SkipIterable over the
            // original source with _n of 5, not two layered iterators.
            if(list instanceof SkipIterable)
            {
                SkipIterable<T> skipList = (SkipIterable<T>)list;

                return new SkipIterable<T>(skipList._underlying, skipList._n + n);
            }

            return new SkipIterable<T>(list, n);
        }

        private SkipIterable(LinqList<T> underlying, int n)
        {
            _underlying = underlying;
            _n = n;
        }

        @Override
        public Iterator<T> iterator()
        {
            final Iterator<T> underlyingIterator = _underlying.iterator();

            // Advances past up to _n elements, stopping early when the source runs out, so
            // over-skipping yields an empty iterator instead of an exception.
            for(int i = 0 ; i < _n ; i++)
            {
                if(!underlyingIterator.hasNext())
                    break;

                underlyingIterator.next();
            }

            return new Iterator<T>()
            {
                @Override
                public boolean hasNext()
                {
                    return underlyingIterator.hasNext();
                }

                @Nullable
                @Override
                public T next()
                {
                    return underlyingIterator.next();
                }

                @Override
                public void remove()
                {
                    underlyingIterator.remove();
                }
            };
        }
    }

    public static class Tests extends TestBase
    {
        @Test
        public void testAverage()
        {
            LinqList<Integer> source = LinqList.fromArray(new Integer[] { 1, 2, 4, 5, 8 });

            // Folds into a (sum, count) tuple, then divides: 1+2+4+5+8 = 20 over 5 items gives
            // 4.0.
            Double average =
                    source.aggregate(Tuple.from(0, 0),
                            new Func2<Tuple<Integer, Integer>, Integer, Tuple<Integer, Integer>>() {
                                @Override
                                public Tuple<Integer, Integer> run(Tuple<Integer, Integer> state, Integer item) {
                                    return Tuple.from(state.first() + item, state.second() + 1);
                                }
                            },
                            new Func1<Tuple<Integer, Integer>, Double>() {
                                @Override
                                public Double apply(Tuple<Integer, Integer> state) {
                                    return state.first().doubleValue() / state.second().doubleValue();
                                }
                            });

            assertEquals(Double.valueOf(4.0), average);
        }

        @Test
        public void testLast()
        {
            assertEquals(Integer.valueOf(1), LinqList.fromArray(new Integer[] { 1 }).last());
            assertEquals(Integer.valueOf(3), LinqList.fromArray(new Integer[] { 1, 2, 3 }).last());
            expectException("An empty iteration has no last element", Exception.class, new Code()
            {
                @Override
                public void run() throws Throwable
                {
                    // The shared empty instance is list-backed, so last() reads index -1 and
                    // throws.
                    LinqList.<Integer>empty().last();
                }
            });
        }

        @Test
        public void testSkipTakeWhereSelect()
        {
            LinqList<Integer> source = LinqList.fromArray(new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 });

            // skip(1) drops 0, take(7) keeps 1 to 7, where keeps 2, 4 and 6, and select brackets
            // each before toString joins them with ", ".
            String result = source.skip(1).take(7).where(new Predicate<Integer>()
            {
                @Override
                public boolean apply(Integer input)
                {
                    if(input % 2 == 0)
                        return true;
                    return false;
                }
            }).select(new Func1<Integer, String>()
            {
                @Override
                public String apply(Integer input)
                {
                    return "<" + input + ">";
                }
            }).toString();

            assertEquals("<2>, <4>, <6>", result);
        }
    }

    /**
     * ListEx.empty returns a List, so the List overload makes this a ListWrapper. Because it holds
     * no elements, the unchecked cast in empty() lets one instance serve every element type.
     */
    private static LinqList<?> _empty = LinqList.wrapping(ListEx.<Object>empty());

    @SuppressWarnings("unchecked")
    static public <T> LinqList<T> empty()
    {
        return (LinqList<T>)_empty;
    }

    static public <T> LinqList<T> fromArray(T[] theArray)
    {
        return new ArrayWrapper<T>(theArray);
    }

    /**
     * The static argument type picks the wrapper: a List gets ListWrapper, any other Collection
     * gets CollectionWrapper, and any other Iterable gets IterableWrapper.
     */
    static public <T> LinqList<T> wrapping(Collection<T> underlying)
    {
        return new CollectionWrapper<T, Collection<T>>(underlying);
    }

    static public <T> LinqList<T> wrapping(Iterable<T> underlying)
    {
        return new IterableWrapper<T, Iterable<T>>(underlying);
    }

    /**
     * underlying.value() is requested only when iterator() is called, so building the LinqList
     * does not compute the source.
     */
    static public <T> LinqList<T> wrapping(final Lazy<? extends Iterable<T>> underlying)
    {
        return new IterableWrapper<T, Iterable<T>>(new Iterable<T>()
        {
            @Override
            public Iterator<T> iterator()
            {
                return Ensure.notNull(underlying.value().iterator());
            }
        });
    }

    static public <T> LinqList<T> wrapping(List<T> underlying)
    {
        return new ListWrapper<T>(underlying);
    }

    public <TOutput> TOutput aggregate(TOutput initial, Func2<TOutput, T, TOutput> step)
    {
        return aggregate(initial, step, Functions.<TOutput>identity());
    }

    /**
     * Left fold: state starts at initial, step combines it with each item in order, and
     * outputSelector turns the final state into the result, so an empty sequence gives
     * outputSelector(initial). The two-argument form passes identity as the selector.
     */
    public <TState, TOutput> TOutput aggregate(TState initial, Func2<TState, T, TState> step, Func1<TState, TOutput> outputSelector)
    {
        TState state = initial;

        for(T item : this)
            state = step.run(state, Ensure.notNull(item));

        return outputSelector.apply(state);
    }

    /**
     * Costs one full pass; the size-aware wrappers override it.
     */
    public int count()
    {
        int n = 0;
        for(Iterator<T> iter = iterator() ; iter.hasNext() ; n++)
            iter.next();

        return n;
    }

    public void each(Action1<T> action)
    {
        for(T value : this)
            action.run(Ensure.notNull(value));
    }

    public T first()
    {
        return Ensure.notNull(iterator().next());
    }

    public boolean isEmpty()
    {
        return !iterator().hasNext();
    }

    public T last()
    {
        Iterator<T> iter = iterator();
        T item;

        // next runs before any hasNext check, so an empty sequence fails on that first call
        // instead of returning null; otherwise the loop keeps the last item seen.
        do
        {
            item = iter.next();
        }
        while(iter.hasNext());

        return Ensure.notNull(item);
    }

    public <TOther> LinqList<TOther> select(Func1<T, TOther> theFunction)
    {
        return new Selector<T, TOther>(this, theFunction);
    }

    public LinqList<T> skip(int n)
    {
        if(n <= 0)
            return this;

        // A positive count goes through SkipIterable.wrap, which merges with an existing skip.
        return SkipIterable.wrap(this, n);
    }

    public LinqList<T> take(int n)
    {
        // Iterables.limit stops lazily after n elements; its result is a plain Iterable, so it
        // gets no size shortcuts.
        return LinqList.wrapping(Ensure.notNull(Iterables.limit(this, n)));
    }

    public T[] toArray(Class<T> type)
    {
        return ListEx.toArray(toList(), type);
    }

    public List<T> toList()
    {
        // A LinqList that is not itself a List is copied by ListEx.toList into a new list.
        return ListEx.toList(this);
    }

    public Observable<T> toObservable()
    {
        return Observable.fromIterable(this);
    }

    public Observable<T> toObservable(final Scheduler scheduler)
    {
        return Observable.fromIterable(this, scheduler);
    }

    @Override
    public String toString()
    {
        return IterableEx.toString(this);
    }

    public String toString(int maximumItems)
    {
        return IterableEx.toString(this, maximumItems);
    }

    public String toString(String delimiter)
    {
        return IterableEx.toString(this, delimiter);
    }

    public String toString(String delimiter, int maximumItems)
    {
        return IterableEx.toString(this, delimiter, maximumItems);
    }

    /**
     * Passes each element through unchanged but runs action as it is pulled, so action fires again
     * on every iteration. It does not fire for count(), which Selector answers from the source.
     */
    public LinqList<T> touch(final Action1<T> action)
    {
        return new Selector<T, T>(this, new Func1<T, T>()
        {
            @Override
            public T apply(T input)
            {
                action.run(input);
                return input;
            }
        });
    }

    public LinqList<T> where(Predicate<? super T> predicate)
    {
        // Iterables.filter re-tests the predicate on every iteration, and count on the result
        // walks and tests every element.
        return LinqList.wrapping(Ensure.notNull(Iterables.filter(this, predicate)));
    }
}
