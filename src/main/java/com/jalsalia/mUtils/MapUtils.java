/*
 * Looks up a key in a map and, if it is absent, returns the value for the default key.
 */
package com.jalsalia.mUtils;

import java.util.Map;

@SuppressWarnings("unused")
public class MapUtils
{
    public static <K, V> V get(Map<K, V> map, K key, K defaultKey)
    {
        // containsKey means a key that is mapped to null returns null, not the default.
        return map.containsKey(key) ? map.get(key) : map.get(defaultKey);
    }
}
