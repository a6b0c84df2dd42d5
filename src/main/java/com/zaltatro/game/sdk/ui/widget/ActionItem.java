/*
 * Wraps one Android MenuItem and passes icon, intent, id and title lookups through to it, so popup
 * menus can hold their entries as ActionItem objects.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/**
 * 用来表示Action的菜单项
 * 
 *
 */
public class ActionItem {
	/**
	 * Set only by the constructor, so a null item makes every getter except getMenuItem throw
	 * NullPointerException.
	 */
	private MenuItem mItem;
	
	/**
	 * 构造函数
	 * @param item
	 */
	public ActionItem(MenuItem item) {
		this.mItem = item;
	}
	
	/**
	 * 获取对应菜单项的图标
	 * @return
	 */
	public Drawable getIcon() {
		return this.mItem.getIcon();
	}
	
	/**
	 * 返回当前Action项所对应的Intent实例
	 * @return
	 */
	public Intent getIntent() {
		return this.mItem.getIntent();
	}
	
	/**
	 * 返回当前Action项对应的ID
	 * @return
	 */
	public int getItemId() {
		return this.mItem.getItemId();
	}

	/**
	 * @return 返回当前对应的菜单项
	 */
	public MenuItem getMenuItem()
	{
		return this.mItem;
	}
	
	/**
	 * 返回当前Action项对应的标题
	 * @return
	 */
	public CharSequence getTitle() {
		return this.mItem.getTitle();
	}
}
