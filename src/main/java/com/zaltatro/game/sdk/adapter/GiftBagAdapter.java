/*
 * Gift-bag list adapter that binds each ProductInfo to a recycled row. The row has an icon, a
 * remaining-percent progress bar, an action button and collapsible content text. getView inflates
 * the row or reuses it, starts the icon load and attaches this adapter as the click listener. It
 * then calls bindHolder, which resets the optional views and configures them by the item's state.
 * A LineLimitListener measures the content after layout to decide whether to clamp it to two lines
 * with an expand arrow. Clicks need a network connection. The action button goes to
 * OnGiftClickListener, and content or arrow clicks go to toggleContent.
 */
package com.zaltatro.game.sdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseListAdapter;
import com.zaltatro.game.sdk.core.AppDirs;
import com.zaltatro.game.sdk.entity.ProductInfo;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;
import com.zaltatro.game.sdk.utils.ToastUtils;

import java.util.regex.Pattern;

/**
 * Gift bag adapter
 */
public class GiftBagAdapter extends BaseListAdapter<ProductInfo> implements View.OnClickListener {
	
    /**
     * Receives action-button clicks; while it is null, those clicks are ignored.
     */
    private OnGiftClickListener listener;
    
    public interface OnGiftClickListener {
    	void onGetClick(View target, ProductInfo info);
    }
    
	public GiftBagAdapter(Context context, ViewGroup group) {
		super(context, group);
	}
	
	@Override
	public ProductInfo getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the record id rather than the position, and reads items directly, so unlike
		// getItemAt it throws when the position is out of range.
		return items.get(position).getRecordId();
	}
	
	/**
	 * Returns null when items is null or position is outside 0..size-1.
	 */
	public ProductInfo getItemAt(int position) {
		ProductInfo info = null;
		if (items != null && position >= 0 && position < items.size()) {
			info = items.get(position);
		}
		return info;
	}

	/**
	 * 礼包剩余格式信息
	 * @param count 剩余数量
	 * @param amount 总量
	 */
	private static String formatRemaining(int count, int amount) {
		// Integer percent of count over amount. For example, count 30 and amount 120 give 3000/120
		// = 25, so the text is "剩余25%". A zero or negative amount, or a negative count, gives
		// "剩余0%".
		StringBuilder sb = new StringBuilder("剩余");
		if (amount > 0 && count >= 0) {
			sb.append(count * 100 / amount);
		} else {
			sb.append(0);
		}
		sb.append("%");
		return sb.toString();
	}
	
	public static class GiftBagViewHolder {
		public TextView nameView;
		public TextView numberView;
		public TextView tipsView;
		public ProgressBar progressBar;
		public TextView progressText;
		public View  progressLayout;
		public TextView contentView;
		public ImageView openCloseView;
		public ImageView icon;
		public Button getButton;
		
	}
	
	/**
	 * Hides every optional view and disables the button, so each state branch in bindHolder turns
	 * on only what it needs. Without this, recycled rows would keep the previous item's views.
	 */
	private static void resetHolder(GiftBagViewHolder holder) {
		holder.progressBar.setVisibility(View.GONE);
		holder.tipsView.setVisibility(View.GONE);
		holder.numberView.setVisibility(View.GONE);
		holder.getButton.setEnabled(false);
		holder.progressText.setVisibility(View.GONE);
	}
	
	/**
	 * 设置数据到item视图
	 */
	private void bindHolder(GiftBagViewHolder holder, ProductInfo info) {
		// This text stays for states 0 and 1. State 2 overwrites it with a fixed 0%, and it is
		// hidden when none of the state branches matches.
		holder.progressText.setText(formatRemaining(info.getLeftNumber(), info.getTotalNumber()));
		holder.contentView.setText(cleanText(info.getContent()));
		holder.nameView.setText(info.getGiftName());
		holder.getButton.setTag(info);
		holder.getButton.setClickable(true);
		
		holder.numberView.setText("已领取：" + info.getCardNumber());
		
		// Every bind adds a fresh listener. Each one checks the line count on its first pre-draw
		// and then removes itself.
		holder.contentView.getViewTreeObserver().addOnPreDrawListener(new LineLimitListener(holder.contentView, holder.openCloseView, info));
		
		// Must run after the texts are set and before the state branches, which re-enable parts of
		// the row.
		resetHolder(holder);
		
		// State 2 is checked before the card number, so a state-2 item with a card number still
		// gets the 淘号 button. Any other state with a non-empty card number gets the copy button.
		// An item that matches no branch keeps the button disabled and its progress hidden, and
		// the button text stays as it was on the recycled row.
		if (info.getState() == 2) {
			holder.getButton.setText("淘号");
			holder.getButton.setBackgroundResource(ResourceUtils.getDrawableId(context, "kg_giftbag_item_btn_bg_tao"));
			holder.getButton.setEnabled(true);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressText.setVisibility(View.VISIBLE);
			holder.progressText.setText("剩余0%");
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(0);
			
			
		} else if (!TextUtils.isEmpty(info.getCardNumber())) {
			holder.getButton.setEnabled(true);
			holder.tipsView.setVisibility(View.VISIBLE);
			holder.numberView.setVisibility(View.VISIBLE);
			holder.getButton.setText("复制");
			holder.getButton.setBackgroundResource(ResourceUtils.getDrawableId(context, "kg_giftbag_item_btn_bg_copy"));
			
		} else if (info.getState() == 0) {
			holder.getButton.setText("领取");
			holder.getButton.setBackgroundResource(ResourceUtils.getDrawableId(context, "kg_giftbag_item_btn_bg_get"));
			holder.getButton.setEnabled(true);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressText.setVisibility(View.VISIBLE);
			// The bar is scaled to the real counts. For example, total 200 and left 50 give a
			// quarter-full bar and "剩余25%" text.
			holder.progressBar.setMax(info.getTotalNumber());
			
			holder.progressBar.setProgress(info.getLeftNumber());
			
			
		} else if (info.getState() == 1) {
			// The button stays disabled from resetHolder, and the percent text keeps the value
			// computed from the counts.
			holder.getButton.setText("已领完");
			holder.getButton.setBackgroundResource(ResourceUtils.getDrawableId(context, "kg_giftbag_item_btn_bg_no_left"));
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressText.setVisibility(View.VISIBLE);
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(0);
		} else if (info.getState() == 3) {
			holder.getButton.setText("已过期");
			holder.getButton.setBackgroundResource(ResourceUtils.getDrawableId(context, "kg_giftbag_item_btn_bg_no_left"));
			holder.getButton.setEnabled(false);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressText.setVisibility(View.VISIBLE);
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(0);
		}
	}

	/**
	 * Turns full-width brackets, exclamation marks and colons into ASCII, removes 『 and 』, and
	 * trims. Null becomes "", so callers can always measure or display the result.
	 */
	public static String cleanText(String text) {
		if (text == null) {
			return "";
		} else {
			text = text.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
			text = Pattern.compile("[『』]").matcher(text).replaceAll("").trim();
			return text;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftBagViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "kg_giftbag_list_item"), null);
			holder = new GiftBagViewHolder();
			holder.getButton = (Button)convertView.findViewById(ResourceUtils.getId(context, "kg_btn_get_giftbag"));
			holder.contentView = (TextView)convertView.findViewById(ResourceUtils.getId(context, "kg_tv_giftbag_content"));
			holder.nameView = (TextView)convertView.findViewById(ResourceUtils.getId(context, "kg_tv_giftbag_name"));
			holder.progressText = (TextView)convertView.findViewById(ResourceUtils.getId(context, "kg_tv_giftbag_progress"));
			holder.icon = (ImageView)convertView.findViewById(ResourceUtils.getId(context, "kg_iv_giftbag_icon"));
			holder.progressBar = (ProgressBar)convertView.findViewById(ResourceUtils.getId(context, "kg_pb_giftbag_num"));
			holder.progressLayout = (LinearLayout)convertView.findViewById(ResourceUtils.getId(context, "kg_layout_progeress_info"));
			holder.openCloseView = (ImageView)convertView.findViewById(ResourceUtils.getId(context, "kg_ib_open_close"));
			holder.numberView = (TextView)convertView.findViewById(ResourceUtils.getId(context, "kg_tv_giftbag_number"));
			holder.tipsView = (TextView)convertView.findViewById(ResourceUtils.getId(context, "kg_tv_giftbag_tips"));
			// The holder is stored under a resource-id key, not the plain tag, so it is read back
			// with the same key.
			convertView.setTag(ResourceUtils.getId(context, "kg_giftbaglist_item_tag"), holder);
		} else {
			holder = (GiftBagViewHolder)convertView.getTag(ResourceUtils.getId(context, "kg_giftbaglist_item_tag"));
		}
		
		// getItemAt returns null when the position is out of range, and the next line dereferences
		// the result, so the position must be valid.
		ProductInfo info = getItemAt(position);
		
		String productId = info.getIconUrl();
		// The tag joins the icon url and the position, for example "url-3". It is set on the icon
		// before loading, which pairs the view with this row's request.
		String tag = productId + "-" + position;
		String fileName = AppDirs.imageDir + SignUtil.getFileName(productId);

		holder.icon.setTag(tag);
		
		Bitmap bitmap = imageLoader.loadImage(context, tag, productId, fileName, this);
		if (bitmap == null) {
			holder.icon.setImageResource(ResourceUtils.getDrawableId(context, "kg_ac_app_icon_default"));
		} else {
			holder.icon.setImageBitmap(bitmap);
			animateInDefault(holder.icon);
		}
		
		// One adapter instance listens to all three views; onClick tells them apart by view id.
		holder.getButton.setOnClickListener(this);
		
		holder.openCloseView.setOnClickListener(this);
		holder.contentView.setOnClickListener(this);
		
		bindHolder(holder, info);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The network check comes first, so expanding or collapsing content is also blocked while
		// offline.
		if (!NetworkUtil.isNetworkConnected(context)) {
			ToastUtils.show("当前网络状态不可用，请检查网络...");
			return;
		}
		if (v.getId() == ResourceUtils.getId(context, "kg_btn_get_giftbag")) {
			if (this.listener != null) {
				// The ProductInfo was attached to the button as its tag in bindHolder.
				ProductInfo info = (ProductInfo)v.getTag();
				listener.onGetClick(v, info);
			}
		} else {
			toggleContent(v);
		}
	}
	
	/**
	 * A one-shot pre-draw check. Once the row has its width, it decides whether the content needs
	 * the two-line clamp and the expand arrow, or whether both should be disabled.
	 */
	private static class LineLimitListener implements ViewTreeObserver.OnPreDrawListener {
		private TextView textView;
		private View moreView;
		private ProductInfo item;
		private boolean done;
		
		public LineLimitListener(TextView textView, View moreView, ProductInfo item) {
			this.textView = textView;
			this.moreView = moreView;
			this.item = item;
			// Re-enables both views and restores end ellipsizing, because an earlier bind of this
			// recycled row may have disabled them.
			this.moreView.setEnabled(true);
			this.textView.setEnabled(true);
			this.textView.setEllipsize(TextUtils.TruncateAt.END);
		}

		@Override
		public boolean onPreDraw() {
			if (!done) {
				int curLines = textView.getLineCount();
				// Set before the listener removes itself, so a repeated callback in the same pass
				// does nothing.
				done = true;
				textView.getViewTreeObserver().removeOnPreDrawListener(this);
				if (curLines > 2) {
					textView.setLines(2);
					moreView.setVisibility(View.VISIBLE);
				} else {
					// The text fits in two lines as laid out, so its full single-line width is
					// estimated instead. For example, width 500 and usable width 200 give 500/200
					// = 2, plus 1 for the remainder, so 3 lines, and the text is clamped. A usable
					// width of 0 throws ArithmeticException, which is caught, so lines stays 1.
					TextPaint paint = textView.getPaint();
					// The text as bindHolder shows it, so a null notify text measures as empty.
					String text = cleanText(item.getContent());
					int width = (int) Layout.getDesiredWidth(text, 0, text.length(), paint);
					int padding = textView.getPaddingLeft() + textView.getPaddingRight();
					int validateWidth = textView.getWidth() - padding;
					int lines = 1;
					try {
						lines = width / validateWidth + (width % validateWidth == 0 ? 0 : 1);
					} catch (Exception e) {
						
					}
					
					if (lines > 2) {
						textView.setLines(2);
						moreView.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE keeps the arrow's space in the row; disabling both views stops
						// toggleContent from being reached by clicking them.
						moreView.setVisibility(View.INVISIBLE);
						moreView.setEnabled(false);
						textView.setEnabled(false);
					}
				}
			} 
			// Returning true lets the current frame draw.
			return true;
		}

	}
	
	/**
	 * Uses end ellipsizing as the collapsed marker. Expanding removes the ellipsis and the line
	 * limit; collapsing restores two lines with an ellipsis. The arrow changes only when it is
	 * visible. Both views are found through the clicked view's parent, so the content text and the
	 * arrow must share the same parent.
	 */
	public void toggleContent(View view) {
		if (view.getId() == ResourceUtils.getId(context, "kg_tv_giftbag_content") || view.getId() == ResourceUtils.getId(context, "kg_ib_open_close")) {
			View parent = (View)view.getParent();
			TextView textView = (TextView)parent.findViewById(ResourceUtils.getId(context, "kg_tv_giftbag_content"));
			ImageView openCloseView = (ImageView)parent.findViewById(ResourceUtils.getId(context, "kg_ib_open_close"));
			
			if (textView.getEllipsize() == TextUtils.TruncateAt.END) {
				textView.setEllipsize(null);
				textView.setMaxLines(Integer.MAX_VALUE);
				if (openCloseView.getVisibility() == View.VISIBLE) {
					openCloseView.setSelected(true);
					openCloseView.setImageResource(ResourceUtils.getDrawableId(context, "kg_arrow_up"));
				}
			} else {
				textView.setMaxLines(2);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				if (openCloseView.getVisibility() == View.VISIBLE) {
					openCloseView.setSelected(false);
					openCloseView.setImageResource(ResourceUtils.getDrawableId(context, "kg_arrow_down"));
				}
			}
		}
	}

	public void setOnGiftClickListener(OnGiftClickListener listener) {
		this.listener = listener;	
	}
}
