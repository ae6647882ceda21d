/*
 * Input cell set from outside the graph: set and reset stage a pending value under the lock and
 * queue a fire, and react on the graph thread publishes it as the visible value.
 */
package im.reactive.core;

import im.common.Ensure;

import javax.annotation.Nullable;

public class VarCell<T> extends Cell<T> {

   public static <T> VarCell<T> create(Graph graph) {
      return new VarCell<>(graph, null);
   }

   public static <T> VarCell<T> create(Graph graph, T initialValue) {
      return new VarCell<>(graph, initialValue);
   }

   private boolean _changed;
   private @Nullable T _newValue;
   private @Nullable T _value;

   private VarCell(Graph graph, @Nullable T initialValue) {
      super(graph);
      this._value=initialValue;
   }

   @Override
   public boolean hasValue() {
      if(_value!=null) {
         return true;
      }
      return false;
   }

   @Override
   public synchronized boolean react() {
      // Two sets before a fire runs collapse: set(10), set(20) leave 20 pending, the first react
      // publishes 20, and the second finds _changed false and returns false.
      if(!_changed) {
         return false;
      }
      _value=_newValue;
      _newValue=null;
      _changed=false;
      return true;
   }

   public void reset() {
      update(null);
      graph.scheduleFire(this);
   }

   public void set(T newValue) {
      update(newValue);
      graph.scheduleFire(this);
   }

   @Override
   public String toString() {
      if(_value!=null) {
         return Ensure.notNull(_value.toString());
      }
      return "[null]";
   }

   protected synchronized void update(@Nullable T newValue) {
      _newValue=newValue;
      _changed=true;
   }

   @Override
   public T value() {
      return Ensure.notNull(_value);
   }

}
