/*
 * Hosts two tabs in a FragmentTabHost: the chapter list (ChaptersFragment) and the favorites list
 * (HadithsListFragment started with isFavorite true). The hosting activity, reached through
 * MainInterface, keeps a flag saying whether a favorites list is attached. HadithsListFragment
 * sets that flag, onTabChanged clears it when the chapters tab is picked, and onCreateOptionsMenu
 * reads it to add or remove a Delete action. Choosing Delete launches a new HadithsListFragment in
 * multi-choice deletion mode, and Share sends the app link as plain text.
 */
package com.MilaLix.Albukhari.Fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.MilaLix.Albukhari.R;
import com.MilaLix.Albukhari.util.ArabicUtilities;
import com.MilaLix.Albukhari.util.FragmentTabHost;
import com.MilaLix.Albukhari.util.MainInterface;

public class Chapters_favoritesFragment extends Fragment implements TabHost.OnTabChangeListener {

    /**
     * Tab tags; onTabChanged compares the selected tab id against CHAPTERS_FRAGMENT, ignoring
     * case.
     */
    private static final String CHAPTERS_FRAGMENT = "chapters";
    private static final String FAVORITES_FRAGMENT = "favorites";
    private View view;
    private Menu menu_Action_bar;
    private String appLink;
    private FragmentTabHost mTabHost;
    MainInterface mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Built in onAttach because getResources needs the attached activity; the leading newline
        // puts the link on its own line.
        appLink = "\n"
                + getResources().getString(R.string.app_link);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (MainInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MainInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(false);

        Log.e("test", "tab oncreateview called");
        view = inflater.inflate(R.layout.chapter_and_favorite_view, container,
                false);

        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // setup must run before addTab; R.id.realtabcontent is the container the tab fragments are
        // placed into, managed by the activity's fragment manager.
        mTabHost.setup(getActivity(), getFragmentManager(), R.id.realtabcontent);

        // Arguments for the favorites tab only; the chapters tab gets null, since ChaptersFragment
        // reads no arguments.
        Bundle b = new Bundle();
        b.putBoolean("isFavorite", true);

        mTabHost.addTab(
                mTabHost.newTabSpec(CHAPTERS_FRAGMENT).setIndicator(
                        ArabicUtilities.reshape(getResources().getString(R.string.table_of_content))), ChaptersFragment.class,
                null);

        mTabHost.addTab(
                mTabHost.newTabSpec(FAVORITES_FRAGMENT).setIndicator(
                        ArabicUtilities.reshape(getResources().getString(R.string.favorite))),
                HadithsListFragment.class, b);

        mTabHost.setOnTabChangedListener(this);
        mTabHost.setCurrentTab(mTabHost.getCurrentTab());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu_Action_bar = menu;
        menu_Action_bar.removeItem(R.id.menu_favorite);
        Log.e("actionbar test", "oncreateoptionsmenu called tabhost");
        Log.e("test", mCallback.isFavoriteFragmentAttachedToActivity() + "");
        // The flag lives in the activity and is true while a favorites list is attached, so Delete
        // appears only when the favorites tab is showing.
        if (mCallback.isFavoriteFragmentAttachedToActivity()) {
            MenuItem m = menu.add(ArabicUtilities.reshape(getResources().getString(R.string.delete)));
            m.setIcon(android.R.drawable.ic_menu_delete);
            m.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            // Otherwise any existing item whose title matches the reshaped Delete text is removed,
            // so returning to the chapters tab takes the action away.
            for (int i = 0; i < menu.size(); i++)
                if (menu.getItem(i).getTitle().toString()
                        .equalsIgnoreCase(ArabicUtilities.reshape(getResources().getString(R.string.delete)))) {
                    menu.removeItem(menu.getItem(i).getItemId());
                }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items are matched by title text, because the Delete item is added with menu.add and has
        // no id of its own; the comparison uses the same reshaped string that created it.
        if (item.getTitle().toString()
                .equalsIgnoreCase(ArabicUtilities.reshape(getResources().getString(R.string.delete)))) {
            Bundle b = new Bundle();
            // Together with ACTION_MODE, the multiple choice mode opens the favorites list for
            // multi-select deletion.
            b.putInt("MODE", ListView.CHOICE_MODE_MULTIPLE);
            b.putBoolean("ACTION_MODE", true);
            // isFavorite makes the new list load the favorites cursor instead of one chapter's
            // sections.
            b.putBoolean("isFavorite", true);

            mCallback.launchFragment(new HadithsListFragment(), b);

            return true;
        } else if (item
                .getTitle().toString()
                .equalsIgnoreCase(getResources().getString(R.string.share))) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // Only the app link is shared from this screen, through a chooser titled with the
            // share string.
            sendIntent.putExtra(Intent.EXTRA_TEXT, appLink);
            startActivity(Intent.createChooser(sendIntent,
                    getResources().getString(R.string.share)));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTabChanged(String tabId) {
        if (tabId.equalsIgnoreCase(CHAPTERS_FRAGMENT)) {
            // Only the chapters tab clears the flag; switching to favorites relies on
            // HadithsListFragment setting it when it attaches or builds its view.
            mCallback.setFavoriteFragmentAttachedToActivity(false);
        }
    }

}
