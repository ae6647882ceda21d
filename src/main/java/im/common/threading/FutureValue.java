/*
 * Hands one value from a setter thread to waiting threads. set stores the value and then releases
 * a one-shot latch. get blocks on that latch, optionally with a time limit, before reading the
 * value.
 */
package im.common.threading;

import im.common.Ensure;
import im.common.ProgramError;
import im.common.time.TimeSpan;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * A value that one thread sets and others wait for.
 */
public class FutureValue<T> {

   public static <T> FutureValue<T> create() {
      return new FutureValue<>();
   }

   private final CountDownLatch _set=new CountDownLatch(1);
   private @Nullable volatile T _value;

   private FutureValue() {
   }

   public void set(T value) {
      // Stored before countDown, so any waiter released by the latch sees the value.
      _value=value;
      _set.countDown();
   }

   public T get() {
      try {
         _set.await();
      }
      catch(InterruptedException ex) {
         throw ProgramError.insteadOf(ex);
      }
      return Ensure.notNull(_value);
   }

   public T get(TimeSpan timeOut) {
      try {
         // await returns false when the wait runs out, for example after 2000 ms for a two-second
         // span, and that becomes a ProgramError.
         if(!_set.await(timeOut.toMilliseconds(), TimeUnit.MILLISECONDS)) {
            throw ProgramError.withMessage("No value after %s", timeOut);
         }
      }
      catch(InterruptedException ex) {
         throw ProgramError.insteadOf(ex);
      }
      return Ensure.notNull(_value);
   }
}
