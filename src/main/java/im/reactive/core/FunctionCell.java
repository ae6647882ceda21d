/*
 * Base for derived cells: the constructor checks that all inputs share one graph and connects each
 * input to this cell, and react runs evaluate, reporting a change only when evaluate called
 * update.
 */
package im.reactive.core;

import im.common.Ensure;
import im.common.ProgramError;

import javax.annotation.Nullable;

public abstract class FunctionCell<T> extends Cell<T> {
   
   private static Graph checkInputs(Cell<?> [] inputs) {
      // With no inputs there is no graph to take, so an empty array is rejected.
      if(inputs.length == 0) {
         throw ProgramError.withMessage("There must be at least one input to the function");
      }
      Graph graph=inputs[0].graph;
      for(int i=1; i<inputs.length; ++i) {
         if(inputs[i].graph != graph) {
            throw ProgramError.withMessage("Input "+i+" is on a different graph");
         }
      }
      return graph;
   }
   
   private boolean _changed;
   private @Nullable T _value;

   protected FunctionCell(Cell<?> ... inputs) {
      super(checkInputs(inputs));
      for(Cell<?> input : inputs) {
         graph.connect(Ensure.notNull(input), this);
      }
   }
   
   protected abstract void evaluate();

   @Override
   public boolean hasValue() {
      if(_value!=null) {
         return true;
      }
      return false;
   }

   @Override
   public boolean react() {
      // Cleared first so a pass where evaluate never calls update reports no change; any update,
      // even with an equal value, counts as a change.
      _changed=false;
      evaluate();
      return _changed;
   }

   @Override
   public String toString() {
      if(_value!=null) {
         return Ensure.notNull(_value.toString());
      }
      return "[null]";
   }

   protected void update(@Nullable T newValue) {
      _value=newValue;
      _changed=true;
   }

   @Override
   public T value() {
      return Ensure.notNull(_value);
   }

}
