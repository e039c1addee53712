/*
 * SimpleCursorAdapter that, for each bound text view, applies the "font_size" preference and
 * strips diacritics before reshaping the text. Below Honeycomb it also sets an Arabic font and
 * right alignment.
 */
package com.MilaLix.Albukhari.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class MySimpleCursorAdapter extends SimpleCursorAdapter  {

	 Context mContext;
	
	public MySimpleCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		 mContext = context;
	}
	/**
	 * Called for each text column as a row is bound, so preferences are read per view and changes
	 * show on the next redraw.
	 */
	@Override
	public void setViewText(TextView v, String text) {
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			v.setTypeface(
					Typeface.createFromAsset(mContext.getAssets(), "fonts/amiri-regular.ttf"));
			v.setGravity(Gravity.RIGHT);
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		int fs = settings.getInt("font_size", 20);
		v.setTextSize(fs);
		
		// Diacritics are removed before reshape, so reshaping sees the text without the marks.
		super.setViewText(v, ArabicUtilities.reshape(this.removeDiacritics(text)));
	}
	
	/**
	 * Same rule as ArabicUtilities.removeDiacritics: when "diacritics" is true the text is kept;
	 * otherwise "{" and the marks U+064B to U+0652 are removed.
	 */
	private String removeDiacritics(String word) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		boolean diacritics = settings.getBoolean("diacritics", false);
		if(diacritics)
			return word;
		else{
			String temp = word.replace("{", "");
			 temp = temp.replaceAll("\u064b","");
			 temp = temp.replaceAll("\u064c", "");
			 temp = temp.replaceAll("\u064d", "");
			 temp = temp.replaceAll("\u064e", "");
			 temp = temp.replaceAll("\u064f", "");
			 temp = temp.replaceAll("\u0650", "");
			 temp = temp.replaceAll("\u0651", "");
			 temp = temp.replaceAll("\u0652", "");
			return temp;

			}
	}

}
