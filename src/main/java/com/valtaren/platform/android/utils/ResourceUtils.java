/*
 * Turns resource names into ids with Resources.getIdentifier in the app's own package, and fetches
 * strings by name.
 */
package com.valtaren.platform.android.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so the library needs no R class.
 */
public class ResourceUtils {

	public static String getString(String name, Context context) {
		return context.getResources().getString(getStringId(name, context));
	}

	public static int getLayout(String name, Context context) {
		return getIdentifier(name, "layout", context);
	}

	public static int getId(String name, Context context) {
		return getIdentifier(name, "id", context);
	}

	public static int getDrawable(String name, Context context) {
		return getIdentifier(name, "drawable", context);
	}

	public static int getStringId(String name, Context context) {
		return getIdentifier(name, "string", context);
	}

	private static int getIdentifier(String name, String type, Context context) {
		// Gives 0 when no resource has that name and type, and getString then throws
		// Resources.NotFoundException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
