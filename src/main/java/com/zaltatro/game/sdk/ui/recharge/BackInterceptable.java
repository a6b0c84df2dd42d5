/*
 * Base for the recharge tabs. Each tab's isBusy answer tells the activity whether Back may close
 * the screen.
 */
package com.zaltatro.game.sdk.ui.recharge;

import com.zaltatro.game.sdk.base.BaseViewFragment;

/**
 * A recharge tab that can hold back the Back key: RechargeActivity ignores Back while the
 * current tab is busy with a request.
 */
public abstract class BackInterceptable extends BaseViewFragment {

	public abstract boolean isBusy();
}
