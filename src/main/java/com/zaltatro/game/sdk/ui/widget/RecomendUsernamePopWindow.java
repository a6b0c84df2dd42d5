/*
 * A popup that lists recommended usernames; each row shows a name and a button that calls the
 * caller's click listener. The constructor inflates kg_recommend_username_popwindow, then links
 * the close icon to dismiss and the list to a RecommendUsernameAdapter over the caller's list.
 * Each button carries its row position as its tag, so the listener can look the name up in the
 * same list. Placement only sets y; the other hooks are empty.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * 账号推荐选择界面的popup window
 *
 */
public class RecomendUsernamePopWindow extends KGPopupWindow {
	
	/**
	 * The same list object is handed to the adapter, so both read the caller's list directly.
	 */
	private ArrayList<String> mRecommendUsernames = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ListView mPayRecommendUsernameList = null;
	private ImageView mPayClosePopupWindow = null;
	private OnClickListener mClickListener = null;
	private RecommendUsernameAdapter mAdapter = null;
	
	public RecomendUsernamePopWindow(Activity context, ArrayList<String> recommendUsernames, OnClickListener clickListener) {
		super(context);
		this.mRecommendUsernames = recommendUsernames;
		this.mContext = context;
		this.mClickListener = clickListener;
		
		if (context instanceof Activity) {
			mInflater = ((Activity) context).getLayoutInflater();
		}else{
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// The content view must be set before setupView, because findViewById there goes through
		// getContentView.
		setContentView(mInflater.inflate(ResourceUtils.getLayoutId(mContext, "kg_recommend_username_popwindow"), null));
		setupView();
	}

	private void setupView() {
		//关闭弹出界面
		mPayClosePopupWindow = (ImageView)findViewById(ResourceUtils.getViewId(mContext, "kg_close_popup_window"));
		mPayClosePopupWindow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mPayRecommendUsernameList = (ListView)findViewById(ResourceUtils.getViewId(mContext, "kg_recommend_username_list"));
		mAdapter = new RecommendUsernameAdapter(mRecommendUsernames);
		// A transparent cache color hint stops the list from painting a solid color behind rows
		// while scrolling.
		mPayRecommendUsernameList.setCacheColorHint(0);
		mPayRecommendUsernameList.setAdapter(mAdapter);
		// Marks the data invalid right after the adapter is attached, so the list rebuilds its
		// rows.
		mAdapter.notifyDataSetInvalidated();
	}
	
	
	@Override
	protected void populateActionItems(ArrayList<ActionItem> menuItems) {
		
	}

	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
		// y is the distance from the anchor's top to the screen bottom. Example: a 1920px screen
		// with the anchor's top at 1500 gives y = 420; with BOTTOM gravity this puts the popup's
		// bottom edge at the anchor's top.
		setWidgetSpecs(getScreenHeight()-anchorRect.top, false);
	}

	@Override
	protected void showArrow() {
		
	}

	@Override
	protected void onShow() {
		
	}

	@Override
	protected void onDismiss() {
		
	}

	@Override
	protected void prepareAnimationStyle() {
		
	}
	
	class RecommendUsernameAdapter extends BaseAdapter {

    	private ArrayList<String> mRecommendUsernames = null;
    	
    	/**
    	 * Keeps the same list reference that the popup holds.
    	 */
    	public RecommendUsernameAdapter (ArrayList<String> recommendUsernames) {
    		this.mRecommendUsernames = recommendUsernames;
    	}
        
		@Override
		public int getCount() {
			return mRecommendUsernames.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecommendUsernames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyCache cache;
			// Inflates a row and attaches the shared click listener only when the ListView has no
			// recycled view to reuse.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "kg_recommend_username_item"), null);
				cache = new MyCache();
				cache.nameText = (TextView)convertView.findViewById(ResourceUtils.getViewId(mContext, "kg_recommend_name_text"));
				cache.nameButton = (Button)convertView.findViewById(ResourceUtils.getViewId(mContext, "kg_recommend_name_button"));
				cache.nameButton.setOnClickListener(mClickListener);
				convertView.setTag(cache);
			}else{
				cache = (MyCache) convertView.getTag();
			}
			if (mRecommendUsernames != null) {
				cache.nameText.setText(mRecommendUsernames.get(position));
				// The tag is updated on every bind, because a recycled button still holds the
				// position of the row it last showed; the listener uses this tag to find the
				// clicked row.
				cache.nameButton.setTag(position);
			}
			return convertView;
		}
		
		/**
		 * Holds a row's views so that recycled rows skip findViewById.
		 */
		class MyCache{
			TextView nameText;
			Button nameButton;
		}
	}
}
