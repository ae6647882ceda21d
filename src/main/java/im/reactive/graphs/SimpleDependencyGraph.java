/*
 * Keeps a set of nodes and a list of directed edges, and caches a topological order of them. The
 * order is built with Kahn's algorithm: repeatedly take a node with no incoming edge, append it,
 * and drop its outgoing edges. addEdge runs this check on a copy of the edges before keeping the
 * new edge, so an edge that would close a cycle is rejected with a ProgramError. The cache is
 * cleared by addEdge and removeNode and rebuilt on demand by topologicalOrder.
 */
package im.reactive.graphs;

import im.common.Ensure;
import im.common.ProgramError;
import im.common.collections.CollectionEx;
import im.common.collections.IterableEx;
import im.common.collections.LinqList;
import im.common.testing.TestBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.junit.Test;

public class SimpleDependencyGraph<T> implements DependencyGraph<T>
{
    /**
     * A directed edge; two edges are equal only when both endpoints are the very same instances,
     * since equals compares with ==.
     */
    private static class Edge<V>
    {
        public final V fromNode;
        public final V toNode;

        public Edge(V fromNode, V toNode)
        {
            this.fromNode = fromNode;
            this.toNode = toNode;
        }

        @Override
        public boolean equals(@Nullable Object obj)
        {
            if (this == obj) { return true; }
            if (!(obj instanceof Edge)) { return false; }

            if (this.fromNode == ((Edge)obj).fromNode && this.toNode == ((Edge)obj).toNode) { return true; }
            return false;
        }

        @Override
        public int hashCode()
        {
            return this.fromNode.hashCode() * 31 + this.toNode.hashCode();
        }

        @Override
        public String toString()
        {
            return this.fromNode + " -> " + this.toNode;
        }
    }

    /**
     * Unit tests run through TestBase; they check ordering, cycle rejection and node removal.
     */
    public static class Tests
        extends TestBase
    {
        @Test
        public void testAddAndOrder()
        {
            SimpleDependencyGraph<String> graph = new SimpleDependencyGraph<>();
            graph.addNode("c");
            graph.addNode("b");
            graph.addNode("a");

            graph.addEdge("a", "b");
            graph.addEdge("b", "c");
            graph.addEdge("a", "c");

            assertEquals("a, b, c", graph.topologicalOrder().toString());

            graph.addNode("d");
            graph.addEdge("c", "d");

            assertEqualsAnyOf(new String[] { "a, b, c, d", "a, b, d, c" }, graph.topologicalOrder().toString());
        }

        @Test
        public void testNoCycles()
        {
            SimpleDependencyGraph<String> graph = new SimpleDependencyGraph<>();

            graph.addNode("c");
            graph.addNode("b");
            graph.addNode("a");
            graph.addNode("d");

            graph.addEdge("a", "b");
            graph.addEdge("b", "c");

            // With a -> b and b -> c, only d lacks an incoming edge; after d is taken nothing else
            // qualifies while edges remain, so c -> a is refused.
            expectProgramError("Check no cycles are allowed", new Code()
            {
                @Override
                public void run() throws Throwable
                {
                    graph.addEdge("c", "a");
                }
            });

            // The refused edge never reached _edges, so this edge is checked against a -> b and b
            // -> c only and succeeds.
            graph.addEdge("c", "d");
        }

        @Test
        public void testRemoveVertex()
        {
            SimpleDependencyGraph<String> graph = new SimpleDependencyGraph<>();

            assertEquals("", graph.topologicalOrder().toString());

            graph.addNode("a");
            assertEquals("a", graph.topologicalOrder().toString());

            graph.addNode("b");
            // Either order is accepted because the next node is taken from a HashSet with
            // removeAny.
            assertEqualsAnyOf(new String[] { "a, b", "b, a" }, graph.topologicalOrder().toString());

            graph.removeNode("a");
            assertEquals("b", graph.topologicalOrder().toString());

            // Removing a node that is absent changes nothing.
            graph.removeNode("a");
            assertEquals("b", graph.topologicalOrder().toString());

            graph.removeNode("b");
            assertEquals("", graph.topologicalOrder().toString());

        }
    }

    /**
     * Replaced by a new list in addEdge and removeNode, but changed in place by removeEdge.
     */
    private List<Edge<T>> _edges = new ArrayList<>();
    /**
     * Null means the cached order is stale and computeTopologicalOrder must rebuild it.
     */
    @Nullable private List<T> _order;
    private final Set<T> _vertices = new HashSet<>();

    @Override
    public void addEdge(T fromVertex, T toVertex)
    {
        // Clearing the cache first forces computeTopologicalOrder to sort the candidate edges
        // instead of returning early.
        _order = null;
        List<Edge<T>> newEdges = new ArrayList<>(_edges);
        newEdges.add(new Edge<>(fromVertex, toVertex));
        computeTopologicalOrder(newEdges);

        // Reached only if the sort did not throw, so a rejected edge leaves _edges unchanged while
        // the cache stays null.
        _edges = newEdges;
    }

    @Override
    public void addNode(T node)
    {
        // A new node has no edges yet, so appending it to a cached order keeps that order valid.
        if (_vertices.add(node) && _order != null) { _order.add(node); }
    }

    private void computeTopologicalOrder(List<Edge<T>> edgesToUse)
    {
        // Callers that pass new edges clear _order first; a non-null _order is reused as is.
        if (_order != null) { return; }
        // A copy, so removing sorted nodes below does not touch _vertices.
        Set<T> vertices = new HashSet<>(_vertices);

        // Loop forever; note that when S becomes empty on one iteration we can
        // either return L (if there are no edges) or throw an error (if there are).

        List<Edge<T>> edges = new ArrayList<>(edgesToUse);
        List<T> L = new ArrayList<>();      // The order, if all goes to plan.
        // L <- Empty list that will contain the sorted elements
        Set<T> S = new HashSet<>();         // The set of vertices that have no incoming edges.
        while (true)
        {
            // S <- Set of all vertices with no incoming edges
            Set<T> noIncoming = new HashSet<>();
            for (T vertex : vertices) { noIncoming.add(vertex); }
            for (Edge<T> edge : edges) { noIncoming.remove(edge.toNode); }
            // Nodes moved into S are taken out of vertices so later rounds cannot add them to S
            // again.
            vertices.removeAll(noIncoming);
            S.addAll(noIncoming);

            if (S.isEmpty())
            {
                // Edges left over mean a cycle, or an edge whose source was never added as a node,
                // since such an edge is never removed.
                if (!edges.isEmpty()) { throw ProgramError.withMessage("Graph has a cycle involving " + IterableEx.toString(edges)); }
                _order = L;
                return;
            }

            // remove a node n from S
            // add n to tail of L
            T n;
            // S is non-empty here. For a -> b, b -> c, a -> c: a is taken and its two edges
            // dropped, then b, then c, giving a, b, c.
            L.add(n = Ensure.notNull(CollectionEx.removeAny(S)));

            // for each node m with an edge e from n to m do
            //     remove edge e from the graph
            List<Edge<T>> edgesToRemove = new ArrayList<>();
            for (Edge<T> edge : edges)
            {
                if (edge.fromNode == n) { edgesToRemove.add(edge); }
            }
            // Dropping n's edges can leave its targets with no incoming edge, so the next round
            // moves them into S.
            for (Edge<T> edgeToRemove : edgesToRemove) { edges.remove(edgeToRemove); }
        }
    }

    @Override
    public LinqList<T> getDependents(T node)
    {
        List<T> dependents = new ArrayList<>();
        for (Edge<T> edge : _edges) {
            // Only direct targets are listed, matched by identity; an edge added twice lists its
            // target twice.
            if (edge.fromNode == node) { dependents.add(edge.toNode); }
        }
        return LinqList.wrapping(dependents);
    }

    @Override
    public void removeEdge(T fromVertex, T toVertex)
    {
        Edge<T> check = new Edge<>(fromVertex, toVertex);
        int iRemove = -1;
        for (int i = 0; i < _edges.size(); ++i)
        {
            if (check.equals(_edges.get(i))) { iRemove = i; break; }
        }
        // Only the first matching edge is removed; the cached order is kept, since an order valid
        // with an edge stays valid without it.
        if (iRemove != -1) { _edges.remove(iRemove); }
    }

    @Override
    public void removeNode(T node)
    {
        if (_vertices.remove(node))
        {
            _order = null;
            List<Edge<T>> newEdges = new ArrayList<>();
            for (Edge<T> edge : _edges)
            {
                // Every edge touching the removed node goes with it, matched by identity.
                if (edge.fromNode != node && edge.toNode != node) { newEdges.add(edge); }
            }
            _edges = newEdges;
        }
    }

    @Override
    public LinqList<T> topologicalOrder()
    {
        computeTopologicalOrder(_edges);
        // computeTopologicalOrder either sets _order or throws, so it is non-null here.
        return LinqList.wrapping(Ensure.notNull(_order));
    }
}
