/* Stand-in for the 360 game SDK (not served by any registry; its service is not rebuilt). */
package com.qihoo.gamecenter.sdk.common;

/** Receives the reply of an SDK screen. */
public interface IDispatcherCallback {

	void onFinished(String data);
}
