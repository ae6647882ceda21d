/**
 * Declares the math package's types non-null by default.
 */
@NonNullByDefault
package im.common.math;

import im.common.NonNullByDefault;
