/*
 * Carries the ProductInfo list of a batch query. It also captures the filter string whenever the
 * message is set.
 */
package com.zaltatro.game.sdk.entity;

import java.util.ArrayList;

/**
 * 
 * 批量查询结果
 * 
 */
public class ProductFilterResult extends BaseResponse {

	private static final long serialVersionUID = 7292362758566173508L;
	
	private ArrayList<ProductInfo> products;
	private String filter;
	/**
	 * Returns the stored list itself, which is null until setProducts runs.
	 */
	public ArrayList<ProductInfo> getProducts() {
		return products;
	}

	/**
	 * Overridden so setMsg also stores the filter.
	 */
	@Override
	public void setMsg(String filter) {
		super.setMsg(filter);
		this.filter = filter;
	}

	public void setProducts(ArrayList<ProductInfo> products) {
		this.products = products;
	}

}
