/*
 * Bounds a polling loop. lasting fixes an absolute deadline as the current time plus a span. Each
 * checkSlow call then either throws a ProgramError naming the span and what was awaited, or sleeps
 * 100 ms.
 */
package im.common.threading;

import im.common.ProgramError;
import im.common.Threads;
import im.common.time.TimeSpan;

/**
 * A deadline for a wait that polls.
 */
public class TimeOut {

   public static TimeOut lasting(TimeSpan span, String what) {
      return new TimeOut(System.currentTimeMillis()+span.toMilliseconds(), span, what);
   }

   private final long _deadline;
   private final TimeSpan _span;
   private final String _what;

   private TimeOut(long deadline, TimeSpan span, String what) {
      _deadline=deadline;
      _span=span;
      _what=what;
   }

   /**
    * Pauses briefly; throws once the time is up.
    */
   public void checkSlow() {
      if(System.currentTimeMillis()>_deadline) {
         throw ProgramError.withMessage("Timed out after %s: %s", _span, _what);
      }
      Threads.sleep(100);
   }
}
