package com.symerix.tools;

public class Util {

	/** value clamped to [min, max] */
	public static int MIN_MAX(int min, int value, int max) {
		return value < min ? min : (value > max ? max : value);
	}
}
