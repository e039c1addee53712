/*
 * Hosts every screen of the app as fragments swapped into the view_group_id container, and
 * implements MainInterface so those screens can navigate and share one search result. onCreate
 * picks the theme from the night_mode preference, copies the database on first run, opens it,
 * shows the chapters/favorites fragment, and sends a broadcast if the hadith alarm is not pending.
 * Search flows from the action-bar SearchView through an ACTION_SEARCH intent in onNewIntent,
 * which shows a progress dialog and swaps in the search list fragment. performSearch caches one
 * cursor per query string, and setSearchCursor derives the hadith id list from it.
 */
package com.MilaLix.Albukhari;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.TextView;

import com.MilaLix.Albukhari.Fragments.Chapters_favoritesFragment;
import com.MilaLix.Albukhari.Fragments.HadithsBookFragment;
import com.MilaLix.Albukhari.Fragments.HadithsSearchListFragment;
import com.MilaLix.Albukhari.Fragments.PrefsActivity;
import com.MilaLix.Albukhari.Notification.HadithAlarmReceiver;
import com.MilaLix.Albukhari.util.AppRater;
import com.MilaLix.Albukhari.util.ArabicUtilities;
import com.MilaLix.Albukhari.util.DBHelper;
import com.MilaLix.Albukhari.util.MainInterface;
import com.MilaLix.Albukhari.util.RecentSuggestionsProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class MainActivity extends Activity implements MainInterface {

    /**
     * Static and public, so it is not tied to one instance; every ACTION_SEARCH intent replaces it
     * with a new dialog, dropping the reference to the previous one.
     */
    public static ProgressDialog progressDialog;
    static final int RC_REQUEST = 9648293;
    private static final String TAG = "MainActivity";
    // Does the user have the premium upgrade?
    private static boolean mIsPremium = false;
    // SKUs for our products: the premium upgrade (non-consumable)
    private static final String SKU_PREMIUM = "premiumupgrade";
    /**
     * Reassigned to this in onCreate and onCreateOptionsMenu; the anonymous listeners and the fail
     * dialog use it as their Context.
     */
    Activity activity = this;
    MainInterface mCallback;
    SearchRecentSuggestions suggestions;
    SharedPreferences mPrefs;
    Cursor searchCursor;
    private Context context;
    /**
     * Starts empty, so a first performSearch("") matches it and returns the still-null
     * searchCursor, while any other first query runs a database search.
     */
    String mQuery = "";
    MenuItem searchItem;
    FragmentManager fragmentManager;
    private SearchView mSearchView;
    private Menu appMenu;
    /**
     * A non-null cursor replaces this list with a new one; a null cursor clears it in place, so
     * callers holding the list from getCursorReference see the clear but not a replacement.
     */
    private ArrayList<Integer> searchHadithIds = new ArrayList<Integer>();
    private boolean isFavoriteFragmentAttachedToActivity;
    /**
     * Stay empty until onCreate reads them from string resources.
     */
    private String dbName = "", BROADCAST = "", base64RSAPublicKey = "";
    private String appLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Computes a SHA digest of each signing certificate of the package and logs it in Base64;
        // both exceptions are swallowed so startup continues either way.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.MilaLix.Albukhari", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("com.example.fishe", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (NoSuchAlgorithmException ignored) {
        }
        // Read before the database step, because deleteDatabase and DBHelper need dbName.
        appLink = getResources().getString(R.string.app_link);
        dbName = getResources().getString(R.string.db_name);
        BROADCAST = getResources().getText(R.string.broadcast_class).toString();
        base64RSAPublicKey = getResources().getText(R.string.base64RSAPublicKey).toString();
        activity = this;
        mCallback = (MainInterface) activity;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before setContentView so the inflated layout uses it; a missing
        // preference means the light theme.
        if (!mPrefs.getBoolean("night_mode", false)) {
            setTheme(R.style.Mylight);
        } else {
            setTheme(R.style.Mydark);
        }

        setContentView(R.layout.main);
        boolean dbfail = false;
        // The flag defaults to true, so a fresh install deletes any old database file and copies a
        // new one; if the copy fails, the flag stays true and the copy is retried on the next
        // launch.
        if (mPrefs.getBoolean("firstRunVersion5", true)) {
            //deletedb
            deleteDatabase(dbName);
            dbfail = !DBHelper.getInstance(this).createDataBase();
        }

        if (!dbfail) {
            // Written on every successful launch, even when already false; commit writes
            // synchronously before the database is opened.
            mPrefs.edit().putBoolean("firstRunVersion5", false).commit();
            //openthedb if exists
            try {
                // The SQLException is logged and rethrown, so the activity stops instead of
                // running without a database.
                DBHelper.getInstance(this).openDataBase();
            } catch (SQLException sqle) {
                Log.d("MainActivity", "error while trying to opendatabase");
                throw sqle;
            }
            AppRater.app_launched(this);
            fragmentManager = getFragmentManager();
            // Only on a fresh start; after recreation the FragmentManager restores its fragment,
            // and replacing it again would discard that state.
            if (savedInstanceState == null) {
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.view_group_id, new Chapters_favoritesFragment());
                transaction.commit();
            }
            Intent launcherIntent = getIntent();
            // All extras from a notification launch are handed to the book fragment as its
            // arguments. It opens on top of the chapters fragment, so back returns there. After
            // recreation the FragmentManager has restored it already.
            if (savedInstanceState == null && launcherIntent.getBooleanExtra("FromNotification", false)) {
                //launch the book chapter for the last hadith
                launchFragment(new HadithsBookFragment(), launcherIntent.getExtras());
            }
            // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only tests
            // whether a broadcast for HadithAlarmReceiver with request code 0 is already
            // registered.
            boolean alarmUp = (PendingIntent.getBroadcast(this, 0, new Intent(this, HadithAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE) != null);
            if (!alarmUp) {
                // The action comes from the broadcast_class resource and is sent only when no
                // matching PendingIntent exists.
                Intent intent = new Intent(BROADCAST);
                sendBroadcast(intent);
            }
        } else {
            // On a failed copy none of the fragment or alarm setup runs, and the dialog's button
            // finishes the activity.
            showFailcopyDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public boolean onSearchRequested() {
        // Depends on onCreateOptionsMenu having stored appMenu; it expands the action-bar
        // SearchView in place of the system search dialog.
        appMenu.findItem(R.id.menu_search).expandActionView();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        appMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        searchItem = menu.findItem(R.id.menu_search);
        activity = this;
        // Built with the action bar's themed context so it matches the bar; the searchable info
        // makes submitted queries come back to this activity as ACTION_SEARCH intents.
        mSearchView = new SearchView(getActionBar().getThemedContext());
        mSearchView.setSubmitButtonEnabled(true);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchItem.setActionView(mSearchView);
        // The mode must match the mode the suggestions provider was set up with, or saved queries
        // will not line up with its columns.
        suggestions = new SearchRecentSuggestions(activity,
                RecentSuggestionsProvider.AUTHORITY, RecentSuggestionsProvider.MODE);

        mSearchView
                .setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                    // Click to suggestion
                    public boolean onSuggestionClick(int position) {
                        // Clears and collapses the view; showSearching returns true, so this
                        // returns false and the SearchView goes on with its default handling of
                        // the suggestion.
                        mSearchView.setQuery("", false);
                        searchItem.collapseActionView();
                        return !(showSearching());
                    }

                    public boolean onSuggestionSelect(int position) {
                        return false;
                    }
                });
        // Press search button
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {

                // The query is saved before the view is cleared; returning false lets the
                // SearchView fire the search intent that onNewIntent handles.
                suggestions.saveRecentQuery(query, null);
                mSearchView.setQuery("", false);
                searchItem.collapseActionView();
                return !(showSearching());

            }

            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity keeps the last search cursor across searches, so it closes that cursor when
        // it is destroyed.
        if (searchCursor != null)
            searchCursor.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is matched by its title text, case-insensitively, against the settings
        // string; this activity then finishes after starting PrefsActivity.
        if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.settings))) {
            startActivity(new Intent(this, PrefsActivity.class));
            finish();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // This is called when the Home (Up) button is pressed
            // in the action bar.
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void launchFragment(Fragment frag, Bundle args) {
        frag.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.view_group_id, frag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void launchFragment(ListFragment frag, Bundle args) {
        frag.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.view_group_id, frag);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    @Override
    public Cursor performSearch(String mQuery) {
/*
*    if the query is new and different , get new cursor
*     else return the cursor
*/
        if (mQuery.equals(this.mQuery)) {
            // Reuses the cached cursor for a repeated query, e.g. performSearch("x") twice runs
            // one database search, while each call still rebuilds searchHadithIds.
            setSearchCursor(searchCursor);  //to init the searchHadithIds
            return searchCursor;
        } else {
            // the results of the previous query are no longer shown
            if (searchCursor != null)
                searchCursor.close();
            searchCursor = DBHelper.getInstance(activity).search(mQuery);
            setSearchCursor(searchCursor);  //to init the searchHadithIds
            // Updated only after the search returns, so an exception in search leaves the previous
            // query cached.
            this.mQuery = mQuery;
            return searchCursor;
        }
    }

    @Override
    public void setSearchCursor(Cursor searchCursor) {
        if (searchCursor != null) {
            searchHadithIds = DBHelper.getInstance(this).getSearchHadithsIds(searchCursor);
            this.searchCursor = searchCursor;
        } else {
            searchHadithIds.clear();
            this.searchCursor = null;
        }
    }

    @Override
    public ArrayList<Integer> getCursorReference() {
        return searchHadithIds;
    }

    public SharedPreferences getmPrefs() {
        return mPrefs;
    }

    @Override
    public String getQuery() {
        return mQuery;
    }


    public void showFailcopyDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Both texts pass through ArabicUtilities.reshape before display.
        alert.setMessage(ArabicUtilities.reshape(activity.getString(R.string.not_enough_space)));
        alert.setPositiveButton(ArabicUtilities.reshape(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                activity.finish();
            }
        });
        alert.create().show();
    }

    public boolean showSearching() {
        // Returns true whatever the stored isPremium value is, so both search listeners return
        // false.
        if (mPrefs.getBoolean("isPremium", false)) {
        }
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setFlags replaces all flags on the intent with single-top, and setIntent makes later
        // getIntent calls return this intent.
        setIntent(intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

        //Get the ListFragment and pass it the arguments to display
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            //Start the hadithlist fragment with the searchKey
            String query = intent.getStringExtra(SearchManager.QUERY);
            Log.e("search", "search intent is called with a query: " + query);
            Bundle args = new Bundle();
            args.putString("QUERY", query);
            args.putBoolean("SEARCH", true);

            // The dialog is shown before the fragment transaction; its message view exists only
            // after show, which is why findViewById follows it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(ArabicUtilities.reshape(activity.getString(R.string.searching)));
            progressDialog.show();
            TextView msgView = (TextView) progressDialog.findViewById(android.R.id.message);
            // The Amiri font is loaded from assets on each search and applied right-aligned to the
            // message text.
            Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/amiri-regular.ttf");
            msgView.setTypeface(font);
            msgView.setGravity(Gravity.RIGHT);

            // The search fragment receives the query under QUERY and SEARCH set to true, and it
            // goes on the back stack so back returns to the previous screen.
            ListFragment frag = new HadithsSearchListFragment();
            frag.setArguments(args);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Log.e("search", "fragment manager backstackentry count: " + fragmentManager.getBackStackEntryCount());
            transaction.replace(R.id.view_group_id, frag);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    public boolean isFavoriteFragmentAttachedToActivity() {
        return isFavoriteFragmentAttachedToActivity;
    }

    public boolean setFavoriteFragmentAttachedToActivity(boolean set) {
        // Stores the flag and returns false in every case.
        isFavoriteFragmentAttachedToActivity = set;
        return false;
    }

    /**
     * Results are ignored, and the superclass method is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void shareToFacebook(String link) {

    }
}
