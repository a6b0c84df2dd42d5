/*
 * Checks ResourceUtils' lookup of resource ids by name in the app's package, where 0 means the
 * name was not found.
 */
package com.zaltatro.game.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void resolvesByNameAndGivesZeroForUnknown() {
		int layout = ResourceUtils.getLayoutId(context, "kg_login_activity");
		assertNotEquals(0, layout);
		assertEquals("kg_login_activity", context.getResources().getResourceEntryName(layout));
		assertEquals(0, ResourceUtils.getLayoutId(context, "kg_no_such_layout"));
		// getId looks only among id resources, so a name that exists only as a layout gives 0.
		assertEquals(0, ResourceUtils.getId(context, "kg_login_activity"));
	}

	@Test
	public void getResIdFallsBackToDrawableAndColor() {
		// getResId tries id, then drawable, then color, and gives 0 when none has the name; each
		// case is checked against the typed lookup or against the color value itself.
		assertEquals(ResourceUtils.getId(context, "kg_tv_recharge_account"),
				ResourceUtils.getResId(context, "kg_tv_recharge_account"));
		assertEquals(ResourceUtils.getDrawableId(context, "kg_common_background"),
				ResourceUtils.getResId(context, "kg_common_background"));
		int color = ResourceUtils.getResId(context, "kg_usercenter_item_pressed");
		assertNotEquals(0, color);
		// 0xFF1976D2 is an int literal with the sign bit set, compared with the int that getColor
		// returns.
		assertEquals(0xFF1976D2, context.getResources().getColor(color));
		assertEquals(0, ResourceUtils.getResId(context, "kg_no_such_name"));
	}
}
