/*
 * Shows the chapter titles fetched from DBHelper as a plain, non-selectable list. A tap asks the
 * hosting activity, through MainInterface, to open HadithsListFragment for that chapter. onAttach
 * must have stored the activity as the callback before any click arrives, and onCreateView reloads
 * the titles each time the view is built.
 */
package com.MilaLix.Albukhari.Fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.MilaLix.Albukhari.R;
import com.MilaLix.Albukhari.util.DBHelper;
import com.MilaLix.Albukhari.util.MainInterface;
import com.MilaLix.Albukhari.util.MyListAdapter;

public class ChaptersFragment extends ListFragment {

	private int ListLayoutType;
	private ListView mainListView;
	private String[] ListItems;
	private View view;
	MainInterface mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (MainInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MainInterface");
		}
	}

	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for options-menu callbacks; onCreateOptionsMenu adds nothing, so this only
		// lets the fragment take part in menu building.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			// The chapter list hides the Up arrow, while HadithsBookFragment turns it on.
			actionBar.setDisplayHomeAsUpEnabled(false);
		}

		ListItems = DBHelper.getInstance(getActivity()).getChapters();
		ListLayoutType = android.R.layout.simple_list_item_1;

		// The adapter is set before the layout is inflated; ListFragment binds it to the view with
		// id android.R.id.list once that view exists.
		setListAdapter(new MyListAdapter<String>(getActivity(), ListLayoutType, ListItems));

		view = inflater.inflate(R.layout.simple_list, container, false);
		mainListView = (ListView) view.findViewById(android.R.id.list);
		mainListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Bundle b = new Bundle();
		// Positions are zero-based while chapter numbers start at 1, so the first row (position 0)
		// opens chapter 1.
		b.putInt("CHAPTER", position + 1);
		mCallback.launchFragment(new HadithsListFragment(), b);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMenuVisibility(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves every menu item for the activity or other fragments to handle.
		return false;
	}
}
