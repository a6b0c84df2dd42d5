/*
 * A single-choice list dialog. Each row shows an option with a selected or normal marker based on
 * selectedIndex, and choosing one reports the option and its position to an
 * OnOptionSelectedListener. The constructor sets the content, which triggers onContentChanged to
 * bind the list, the adapter and the title. The adapter reads the shared options list and
 * selectedIndex each time it draws a row. Tapping a row reports and dismisses, tapping its marker
 * only reports, and touching outside cancels.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.ArrayList;

public class RechargeSelectDialog extends Dialog {

	private Context context;
	private TextView titleView;
	private LayoutInflater inflater;
	private ListView optionList;
	private OptionAdapter optionAdapter;
	private ArrayList<String> options = new ArrayList<String>();
	private OnOptionSelectedListener optionListener;
	private int selectedIndex = 0;
	
	public RechargeSelectDialog(Activity activity) {
		this(activity, 0);
	}
	
	public RechargeSelectDialog(Context context, int theme) {
		
		super(context, theme);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;
		initView();
		// The inflater is assigned after initView; the adapter needs it only inside getView.
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setCanceledOnTouchOutside(true);
	}
	
	private void initView(){
		
		setContentView(ResourceUtils.getLayoutId(context, "kg_recharge_select_dialog"));
		
	}
	
	/**
	 * Only stores the index, so rows already drawn keep their marker until they are redrawn. The
	 * default of 0 marks the first row, and an out-of-range index marks no row.
	 */
	public void setSelectedIndex(int index){
		this.selectedIndex = index;
	}
	
	public void setOnOptionSelectedListener(OnOptionSelectedListener listener){
		this.optionListener = listener;
	}
	
	/**
	 * titleView is bound in onContentChanged during construction, so this can be called right
	 * after the dialog is created.
	 */
	public void setTitle(String titleString){
		this.titleView.setText(titleString);
	}
	
	/**
	 * Appends after the existing entries and keeps duplicates; a null or empty list is ignored.
	 */
	public void addOptions(ArrayList<String> optionList){
		if(optionList != null && optionList.size() > 0){
			this.options.addAll(optionList);
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		this.optionList = (ListView) this.findViewById(ResourceUtils.getViewId(context, "kg_lv_recharge_select_option"));
		if(this.optionList == null) throw new RuntimeException("Your content must have a ImageButton whose id attribute is 'R.id.kg_all_user_list'");
		optionAdapter = new OptionAdapter();
		this.optionList.setAdapter(optionAdapter);
		this.optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(optionListener != null){
					// Rows map one-to-one onto options, so position indexes the list directly.
					optionListener.onOptionSelected(options.get(position),position);
				}
				dismiss();
			}
		});
		this.titleView = (TextView) this.findViewById(ResourceUtils.getViewId(context, "kg_tv_dialog_title"));
	}
	
	class OptionAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is supplied. Because text, marker and
			// listener are all set below for the current position, a reused row carries nothing
			// over from its previous position.
			if(convertView == null){
				convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "kg_recharge_option_item"), null);
			}
			
			TextView optionText = (TextView) convertView.findViewById(ResourceUtils.getViewId(context, "kg_tv_recharge_option"));
			optionText.setText(options.get(position));
			ImageView optionButton = (ImageView) convertView.findViewById(ResourceUtils.getViewId(context, "kg_ib_recharge_option"));
			if(position == selectedIndex){
				optionButton.setImageResource(ResourceUtils.getDrawableId(context, "kg_option_selected"));
			}else{
				optionButton.setImageResource(ResourceUtils.getDrawableId(context, "kg_option_normal"));
			}
			// A marker tap reports the option but neither dismisses the dialog nor changes
			// selectedIndex.
			optionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(optionListener != null){
						optionListener.onOptionSelected(options.get(position),position);
					}
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Receives the chosen option text together with its position in the list.
	 */
	public interface OnOptionSelectedListener{
		
		public void onOptionSelected(String optionValue,int position);
		
	}
}
