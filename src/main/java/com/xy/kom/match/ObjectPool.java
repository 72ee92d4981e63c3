/*
 * Keeps ready-made instances for reuse, locking on its list for each change. Construction
 * pre-fills the pool and adds it to the shared Pool.allPools list, which resetAll empties pool by
 * pool. get takes from the front or builds a new instance when empty.
 */
package com.xy.kom.match;

import java.util.ArrayList;
import java.util.List;

public class ObjectPool<T> implements Pool<T> {
	protected List<T> items;
	protected Factory<T> factory;

	public ObjectPool(Factory<T> factory, int initCount) {

		this.items = new ArrayList<T>();
		this.factory = factory;
		fill(initCount);
		register();
	}

	private void fill(int amount) {
		if (amount <= 0)
			return;

		synchronized (items) {
			for (int i = 0; i < amount; i++) {
				items.add(factory.create());
			}
		}
	}

	private void register() {
		synchronized (allPools) {
			// Unchecked cast, so one shared list can hold pools of any element type.
			allPools.add((Pool<Object>) this);
		}
	}

	public static void resetAll() {
		synchronized (allPools) {
			for (int i = 0; i < allPools.size(); i++) {
				allPools.get(i).reset();
			}
		}
	}

	@Override
	public T get() {
		synchronized (items) {
			if (items.isEmpty())
				return factory.create();
			else
				return items.remove(0);
		}
	}

	@Override
	public void put(T item) {
		// Null items are dropped, so get never hands one back.
		if (item == null)
			return;

		synchronized (items) {
			items.add(item);
		}
	}

	@Override
	public void reset() {

		synchronized (items) {
			items.clear();
		}

	}
}
