/**
 * Marks the package's types as non-null unless annotated otherwise.
 */
@NonNullByDefault
package im.reactive.graphs;

import im.common.NonNullByDefault;
