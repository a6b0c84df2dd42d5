/*
 * Shows a two-page password screen. onCreate reads an optional nickname from the launching intent
 * and inflates a layout found by name. initTabs then builds a pager holding a recover page seeded
 * with that nickname and a reset page. A radio group and the pager are kept in step both ways:
 * checking a button jumps the pager, and swiping checks the button at the same child index.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import com.zaltatro.game.sdk.adapter.TabPagerAdapter;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.ui.recharge.PasswordRecoverFragment;
import com.zaltatro.game.sdk.ui.recharge.PasswordResetFragment;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * 取回密码页
 */
@SuppressLint("NewApi")
public class GetPasswordActivity extends BaseCommonTitleFragmentActivity {

	private RadioGroup radioGroup;
	private TabPagerAdapter adapter;
	private ViewPager viewPager;
	/**
	 * Never null once onCreate has run, because a missing or empty extra is replaced by "".
	 */
	private String nickname;
	
	private void initTabs() {
		// title text
		setTitleText("取回密码");
		
		int id = ResourceUtils.getId(this, "kg_appcenter_viewpager");
		if (id != 0) {
			viewPager = (ViewPager) findViewById(id);
		}

		// List order fixes the page indices: 0 is the recover page and 1 is the reset page,
		// matching the left and right buttons below.
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(PasswordRecoverFragment.newInstance(nickname));
		list.add(PasswordResetFragment.newInstance());
		
		adapter = new TabPagerAdapter(getSupportFragmentManager());
		adapter.setFragments(list);
		viewPager.setAdapter(adapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
			@Override
			public void onPageSelected(int position) {
				// radioGroup is assigned only further down, and stays null if its id cannot be
				// resolved; the pager then works without syncing the buttons.
				if (radioGroup != null) {
					int checkId = radioGroup.getChildAt(position).getId();
					// Checking a button fires onCheckedChanged, which sets the pager to this same
					// page, so the comparison skips that round trip. Child index is taken as page
					// index: page 1 checks the second child.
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
					// Requiring a nonzero id keeps a button whose id failed to resolve from
					// matching.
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
		// Passing false jumps straight to the page without the sliding animation.
		viewPager.setCurrentItem(position, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int id = ResourceUtils.getLayoutId(this, "kg_activity_get_back_password");
		nickname = getIntent().getStringExtra("user_nickname_key");
		// TextUtils.isEmpty covers both a null and an empty extra.
		if (TextUtils.isEmpty(nickname)) {
			nickname = "";
		}
		
		// If no layout is found, neither the content nor the tabs are set up.
		if (id != 0) {
			setContentView(id);
			initTabs();
		}
	}
}
