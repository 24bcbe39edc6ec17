package com.gardetec.purchase;

import java.util.Map;

/** The products offered, each product id with its price, read by the engine. */
public class Products {

	public final Map<String, String> prices;

	public Products(Map<String, String> prices) {
		this.prices = prices;
	}
}
