@NonNullByDefault
package im.reactive.example;

import im.common.NonNullByDefault;
