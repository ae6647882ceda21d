/*
 * Wraps a GregorianCalendar as a date given with a one-based month; day arithmetic works on a
 * clone and returns a new DateTuple.
 */
package im.common.time;

import im.common.Ensure;
import im.common.testing.TestBase;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateTuple extends DateBase {

   public static class Tests extends TestBase {
      @Test
      public void testCreate() {
         Ensure.notNull(DateTuple.create(2013, 12, 30));
      }
   }

   public static DateTuple create(int year, int month, int day) {
      // Calendar months are zero-based, so create(2013, 12, 30) passes month index 11, December.
      return new DateTuple(new GregorianCalendar(year, month-1, day));
   }

   protected DateTuple(GregorianCalendar calendar) {
      super(calendar);
   }

   public DateTuple addDays(int days) {
      // Cloning leaves this instance's calendar untouched; add carries over into months and years,
      // so 2013-12-30 plus 3 days gives 2014-01-02.
      GregorianCalendar copy=(GregorianCalendar)_calendar.clone();
      copy.add(Calendar.DAY_OF_MONTH, days);
      return new DateTuple(copy);
   }

   public int day() {
      return _calendar.get(Calendar.DAY_OF_MONTH);
   }

   public int dayOfWeek() {
      return _calendar.get(Calendar.DAY_OF_WEEK);
   }

   public int dayOfYear() {
      return _calendar.get(Calendar.DAY_OF_YEAR);
   }

   public DateTuple subtractDays(int days) {
      return addDays(-days);
   }
}
