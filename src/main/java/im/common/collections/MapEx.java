/*
 * Map helpers: a lookup that falls back to a default, and entries copied into a TreeMap so they
 * iterate in key order.
 */
package im.common.collections;

import im.common.Ensure;

import java.util.Map;
import java.util.TreeMap;

public class MapEx
{
    private MapEx()
    {
    }

    static public <K, V> V getDefault(Map<K, V> map, K key, V defaultValue)
    {
        V value = map.get(key);
        // A key that is mapped to null also gets the default.
        return value == null ? defaultValue : value;
    }

    static public <K, V> Iterable<Map.Entry<K, V>> sortedByKey(Map<K, V> map)
    {
        return Ensure.notNull(new TreeMap<K, V>(map).entrySet());
    }
}
