/*
 * Mutable holder for one store product's id, display price, price in micros and currency code;
 * toString prints all four fields.
 */
package com.telmelor.lib.bean;

/**
 * Google商品类
 */
public class GoogleProductInfo {

	private String price; // "HK$60.00",
	/**
	 * Micros are the amount times 1,000,000, so 60000000 means 60.00 in the currency held by
	 * price_currency_code.
	 */
	private long price_amount_micros; // 60000000,
	private String price_currency_code; // "HKD"
	private String productId;

	public String getPrice() {
		return price;
	}

	public long getPrice_amount_micros() {
		return price_amount_micros;
	}

	public String getPrice_currency_code() {
		return price_currency_code;
	}

	public String getProductId() {
		return productId;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPrice_amount_micros(long price_amount_micros) {
		this.price_amount_micros = price_amount_micros;
	}

	public void setPrice_currency_code(String price_currency_code) {
		this.price_currency_code = price_currency_code;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * Prints productId first, e.g. {productId='x', price='HK$60.00', price_amount_micros=60000000,
	 * price_currency_code='HKD'}.
	 */
	@Override
	public String toString() {
		return "{" +
				"productId='" + productId + '\'' +
				", price='" + price + '\'' +
				", price_amount_micros=" + price_amount_micros +
				", price_currency_code='" + price_currency_code + '\'' +
				'}';
	}
}
