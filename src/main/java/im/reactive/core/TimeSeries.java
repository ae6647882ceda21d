/*
 * Prints a cell's text form each time it is evaluated, by hanging an output-only FunctionCell off
 * that cell.
 */
package im.reactive.core;

import im.common.testing.TestBase;

import org.junit.Test;

public class TimeSeries {
   public static class Tests extends TestBase {
      @Test
      public void testPrintln() {
         Graph graph=SingleThreadGraph.create();
         Cell<Integer> value=graph.createVar(5);
         TimeSeries.println("value", value);
      }
   }

   public static void println(final String label, final Cell<?> cell) {
      // evaluate never calls update, so this cell's react always returns false and nothing is
      // scheduled after it.
      new FunctionCell<Unit>(cell) {
         @Override
         protected void evaluate() {
            System.out.println(label+": "+cell);
         }
      };
   }

   private TimeSeries() {
   }

}
