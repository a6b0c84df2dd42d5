/*
 * Carries the ProductInfo list of a batch search. It also captures the keyword whenever the
 * message is set.
 */
package com.zaltatro.game.sdk.entity;

import java.util.ArrayList;

/**
 * 
 * 批量查询结果
 * 
 */
public class ProductSearchResult extends BaseResponse {

	private static final long serialVersionUID = 7292362758566173508L;
	
	private ArrayList<ProductInfo> products;
	private String keyword;
	/**
	 * Returns the stored list itself, which is null until setProducts runs.
	 */
	public ArrayList<ProductInfo> getProducts() {
		return products;
	}

	/**
	 * Overridden so setMsg also stores the keyword.
	 */
	@Override
	public void setMsg(String keyword) {
		super.setMsg(keyword);
		this.keyword = keyword;
	}

	public void setProducts(ArrayList<ProductInfo> products) {
		this.products = products;
	}

}
