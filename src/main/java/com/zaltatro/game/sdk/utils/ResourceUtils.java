/*
 * Every lookup ends in one getIdentifier call on the host package, with a resource type. The
 * methods that share a type are aliases for each other, so callers may use any of them. A result
 * of 0 means not found, and callers must check for it before use.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name in the host package. Every method returns the resource id, or 0
 * when no resource of that type has the name.
 */
public class ResourceUtils {

	private static int find(Context context, String name, String type) {
		// Lookup is by name at run time, and only in context.getPackageName(). The resources must
		// therefore be in the host app's package.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return find(context, name, "id");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name);
	}

	public static int getIdRes(Context context, String name) {
		return getId(context, name);
	}

	public static int getIdId(Context context, String name) {
		return getId(context, name);
	}

	/**
	 * The callers give no type: views (id), backgrounds (drawable) and colours are tried in turn.
	 */
	public static int getResId(Context context, String name) {
		// Order matters when names clash. A name defined as both an id and a drawable returns the
		// id.
		int id = getId(context, name);
		if (id == 0) {
			id = getDrawableId(context, name);
		}
		// Colour is tried only when both earlier lookups gave 0. A 0 here means none of the three
		// types has the name.
		if (id == 0) {
			id = getColorRes(context, name);
		}
		return id;
	}

	public static int getLayoutId(Context context, String name) {
		return find(context, name, "layout");
	}

	public static int getLayoutRes(Context context, String name) {
		return getLayoutId(context, name);
	}

	public static int getLayout(Context context, String name) {
		return getLayoutId(context, name);
	}

	public static int getDrawableId(Context context, String name) {
		return find(context, name, "drawable");
	}

	public static int getDrawableRes(Context context, String name) {
		return getDrawableId(context, name);
	}

	public static int getDrawable(Context context, String name) {
		return getDrawableId(context, name);
	}

	public static int getStringId(Context context, String name) {
		return find(context, name, "string");
	}

	public static int getStringRes(Context context, String name) {
		return getStringId(context, name);
	}

	/**
	 * The id of the string, as its callers pass it on to setTitleText(int), showToast(int) and
	 * setCurrencyTextRes(int).
	 */
	public static int getString(Context context, String name) {
		return getStringId(context, name);
	}

	public static int getStyleId(Context context, String name) {
		return find(context, name, "style");
	}

	public static int getAnimId(Context context, String name) {
		return find(context, name, "anim");
	}

	public static int getColorRes(Context context, String name) {
		return find(context, name, "color");
	}

	public static int getRawId(Context context, String name) {
		return find(context, name, "raw");
	}
}
