/*
 * Lists section titles (column bab_title) from a cursor holding either all favorites (isFavorite)
 * or the sections of one CHAPTER. Its arguments also choose the choice mode (MODE) and whether it
 * opens straight into a deletion action mode (ACTION_MODE). In that mode, checked favorites are
 * deleted through DBHelper and the screen is left by a back press. In normal mode a tap converts
 * the tapped row into a HADITH index relative to the chapter's first hadith and opens
 * HadithsBookFragment with the same arguments bundle. The fragment tells the activity through
 * MainInterface whether a favorites list is showing.
 */
package com.MilaLix.Albukhari.Fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.MilaLix.Albukhari.R;
import com.MilaLix.Albukhari.util.ArabicUtilities;
import com.MilaLix.Albukhari.util.DBHelper;
import com.MilaLix.Albukhari.util.MainInterface;
import com.MilaLix.Albukhari.util.MySimpleCursorAdapter;

import java.util.ArrayList;
import java.util.List;

public class HadithsListFragment extends ListFragment {

	private int ListLayoutType;
	private ListView mainListView;
	private View view;
	private Cursor cursor;
	private Context context;
	MainInterface mCallback;
	private boolean isMultiSelectionMode;
	/**
	 * Set false in onCreate; when true, each view build flips mode between single and multiple
	 * choice.
	 */
	private boolean isToggleChoiceMode;
	private boolean isDeleteActionMode;
	/**
	 * FirstHadithId is the id of the chapter's first hadith; subtracting it from a hadith id gives
	 * the page index HadithsBookFragment expects.
	 */
	private int mode, FirstHadithId;
	private String appLink;
	boolean isFavorite;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
		appLink = "\n" + getResources().getString(R.string.app_link);

		try {
			mCallback = (MainInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MainInterface");
		}
		// Set true on attach; onCreateView sets it back to false for a chapter list.
		mCallback.setFavoriteFragmentAttachedToActivity(true);
	}

	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isToggleChoiceMode = false;

		setHasOptionsMenu(true);
		setMenuVisibility(true);

		ActionBar actionBar = getActivity().getActionBar();

		setMenuVisibility(true);
		isMultiSelectionMode = false;

		// Callers pass CHOICE_MODE_MULTIPLE to get checkboxes.
		mode = getArguments().getInt("MODE", ListView.CHOICE_MODE_SINGLE);

		// ACTION_MODE true disables row taps here and starts the deletion action mode in
		// onCreateView.
		isDeleteActionMode = getArguments().getBoolean("ACTION_MODE", false);

		isFavorite = getArguments().getBoolean("isFavorite", false);

		// Favorites lists hide the Up arrow, while chapter section lists show it.
		if (isFavorite) {
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(false);
			}
		} else if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuVisibility(true);
		if (isToggleChoiceMode) {
			if (mode == ListView.CHOICE_MODE_SINGLE)
				mode = ListView.CHOICE_MODE_MULTIPLE;
			else
				mode = ListView.CHOICE_MODE_SINGLE;
		}
		ListLayoutType = android.R.layout.simple_list_item_1;

		// Multiple choice uses the built-in checkable row layout, so the checked state is visible.
		if (mode == ListView.CHOICE_MODE_MULTIPLE)
			ListLayoutType = android.R.layout.simple_list_item_multiple_choice;

		if (isFavorite) {
			mCallback.setFavoriteFragmentAttachedToActivity(true);

			cursor = DBHelper.getInstance(getActivity()).getAllFavoritesCursor();

		} else {
			int chapter = getArguments().getInt("CHAPTER");
			mCallback.setFavoriteFragmentAttachedToActivity(false);

			cursor = DBHelper.getInstance(getActivity()).getAllChapterBabsCursor(chapter);
			// Kept for onListItemClick, which turns a section's first hadith id into a page index.
			FirstHadithId = DBHelper.getInstance(getActivity()).getChapterFirstHadithId(chapter);
		}

		// Only bab_title is shown, bound to the row's text1 view; both cursors must also carry
		// _id, which the click and delete code read.
		String[] columns = new String[] { "bab_title" };
		int[] to = new int[] { android.R.id.text1 };
		MySimpleCursorAdapter dataAdapter = new MySimpleCursorAdapter(getActivity(), ListLayoutType, cursor, columns,
				to);

		setListAdapter(dataAdapter);

		view = inflater.inflate(R.layout.simple_list, container, false);
		mainListView = (ListView) view.findViewById(android.R.id.list);
		// The choice mode must match the row layout picked above, or checks would not show.
		mainListView.setChoiceMode(mode);
		dataAdapter.notifyDataSetChanged();
		if (getArguments().getBoolean("ACTION_MODE", false)) {
			// The action mode starts as soon as the view is built, so the screen opens directly in
			// deletion mode.
			getActivity().startActionMode(new ActionMode.Callback() {

				@Override
				public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode actionMode) {
					Log.e("testing", "on destroy called successfully");
					((Activity) context).onBackPressed();
					Log.e("testing", "on destroy finished successfully");
				}

				@Override
				public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
					actionMode.setTitle(ArabicUtilities.reshape(context.getResources().getString(R.string.delete_from_fave)));
					menu.add(context.getResources().getString(R.string.ok)).setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
					return true;
				}

				@Override
				public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
					// The array maps list positions to checked state and can hold unchecked
					// entries, so each value is tested. For example, rows 0 and 2 checked give
					// keys 0 and 2, and the cursor moves to each of them to read its _id.
					SparseBooleanArray checked = mainListView.getCheckedItemPositions();
					List<Integer> ids = new ArrayList<Integer>();

					for (int i = 0; i < checked.size(); i++) {
						if (checked.valueAt(i)) {
							cursor.moveToPosition(checked.keyAt(i));
							ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
						}
					}
					// All ids are read from the cursor before any record is deleted, so the
					// positions still match the rows that were checked.
					for (int i = 0; i < ids.size(); i++)
						DBHelper.getInstance(context).deleteFavoritesRecord(ids.get(i));

					Log.e("testing", "modefinish successfully");
					// finish leads to onDestroyActionMode, which leaves the screen.
					actionMode.finish();
					return true;
				}
			});
		}
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The favorite item is removed on every section list; a Delete item is added only for the
		// favorites list.
		menu.removeItem(R.id.menu_favorite);
		Log.e("actionbar test", "oncreateoptionsmenu called fave");
		if (isFavorite) {
			MenuItem m = menu.add(ArabicUtilities.reshape(getResources().getString(R.string.delete)));
			m.setIcon(android.R.drawable.ic_menu_delete);
			m.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().toString().equalsIgnoreCase(ArabicUtilities.reshape("\ufffd\ufffd\ufffd"))) {
			Bundle b = new Bundle();
			// Copies the current arguments so the new list shows the same favorites or chapter,
			// then switches it to multi-choice deletion.
			b.putAll(getArguments());
			b.putInt("MODE", ListView.CHOICE_MODE_MULTIPLE);
			b.putBoolean("ACTION_MODE", true);
			isMultiSelectionMode = true;

			mCallback.launchFragment(new HadithsListFragment(), b);

			return true;
		} else if (item.getTitle().toString().equalsIgnoreCase("share")) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, appLink);
			startActivity(Intent.createChooser(sendIntent, "Share..."));
			return true;
		} else{
			return false;
	}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Taps open nothing while deletion mode is active.
		if (!isDeleteActionMode) {
			Log.e("test", "isMultiSelectionMode" + isMultiSelectionMode + "isDeleteActionMode" + isDeleteActionMode);
			if (isFavorite) {
				// The fragment's own arguments bundle is modified in place and passed on, so the
				// book view also receives any keys already in it, such as isFavorite or SEARCH.
				Bundle b = getArguments();
				cursor.moveToPosition(position);
				int Hadithid = cursor.getInt(cursor.getColumnIndex("_id"));
				// A favorite can belong to any chapter, so its chapter and that chapter's first
				// hadith id are looked up on each tap; for example, id 150 in a chapter starting
				// at 120 opens page 30 of that chapter.
				int chapterId = DBHelper.getInstance(getActivity()).getHadithChapter(Hadithid);
				FirstHadithId = DBHelper.getInstance(getActivity()).getChapterFirstHadithId(chapterId);
				b.putInt("HADITH", Hadithid - FirstHadithId);
				b.putInt("CHAPTER", chapterId);

				mCallback.launchFragment(new HadithsBookFragment(), b);

			} else {

				Bundle b = getArguments();
				cursor.moveToPosition(position);
				// A section row's _id identifies the section. Its first hadith id minus
				// FirstHadithId gives the page, so a section starting at hadith 45 in a chapter
				// starting at 40 opens page 5.
				b.putInt("HADITH", DBHelper.getInstance(getActivity()).getBabFirstHadithId(
						cursor.getInt(cursor.getColumnIndex("_id")))
						- FirstHadithId);
				mCallback.launchFragment(new HadithsBookFragment(), b);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMenuVisibility(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView opens a new cursor each time the list is shown again
		cursor.close();
	}

}
