/*
 * Binds a list of GameItem records to recycled list rows. Each row shows a title, HTML content, a
 * type icon, an optional delete button and an unread marker. The adapter keeps the list passed to
 * its constructor, and addMessages and clearMessages change that list in place. None of these
 * methods calls notifyDataSetChanged, so refreshing the view is left to the caller. Click
 * listeners are read only when a click happens. The delete flag is read when a row is bound, so
 * changes reach rows bound afterwards.
 */
package com.zaltatro.game.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.sdk.entity.GameItem;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

	private ArrayList<GameItem> messages = new ArrayList<GameItem>();
	private Context context;
	private OnDeleteClickListener deleteListener;
	private OnItemClickListener itemClickListener;
	private boolean showDelete;
	/**
	 * Filled once in the constructor; its density scales the unread icon to 15 dp.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * The context must be an Activity, because the cast reads the window's display metrics. A null
	 * list leaves getCount failing with NullPointerException.
	 */
	public MessageAdapter(Context context, ArrayList<GameItem> messages) {
		this.context = context;
		this.messages = messages;
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
	}

	/**
	 * Positions outside the list throw IndexOutOfBoundsException.
	 */
	public GameItem getMessage(int position) {
		return messages.get(position);
	}

	public void clearMessages() {
		messages.clear();
	}

	public void setOnDeleteClickListener(OnDeleteClickListener l) {
		deleteListener = l;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		itemClickListener = l;
	}

	/**
	 * A null or empty batch is ignored; otherwise the items are appended to the end of the shared
	 * list.
	 */
	public void addMessages(ArrayList<GameItem> messages) {
		if (messages == null || messages.size() <= 0) {
			return;
		}
		this.messages.addAll(messages);
	}

	public void setShowDelete(boolean b) {
		showDelete = b;
	}

	public ArrayList<GameItem> getMessages() {
		return messages;
	}

	public boolean isShowDelete() {
		return showDelete;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Only a new row is inflated and searched for its children. A recycled row reuses the
		// holder kept in its tag, so it needs no repeated findViewById calls.
		if (convertView == null) {
			vh = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Layout and view ids are resolved by name through ResourceUtils at run time rather
			// than through generated R constants.
			convertView = inflater.inflate(ResourceUtils.getLayoutId(context,
					"kg_item_message_list"), null);
			vh.titleView = (TextView) convertView.findViewById(ResourceUtils
					.getViewId(context, "kg_tv_title"));
			vh.contentView = (TextView) convertView.findViewById(ResourceUtils
					.getViewId(context, "kg_tv_content"));
			vh.deleteView = (ImageView) convertView.findViewById(ResourceUtils
					.getViewId(context, "kg_iv_delete"));
			vh.typeView = (ImageView) convertView.findViewById(ResourceUtils
					.getViewId(context, "kg_iv_message_type"));
			vh.timeView = (TextView) convertView.findViewById(ResourceUtils
					.getViewId(context, "kg_tv_time"));
			vh.contentLayout = (ViewGroup) convertView
					.findViewById(ResourceUtils.getViewId(context, "kg_layout_content"));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final GameItem message = messages.get(position);
		// The listeners are set again on every bind, because a recycled row last showed another
		// message. Each closure captures this position and message.
		vh.contentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position, message);
				}
			}
		});
		String title = null;

		vh.timeView.setText(new StringBuilder().append(message.getPackageName())
				.toString());

		// The title is the game name plus two trailing spaces. A null name shows as the text null,
		// since StringBuilder.append writes it that way.
		title = new StringBuilder().append(message.getGameName()).append("  ")
				.toString();
		vh.titleView.setText(title);

		// The string from getIconUrl is rendered as HTML. A null or empty value clears the text,
		// so a recycled row does not keep the previous message's content.
		String content = message.getIconUrl();
		if (!TextUtils.isEmpty(content)) {
			vh.contentView.setText(Html.fromHtml(content));
		} else {
			vh.contentView.setText("");
		}
		vh.timeView.setText("" + message.getPackageName());
		// A sort index of 1 selects the system-notice icon; every other value, 0 included, selects
		// the new-server icon.
		if (message.getSortIndex() == 1) {
			vh.typeView.setImageResource(ResourceUtils.getDrawableId(context,
					"kg_icon_system_notice"));

		} else {
			vh.typeView.setImageResource(ResourceUtils.getDrawableId(context,
					"kg_icon_new_server_notice"));
		}
		vh.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (deleteListener != null) {
					deleteListener.onDeleteClick(position, message);
				}
			}
		});

		// Visibility is set on both branches, so a recycled row never keeps the previous row's
		// state.
		if (isShowDelete()) {
			vh.deleteView.setVisibility(View.VISIBLE);
		} else {
			vh.deleteView.setVisibility(View.GONE);
		}

		// A version code of 0 puts the unread icon to the right of the title. Bounds are set
		// explicitly because setCompoundDrawables draws by the drawable's bounds. At density 2.0,
		// 15 × 2.0 gives a 30 × 30 pixel icon. Any other value clears the icon.
		if (message.getVersionCode() == 0) {
			Drawable topDrawable = context.getResources().getDrawable(
					ResourceUtils.getDrawableId(context, "kg_icon_unread"));
			topDrawable.setBounds(0, 0, (int) (15 * displayMetrics.density),
					(int) (15 * displayMetrics.density));
			vh.titleView.setCompoundDrawables(null, null, topDrawable, null);
		} else {
			vh.titleView.setCompoundDrawables(null, null, null, null);
		}
		return convertView;
	}

	/**
	 * Called from a row's delete button with that row's position and item.
	 */
	public interface OnDeleteClickListener {
		public void onDeleteClick(int position, GameItem message);

	}

	/**
	 * Called when a row's content area is clicked.
	 */
	public interface OnItemClickListener {
		public void onItemClick(int position, GameItem message);

	}

	/**
	 * Holds the child views found once per inflated row; it is stored as that row's tag.
	 */
	class ViewHolder {
		public ViewGroup contentLayout;
		public TextView titleView;
		public TextView contentView;
		public TextView timeView;
		public ImageView deleteView;
		public ImageView typeView;
	}
}
