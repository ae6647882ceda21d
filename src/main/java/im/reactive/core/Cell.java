package im.reactive.core;

/**
 * A value node on one Graph; graph is set once by the constructor.
 */
public abstract class Cell<T> {
   public Graph graph;

   protected Cell(Graph graph) {
      this.graph=graph;
   }

   public abstract boolean hasValue();

   /**
    * Called when this cell reacts to changed input.
    * If the value has changed, returns true.
    * Otherwise returns false.
    */
   public abstract boolean react();

   public abstract T value();
}
