package com.gardetec.purchase;

import java.util.List;

/** The purchases owned, read by the engine. */
public class Inventory {

	public final List<Purchase> purchases;

	public Inventory(List<Purchase> purchases) {
		this.purchases = purchases;
	}
}
