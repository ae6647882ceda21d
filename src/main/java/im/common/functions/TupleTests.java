package im.common.functions;

import im.common.testing.TestBase;

import org.junit.Test;

public class TupleTests
    extends TestBase
    {
    @Test
    public void testTuple3()
        {
        Tuple3<String,Integer,Double> value;

        /*
         * We created the tuple recently, we better be able to read it.
         */
        value = Tuple3.from ("hi", 1, 99.5);
        assertEquals ("hi", value.item1());
        // Boxes the expected values so the Object overload compares them with equals.
        assertEquals (Integer.valueOf(1), value.item2());
        // 99.5 is exact in binary, so an exact match is expected.
        assertEquals (Double.valueOf(99.5), value.item3());
        }
    }
