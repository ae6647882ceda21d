/*
 * Contract for a cell graph: wiring cells, creating variable cells, queuing work and firing cells.
 */
package im.reactive.core;

public interface Graph {

   void connect(Cell<?> cell, Cell<?> toCell);

   <TValue> VarCell<TValue> createVar();

   <TValue> VarCell<TValue> createVar(TValue initialValue);

   void schedule(Runnable runnable);

   void scheduleFire(Cell<?> cell);

   void start();

   void stop();

}
