/*
 * Plain data holder for a charge order. Each field is set and read through its own accessor with
 * no checks, so any value, including a negative amount or a null string, is stored as given.
 */
package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.base.IEntity;

public class ChargeOrder implements IEntity {

	private static final long serialVersionUID = 1L;
	
	private long userId;
	private String orderId;
	private String productName;
	private int quantity;
	/**
	 * amount and quantity are ints, so they hold whole numbers only; no unit is fixed here.
	 */
	private int amount;
	private String currency;
	private String channel;
	private String remark;
	private String payUrl;
	private int status;
	/**
	 * createTime and expireTime are longs, and nothing here relates them, so no ordering between
	 * the two is enforced.
	 */
	private long createTime;
	private long expireTime;
	private int platform;
	/**
	 * note starts as "" rather than null, so getNote on a fresh instance returns an empty string.
	 */
	private String note = "";
	public long getUserId() {
		return userId;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductName() {
		return productName;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
	public int getAmount() {
		return amount;
	}
	public void setPlatform(int platform) {
		this.platform = platform;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getPayUrl() {
		return payUrl;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getCurrency() {
		return currency;
	}
	public String getChannel() {
		return channel;
	}
	
	public long getCreateTime() {
		return createTime;
	}
	public int getStatus() {
		return status;
	}
	public String getRemark() {
		return remark;
	}
	public int getQuantity() {
		return quantity;
	}
	public int getPlatform() {
		return platform;
	}
	public long getExpireTime() {
		return expireTime;
	}
	public String getNote() {
		return note;
	}
	
	
	
}
