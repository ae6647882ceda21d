@NonNullByDefault
package im.reactive.core;

import im.common.NonNullByDefault;
