package com.jalsalia.mUtils.classes;

import java.util.List;
import java.util.Map;

public class MultiDimensionalMap<K, V> {

	private Map<K, Object> map;

	@SuppressWarnings("unused")
	public void put(V value, List<K> indexWays) {

	}

	public V get(List<K> indexWays) {
		// Removes the key from the caller's list; pass a copy to keep the list.
		K k = indexWays.remove(0);
		Object o = map.get(k);
		V ret = null;
		if (indexWays.size() == 1) {
			ret = (V) o;
		} else {
			// Reading creates and stores any missing intermediate level.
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
			map.put(index, (MultiDimensionalMap<K, V>) o);
		}
		return ways.isEmpty() ? (Map<K, V>) root.map.get(index) : getLeafMap(ways, (MultiDimensionalMap<K, V>) root.map);
	}
}
