/*
 * Captures a moment in milliseconds and formats it in the default time zone, either with
 * milliseconds or as a compact stamp.
 */
package im.common.time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Clock {

   public static Clock now() {
      return new Clock(System.currentTimeMillis());
   }

   private final long _timeInMillis;

   private Clock(long timeInMillis) {
      _timeInMillis=timeInMillis;
   }

   public long timeInMillis() {
      return _timeInMillis;
   }

   public String toStringSortable() {
      // SimpleDateFormat is not thread-safe, so a fresh one per call lets any thread format.
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(_timeInMillis));
   }

   public String toStringSortableShort() {
      return new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(_timeInMillis));
   }
}
