/*
 * List adapter that shows one row per LoginCredential in a charge-history layout. It reuses rows
 * by storing a ViewHolder as the view's tag. The list is held by reference, and setItems replaces
 * it without calling notifyDataSetChanged, so the caller has to refresh the list after swapping
 * data.
 */
package com.zaltatro.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.game.sdk.entity.LoginCredential;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * 充值历史记录适配器
 */
public class ChargeHistoryAdapter extends BaseAdapter {

	class ViewHolder {
		public TextView timeView;
		public TextView optionView;
		public TextView typeView;
		public TextView moneyView;
		public TextView bottomLine;
	}
	private Context context;
	/**
	 * May be set to null through the constructor or setItems, but getCount and getView dereference
	 * it, so it must be non-null whenever the list is laid out.
	 */
	private ArrayList<LoginCredential> items;
	
	
	public void setItems(ArrayList<LoginCredential> items) {
		this.items = items;
	}

	public ChargeHistoryAdapter(Context context, ArrayList<LoginCredential> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a new row: inflate it, look up each view by resource name, and
		// cache the lookups in the tag. A recycled row reads the same holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	                .inflate(ResourceUtils.getLayoutId(context, "kg_item_charge_history_list"), null);
			holder.timeView = (TextView) convertView.findViewById(ResourceUtils.getId(context, "kg_tv_time"));
			holder.moneyView = (TextView) convertView.findViewById(ResourceUtils.getId(context, "kg_tv_money"));
			holder.optionView = (TextView) convertView.findViewById(ResourceUtils.getId(context, "kg_tv_option"));
			holder.typeView = (TextView) convertView.findViewById(ResourceUtils.getId(context, "kg_tv_type"));
			holder.bottomLine = (TextView) convertView.findViewById(ResourceUtils.getId(context, "kg_view_bottom_line"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both branches are needed because a recycled row keeps the last visibility. For example,
		// with 5 items only position 4 shows the bottom line.
		if (position == getCount() - 1) {
			holder.bottomLine.setVisibility(View.VISIBLE);
		} else {
			holder.bottomLine.setVisibility(View.GONE);
		}
		
		LoginCredential credential = items.get(position);
		
		// The row takes the session id as the time, the password with a "+ " prefix as the amount,
		// the token as the option and the account as the type.
		holder.timeView.setText(credential.getSessionId());
		holder.moneyView.setText("+ " + credential.getPassword());
		holder.optionView.setText(credential.getToken());
		holder.typeView.setText(credential.getAccount());
		
		return convertView;
	}
}
