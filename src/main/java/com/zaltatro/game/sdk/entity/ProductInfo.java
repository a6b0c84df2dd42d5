/*
 * Plain holder for one product record's display text and counts, with no logic beyond its
 * accessors.
 */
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
	 * recordId is a boxed Long, so it is null until set; unboxing the value from getRecordId into
	 * a long would then throw a NullPointerException.
	 */
	private Long recordId;
	private String iconUrl;
	private String cardNumber;
	private String giftName;
	private String content;
	/**
	 * totalNumber, leftNumber and state default to 0.
	 */
	private int totalNumber;
	/**
	 * leftNumber is not checked against totalNumber, so any pair of values is accepted.
	 */
	private int leftNumber;
	private int state;
	public Long getRecordId() {
		return recordId;
	}
	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}
	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setLeftNumber(int leftNumber) {
		this.leftNumber = leftNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	public String getGiftName() {
		return giftName;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	public int getTotalNumber() {
		return totalNumber;
	}
	public int getLeftNumber() {
		return leftNumber;
	}
	public int getState() {
		return state;
	}
	
}
