/*
 * Generic adapter base that holds its items in an ArrayList and fills icons asynchronously. A
 * subclass tags an ImageView and requests the image from imageLoader; onLoaded then finds that
 * view by tag inside parent and fades it in. getView is left to subclasses.
 */
package com.zaltatro.game.sdk.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.game.sdk.utils.ImageLoader;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends FadeInAdapter implements
		ImageLoader.LoadCallback {

	protected LayoutInflater inflater;

	protected ViewGroup parent;

	protected ImageLoader imageLoader;
	
	protected ArrayList<T> items = new ArrayList<T>();
	
	/**
	 * Notifies observers even when the list was already empty.
	 */
	public void clear() {
		if (items != null) {
			items.clear();
		}
		notifyDataSetChanged();
	}

	public BaseListAdapter(Context context, ViewGroup parent) {
		super(context);
		this.parent = parent;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader();
	}

	/**
	 * Matching by tag means a recycled row whose tag has changed does not receive a stale bitmap.
	 * A null bitmap leaves the view as it was.
	 */
	@Override
	public void onLoaded(Bitmap bitmap, String tag) {
		if (parent != null) {
			View view = parent.findViewWithTag(tag);
			if (view != null && view instanceof ImageView) {
				ImageView iconView = (ImageView) view;
				if (bitmap != null) {
					iconView.setImageBitmap(bitmap);
					animateInDefault(iconView);
				}
			}
		}	
	}
	
	/**
	 * Does not call notifyDataSetChanged, so callers must. Null or empty input is ignored.
	 */
	public void addItems(ArrayList<T> items) {
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
