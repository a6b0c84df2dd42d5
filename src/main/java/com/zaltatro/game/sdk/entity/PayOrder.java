/*
 * Payment order data: product name, amount, order id, status, callback URL and pay type, each with
 * a getter and setter that store values unchanged. It is not Serializable and implements no
 * framework interface.
 */
package com.zaltatro.game.sdk.entity;

public class PayOrder {
	private String productName;
	/**
	 * amount is a long with no unit or range check, so zero or negative values pass through
	 * unchanged.
	 */
	private long amount;
	private String orderId;
	private int status;
	private String callbackUrl;
	/**
	 * payType and status are raw ints whose codes are not defined in this class.
	 */
	private int payType;

	public PayOrder() {
		super();
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public long getAmount() {
		return amount;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getProductName() {
		return productName;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public int getStatus() {
		return status;
	}
}
