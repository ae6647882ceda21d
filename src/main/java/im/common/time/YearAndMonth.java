/*
 * A month held as a GregorianCalendar set to its first day, giving its length and its first and
 * last days as DateTuple values.
 */
package im.common.time;

import im.common.testing.TestBase;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class YearAndMonth extends DateBase {

   public static class Tests extends TestBase {
      @Test
      public void testCreate() {
         assertNotNull("yearmonth", YearAndMonth.create(2013, 10));
      }
   }

   public static YearAndMonth create(int year, int month) {
      return new YearAndMonth(new GregorianCalendar(year, month-1, 1));
   }

   private YearAndMonth(GregorianCalendar calendar) {
      super(calendar);
   }

   public int daysInMonth() {
      // getActualMaximum follows the real month, so February 2012 gives 29 and February 2013 gives
      // 28.
      return _calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
   }

   public DateTuple firstDay() {
      return new DateTuple(_calendar);
   }

   public DateTuple lastDay() {
      // Works on a clone so this month's calendar stays on day 1.
      GregorianCalendar copy=(GregorianCalendar)_calendar.clone();
      copy.set(Calendar.DAY_OF_MONTH, daysInMonth());
      return new DateTuple(copy);
   }
}
