/*
 * Sleeps the current thread for the given milliseconds through Threads.
 */
package im.common.threading;

import im.common.Threads;

public class ThreadEx {

   public static void sleep(long milliseconds) {
      Threads.sleep(milliseconds);
   }

   private ThreadEx() {
   }
}
