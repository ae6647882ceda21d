/*
 * Declares a family of callback interfaces for work that returns no value. Action takes no
 * arguments, and Action1 through Action20 take one to twenty arguments, each typed independently
 * from TParam0 upwards. The class holds no state and serves only as a namespace; its private
 * constructor stops code outside its own body from creating instances. Each interface has exactly
 * one abstract method, so a caller can implement it with an anonymous class or, where the language
 * level allows, a lambda, and then invoke it through run with the arguments in declaration order.
 */
package im.common.functions;

import im.common.DoNothing;
import im.common.testing.TestBase;

import org.junit.Test;

@SuppressWarnings("UnusedDeclaration")
public class Actions
    {
    /**
     * Adds no members of its own. Because it extends Runnable, any Action can be handed straight
     * to library APIs that accept a Runnable, such as a Thread or an ExecutorService, and is
     * invoked through run().
     */
    public interface Action
        extends Runnable {}

    /**
     * The type parameter fixes the argument type at compile time, so an Action1<String> cannot be
     * run with an Integer.
     */
    public interface Action1<TParam0>
        {
        /**
         * Returns nothing, so any outcome must reach the caller through side effects or an
         * unchecked exception. This run and every other run in the class declare no checked
         * exceptions.
         */
        void run (TParam0 param0);
        }

    /**
     * From here upward each interface adds one more type parameter. The type parameters match the
     * run arguments one to one and in the same order, so TParamN always types paramN.
     */
    public interface Action2<TParam0,TParam1>
        {
        void run (TParam0 param0, TParam1 param1);
        }

    public interface Action3<TParam0,TParam1,TParam2>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2);
        }

    public interface Action4<TParam0,TParam1,TParam2,TParam3>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3);
        }

    public interface Action5<TParam0,TParam1,TParam2,TParam3,TParam4>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4);
        }

    public interface Action6<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5);
        }

    public interface Action7<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6);
        }

    public interface Action8<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7);
        }

    public interface Action9<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8);
        }

    public interface Action10<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9);
        }

    public interface Action11<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10);
        }

    public interface Action12<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11);
        }

    public interface Action13<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12);
        }

    public interface Action14<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TParam13>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12, TParam13 param13);
        }

    public interface Action15<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TParam13,TParam14>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12, TParam13 param13, TParam14 param14);
        }

    public interface Action16<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TParam13,TParam14,TParam15>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12, TParam13 param13, TParam14 param14, TParam15 param15);
        }

    public interface Action17<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TParam13,TParam14,TParam15,TParam16>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12, TParam13 param13, TParam14 param14, TParam15 param15, TParam16 param16);
        }

    public interface Action18<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TParam13,TParam14,TParam15,TParam16,TParam17>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12, TParam13 param13, TParam14 param14, TParam15 param15, TParam16 param16, TParam17 param17);
        }

    public interface Action19<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TParam13,TParam14,TParam15,TParam16,TParam17,TParam18>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12, TParam13 param13, TParam14 param14, TParam15 param15, TParam16 param16, TParam17 param17, TParam18 param18);
        }

    /**
     * The largest arity declared here; a callback that needs more than twenty arguments has no
     * matching interface in this class.
     */
    public interface Action20<TParam0,TParam1,TParam2,TParam3,TParam4,TParam5,TParam6,TParam7,TParam8,TParam9,TParam10,TParam11,TParam12,TParam13,TParam14,TParam15,TParam16,TParam17,TParam18,TParam19>
        {
        void run (TParam0 param0, TParam1 param1, TParam2 param2, TParam3 param3, TParam4 param4, TParam5 param5, TParam6 param6, TParam7 param7, TParam8 param8, TParam9 param9, TParam10 param10, TParam11 param11, TParam12 param12, TParam13 param13, TParam14 param14, TParam15 param15, TParam16 param16, TParam17 param17, TParam18 param18, TParam19 param19);
        }

    /**
     * Nested inside Actions, so it may call the otherwise private constructor. Its only test
     * builds one instance and makes no assertions.
     */
    public static class Tests
        extends TestBase
        {
        @Test
        public void testConstructForCoverage()
            {
            // The new instance is passed straight to DoNothing.with and is not kept.
            DoNothing.with (new Actions());
            }
        }

    /**
     * Private, so code outside Actions cannot create instances; callers reach the interfaces as
     * nested types, for example Actions.Action2.
     */
    private Actions() {}
    }
