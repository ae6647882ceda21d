/*
 * Builds a graph where sum follows a plus b, prints all three cells, then sets new inputs and
 * stops the graph after a second.
 */
package im.reactive.example;

import im.common.Threads;
import im.reactive.core.Cell;
import im.reactive.core.FunctionCell;
import im.reactive.core.Graph;
import im.reactive.core.SingleThreadGraph;
import im.reactive.core.TimeSeries;
import im.reactive.core.VarCell;

import org.junit.Test;

public class Demo {
   public static class DemoTests {
      @Test
      public void testForCoverage() {
         new Demo();
      }
   }

   public static void main(String[] args) {
      Graph graph=SingleThreadGraph.create();
      final VarCell<Integer> a=graph.createVar(5);
      final VarCell<Integer> b=graph.createVar(7);
      final Cell<Integer> sum=new FunctionCell<Integer>(a, b) {
         @Override
         protected void evaluate() {
            // value() goes through Ensure.notNull, so both inputs are checked first; a missing
            // input leaves sum empty.
            if(a.hasValue() && b.hasValue()) {
               update(a.value()+b.value());
            }
            else {
               update(null);
            }
         }
      };

      TimeSeries.println("a", a);
      TimeSeries.println("b", b);
      TimeSeries.println("sum", sum);

      graph.start();

      a.set(10);
      b.set(20);
      // The sleep gives the worker thread time to run the queued fires before stop, which leaves
      // unrun items behind.
      Threads.sleep(1000);
      graph.stop();
   }
}
