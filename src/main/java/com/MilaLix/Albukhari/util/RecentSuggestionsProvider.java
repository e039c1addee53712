/*
 * Serves recent search queries as suggestions under AUTHORITY, storing each query's text only,
 * with no second line.
 */
package com.MilaLix.Albukhari.util;

import android.content.SearchRecentSuggestionsProvider;

public class RecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.MilaLix.Albukhari.util.RecentSuggestionsProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public RecentSuggestionsProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
