/*
 * Passes GLSurfaceView's renderer callbacks and the text field's edits on to native code. Each
 * public method hands its arguments unchanged to a native function from the library loaded when
 * the class initializes. The three renderer callbacks run on whatever thread GLSurfaceView calls
 * them on. The text methods run on whichever thread calls them, so any move to the GL thread has
 * to happen in the caller.
 */
package com.gardetec.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Hands the GL surface, each frame and the keyboard's edits to the engine. */
public class Render implements GLSurfaceView.Renderer {

	static {
		// Runs before any native method can be called; if the library cannot be found, the
		// UnsatisfiedLinkError ends class initialization and later uses of the class fail.
		System.loadLibrary("gardetec");
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeInit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	public String getContentText() {
		return nativeGetContentText();
	}

	public void handleInsertText(String text) {
		nativeInsertText(text);
	}

	public void handleReplaceText(String text) {
		nativeReplaceText(text);
	}

	public void handleDeleteText(int pos, int len) {
		nativeDeleteText(pos, len);
	}

	public void handleInputBoardWillClose() {
		nativeInputBoardWillClose();
	}

	private static native void nativeInit();
	private static native void nativeResize(int width, int height);
	private static native void nativeRender();
	private static native String nativeGetContentText();
	private static native void nativeInsertText(String text);
	private static native void nativeReplaceText(String text);
	private static native void nativeDeleteText(int pos, int len);
	private static native void nativeInputBoardWillClose();
}
