/*
 * Groups values under keys while also keeping every inserted value in one insertion-ordered list,
 * which size, contains, isEmpty and pop work on across all keys.
 */
package com.jalsalia.mUtils.classes;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultiMap<K, V> {

	private List<V> list;
	private Map<K, List<V>> map;

	public MultiMap() {
		list = new LinkedList<V>();
		map = new HashMap<K, List<V>>();
	}

	public void put(K key, V val) {
		System.out.println("add " + key + " with value " + val);
		// get creates an empty list for an unseen key, so put never meets null.
		this.get(key).add(val);
		list.add(val);
	}

	public List<V> get(K key) {
		// Even a read registers the key with an empty list; clear empties these lists but keeps
		// the keys.
		List<V> list = map.get(key);
		if (list == null) {
			list = new LinkedList<V>();
			map.put(key, list);
		}
		return list;
	}

	public List<V> getValues() {
		return this.list;
	}

	public boolean contains(V val) {
		return getValues().contains(val);
	}

	public void clear() {
		for (K key : map.keySet()) {
			(map.get(key)).clear();
		}
		list.clear();
	}

	public boolean isEmpty() {
		return getValues().isEmpty();
	}

	public boolean remove(V val) {
		boolean ret = false;
		for (K key : map.keySet()) {
			// Each key's list drops one occurrence, and the shared list drops one per matching
			// key, keeping the counts in step.
			if (map.get(key).remove(val)) {
				ret = true;
				list.remove(val);
			}
		}
		return ret;
	}

	public void removeAll(K key) {
		// With repeated values, the shared list loses the first equal occurrence, which may have
		// come from another key.
		for (V val : this.get(key)) {
			list.remove(val);
		}
		this.get(key).clear();
	}

	public int size() {
		return getValues().size();
	}

	public V pop() {
		// Removes the most recently put value from the shared list only; it remains in its key's
		// list.
		return list.isEmpty() ? null : list.remove(list.size() - 1);
	}
}
