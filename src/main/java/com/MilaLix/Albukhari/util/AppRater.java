/*
 * Decides when to show a rating prompt, keeping state in the private "apprater" preferences.
 * app_launched counts launches and stores the first-launch time. Once there have been at least
 * five launches and two days have passed, it shows the dialog, unless "dontshowagain" is set. The
 * dialog's rate and don't-rate buttons set that flag through the same editor; "remind later" only
 * closes the dialog, so the prompt returns on every later launch that meets the conditions.
 * showRateDialog reads strings through the static context, which app_launched sets, so
 * app_launched must run first.
 */
package com.MilaLix.Albukhari.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MilaLix.Albukhari.R;

public class AppRater {

    private final static int DAYS_UNTIL_PROMPT = 2;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 5;//Min number of launches
    private static Context context;
    /**
     * Filled from R.string.app_package on each launch and used to build the market URI in the rate
     * button.
     */
    private static String APP_PNAME = "";
    public static void app_launched(Context mContext) {
    	AppRater.context = mContext;
    	APP_PNAME = context.getResources().getString(R.string.app_package);
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the user has chosen rate or don't-rate, launches are no longer counted.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }
        
        SharedPreferences.Editor editor = prefs.edit();
        
        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
 
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no stored first launch, so the current time is recorded once and kept
        // afterwards.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        
        // Wait at least two days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT && (System.currentTimeMillis() >= (date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)))) {
            showRateDialog(mContext, editor);
        }
        
        // Commits the counter and the first-launch date; the dialog buttons commit the same editor
        // again later when they add "dontshowagain".
        editor.commit();
    }
    
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(ArabicUtilities.reshape(context.getString(R.string.rate)));
        
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        
        TextView tv = new TextView(mContext);
        tv.setText(ArabicUtilities.reshape(context.getString(R.string.rate_message)));
        // Width is given in pixels, not dp.
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);
        
        Button b1 = new Button(mContext);
        b1.setText(ArabicUtilities.reshape(context.getString(R.string.rate)));
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
            	// This opens the store page through a market: URI built from the package name in
            	// resources.
            	// With no store app to open it, the prompt just closes.
            	try {
            		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
            	} catch (ActivityNotFoundException e) {
            	}
            	
                dialog.dismiss();
            }
        });        
        ll.addView(b1);
        
        Button b2 = new Button(mContext);
        b2.setText(ArabicUtilities.reshape(context.getString(R.string.remind_later)));
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);
        
        Button b3 = new Button(mContext);
        b3.setText(ArabicUtilities.reshape(context.getString(R.string.dont_rate)));
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);
        
        dialog.setContentView(ll);        
        dialog.show();        
    }
}
