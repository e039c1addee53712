/*
 * Binds each cursor row into one list item whose text joins the chapter and bab titles, looked up
 * through DBHelper, with the row's hadith_title. That text then goes through setViewText, which
 * applies the "font_size" preference (20 if unset). It strips diacritics unless the "diacritics"
 * preference is on, and reshapes the string with ArabicUtilities before passing it to the base
 * class. Below Honeycomb it also sets a bundled Arabic font and right alignment.
 */
package com.MilaLix.Albukhari.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.MilaLix.Albukhari.R;

public class MySimpleCursorAdapter2 extends SimpleCursorAdapter {

    Context mContext;

    public MySimpleCursorAdapter2(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        mContext = context;

    }

    @Override
    public void setViewText(TextView v, String text) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/amiri-regular.ttf");
            v.setTypeface(font);
            v.setGravity(Gravity.RIGHT);
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The size is read on every call, so a changed preference shows the next time rows are
        // bound; setTextSize treats the value as scaled pixels.
        int fontSize = sharedPreferences.getInt("font_size", 20);
        v.setTextSize(fontSize);

        // Diacritics are removed before reshaping, so the reshaper only sees the text that will be
        // displayed.
        super.setViewText(v, ArabicUtilities.reshape(removeDiacritics(text)));
    }

    // Strips the Arabic harakat (U+064B..U+0652) unless the user chose to show diacritics.
    private String removeDiacritics(String hadith) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean diacriticsSetting = sharedPreferences.getBoolean("diacritics", false);

        // The preference defaults to false, so stripping is the default; the "{" characters go
        // too.
        if (!diacriticsSetting) {
            hadith = hadith.replace("{", "");
            hadith = hadith.replaceAll("\u064B", "");
            hadith = hadith.replaceAll("\u064C", "");
            hadith = hadith.replaceAll("\u064D", "");
            hadith = hadith.replaceAll("\u064E", "");
            hadith = hadith.replaceAll("\u064F", "");
            hadith = hadith.replaceAll("\u0650", "");
            hadith = hadith.replaceAll("\u0651", "");
            hadith = hadith.replaceAll("\u0652", "");
        }

        return hadith;
    }

    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(context);
        // The item layout is fixed here rather than taken from the constructor's layout argument.
        return li.inflate(R.layout.simple_list2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must carry the hadith_title, chapter and bab columns; chapter and bab are
        // ids, each resolved to a title by its own DBHelper call per row.
        String hadith_title = cursor.getString(cursor.getColumnIndex("hadith_title"));
        int chapter = cursor.getInt(cursor.getColumnIndex("chapter"));
        String chapter_title = DBHelper.getInstance(mContext).getChapterTitle(chapter);
        int bab = cursor.getInt(cursor.getColumnIndex("bab"));
        String bab_title = DBHelper.getInstance(mContext).getBabTitle(bab);

        TextView name = (TextView) view.findViewById(R.id.text1);
        // bindView does not call super, so the from/to mapping is bypassed and only text1 is
        // filled, with three newline-separated lines.
        if (name != null)
            setViewText(name, chapter_title + "\n" + bab_title + "\n" + hadith_title);
    }
}
