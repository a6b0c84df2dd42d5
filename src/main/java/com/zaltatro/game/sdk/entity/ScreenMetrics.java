/*
 * Stores a screen's width and height as ints and its density as a double, with plain accessors and
 * no conversions between them.
 */
package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.base.IEntity;

/**
 * 
 * 屏幕信息
 * 
 */
public class ScreenMetrics implements IEntity {

	private static final long serialVersionUID = 1L;
	
	private int width;
	private int height;
	/**
	 * A double keeps fractional density factors without rounding.
	 */
	private double density;
	public int getWidth() {
		return width;
	}
	public void setDensity(double density) {
		this.density = density;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public double getDensity() {
		return density;
	}
	
}
