/*
 * Declares value-returning callback interfaces, plus small static helpers that combine or adapt
 * them. Func takes no arguments, Func1 takes one and is also a Guava Function, and Func2 through
 * Func19 take two to nineteen arguments through a run method. The helpers build Predicate
 * combinators as anonymous classes that capture their inputs and consult them afresh on each
 * apply. They also convert between Func and java.util.concurrent.Callable and apply a Func1. The
 * results of call, toCallable and toFunc all pass through Ensure.notNull before reaching the
 * caller. The class keeps one shared identity function and cannot be instantiated from outside.
 */
package im.common.functions;

import com.google.common.base.Function;

import im.common.Ensure;
import im.common.Predicate;
import im.common.ProgramError;

import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

@SuppressWarnings("UnusedDeclaration")
public class Functions
    {
    public interface Func1<TParam0,TReturn>
        extends Function<TParam0,TReturn>
        {
        @Override
        @Nonnull
        TReturn apply (TParam0 param0);
        }

    public interface Func2<TParam0,TParam1,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1);
        }

    public interface Func3<TParam0,TParam1,TParam2,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2);
        }

    public interface Func4<TParam0,TParam1,TParam2,TParam3,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3);
        }

    public interface Func5<TParam0,TParam1,TParam2,TParam3,TParam4,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4);
        }

    public interface Func6<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5);
        }

    public interface Func7<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6);
        }

    public interface Func8<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7);
        }

    public interface Func9<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8);
        }

    public interface Func10<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9);
        }

    public interface Func11<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10);
        }

    public interface Func12<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11);
        }

    public interface Func13<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12);
        }

    public interface Func14<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TParam13,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12, TParam13 param13);
        }

    public interface Func15<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TParam13,TParam14,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12, TParam13 param13, TParam14 param14);
        }

    public interface Func16<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TParam13,TParam14,TParam15,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12, TParam13 param13, TParam14 param14, TParam15 param15);
        }

    public interface Func17<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TParam13,TParam14,TParam15,TParam16,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12, TParam13 param13, TParam14 param14, TParam15 param15, TParam16 param16);
        }

    public interface Func18<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TParam13,TParam14,TParam15,TParam16,TParam17,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12, TParam13 param13, TParam14 param14, TParam15 param15, TParam16 param16, TParam17 param17);
        }

    public interface Func19<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TParam13,TParam14,TParam15,TParam16,TParam17,TParam18,TReturn>
        {
        TReturn run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12, TParam13 param13, TParam14 param14, TParam15 param15, TParam16 param16, TParam17 param17, TParam18 param18);
        }

    /**
     * The zero-argument form. toCallable and toFunc convert between it and Callable; the
     * difference is that Callable.call may throw checked exceptions, while run declares none.
     */
    public interface Func<TReturn>
        {
        TReturn run();
        }

    /**
     * Builds a predicate that is true only when both inputs accept the value. The &&
     * short-circuits: if a returns false, b.apply never runs for that input, which matters when b
     * is costly or has side effects.
     */
    public static <T> Predicate<T> and (final Predicate<T> a, final Predicate<T> b)
        {
        return (new Predicate<T>()
            {
            @Override
            public boolean apply (T input)
                {
                if (a.apply(input) && b.apply(input))
                    return (true);
                return (false);
                }
            });
        }

    public static <TParam0,TResult> TResult call (Func1<TParam0,TResult> func, TParam0 param0)
        {
        return (Ensure.notNull(func.apply(param0)));
        }

    /**
     * Returns the single shared identityInstance instead of a new object per call. The unchecked
     * cast holds because that instance returns its argument unchanged, so whatever S a caller
     * picks, an S in gives the same S out.
     */
    @SuppressWarnings("unchecked")
    public static final <S> Func1<S,S> identity()
        {
        return ((Func1<S,S>)identityInstance);
        }

    /**
     * Inverts each answer of the wrapped predicate, calling it exactly once per apply.
     */
    public static <T> Predicate<T> not (final Predicate<T> predicate)
        {
        return (new Predicate<T>()
            {
            @Override
            public boolean apply (T input)
                {
                return (!predicate.apply(input));
                }
            });
        }

    /**
     * True when either input accepts the value. The || short-circuits, so b is asked only when a
     * returns false.
     */
    public static <T> Predicate<T> or (final Predicate<T> a, final Predicate<T> b)
        {
        return (new Predicate<T>()
            {
            @Override
            public boolean apply (T input)
                {
                if (a.apply(input) || b.apply(input))
                    return (true);
                return (false);
                }
            });
        }

    /**
     * The returned Callable runs func afresh on every call() and passes the result through
     * Ensure.notNull; nothing is cached between calls.
     */
    public static <TReturn> Callable<TReturn> toCallable (final Func<TReturn> func)
        {
        return (new Callable<TReturn>()
            {
            @Override
            public TReturn call()
                throws Exception
                {
                return (Ensure.notNull(func.run()));
                }
            });
        }

    /**
     * Adapts a Callable to Func. Because Func.run declares no checked exceptions, anything
     * Callable.call throws has to be converted inside run.
     */
    public static <TReturn> Func<TReturn> toFunc (final Callable<TReturn> callable)
        {
        return (new Func<TReturn>()
            {
            @Override
            public TReturn run()
                {
                try
                    {
                    return (Ensure.notNull(callable.call()));
                    }
                catch (Exception e)
                    {
                    // Any Exception raised in the try, checked or unchecked, including one from
                    // Ensure.notNull, is replaced by what ProgramError.insteadOf returns for it.
                    // Errors are not caught and propagate unchanged.
                    throw (ProgramError.insteadOf(e));
                    }
                }
            });
        }

    /**
     * Private, so Functions cannot be instantiated from outside; it only groups the interfaces and
     * static helpers.
     */
    private Functions() {}

    /**
     * Created once when the class is initialized and shared by every identity() call. It holds no
     * state, so the same object serves every type argument.
     */
    private static final Func1<?,?> identityInstance =
        new Func1<Object,Object>()
            {
            @Override
            public Object apply (Object input)
                {
                return (input);
                }
            };
    }
