/*
 * Restyles its tagged children while one finger is on it, and fires its click when the finger
 * lifts. Down and move call focusView: white text, the pressed icon drawables and a pressed
 * background colour. Up and cancel call resumeView: black text, the normal icons and the common
 * background. Children are found by the tags "title", "content", "more" and "editmore", and any
 * that are missing are skipped.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceUtils;

/**
 * 触屏点按的时候,用于背景颜色改变的相对布局
 * 
 */
public class TouchToChangeRelativeLayout extends RelativeLayout{
	
	public TouchToChangeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TouchToChangeRelativeLayout(Context context) {
		super(context);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public void focusView() {
		TextView titleTextView = (TextView) findViewWithTag("title");
		TextView contentTextView = (TextView) findViewWithTag("content");
		ImageView ivMore = (ImageView) findViewWithTag("more");
		ImageView ivEditMore = (ImageView) findViewWithTag("editmore");
		if (titleTextView != null) {
			titleTextView.setTextColor(getResources().getColor(android.R.color.white));
		}
		if (contentTextView != null) {
			contentTextView.setTextColor(getResources().getColor(android.R.color.white));
		}
		if (ivMore != null) {
			ivMore.setImageResource(ResourceUtils.getDrawableId(getContext(), "kg_common_button_photo_pressed"));
		}
		if (ivEditMore != null) {
			ivEditMore.setImageResource(ResourceUtils.getDrawableId(getContext(), "kg_common_button_photo_pressed"));
		}
		// The resource is read with getColor, so this name must resolve to a color resource,
		// unlike the drawable used in resumeView.
		setBackgroundColor(getResources().getColor(ResourceUtils.getResId(getContext(), "kg_usercenter_item_pressed")));
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any single-pointer event is consumed, so this view keeps receiving the rest of the
		// gesture; an event with more pointers returns false and changes nothing.
		boolean isHandled = true;
		//只处理一个touch事件的情况
		if (event.getPointerCount() == 1) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				focusView();
				break;
			case MotionEvent.ACTION_UP:
				resumeView(MotionEvent.ACTION_UP);
				// Since every event is consumed here, super.onTouchEvent never runs and this is
				// the only place an OnClickListener gets called; lifting outside the view still
				// clicks.
				performClick();
				break;
			case MotionEvent.ACTION_CANCEL:
				resumeView(MotionEvent.ACTION_CANCEL);
				break;
			}
		}else {
			isHandled = false;
		}
		return isHandled;
	}
	
	
	public void resumeView(int eventAction) {
		TextView titleTextView = (TextView) findViewWithTag("title");
		TextView contentTextView = (TextView) findViewWithTag("content");
		ImageView ivMore = (ImageView) findViewWithTag("more");
		ImageView ivEditMore = (ImageView) findViewWithTag("editmore");
		if (titleTextView != null) {
			titleTextView.setTextColor(getResources().getColor(android.R.color.black));
		}
		if (contentTextView != null) {
			contentTextView.setTextColor(getResources().getColor(android.R.color.black));
		}
		if (ivMore != null) {
			ivMore.setImageResource(ResourceUtils.getDrawableId(getContext(), "kg_common_button_photo"));
		}
		if (ivEditMore != null) {
			ivEditMore.setImageResource(ResourceUtils.getDrawableId(getContext(), "kg_common_button_photo"));
		}
		setBackgroundResource(ResourceUtils.getResId(getContext(), "kg_common_background"));
	}
	
}
