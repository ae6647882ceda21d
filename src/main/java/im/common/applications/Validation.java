/*
 * Base validation that accepts every value, null included; subclasses override check to reject
 * values with a failed Result.
 */
package im.common.applications;

import im.common.Result;
import im.common.testing.TestBase;

import javax.annotation.Nullable;

import org.junit.Test;

public class Validation {
    static public class Tests extends TestBase{
        @Test public void testDefaultValidation(){
            final Validation blah=new Validation();
            this.assertTrue(blah.check("hi").wasSuccessful());
        }
    }

    public Result check(@Nullable Object value){
        return Result.success();
    }
}
