/*
 * Settings screen whose theme follows the "night_mode" preference and whose content is one
 * PrefsFragment filled from R.xml.preferences. Leaving by the action-bar home button or by Back
 * finishes this activity and starts MainActivity with FLAG_ACTIVITY_SINGLE_TOP.
 */
package com.MilaLix.Albukhari.Fragments;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import com.MilaLix.Albukhari.MainActivity;
import com.MilaLix.Albukhari.R;

import java.util.List;

public class PrefsActivity extends PreferenceActivity {

	private static final String TAG = "PrefsActivity";

	public static class PrefsFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Log.e("prefsdebug", "oncreate for sampleFragment");
			addPreferencesFromResource(R.xml.preferences);
			

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean night_mode = settings.getBoolean("night_mode", false);
		// The theme is applied before super.onCreate so the window and views created afterwards
		// use it; night_mode defaults to false, giving Mylight.
		if (!night_mode)
		    this.setTheme(R.style.Mylight);
		else
		    this.setTheme(R.style.Mydark);
		
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Log.d(TAG, "onCreate called");

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// Replace whatever is in the content view with this fragment
		PrefsFragment mFragment = new PrefsFragment();
		// Placing the fragment in android.R.id.content makes it fill the whole activity.
		transaction.replace(android.R.id.content, mFragment);

		// Commit the transaction
		transaction.commit();

	}

	// This method is important in case of a Preference Activity with headers
	// not in case of Preference Activity with the normal single screen
	@Override
	public void onBuildHeaders(List<Header> target) {
		Log.d(TAG, "onBuildHeaders called");
		loadHeadersFromResource(R.xml.pref_headers, target);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		    case android.R.id.home:
		    	this.finish();
		    	Intent intent = new Intent(this, MainActivity.class);
				// SINGLE_TOP reuses a MainActivity already at the top of the task instead of
				// stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
		        return true;
		    default:
		        return false;
		}
	}
	@Override
	 public void onBackPressed() {
		 // Back is overridden without calling super, so it takes the same path as the home button.
		 this.finish();
		 Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		 }
}
