/*
 * Array helpers. shift drops the first count elements and gives an empty array when count exceeds
 * the length.
 */
package im.common.collections;

import im.common.Ensure;

import java.util.Arrays;

public class ArrayEx
{
    private ArrayEx()
    {
    }

    static public <T> T[] shift(T[] array, int count)
    {
        return Ensure.notNull(Arrays.copyOfRange(array, Math.min(count, array.length), array.length));
    }
}
