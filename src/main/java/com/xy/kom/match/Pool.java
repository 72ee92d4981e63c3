/*
 * Contract for pools; allPools is one static list shared by every implementation.
 */
package com.xy.kom.match;

import java.util.ArrayList;
import java.util.List;

public interface Pool<T> {

	List<Pool<Object>> allPools = new ArrayList<Pool<Object>>();

	T get();

	void put(T item);

	void reset();
}
