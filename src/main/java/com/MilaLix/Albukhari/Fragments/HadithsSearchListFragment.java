/*
 * Shows the search results for the query passed in the fragment's arguments under "QUERY" and
 * opens the chosen hadith. onCreateView installs an adapter with no cursor, then runs the search
 * through the host's MainInterface on a background thread. When the search finishes, the list is
 * rebound to the result cursor and the progress dialog held by MainActivity is dismissed. A click
 * adds the row position to the same arguments bundle and asks the host to show
 * HadithsBookFragment. The host activity must implement MainInterface.
 */
package com.MilaLix.Albukhari.Fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.MilaLix.Albukhari.MainActivity;
import com.MilaLix.Albukhari.R;
import com.MilaLix.Albukhari.util.MainInterface;
import com.MilaLix.Albukhari.util.MySimpleCursorAdapter2;

public class HadithsSearchListFragment extends ListFragment {

	private MySimpleCursorAdapter2 mAdapter;
	private Cursor cursor;
	private String[] columns;
	private int[] to;
	private ListView mainListView;
	private String query;
	private MainInterface mCallback;

	/**
	 * Kept from onAttach so onPostExecute can build the adapter even though it runs after
	 * onCreateView has returned.
	 */
	private Context context;
	private View view;

	// The container Activity must implement this interface so the frag can
	// deliver messages

	/*
	 * Lifecycle of a fragment
	 * 
	 * -onAttach()--->onCreate()--->onCreateView()---->onActivityCreated()
	 * ---->onStart()--->onResume()--->onPause()--->onStop()--->onDestroyView()
	 * --->onDestroy()--->onDetach()
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		context = activity;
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
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Opts in to onCreateOptionsMenu, where items from the activity's menu are removed while
		// this list is shown.
		setHasOptionsMenu(true);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		// getArguments() must be non-null and carry "QUERY"; a missing key leaves query null, and
		// that null is passed on to performSearch.
		query = this.getArguments().getString("QUERY");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		columns = new String[] { "hadith_title" };

		to = new int[] { R.id.text1 };
		// Starts with a null cursor, so the list shows no rows until the background search
		// delivers its cursor.
		mAdapter = new MySimpleCursorAdapter2(getActivity(),
				R.layout.simple_list2, null, columns, to);

		setListAdapter(mAdapter);

		view = inflater.inflate(R.layout.simple_list, container, false);
		// The inflated layout must contain a ListView with android.R.id.list, which ListFragment
		// looks for.
		mainListView = (ListView) view.findViewById(android.R.id.list);
		mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mainListView.requestFocus();

		// Run the search off the UI thread, then show the results
		new AsyncTask<Void, Void, Cursor>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Cursor doInBackground(Void... arg0) {
				// Runs on a worker thread, so performSearch must not touch views; the cursor is
				// also kept in the field.
				cursor = mCallback.performSearch(query);
				return cursor;
			}

			@Override
			protected void onPostExecute(Cursor cursor) {
				// onPostExecute runs on the UI thread, so the adapter can be replaced here; the
				// columns/to mapping binds "hadith_title" to R.id.text1.
				mAdapter = new MySimpleCursorAdapter2(context,
						R.layout.simple_list2, cursor, columns, to);
				setListAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				view.invalidate();

				// Expects MainActivity to have created and shown this static dialog before the
				// search started.
				MainActivity.progressDialog.dismiss();

			}

		}.execute();

		return view;

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the settings and favorite entries while the search results are on screen.
		menu.removeItem(R.id.menu_settings);
		menu.removeItem(R.id.menu_favorite);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		Bundle args = this.getArguments();
		// Writes into the fragment's own arguments, so "QUERY" travels along; position is the row
		// index within the search cursor, and "SEARCH" true tells the book fragment the index
		// refers to search results.
		args.putInt("HADITH", position);
		args.putBoolean("SEARCH", true);
		mCallback.launchFragment(new HadithsBookFragment(), args);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports every item that reaches this fragment as handled.
		return true;
	}

}
