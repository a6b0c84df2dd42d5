/*
 * Renders a grid of amount cells and tracks one selected cell. The constructor resolves all
 * drawable ids once into backgroundIds. For each position, getView picks a normal background and a
 * selected background, using the landscape or portrait layout according to GameSdk's orientation.
 * Only the cell at selectedPosition gets the selected background and orange text. The host changes
 * the selection through onGridItemClick or setSelectedPosition and must refresh the grid itself,
 * since neither method notifies it.
 */
package com.zaltatro.game.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.ResourceUtils;

public class MoneyGridAdapter extends BaseAdapter {
	private Context context;
	private int[] amounts;
	/**
	 * -1 means no cell is selected, so at first every cell gets its normal background.
	 */
	private int selectedPosition = -1;
	/**
	 * Style 1 appends 游币 to each amount; any other value appends 元. Only the three-argument
	 * constructor sets it.
	 */
	private int style = 0;

	public MoneyGridAdapter(Context context, int[] amounts) {
		this.context = context;
		this.amounts = amounts;
		loadBackgroundIds();
	}

	/**
	 * Delegates first, so the background ids are loaded before the style is assigned.
	 */
	public MoneyGridAdapter(Context context, int[] amounts, int style) {
		this(context, amounts);
		this.style = style;
	}

	/**
	 * Sixteen ids in a fixed order, which getView reads by index. Inserting or reordering entries
	 * changes which background each cell receives.
	 */
	private int[] backgroundIds;

	/**
	 * Each name is resolved against the context by ResourceUtils. The trailing index comments mark
	 * positions that getView depends on.
	 */
	private void loadBackgroundIds() {

		backgroundIds = new int[] { ResourceUtils.getDrawableId(context,
				"kg_recharge_gridview_itemlefttop"), // 0
				ResourceUtils.getDrawableId(context, "kg_recharge_gridview_itemmiddletop"),
				ResourceUtils.getDrawableId(context, "kg_recharge_gridview_itemrighttop"),
				ResourceUtils.getDrawableId(context,
						"kg_recharge_gridview_itemleftbottom"), // 3
				ResourceUtils.getDrawableId(context,
						"kg_recharge_gridview_itemrightbottom"),
				ResourceUtils.getDrawableId(context,
						"kg_recharge_gridview_itemlefttop_pressed"), // 5
				ResourceUtils.getDrawableId(context,
						"kg_recharge_gridview_itemmiddle_pressed"),
				ResourceUtils.getDrawableId(context,
						"kg_recharge_gridview_itemrighttop_pressed"),
				ResourceUtils.getDrawableId(context,
						"kg_recharge_gridview_itemleftbottom_pressed"),
				ResourceUtils.getDrawableId(context,
						"kg_recharge_gridview_itemrightbottom_pressed"), // 9
				ResourceUtils.getDrawableId(context, "kg_recharge_gridview_itemleft_land"),
				ResourceUtils.getDrawableId(context, "kg_recharge_gridview_itemright_land"),
				ResourceUtils.getDrawableId(context,
						"kg_recharge_gridview_itemleft_pressed"), // 12
				ResourceUtils.getDrawableId(context,
						"kg_recharge_gridview_itemright_pressed"), // 13
				ResourceUtils.getDrawableId(context,
						"kg_recharge_gridview_itemmiddlebottom"), // 14
				ResourceUtils.getDrawableId(context, "kg_recharge_gridview_itemmiddle_land"), };
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Boxes the amount. A position outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public Integer getAmount(int position) {
		return amounts[position];
	}

	/**
	 * Shaped like AdapterView.OnItemClickListener's callback so a click handler can forward to it;
	 * only the position is used.
	 */
	public void onGridItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.selectedPosition = position;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	@Override
	public int getCount() {
		return (amounts != null) ? amounts.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return getAmount(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoneyViewHolder holder;

		if (convertView == null) {
			holder = new MoneyViewHolder();

			int layoutResource = ResourceUtils.getLayoutId(context, "kg_card_money_cell");

			convertView = ((Activity) context).getLayoutInflater().inflate(
					layoutResource, null);
			holder.amountView = (TextView) convertView
					.findViewById(ResourceUtils.getViewId(context,
							"kg_card_money_tv"));
			convertView.setTag(holder);
		} else {
			holder = (MoneyViewHolder) convertView.getTag();
		}

		// If the layout lacks the amount view, the cell is returned unbound.
		if (holder.amountView != null) {

			int itemBackground = 0;
			int itemBackgroundSelected = 0;

			// A zero amount leaves the cell text empty, but the cell still gets a background and
			// can be selected. For example, 50 shows as 50游币 with style 1 and as 50元 otherwise.
			if (amounts[position] != 0) {
				if (style == 1) {
					holder.amountView.setText(String.valueOf(amounts[position])
							+ "游币");
				} else {
					holder.amountView.setText(String.valueOf(amounts[position])
							+ "元");
				}
			} else {
				holder.amountView.setText("");
			}

			if (GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) // 横屏
			{
				// In landscape, position 0 gets the left-end pair and position 5 the right-end
				// pair. Every other position gets the middle background with pressed id 6.
				if (position == 0) {
					itemBackground = backgroundIds[10];
					itemBackgroundSelected = backgroundIds[12];
				} else if (position == 5) {
					itemBackground = backgroundIds[11];
					itemBackgroundSelected = backgroundIds[13];
				} else {
					itemBackground = backgroundIds[15];
					itemBackgroundSelected = backgroundIds[6];
				}
			} else {
				// In portrait, positions 0, 1 and 2 get the top-left, top-middle and top-right
				// pairs. Positions 3 and 5 get the bottom-left and bottom-right pairs. Position 4
				// and beyond get the bottom-middle background. Positions 1, 4 and higher share
				// pressed id 6.
				if (position == 0) {
					itemBackground = backgroundIds[0];
					itemBackgroundSelected = backgroundIds[5];
				} else if (position == 3) {
					itemBackground = backgroundIds[3];
					itemBackgroundSelected = backgroundIds[8];
				} else if (position == 2) {
					itemBackground = backgroundIds[2];
					itemBackgroundSelected = backgroundIds[7];
				} else if (position == 5) {
					itemBackground = backgroundIds[4];
					itemBackgroundSelected = backgroundIds[9];
				} else if (position == 1) {
					itemBackground = backgroundIds[1];
					itemBackgroundSelected = backgroundIds[6];
				} else {
					itemBackground = backgroundIds[14];
					itemBackgroundSelected = backgroundIds[6];
				}
			}

			// Color and background are set in both branches, so a recycled cell never keeps a
			// stale look. With selectedPosition 2 in portrait, cell 2 shows orange text on
			// backgroundIds[7], and the other cells show black text.
			if (position == selectedPosition) {
				holder.amountView.setTextColor(Color.parseColor("#fd9526"));
				holder.amountView.setBackgroundResource(itemBackgroundSelected);
			} else {
				holder.amountView.setTextColor(Color.BLACK);
				holder.amountView.setBackgroundResource(itemBackground);
			}
		}
		return convertView;
	}

	class MoneyViewHolder {
		TextView amountView;
	}
}
