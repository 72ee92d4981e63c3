package com.xy.kom.match;

/**
 * get and set apply the same XOR mask, so a stored value always reads back exactly.
 */
public class XorCounter {

	// kept XOR-masked in memory, starting from a masked 0
	private int value = 0x78eb;

	/**
	 * Unmasks, adds and remasks; sums past the int range wrap as ordinary int arithmetic.
	 */
	public void add(int amount) {
		set(get() + amount);
	}

	public int get() {
		return value ^ 0x78eb;
	}

	public void set(int count) {
		value = count ^ 0x78eb;
	}

}
