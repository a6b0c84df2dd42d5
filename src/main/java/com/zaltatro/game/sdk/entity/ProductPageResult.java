package com.zaltatro.game.sdk.entity;

/**
 * 
 * 逐条查询结果
 * 
 */
public class ProductPageResult extends BaseResponse {

	private static final long serialVersionUID = -9046593074245213597L;
	private ProductInfo product;
	/**
	 * status can be set but has no getter here.
	 */
	private int status;
	public ProductInfo getProduct() {
		return product;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setProduct(ProductInfo product) {
		this.product = product;
	}

}
