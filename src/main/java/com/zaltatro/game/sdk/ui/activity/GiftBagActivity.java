/*
 * Shows a two-page gift screen with a list page and a code page in a pager. The pager is kept in
 * step with a left/right radio group in both directions. onCreate inflates the layout found by
 * name and builds the tabs only when that layout exists. After that, it reports a statistics event
 * with the value 5 whether or not the layout was found.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import com.zaltatro.game.sdk.adapter.TabPagerAdapter;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.recharge.GiftCodeFragment;
import com.zaltatro.game.sdk.ui.recharge.GiftListFragment;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * 礼包页
 */
public class GiftBagActivity extends BaseCommonTitleFragmentActivity {

	private RadioGroup radioGroup;
	private TabPagerAdapter adapter;
	private ViewPager viewPager;
	
	private void initTabs() {
		// title text
		setTitleText("礼包");
		
		int id = ResourceUtils.getId(this, "kg_appcenter_viewpager");
		if (id != 0) {
			viewPager = (ViewPager) findViewById(id);
		}

		// Page 0 is the list and page 1 is the code page; this order must match the left and right
		// buttons and the radio group's child order.
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(GiftListFragment.newInstance());
		list.add(GiftCodeFragment.newInstance());
		
		adapter = new TabPagerAdapter(getSupportFragmentManager());
		adapter.setFragments(list);
		viewPager.setAdapter(adapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
			@Override
			public void onPageSelected(int position) {
				// Null until radioGroup is looked up later in initTabs, or for good if its id is
				// missing.
				if (radioGroup != null) {
					int checkId = radioGroup.getChildAt(position).getId();
					// Setting the check calls onCheckedChanged, which moves the pager to the page
					// already shown; the comparison avoids that repeat.
					if (radioGroup.getCheckedRadioButtonId() != checkId) {
						RadioButton rb = (RadioButton) radioGroup.getChildAt(position);
						rb.setChecked(true);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		final int radioGroupId = ResourceUtils.getId(this, "kg_radio_group");
		if (radioGroupId != 0) {
			radioGroup = (RadioGroup) findViewById(radioGroupId);
			final int leftId = ResourceUtils.getId(this, "kg_rb_left");
			final int rightId = ResourceUtils.getId(this, "kg_rb_right");
			
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Left maps to page 0 and right to page 1. An id that resolved to 0 never
					// matches.
					if (leftId != 0 && checkedId == leftId) {
						setCurrentPage(0);
					} else if (rightId != 0 && checkedId == rightId) {
						setCurrentPage(1);
					}
				}
			});
		}
	}

	private void setCurrentPage(int position) {
		// Jumps without animation, since false disables smooth scrolling.
		viewPager.setCurrentItem(position, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int id = ResourceUtils.getLayoutId(this, "kg_activity_gift_bag_layout");
		if (id != 0) {
			setContentView(id);
			initTabs();
		}
		//礼包
		StatReporter.reportPayment(this,5);
	}
}
