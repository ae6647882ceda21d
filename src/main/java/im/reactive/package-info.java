/**
 * Applies non-null-by-default checking to every reference in this package.
 */
@NonNullByDefault
package im.reactive;

import im.common.NonNullByDefault;
