/*
 * Loads the default SharedPreferences on a background thread and caches them, so a restarted
 * loader delivers the cached instance at once. It reloads only when nothing is cached or content
 * changed. persist saves an editor's changes without blocking the caller.
 */
package com.MilaLix.Albukhari.util.loader;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.loader.content.AsyncTaskLoader;

public class SharedPreferencesLoader extends AsyncTaskLoader<SharedPreferences> {
    /**
     * Stays null until the first load finishes; onStartLoading uses null to mean "not loaded yet".
     */
    private SharedPreferences prefs=null;

    public SharedPreferencesLoader(Context context) {
        super(context);
    }

    // apply() exists from API 9; older devices commit on a background thread instead.
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void persist(final SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        }
        else {
            new Thread() {
                @Override
                public void run() {
                    editor.commit();
                }
            }.start();
        }
    }

    @Override
    public SharedPreferences loadInBackground() {
        prefs=PreferenceManager.getDefaultSharedPreferences(getContext());

        return(prefs);
    }

    @Override
    protected void onStartLoading() {
        if (prefs!=null) {
            deliverResult(prefs);
        }

        // takeContentChanged reports and clears any change flagged while the loader was stopped,
        // forcing a fresh load even with a cached value.
        if (takeContentChanged() || prefs==null) {
            forceLoad();
        }
    }
}
