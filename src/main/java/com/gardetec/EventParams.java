package com.gardetec;

/**
 * Numbered slots of an event for the engine. A move fills four slots per pointer up to 4*i+6, so
 * there is room for every pointer that Android reports.
 */
public class EventParams {

	private static final int MAX_POINTERS = 16;
	private static final int SLOTS = 4 * MAX_POINTERS + 3;

	public final int[] ints = new int[SLOTS];
	public final float[] floats = new float[SLOTS];

	public void setInt(int slot, int value) {
		ints[slot] = value;
	}

	public void setFloat(int slot, float value) {
		floats[slot] = value;
	}
}
