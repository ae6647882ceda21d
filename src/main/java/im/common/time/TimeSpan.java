/*
 * An immutable duration kept in milliseconds.
 */
package im.common.time;

public class TimeSpan {

   public static final TimeSpan zero=new TimeSpan(0);

   public static TimeSpan fromMilliseconds(long milliseconds) {
      return new TimeSpan(milliseconds);
   }

   public static TimeSpan fromSeconds(long seconds) {
      return new TimeSpan(seconds*1000);
   }

   private final long _milliseconds;

   private TimeSpan(long milliseconds) {
      _milliseconds=milliseconds;
   }

   public long toMilliseconds() {
      return _milliseconds;
   }

   @Override
   public String toString() {
      // Whole seconds print as seconds and anything else as milliseconds: 3000 prints 3s, 1500
      // prints 1500ms, and zero prints 0s.
      return _milliseconds%1000==0 ? (_milliseconds/1000)+"s" : _milliseconds+"ms";
   }
}
