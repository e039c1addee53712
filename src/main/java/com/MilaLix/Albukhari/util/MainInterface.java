/*
 * Operations the host activity offers its fragments; HadithsSearchListFragment calls performSearch
 * from a background thread and launchFragment when a result is clicked.
 */
package com.MilaLix.Albukhari.util;

import android.app.Fragment;
import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

public interface MainInterface {

	public Cursor performSearch(String query);

	public ArrayList<Integer> getCursorReference();

	public void launchFragment(Fragment fragment, Bundle args);

	public void launchFragment(ListFragment fragment, Bundle args);

	public void setSearchCursor(Cursor cursor);

	public void shareToFacebook(String content);

	public String getQuery();

	public boolean isFavoriteFragmentAttachedToActivity();
	
	public boolean setFavoriteFragmentAttachedToActivity(boolean flag);

}
