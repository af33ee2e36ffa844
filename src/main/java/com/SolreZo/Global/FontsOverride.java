package com.SolreZo.Global;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Puts a font from the app's assets in place of one of Typeface's static fonts.
 */
public final class FontsOverride {

	public static void setDefaultFont(Context context, String staticTypefaceFieldName,
			String fontAssetName) {
		final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		try {
			final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			staticField.setAccessible(true);
			staticField.set(null, regular);
		} catch (Exception e) {
			Log.e("FontsOverride", "cannot replace " + staticTypefaceFieldName, e);
		}
	}
}
