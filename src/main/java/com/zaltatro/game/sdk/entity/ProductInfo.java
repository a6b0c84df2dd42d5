package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.base.IEntity;

/**
 * 
 * 产品信息
 * 
 */
public class ProductInfo implements IEntity {

	private static final long serialVersionUID = 1L;
	
	/**
	 * recordId is a boxed Long, so it is null until set. Unboxing it into a long then throws
	 * NullPointerException.
	 */
	private Long recordId;
	private String productId;
	private String title;
	private String body;
	private String notifyUrl;
	/**
	 * amount, count and state default to 0.
	 */
	private int amount;
	private int count;
	private int state;
	public Long getRecordId() {
		return recordId;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getProductId() {
		return productId;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getBody() {
		return body;
	}
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	public String getNotifyUrl() {
		return notifyUrl;
	}
	public int getAmount() {
		return amount;
	}
	public int getCount() {
		return count;
	}
	public int getState() {
		return state;
	}
	
}
