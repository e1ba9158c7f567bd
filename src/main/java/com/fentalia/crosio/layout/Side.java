/*
 * Four choices: no side, left, right, or both.
 */
package com.fentalia.crosio.layout;

public enum Side {
	NONE,
	LEFT,
	RIGHT,
	BOTH;
}
