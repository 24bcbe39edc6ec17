package com.gardetec;

public class AppContext {

	/** Hands the event to the engine, which reads its slots back. */
	public static native void pushEvent(EventParams params);
}
