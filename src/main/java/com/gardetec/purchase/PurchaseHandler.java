package com.gardetec.purchase;

/** Hands billing results to the engine; Viewer calls these on the GL thread. */
public class PurchaseHandler {

	public static native void nativeInitialFinished(int response, String message);
	public static native void nativeProductFinished(int response, String message, Products products);
	public static native void nativePaymentFinished(int response, String message, Purchase purchase);
	public static native void nativeInventoryFinished(int response, String message, Inventory inventory);
	public static native void nativeConsumeFinished(int response, String message, String productId,
			String orderId, String token);
}
