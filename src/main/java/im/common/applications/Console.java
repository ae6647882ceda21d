/*
 * Pairs an output stream with an error stream. real binds them to System.out and System.err, and
 * because the constructor is private, real is the only way to get one.
 */
package im.common.applications;

import im.common.Ensure;
import im.common.Result;
import im.common.testing.TestBase;

import java.io.PrintStream;

import org.junit.Test;

public class Console{
    static public class Tests extends TestBase{
        @Test public void testRealConsole(){
            this.assertNotNull("real",Console.real());
        }
    }

    static public Console real(){
        return new Console(Ensure.notNull(System.out),Ensure.notNull(System.err));
    }

    public final PrintStream err;
    public final PrintStream out;

    private Console(PrintStream out,PrintStream err){
        this.out=out;
        this.err=err;
    }

    public void error(Throwable error){
        err.println(error.toString());
    }

    /**
     * Successful results print nothing; only failures reach the error stream.
     */
    public void show(Result result){
        if (result.failed()){
            err.println(result.toString());
        }
    }
}
