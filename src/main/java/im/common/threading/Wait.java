/*
 * Polls the function until true, calling checkSlow on a 20-second TimeOut after each false result.
 */
package im.common.threading;

import im.common.functions.Functions;
import im.common.time.TimeSpan;

public class Wait {

   public static void forTrue(Functions.Func<Boolean> function) {
      TimeOut timeOut=TimeOut.lasting(TimeSpan.fromSeconds(20), "waiting");
      while(!function.run()) {
         timeOut.checkSlow();
      }
   }
}
