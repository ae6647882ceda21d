/*
 * Checks that removing node a from the edges a,b and b,c leaves b and c in topological order and
 * no dependents for a.
 */
package im.reactive.graphs;

import im.common.testing.TestBase;

import org.junit.Test;

public class SimpleDependencyGraphTests extends TestBase
{
	@Test
	public void removingANodeTakesItsEdgesWithIt()
	{
		SimpleDependencyGraph<String> graph = new SimpleDependencyGraph<>();
		graph.addNode("a");
		graph.addNode("b");
		graph.addNode("c");
		graph.addEdge("a", "b");
		graph.addEdge("b", "c");

		graph.removeNode("a");
		assertEquals("b, c", graph.topologicalOrder().toString());
		assertEquals("", graph.getDependents("a").toString());
	}
}
