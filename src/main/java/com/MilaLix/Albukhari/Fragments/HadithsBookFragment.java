/*
 * Shows hadiths one page at a time in a PageCurlView and offers Share and Add-to-favorites actions
 * for the page being read. Its arguments decide the pages: HADITH is the starting index into an id
 * list, and that list comes either from the activity's search result (SEARCH true) or from
 * DBHelper for CHAPTER. The current index is saved in onSaveInstanceState and restored in
 * onCreateView, and both menu actions read the hadith id at that index from the same list.
 */
package com.MilaLix.Albukhari.Fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.MilaLix.Albukhari.R;
import com.MilaLix.Albukhari.util.ArabicUtilities;
import com.MilaLix.Albukhari.util.DBHelper;
import com.MilaLix.Albukhari.util.MainInterface;
import com.MilaLix.Albukhari.util.PageCurlView;

public class HadithsBookFragment extends Fragment {

    private MainInterface mCallback;
    private View view;
    private PageCurlView pageCurlView;
    private String appLink;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Appended to shared hadith text; the newline puts the link below the text.
        appLink = "\n" + getResources().getString(R.string.app_link);

        try {
            mCallback = (MainInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MainInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page being read so a recreated fragment resumes there instead of at the HADITH
        // argument; it relies on onCreateView having set pageCurlView.
        outState.putInt("index", pageCurlView.getmIndex());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.standalone_example, container, false);
        pageCurlView = (PageCurlView) view
                .findViewById(R.id.dcgpagecurlPageCurlView1);

        // Reader settings come from the default SharedPreferences: font_size falls back to 20 and
        // night_mode to false when unset.
        pageCurlView.setText_size(PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getInt("font_size", 20));

        pageCurlView.SetEnableDebugMode(false);

        pageCurlView.setTheme(PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getBoolean("night_mode", false));

        // Flip direction is a resource boolean, so it can differ per resource configuration.
        pageCurlView.setRightToLeft(getActivity().getResources().getBoolean(
                R.bool.is_flip_from_right_to_left));

        // On first creation the starting page is the HADITH argument, an index relative to the
        // start of the id list. HadithsListFragment passes a hadith id minus the chapter's first
        // hadith id, so the chapter's first hadith opens at 0.
        if (savedInstanceState == null) {
            pageCurlView.setmIndex(getArguments().getInt("HADITH"));
        } else {
            pageCurlView.setmIndex(savedInstanceState.getInt("index"));
        }
        // Search results reuse the activity's cursor reference; otherwise every hadith id of
        // CHAPTER is loaded, and HADITH must index into whichever list is chosen.
        if (getArguments().getBoolean("SEARCH", false)) {
            pageCurlView.setHadithsIdList(mCallback.getCursorReference());
        } else {
            pageCurlView.setHadithsIdList(DBHelper
                    .getInstance(getActivity()).getAllChapterHadithsIdList(
                            getArguments().getInt("CHAPTER")));
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The settings item is removed while a hadith is open.
        menu.removeItem(R.id.menu_settings);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item
                .getTitle().toString()
                .equalsIgnoreCase(getResources().getString(R.string.share))) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // Shares the text of the page being read, found from the id list and the current
            // index, followed by the app link.
            sendIntent.putExtra(Intent.EXTRA_TEXT, DBHelper
                    .getInstance(getActivity()).getHadithTextforPageCurlView(
                            pageCurlView.getHadithsIdList(),
                            pageCurlView.getmIndex())
                    + appLink);
            startActivity(Intent.createChooser(sendIntent, getResources()
                    .getString(R.string.share)));
            return true;
        } else if (item
                .getTitle()
                .toString()
                .equalsIgnoreCase(getResources().getString(R.string.favorite))) {
            // Stores the hadith id at the current index, not the index itself, so the record
            // points to the hadith rather than to a page position.
            DBHelper.getInstance(getActivity()).insertNewFavoritesRecord(
                    pageCurlView.getHadithsIdList().get(
                            pageCurlView.getmIndex()));
            Toast.makeText(
                            getActivity(),
                            ArabicUtilities.reshape(getResources().getString( R.string.hadith_added_to_fav)),
                            Toast.LENGTH_SHORT).show();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
