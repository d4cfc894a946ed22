/*
 * Nested map addressed by a path of keys: each key but the last selects a child
 * MultiDimensionalMap, and the last key holds the value. put and get remove the head of the path
 * at each level, so the caller's list ends empty and must be mutable and non-empty.
 */
package com.jalsalia.mUtils.classes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiDimensionalMap<K, V> {

	private Map<K, Object> map = new HashMap<K, Object>();

	@SuppressWarnings("unchecked")
	public void put(V value, List<K> indexWays) {
		K k = indexWays.remove(0);
		if (indexWays.isEmpty()) {
			map.put(k, value);
		} else {
			// Missing levels are created on the way down; a plain value already stored at a prefix
			// key makes the cast fail.
			if (map.get(k) == null) {
				map.put(k, new MultiDimensionalMap<K, V>());
			}
			((MultiDimensionalMap<K, V>) map.get(k)).put(value, indexWays);
		}
	}

	public V get(List<K> indexWays) {
		K k = indexWays.remove(0);
		Object o = map.get(k);
		V ret = null;
		if (indexWays.isEmpty()) {
			ret = (V) o;
		} else {
			// A lookup also creates missing intermediate levels, so the map can grow even when get
			// returns null.
			if (o == null) {
				o = new MultiDimensionalMap<K, V>();
				map.put(k, o);
			}
			if (o instanceof MultiDimensionalMap) {
				ret = ((MultiDimensionalMap<K, V>) o).get(indexWays);
			}
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	private Map<K, V> getLeafMap(List<K> ways, MultiDimensionalMap<K, V> root) {
		K index = ways.remove(0);
		Object o = root.map.get(index);
		if (o == null) {
			o = new MultiDimensionalMap<K, V>();
			map.put(index, o);
		}
		return ways.isEmpty() ? (Map<K, V>) root.map.get(index) : getLeafMap(ways, (MultiDimensionalMap<K, V>) root.map);
	}
}
