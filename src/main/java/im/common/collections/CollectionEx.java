/*
 * Removes and returns one element of any collection: lists go to ListEx.removeAny, others lose the
 * first element their iterator yields, and an empty collection gives null.
 */
package im.common.collections;

import im.common.ProgramError;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

public class CollectionEx
{
    private CollectionEx()
    {
    }

    @Nullable
    static public <T> T removeAny(Collection<T> collection)
    {
        if(collection instanceof List)
            return ListEx.removeAny((List<T>)collection);

        Iterator<T> iter = collection.iterator();
        if(!iter.hasNext())
            return null;

        T item = iter.next();

        // remove drops an element equal to item; false means the element just seen could not be
        // removed.
        if(!collection.remove(item))
            throw ProgramError.withMessage("Collection is in an unexpected state");

        return item;
    }
}
