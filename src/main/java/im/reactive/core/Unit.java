/*
 * Single-instance type for cells with no result, such as TimeSeries printers; the private
 * constructor keeps instance the only object.
 */
package im.reactive.core;

import im.common.testing.TestBase;

import org.junit.Assert;
import org.junit.Test;

public final class Unit {

   public static class UnitTest extends TestBase {

      @Test
      public void testToString() {
         assertEquals("Unit", Unit.instance.toString());
         Assert.assertSame(Unit.instance, Unit.instance);
      }
   }

   public static final Unit instance = new Unit();

   private Unit() {
   }

   @Override
   public String toString() {
      return "Unit";
   }
}
