/*
 * Runs a reactive graph on one worker thread: connect, schedule and scheduleFire only queue work,
 * and the Processor thread takes queued items in FIFO order and runs them. Edges are added to the
 * dependency graph inside queued items too, so that graph is only touched by the worker thread. A
 * fired cell reacts, and if it changed, each dependent is queued as a new fire. Nothing runs until
 * start is called; stop ends the loop and leaves queued items unprocessed.
 */
package im.reactive.core;

import im.common.Ensure;
import im.common.ProgramError;
import im.common.logs.Log;
import im.reactive.graphs.DependencyGraph;
import im.reactive.graphs.SimpleDependencyGraph;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SingleThreadGraph implements Graph {

   private class Processor extends Thread {
      private class CellRunnable implements Runnable {
         private final Cell<?> _cell;

         public CellRunnable(Cell<?> cell) {
            _cell=cell;
         }

         @Override
         public void run() {
            // A cell that reports no change ends propagation along this path; otherwise every
            // dependent is queued behind work already waiting.
            if(_cell.react()==false) {
               return;
            }
            Log.info("Cell reacted");
            for(Cell<?>  dependent : _dependencyGraph.getDependents(_cell)) {
               schedule(Ensure.notNull(dependent));
            }
         }
      }

      BlockingQueue<Runnable> _queue=new LinkedBlockingQueue<>();
      /**
       * volatile so the flag cleared by doStop on another thread is seen by the loop.
       */
      private volatile boolean _active=true;

      public void doStop() {
         _active=false;
         // The interrupt wakes a take() blocked on an empty queue; the swallowed
         // InterruptedException returns to the loop test, which then sees _active false.
         this.interrupt();
      }

      @Override
      public void run() {
         while(_active) {
            try {
               Runnable action=_queue.take();
               action.run();
            }
            catch(InterruptedException ex) {
            }
         }
      }

      public void schedule(Cell<?> cell) {
         SingleThreadGraph.this._processor.schedule(new CellRunnable(cell));
      }

      public void schedule(Runnable runnable) {
         try {
            _queue.put(runnable);
         }
         catch(InterruptedException theException) {
            throw ProgramError.insteadOf(theException);
         }
      }
   }

   public static SingleThreadGraph create() {
      return new SingleThreadGraph();
   }

   private final DependencyGraph<Cell<?>> _dependencyGraph=new SimpleDependencyGraph<>();
   private final Processor _processor=new Processor();

   private SingleThreadGraph() {
   }

   @Override
   public void connect(final Cell<?> fromCell, final Cell<?> toCell) {
      if(fromCell.graph != this) {
         throw ProgramError.withMessage("fromCell does not belong to this graph");
      }
      if(toCell.graph != this) {
         throw ProgramError.withMessage("toCell does not belong to this graph");
      }
      if(fromCell==toCell) {
         throw ProgramError.withMessage("You cannot connect a node with itself");
      }

      // Queued rather than applied directly, so edges made before start are in place before any
      // fire queued afterwards runs.
      _processor.schedule(new Runnable() {
         @Override
         public void run() {
            _dependencyGraph.addNode(fromCell);
            _dependencyGraph.addNode(toCell);
            _dependencyGraph.addEdge(fromCell, toCell);
         }
      });
   }

   @Override
   public <TValue> VarCell<TValue> createVar() {
      return VarCell.create(this);
   }

   @Override
   public <TValue> VarCell<TValue> createVar(TValue initialValue) {
      return VarCell.create(this, initialValue);
   }

   @Override
   public void schedule(Runnable runnable) {
      _processor.schedule(runnable);
   }

   @Override
   public void scheduleFire(Cell<?> cell) {
      if(cell.graph != this) {
         throw ProgramError.withMessage("Cell belongs to a different graph");
      }
      _processor.schedule(cell);
   }

   @Override
   public void start() {
      _processor.start();
   }

   @Override
   public void stop() {
      _processor.doStop();
   }

}
