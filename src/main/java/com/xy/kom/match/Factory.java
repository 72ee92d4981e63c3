/*
 * Creates new T instances; ObjectPool calls it to fill and refill.
 */
package com.xy.kom.match;

public interface Factory<T> {
	T create();
}
