/*
 * ArrayAdapter that writes each item into android.R.id.text1 of the given layout and sizes it from
 * the "font_size" preference; below Honeycomb it also sets an Arabic font and right alignment.
 */
package com.MilaLix.Albukhari.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MyListAdapter<T> extends ArrayAdapter<T> {
   
	public MyListAdapter(Context context, int layoutResourceId, List<T> items) {
		// The layout passed in must contain a TextView with android.R.id.text1, the view the base
		// adapter fills.
		super(context, layoutResourceId, android.R.id.text1, items);
		
	}
	
	public MyListAdapter(Context context, int layoutResourceId, T[] items) {
		super(context, layoutResourceId, android.R.id.text1, items);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView textView = (TextView)view.findViewById(android.R.id.text1);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// The typeface is created from assets on every getView call, not cached.
			textView.setTypeface(
					Typeface.createFromAsset(getContext().getAssets(), "fonts/amiri-regular.ttf"));
			textView.setGravity(Gravity.RIGHT);
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Read on each bind, so a changed size shows as soon as rows are redrawn; 20 is the
		// default, applied in sp.
		int fs = settings.getInt("font_size", 20);
		textView.setTextSize(fs);
		
		return view;
	}

}
