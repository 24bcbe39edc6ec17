package com.gardetec.purchase;

/** A product bought, read by the engine. */
public class Purchase {

	public final String productId;
	public final String orderId;
	public final String token;

	public Purchase(String productId, String orderId, String token) {
		this.productId = productId;
		this.orderId = orderId;
		this.token = token;
	}
}
