/*
 * Holds one pair of float coordinates in package-private fields.
 */
package com.xy.kom.unit;

public class Point2D {
	float x;
	float y;
}
