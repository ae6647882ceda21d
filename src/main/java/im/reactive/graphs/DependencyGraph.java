/*
 * Declares a graph of nodes and dependency edges that can list a node's dependents and give an
 * order of its nodes.
 */
package im.reactive.graphs;

import im.common.collections.LinqList;

public interface DependencyGraph<T>
{
    void addEdge(T vertex1, T vertex2);
    void addNode(T node);
    LinqList<T> getDependents(T vertex);
    void removeEdge(T vertex1, T vertex2);
    void removeNode(T node);
    LinqList<T> topologicalOrder();
}
