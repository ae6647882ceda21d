/**
 * Makes types in the tools package non-null unless marked otherwise.
 */
@NonNullByDefault
package im.apps.cycles.tools;

import im.common.NonNullByDefault;
