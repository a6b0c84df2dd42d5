/*
 * A help popup placed next to an anchor view, with a list of up to three fixed entries (phone, QQ,
 * recharge tips) or rows from an adapter the caller supplies. Both constructors inflate
 * kg_helpmenu_popupwindow and give the list its adapter and item click listener before any show
 * call. onMeasureAndLayout sets y to 5dp above the anchor's bottom edge and x to 60dp left of its
 * left edge. All other hooks from the base class are left empty.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;

public class HelpMenuPopupWindow extends KGPopupWindow {
	private Context mContext;

	/**
	 * This is static, so every MyAdapter, including one from an earlier window, reports the count
	 * given to the most recently built window.
	 */
	public static int ITEMCOUNT;
	public static int TWOITEMS = 2;
	public static int THREEITEMS = 3;
	int[] ICONS ;
	public HelpMenuPopupWindow(Context context, int itemNum, AdapterView.OnItemClickListener itemClickListener) {
		super(context);
		this.mContext = context;

		// Only 0 to 3 are accepted, because ICONS and the labels in getView cover positions 0, 1
		// and 2.
		if(itemNum<0||itemNum>3){
			throw new IllegalArgumentException("please give the right num");
		}
		ITEMCOUNT = itemNum;
		// The index order matches the getView positions: 0 phone, 1 QQ, 2 recharge tips.
		ICONS = new int[] {ResourceUtils.getDrawableId(mContext, "kg_helpmenu_phoneicon"),
				ResourceUtils.getDrawableId(mContext, "kg_helpmenu_qqicon"),ResourceUtils.getDrawableId(mContext, "kg_helpmenu_rechargetips")};
		initList(context, new MyAdapter(), itemClickListener);
	}

	/**
	 * ITEMCOUNT and ICONS are not set here; the supplied adapter provides its own rows.
	 */
	public HelpMenuPopupWindow(Context context,BaseAdapter adapter,AdapterView.OnItemClickListener itemClickListener){
		super(context);
		this.mContext = context;
		initList(context,adapter,itemClickListener);

	}
	private void initList(Context context,BaseAdapter adapter,AdapterView.OnItemClickListener itemClickListener){
		View contentView=LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(context,
				"kg_helpmenu_popupwindow"), null);
		ListView listView=(ListView) contentView.findViewById(ResourceUtils.getViewId(context, "kg_lv_helpmenu"));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		setContentView(contentView);
	}

	@Override
	protected void populateActionItems(ArrayList<ActionItem> actionItems) {

	}

	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
		// setWidgetSpecs also sets the flag that initAnchorView checks. Example: if the anchor's
		// bottom is 300 and 5dp converts to 10px, then y = 290.
		setWidgetSpecs(anchorRect.bottom-SignUtil.dpToPx(mContext, 5.0F),
				false);
		// Example: if the anchor's left is 200 and 60dp converts to 120px, then x = 80. Only the
		// show methods use this x; showAsDropDown ignores it.
		setWidgetSpecsX(anchorRect.left-SignUtil.dpToPx(mContext, 60.0F));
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

	@Override
	protected void showArrow() {

	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ITEMCOUNT;
		}

		@Override
		public Object getItem(int position) {
			// No data object stands behind a row; getView builds each row from its position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView brings its Holder in the tag, so kg_helpmenu_item is inflated
			// and looked up only for new rows.
			Holder mHolder = null;
			if (convertView == null) {
				mHolder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						ResourceUtils.getLayoutId(mContext, "kg_helpmenu_item"), null);
				mHolder.name = (TextView) convertView.findViewById(ResourceUtils.getViewId(mContext, "kg_tv_menuname"));
				mHolder.icon = (ImageView) convertView.findViewById(ResourceUtils.getViewId(mContext, "kg_iv_helpmenu_icon"));
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			// Every position above 1 gets the recharge label; with ITEMCOUNT at most 3, that is
			// only position 2.
			if (position == 0) {
				mHolder.name.setText("客服电话");
			} else if (position == 1) {
				mHolder.name.setText("客服QQ");
			} else {
				mHolder.name.setText("充值提示");
			}
			mHolder.icon.setBackgroundResource(ICONS[position]);
			return convertView;
		}

	}

	class Holder {
		TextView name;
		ImageView icon;
	}

}
