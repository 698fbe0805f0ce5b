package com.jalrorel.sdk.hcadstuff;

/**
 * Details of one store product, as a store reports them.
 */
final class ProductDetails {
	final String sku;
	final String price;
	final String title;
	final String description;
	final String currency;
	final String extra;

	ProductDetails(String sku, String price, String title, String description, String currency, String extra) {
		this.sku = sku;
		this.price = price;
		this.title = title;
		this.description = description;
		this.currency = currency;
		this.extra = extra;
	}

	/** Copies the array; the entries themselves never change. */
	static ProductDetails[] copy(ProductDetails[] list) {
		return list == null ? null : list.clone();
	}
}
