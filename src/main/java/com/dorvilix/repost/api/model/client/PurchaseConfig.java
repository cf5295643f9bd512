/*
 * Plain holder for one purchasable item's settings. Every value is kept as a String exactly as it
 * is set, so the prices and the yn flags are neither parsed nor checked here. Field names use
 * underscores and match their getter and setter names one for one, and toString builds its text
 * with Apache Commons ToStringBuilder.
 */
package com.dorvilix.repost.api.model.client;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class PurchaseConfig {

	private String purchase_type;
	private String purchase_value;
	private String display_text;
	private String display_price;
	/**
	 * Each _global price sits beside its plain counterpart as a separate string; nothing in this
	 * class derives one from the other.
	 */
	private String display_price_global;
	private String sticker_text;
	/**
	 * A yes/no flag held as raw text; which values count as yes is not decided in this class.
	 */
	private String discountyn;
	private String discount_price;
	private String discount_price_global;
	private String product_id;
	/**
	 * Another raw yes/no string; no default is assigned, so it stays null until set.
	 */
	private String useyn;

	public String getPurchase_type() {
		return purchase_type;
	}

	public void setPurchase_type(String purchase_type) {
		this.purchase_type = purchase_type;
	}

	public String getPurchase_value() {
		return purchase_value;
	}

	public void setPurchase_value(String purchase_value) {
		this.purchase_value = purchase_value;
	}

	public String getDisplay_text() {
		return display_text;
	}

	public void setDisplay_text(String display_text) {
		this.display_text = display_text;
	}

	public String getDisplay_price() {
		return display_price;
	}

	public void setDisplay_price(String display_price) {
		this.display_price = display_price;
	}

	public String getDisplay_price_global() {
		return display_price_global;
	}

	public void setDisplay_price_global(String display_price_global) {
		this.display_price_global = display_price_global;
	}

	public String getDisplay_text_global() {
		return display_text_global;
	}

	public void setDisplay_text_global(String display_text_global) {
		this.display_text_global = display_text_global;
	}

	public String getSticker_text() {
		return sticker_text;
	}

	public void setSticker_text(String sticker_text) {
		this.sticker_text = sticker_text;
	}

	/**
	 * This field is declared after the methods, but its getter and setter earlier in the class
	 * read and write it like any other field.
	 */
	private String display_text_global;

	public String getDiscountyn() {
		return discountyn;
	}

	public void setDiscountyn(String discountyn) {
		this.discountyn = discountyn;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}

	public String getDiscount_price_global() {
		return discount_price_global;
	}

	public void setDiscount_price_global(String discount_price_global) {
		this.discount_price_global = discount_price_global;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getUseyn() {
		return useyn;
	}

	public void setUseyn(String useyn) {
		this.useyn = useyn;
	}

	@Override
	public String toString() {
		// Reports nine of the twelve fields, leaving out display_text, display_text_global and
		// sticker_text; ToStringBuilder's default style prints unset values as <null>.
		return new ToStringBuilder(this)
				.append("purchase_type", purchase_type)
				.append("purchase_value", purchase_value)
				.append("display_price", display_price)
				.append("display_price_global", display_price_global)
				.append("discountyn", discountyn)
				.append("discount_price", discount_price)
				.append("discount_price_global", discount_price_global)
				.append("product_id", product_id)
				.append("useyn", useyn)
				.toString();
	}
}
