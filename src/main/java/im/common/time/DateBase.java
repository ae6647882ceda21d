/*
 * Base for date types that keep their value in a GregorianCalendar.
 */
package im.common.time;

import java.util.GregorianCalendar;

public abstract class DateBase {

   protected final GregorianCalendar _calendar;

   protected DateBase(GregorianCalendar calendar) {
      _calendar=calendar;
   }
}
