package im.apps.cycles.testing;

import im.common.testing.TestBase;

/**
 * The base of the tests that run a whole Cycles system.
 */
public abstract class CyclesTestBase extends TestBase
{
}
