/*
 * Serves the app's hadith, chapter, bab and favorites data from a prebuilt SQLite file bundled as
 * an asset. createDataBase sets the file up. If nothing can be opened at the database path, it
 * lets the helper create a file, closes it, and overwrites it with the asset. It then adds the
 * favorites table through openDataBase, which leaves mDataBase open read-write. Nearly every query
 * uses mDataBase when it is set and the helper's readable database otherwise, so reads still work
 * after close(). Methods that return a Cursor leave it open for the caller to close, and display
 * strings are passed through ArabicUtilities for reshaping and diacritic removal.
 */
package com.MilaLix.Albukhari.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.MilaLix.Albukhari.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Wraps a prebuilt SQLite database that ships in the assets folder under the name in
 * R.string.db_name. The asset file is copied to the app's database file when there is none, and
 * most reads go through mDataBase when it is set, or through the helper's own readable database
 * otherwise.
 */
public class DBHelper extends SQLiteOpenHelper {
	// Full path of the application database file.
	private static File DB_PATH;
	/**
	 * Set by every constructor call from R.string.db_name, and used both as the asset file name
	 * and as the database file name.
	 */
	private static String DATABASE_NAME;
	/**
	 * onUpgrade rebuilds the schema for any database older than version 2.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * COL_KEY_ID and COL_KEY_BABID are both "_id", so the same column name means the hadith key or
	 * the bab key depending on the table queried.
	 */
	public static final String COL_KEY_ID = "_id",
			COL_KEY_HADITH = "hadith",
			COL_KEY_CHAPTER = "chapter", 
			COL_KEY_HADITH_TITLE = "hadith_title",
			COL_KEY_CHAPTER_TITLE = "chapter_title",
			COL_KEY_BAB = "bab",
			COL_KEY_BAB_TITLE = "bab_title",
			COL_KEY_BABID = "_id",
			COL_KEY_FAVORITE_HADITH_ID = "favorite_hadith_id";
	/**
	 * Column in the babs table that links a bab to its chapter; getAllChapterBabsList and
	 * getAllChapterBabsCursor filter on it.
	 */
	private static final String COL_KEY_CHAPTER_ID = "chapter_id";
	/**
	 * Used as the key column for both chapters and babs lookups, since both tables key on _id.
	 */
	private static final String COL_KEY_CHAPTERID = "_id";

	private static final String TABLE_CHAPTERS = "chapters",
			TABLE_Hadiths = "hadiths",
			TABLE_BABS = "babs",
			TABLE_FAVORITES = "favorites";

	/**
	 * A read-write connection opened directly by openDataBase, outside SQLiteOpenHelper's own
	 * connection. It is set only on the copy path and reset to null by close(). Most queries
	 * prefer it when it is non-null.
	 */
	private SQLiteDatabase mDataBase = null;
	private final Context mContext;

	private static final String TAG = "DBHelper";

	/**
	 * Shared instance handed out by getInstance. The check and the assignment there are not
	 * synchronized.
	 */
	private static DBHelper mInstance = null;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DBHelper(Context context) {
		// The helper's file name comes from the same resource as DATABASE_NAME, so the helper and
		// the direct openDatabase calls use the same file at DB_PATH.
		super(context, context.getResources().getString(R.string.db_name),
				null, DATABASE_VERSION);
		this.mContext = context;
		DATABASE_NAME = mContext.getResources().getString(R.string.db_name);
		// getDatabasePath only resolves the path; it does not create the file.
		DB_PATH = mContext.getDatabasePath(DATABASE_NAME);
	}

	/**
	 * The first call builds the instance; every later call returns it, whatever context is passed.
	 */
	public static DBHelper getInstance(Context context) {
		/**
		 * use the application context, this will ensure that you dont
		 * accidentally leak an Activitys context
		 */
		if (mInstance == null) {
			mInstance = new DBHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This schema matches what the query methods expect. The favorites table is not created
		// here, and is only made after an asset copy in reCreateFavoritesTable.
		db.execSQL("CREATE TABLE " + TABLE_Hadiths +
				"( _id INTEGER PRIMARY KEY NOT NULL," +
				" hadith TEXT NOT NULL,"+
			      	" chapter INTEGER,"+
				" hadith_title TEXT NOT NULL,"+
				" bab "+
				"INTEGER NOT NULL);");

		// Speeds up the many queries that filter hadiths by chapter.
		db.execSQL("CREATE INDEX TABLE_Hadiths_CHAPTER_IDX ON "+TABLE_Hadiths+" (chapter)");

		db.execSQL("CREATE TABLE " + TABLE_CHAPTERS +
				"( _id INTEGER PRIMARY KEY NOT NULL, " +
				"chapter_title TEXT NOT NULL );");

		db.execSQL("CREATE TABLE " + TABLE_BABS +
				"( _id INTEGER PRIMARY KEY NOT NULL, "+
				"chapter_id INTEGER NOT NULL, "+
				"bab_title TEXT NOT NULL"+
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
		// A version-1 database loses all four tables, favorites included. onCreate then rebuilds
		// only the three content tables, empty and without a favorites table.
		if (oldVersion < 2) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_Hadiths);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAPTERS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BABS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
			onCreate(db);
		}

	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public boolean createDataBase() {
		// True means some file at DB_PATH could be opened; its contents are not checked.
		boolean dbExists = checkDataBase();
		Log.d(TAG, "dbexists = " + dbExists);
		if (dbExists) {
			// the database is already there, with its favorites
			return true;
		} else {
			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			getReadableDatabase();
			// Releases the helper's connection, and mDataBase if set, before the file is
			// overwritten by the copy.
			close();
			return copyDataBase();
		}
	}

	/**
	 * Opens a fresh read-only connection on every call. The caller owns it, and close() on this
	 * helper does not close it.
	 */
	public SQLiteDatabase getDatabase() {
		return SQLiteDatabase
				.openDatabase(DB_PATH.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		Log.d(TAG, "checkDB called");
		SQLiteDatabase checkDB = null;

		try {
			// Opening read-only fails when no file exists. Any exception, including one from an
			// unreadable file, is treated as "not there".
			checkDB = SQLiteDatabase.openDatabase(DB_PATH.getPath(), null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (Exception e) {
			// database does't exist yet.
			Log.d(TAG, "checkDB resulted in exception. likely database not there");

		}

		if (checkDB != null) {
			// Closes the probe connection so checking leaves no open handle.
			checkDB.close();
		}
		Log.d(TAG, "checkdatabase returning " + (checkDB != null));
		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 */
	private boolean copyDataBase() {
		// Any exception while opening, copying or creating the favorites table makes the method
		// return false.
		try {
			// Open your local db as the input stream
			InputStream myInput = mContext.getAssets().open(DATABASE_NAME);

			// Path to the just created empty db
			String outFileName = DB_PATH.getPath();

			// Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
			Log.d(TAG, "database copied");
			// Runs only after a fresh copy. The CREATE has no IF NOT EXISTS, so a copied file that
			// already holds a favorites table makes this throw, and copyDataBase then returns
			// false.
			reCreateFavoritesTable();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Leaves mDataBase open read-write, so later reads, deleteRecord and deleteAllRecords go
	 * through it.
	 */
	private void reCreateFavoritesTable() {
		mDataBase = openDataBase();
		mDataBase.execSQL("CREATE TABLE "+TABLE_FAVORITES+"( "
				+ "favorite_hadith_id INTEGER PRIMARY KEY NOT NULL"
				+");");
		Log.e(TAG, "create table called in reCreateFavoritesTable");
	}

	/**
	 * Closes any previous direct connection first, so at most one is held. Throws SQLException if
	 * the file cannot be opened read-write.
	 */
	public SQLiteDatabase openDataBase() throws SQLException {
		if (mDataBase != null && mDataBase.isOpen()) {
			mDataBase.close();
		}
		mDataBase = SQLiteDatabase.openDatabase(DB_PATH.getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		Log.d(TAG, "opendatabase resulted in mDataBase = " + mDataBase);
		return mDataBase;

	}

	@Override
	public synchronized void close() {

		// mDataBase was opened outside SQLiteOpenHelper, so it must be closed by hand before the
		// helper closes its own connection. Once it is closed, reads go through the helper's own
		// database.
		if (mDataBase != null)
			mDataBase.close();
		mDataBase = null;

		// Closes the helper's own connection, which getReadableDatabase or getWritableDatabase
		// will reopen on the next use.
		super.close();

	}

	public long getMaxHadithId() {
		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		long maxId = 0;
		// An aggregate with no GROUP BY yields exactly one row, so the loop below runs once.
		Cursor cursor = db.rawQuery("SELECT MAX(_id) AS max_id FROM "
				+ TABLE_Hadiths + "", null);

		if (cursor.moveToFirst()) {
			do {
				maxId = cursor.getInt(0);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return maxId;
	}

	/**
	 * _id is left out, so SQLite assigns it as the INTEGER PRIMARY KEY rowid. The write goes
	 * through the helper's writable database rather than mDataBase, and that connection is closed
	 * afterwards.
	 */
	public void insertRecord(String hadith, int chapter, String hadith_title, int bab) {
		ContentValues cv = new ContentValues();
		cv.put(COL_KEY_HADITH, hadith);
		cv.put(COL_KEY_CHAPTER, chapter);
		cv.put(COL_KEY_HADITH_TITLE, hadith_title);
		cv.put(COL_KEY_BAB, bab);

		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(TABLE_Hadiths, null, cv);
		db.close();
	}

	/**
	 * favorite_hadith_id is the primary key, so adding an id already present fails.
	 * SQLiteDatabase.insert reports this by returning -1 rather than throwing, and the result is
	 * ignored here.
	 */
	public void insertNewFavoritesRecord(int hadithID) {
		ContentValues cv = new ContentValues();
		cv.put(COL_KEY_FAVORITE_HADITH_ID, hadithID);

		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(TABLE_FAVORITES, null, cv);
		db.close();
	}

	/**
	 * Only the text, chapter and title columns change; bab keeps its value. An unknown id updates
	 * no rows.
	 */
	public void updateRecord(int id, String hadith, int chapter,
			String hadith_title) {
		ContentValues cv = new ContentValues();
		cv.put(COL_KEY_HADITH, hadith);
		cv.put(COL_KEY_CHAPTER, chapter);
		cv.put(COL_KEY_HADITH_TITLE, hadith_title);

		SQLiteDatabase db = this.getWritableDatabase();

		db.update(TABLE_Hadiths, cv, COL_KEY_ID + "=? ",
				new String[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * True only when exactly one row was removed. It is false whenever mDataBase is null, for
	 * example after close() or when createDataBase found an existing file.
	 */
	public boolean deleteRecord(int id) {
		return mDataBase != null && mDataBase.delete(TABLE_Hadiths,
				COL_KEY_ID + "=? ", new String[] { String.valueOf(id) }) == 1;
	}

	public void deleteFavoritesRecord(int id) {
		// The delete itself uses the helper's writable database, but runs only while mDataBase is
		// set; otherwise the call does nothing.
		if (mDataBase != null) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_FAVORITES, COL_KEY_FAVORITE_HADITH_ID + "=? ",
					new String[] { String.valueOf(id) });
		}
	}

	public int deleteAllRecords() {
		// A WHERE of "1" matches every row, so this returns the number of rows deleted, or -1 when
		// there is no direct connection.
		return mDataBase != null ? mDataBase.delete(TABLE_Hadiths, "1", null)
				: -1;
	}

	/**
	 * Returns the full hadith texts of one chapter in the order the query yields them, or an empty
	 * list when the chapter has none.
	 */
	public ArrayList<String> getAllChapterHadiths(int chapter) {
		ArrayList<String> hadithList = new ArrayList<String>();

		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();

		Cursor cursor = db.query(TABLE_Hadiths,
				new String[] { COL_KEY_HADITH }, COL_KEY_CHAPTER + " =?",
				new String[] { String.valueOf(chapter) }, null, null, null,
				null);
		// moving our cursor to first
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();

			// Loop through all Rows and add to list
			int i = 0;
			// Walks the rows by count after the first move, which visits each row exactly once.
			while (i < cursor.getCount()) {
				hadithList.add(i,
						cursor.getString(cursor.getColumnIndex(COL_KEY_HADITH)));
				cursor.moveToNext();
				i++;
			}
		}
		cursor.close();
		return hadithList;
	}

	/**
	 * Builds "id. title" entries. For example, id 12 with title "ab{c" and the preference off
	 * gives "12. abc", with every mark from U+064B to U+0652 also removed.
	 */
	public ArrayList<String> getAllChapterHadithsList(int chapter) {
		ArrayList<String> hadithList = new ArrayList<String>();

		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();

		Cursor cursor = db.query(TABLE_Hadiths, new String[] {
				COL_KEY_HADITH_TITLE, COL_KEY_ID }, COL_KEY_CHAPTER + " =?",
				new String[] { String.valueOf(chapter) }, null, null, null,
				null);
		// moving our cursor to first
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			// Strip diacritics if setting is set to false
			boolean diacritics = PreferenceManager.getDefaultSharedPreferences(
					mContext).getBoolean("diacritics", false);
			// Loop through all Rows and add to list
			int i = 0;
			while (i < cursor.getCount()) {
				if (diacritics) {
					hadithList.add(
							i,
							cursor.getInt(cursor.getColumnIndex(COL_KEY_ID))
									+ ". "
									+ cursor.getString(cursor
											.getColumnIndex(COL_KEY_HADITH_TITLE)));
				} else {
					hadithList
							.add(i,
									cursor.getInt(cursor.getColumnIndex(COL_KEY_ID))
											+ ". "
											+ cursor.getString(
													cursor.getColumnIndex(COL_KEY_HADITH_TITLE))
													.replace("{", "")
													.replaceAll("\u064B", "")
													.replaceAll("\u064C", "")
													.replaceAll("\u064D", "")
													.replaceAll("\u064E", "")
													.replaceAll("\u064F", "")
													.replaceAll("\u0650", "")
													.replaceAll("\u0651", "")
													.replaceAll("\u0652", ""));
				}
				cursor.moveToNext();
				i++;
			}
		}
		cursor.close();
		return hadithList;
	}

	/**
	 * Same "id. title" format and stripping as getAllChapterHadithsList, but for babs, matched on
	 * chapter_id.
	 */
	public ArrayList<String> getAllChapterBabsList(int chapter) {
		ArrayList<String> babList = new ArrayList<String>();

		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();

		Cursor cursor = db.query(TABLE_BABS, new String[] {
				COL_KEY_BAB_TITLE, COL_KEY_BABID }, COL_KEY_CHAPTER_ID + " =?",
				new String[] { String.valueOf(chapter) }, null, null, null,
				null);
		// moving our cursor to first
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			// Strip diacritics if setting is set to false
			boolean diacritics = PreferenceManager.getDefaultSharedPreferences(
					mContext).getBoolean("diacritics", false);
			// Loop through all Rows and add to list
			int i = 0;
			while (i < cursor.getCount()) {
				if (diacritics) {
					babList.add(
							i,
							cursor.getInt(cursor.getColumnIndex(COL_KEY_BABID))
									+ ". "
									+ cursor.getString(cursor
											.getColumnIndex(COL_KEY_BAB_TITLE)));
				} else {
					babList
							.add(i,
									cursor.getInt(cursor.getColumnIndex(COL_KEY_BABID))
											+ ". "
											+ cursor.getString(
													cursor.getColumnIndex(COL_KEY_BAB_TITLE))
													.replace("{", "")
													.replaceAll("\u064B", "")
													.replaceAll("\u064C", "")
													.replaceAll("\u064D", "")
													.replaceAll("\u064E", "")
													.replaceAll("\u064F", "")
													.replaceAll("\u0650", "")
													.replaceAll("\u0651", "")
													.replaceAll("\u0652", ""));
				}
				cursor.moveToNext();
				i++;
			}
		}
		cursor.close();
		return babList;
	}

	/**
	 * Returns bab_title and _id, with the cursor before its first row; the caller must close it.
	 */
	public Cursor getAllChapterBabsCursor(int chapter) {
		Cursor cursor;
		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();

		cursor = db.query(TABLE_BABS, new String[] { COL_KEY_BAB_TITLE,
				COL_KEY_BABID }, COL_KEY_CHAPTER_ID + " =?",
				new String[] { String.valueOf(chapter) }, null, null, null,
				null);

		return cursor;
	}

	/**
	 * Has _id, chapter and bab but no text column, so getCursorHadith fetches the text by id for
	 * this cursor.
	 */
	public Cursor getAllChapterHadithsListCursor(int chapter) {
		Cursor cursor;
		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();

		cursor = db.query(TABLE_Hadiths, new String[] {
				COL_KEY_ID, COL_KEY_CHAPTER,COL_KEY_BAB}, COL_KEY_CHAPTER + " =?",
				new String[] { String.valueOf(chapter) }, null, null, null,
				null);

		return cursor;
	}

	/**
	 * Ids of one chapter's hadiths in query order; empty when the chapter has none.
	 */
	public ArrayList<Integer> getAllChapterHadithsIdList(int chapter) {
		ArrayList<Integer> IdList = new ArrayList<Integer>();

		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();

		Cursor cursor = db.query(TABLE_Hadiths, new String[] { COL_KEY_ID },
				COL_KEY_CHAPTER + " =?",
				new String[] { String.valueOf(chapter) }, null, null, null,
				null);
		// moving our cursor to first
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();

			// Loop through all Rows and add to list
			int i = 0;
			while (i < cursor.getCount()) {
				IdList.add(i, cursor.getInt(cursor.getColumnIndex(COL_KEY_ID)));
				cursor.moveToNext();
				i++;
			}
		}
		cursor.close();
		return IdList;
	}

	/**
	 * Reads _id from any cursor that has it, such as one from search. It leaves the cursor open
	 * and positioned past the last row.
	 */
	public ArrayList<Integer> getSearchHadithsIds(Cursor cursor) {
		ArrayList<Integer> IdList = new ArrayList<Integer>();
		// moving our cursor to first
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();

			// Loop through all Rows and add to list
			int i = 0;
			while (i < cursor.getCount()) {
				IdList.add(i, cursor.getInt(cursor.getColumnIndex(COL_KEY_ID)));
				cursor.moveToNext();
				i++;
			}
		}
		return IdList;
	}

	/**
	 * An unknown id gives "".
	 */
	public String getHadith(int hadithId) {
		// Returns the text of the first matching row.
		String hadith;
		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		Cursor cursor = db.query(TABLE_Hadiths,
				new String[] { COL_KEY_HADITH }, COL_KEY_ID + " =?",
				new String[] { Integer.toString(hadithId) }, null, null, null,
				null);
		// moving our cursor to first
		if (cursor.moveToFirst()) {
			hadith = cursor.getString(cursor.getColumnIndex(COL_KEY_HADITH));
		} else {
			hadith = "";
		}
		cursor.close();
		return hadith;
	}

	/**
	 * Returns "" when no chapter has this id.
	 */
	public String getChapterTitle(int id) {
		String chapterTitle;

		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();

		Cursor cursor = db.query(TABLE_CHAPTERS,
				new String[] { COL_KEY_CHAPTER_TITLE }, COL_KEY_CHAPTERID
						+ " =?", new String[] { Integer.toString(id) }, null,
				null, null, null);
		// moving our cursor to first
		if (cursor.moveToFirst()) {
			chapterTitle = cursor.getString(cursor
					.getColumnIndex(COL_KEY_CHAPTER_TITLE));
		} else {
			chapterTitle = "";
		}
		cursor.close();
		return chapterTitle;
	}

	/**
	 * Matches on babs._id, because COL_KEY_CHAPTERID is "_id"; returns "" for an unknown id.
	 */
	public String getBabTitle(int id) {
		String babTitle;

		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();

		Cursor cursor = db.query(TABLE_BABS, new String[] { COL_KEY_BAB_TITLE },
				COL_KEY_CHAPTERID + " =?", new String[] { Integer.toString(id) }, null,
				null, null, null);
		// moving our cursor to first
		if (cursor.moveToFirst()) {
			babTitle = cursor.getString(cursor
					.getColumnIndex(COL_KEY_BAB_TITLE));
		} else {
			babTitle = "";
		}
		cursor.close();
		return babTitle;
	}

	/**
	 * Moves the cursor to position, then builds "chapter\nbab\nid. text". For example, chapter
	 * "A", bab "B", id 7 gives "A\nB\n7. text" before reshaping. "{" is removed from the text, and
	 * removeDiacritics receives mContext.
	 */
	public String getCursorHadith(Cursor cursor, int position) {
		String hadith;
		cursor.moveToPosition(position);
		int hadithId = cursor.getInt(cursor.getColumnIndex(COL_KEY_ID));
		// The "id. " prefix is only added when SDK_INT is above HONEYCOMB (11).
		String hadithIdStr = (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ? hadithId + ". " : "");
		// getColumnIndex returns -1 when the cursor lacks the column, as with
		// getAllChapterHadithsListCursor.
		if (cursor.getColumnIndex(COL_KEY_HADITH) == -1) {
			hadith = getHadith(hadithId).replace("{", "");
		} else {
			hadith = cursor.getString(cursor.getColumnIndex(COL_KEY_HADITH))
					.replace("{", "");
		}
		int chapterId = cursor.getInt(cursor.getColumnIndex(COL_KEY_CHAPTER));
		int babId = cursor.getInt(cursor.getColumnIndex(COL_KEY_BAB));
		String chapter = getChapterTitle(chapterId);
		String bab = getBabTitle(babId);
		return ArabicUtilities.removeDiacritics(
				ArabicUtilities.reshape(chapter + "\n" + bab + "\n" + hadithIdStr +
						hadith), mContext);

	}
	/**
	 * Positioned on the matching row, or past the end for an unknown id. The caller must close it.
	 */
	public Cursor getHadithCursor(int hadithId) {
		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		Cursor cursor = db.query(TABLE_Hadiths,
				new String[] { COL_KEY_HADITH,COL_KEY_ID,COL_KEY_CHAPTER, COL_KEY_BAB},
				COL_KEY_ID + " =?", new String[] { Integer.toString(hadithId) },
				null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}
	/**
	 * An unknown id throws when the chapter column is read.
	 */
	public int getHadithChapter(int hadithId) {
		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		Cursor cursor = db.query(TABLE_Hadiths,
				new String[] { COL_KEY_HADITH,COL_KEY_ID,COL_KEY_CHAPTER, COL_KEY_BAB},
				COL_KEY_ID + " =?", new String[] { Integer.toString(hadithId) },
				null, null, null, null);
		cursor.moveToFirst();
		int chapter = cursor.getInt(cursor.getColumnIndex(COL_KEY_CHAPTER));
		cursor.close();
		return chapter;
	}

	/**
	 * position indexes hadithIdList. Chapter and bab come from the cursor, while the text is
	 * fetched by a second query through getHadith.
	 */
	public String getHadithTextforPageCurlView(ArrayList<Integer> hadithIdList,
			int position) {
		Cursor cursor = getHadithCursor(hadithIdList.get(position));
		int hadithId = hadithIdList.get(position);
		String hadithIdStr = (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ? hadithId + ". " : "");
		String hadith = getHadith(hadithId);
		int chapterId = cursor.getInt(cursor.getColumnIndex(COL_KEY_CHAPTER));
		int babId = cursor.getInt(cursor.getColumnIndex(COL_KEY_BAB));
		String chapter = getChapterTitle(chapterId);
		String bab = getBabTitle(babId);
		cursor.close();
		return ArabicUtilities.removeDiacritics(
				ArabicUtilities.reshape(chapter + "\n" + bab + "\n" + hadithIdStr +
						hadith), mContext);
	}
	/**
	 * Only reshapes here; no diacritic removal and no hadith text, and the result ends with a
	 * newline.
	 */
	public String getCursorHadithBabandChapter(Cursor cursor, int position) {
		cursor.moveToPosition(position);
		int chapterId = cursor.getInt(cursor.getColumnIndex(COL_KEY_CHAPTER));
		int babId = cursor.getInt(cursor.getColumnIndex(COL_KEY_BAB));
		String chapter = getChapterTitle(chapterId);
		String bab = getBabTitle(babId);
		return ArabicUtilities.reshape(chapter + "\n" + bab + "\n");
	}

	/**
	 * Returns _id and hadith_title, already moved to the first row; the caller must close it.
	 */
	public Cursor getAllChapterHadithsCursor(int chapter) {
		Cursor cursor;
		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		cursor = db.query(TABLE_Hadiths,
				new String[] { COL_KEY_ID, COL_KEY_HADITH_TITLE },
				COL_KEY_CHAPTER + " =?",
				new String[] { String.valueOf(chapter) }, null, null, null,
				null);
		// moving our cursor to first
		cursor.moveToFirst();
		return cursor;
	}
	/**
	 * With no ORDER BY, "first" is the first row SQLite returns. Returns 0 when the chapter has no
	 * hadiths.
	 */
	public int getChapterFirstHadithId(int chapter) {
		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		int hadith_id = 0;
		Cursor cursor = db.query(TABLE_Hadiths, new String[] { COL_KEY_ID },
				COL_KEY_CHAPTER + " =?",
				new String[] { String.valueOf(chapter) }, null, null, null,
				null);
		// moving our cursor to first
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			hadith_id = cursor.getInt(cursor.getColumnIndex(COL_KEY_ID));
		}
		cursor.close();
		return hadith_id;
	}
	/**
	 * Same as getChapterFirstHadithId, but filtered by bab; returns 0 when nothing matches.
	 */
	public int getBabFirstHadithId(int bab) {
		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		int hadith_id = 0;
		Cursor cursor = db.query(TABLE_Hadiths, new String[] { COL_KEY_ID },
				COL_KEY_BAB + " =?",
				new String[] { String.valueOf(bab) }, null, null, null,
				null);
		// moving our cursor to first
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			hadith_id = cursor.getInt(cursor.getColumnIndex(COL_KEY_ID));
		}
		cursor.close();
		return hadith_id;
	}

	/**
	 * Normalises both sides before LIKE. The input is reshaped, its U+0629 becomes U+0647, U+0622,
	 * U+0623 and U+0625 become U+0627, and each space becomes a wildcard, so "ab cd" becomes
	 * "%ab%cd%". The stored text gets the same letter folds plus removal of U+064B to U+0652.
	 */
	public Cursor search(String like_str) {
		like_str = ArabicUtilities.reshape(like_str);
		// lower is applied first, then the twelve replace calls from the innermost outwards: eight
		// removals followed by four letter folds.
		String queryString = "SELECT _id, hadith_title, bab, chapter FROM " + TABLE_Hadiths
			    + " WHERE replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower("
			    + COL_KEY_HADITH + "), '\u064B',''), '\u064C',''), '\u064D',''), '\u064E',''), '\u064F',''), '\u0650',''),'\u0651','') ,'\u0652',''),'\u0629','\u0647'),'\u0622','\u0627'),'\u0623','\u0627'),'\u0625','\u0627') LIKE ?";

		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		return db.rawQuery(queryString,
				new String[] { "%" + like_str.replace("\u0629","\u0647").replace("\u0622","\u0627").replace("\u0623","\u0627").replace("\u0625","\u0627").replace(" ", "%") + "%" });
	}
	/**
	 * Builds only the LIKE argument, with the same folds as search; unlike search, it does not
	 * reshape the input first. It pairs with getSearchSqlString.
	 */
	public String[] getSearchSQLArgs(String like_str) {
		return new String[] { "%" + like_str.replace("\u0629","\u0647").replace("\u0622","\u0627").replace("\u0623","\u0627").replace("\u0625","\u0627").replace(" ", "%") + "%" };
	}

	/**
	 * Uses the same matching as search, but does not reshape the input and also returns bab and
	 * chapter titles through the joins.
	 */
	public Cursor searchMod(String like_str) {
		// Each matching hadith comes back once, with the titles of its own bab and chapter.
		String queryString = "SELECT hadiths._id, hadiths.hadith_title, hadiths.bab, hadiths.chapter, babs.bab_title, chapters.chapter_title"
				+ " FROM "
				+ TABLE_Hadiths
				+ " INNER JOIN "
				+ TABLE_BABS
				+ " ON babs._id = hadiths.bab INNER JOIN "
				+ TABLE_CHAPTERS
				+ " ON chapters._id = hadiths.chapter WHERE replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower("
				+ COL_KEY_HADITH
				+ "), '\u064B',''), '\u064C',''), '\u064D',''), '\u064E',''), '\u064F',''), '\u0650',''),'\u0651','') ,'\u0652',''),'\u0629','\u0647'),'\u0622','\u0627'),'\u0623','\u0627'),'\u0625','\u0627') LIKE ?";

		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		return db.rawQuery(queryString,
				new String[] { "%" + like_str.replace("\u0629","\u0647").replace("\u0622","\u0627").replace("\u0623","\u0627").replace("\u0625","\u0627").replace(" ", "%") + "%" });
	}

	/**
	 * Exact text match; returns the first matching id, or -1 when none matches.
	 */
	public int getHadithID(String hadith) {
		int hadith_id = -1;
		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();

		Cursor cursor = db.query(TABLE_Hadiths, new String[] { COL_KEY_ID },
				COL_KEY_HADITH + " =?", new String[] { hadith }, null, null,
				null, null);

		if (cursor.moveToFirst()) {
			hadith_id = cursor.getInt(0);
		}
		cursor.close();

		return hadith_id;
	}

	public String getChapter(int chapterId) {
		String chapter = "";
		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();

		Cursor cursor = db.query(TABLE_CHAPTERS,
				new String[] { COL_KEY_CHAPTER_TITLE }, COL_KEY_CHAPTERID
						+ " =?", new String[] { String.valueOf(chapterId) },
				null, null, null, null);
		if (cursor.moveToFirst()) {
			// Tightens " , " to ", ", so "a , b" becomes "a, b". Returns "" for an unknown id.
			chapter = cursor.getString(0).replace(" , ", ", ");
		}
		cursor.close();
		return chapter;
	}

	/**
	 * Returns null, not an empty array, when the chapters table is empty. Numbering follows row
	 * position (i + 1), not _id.
	 */
	public String[] getChapters() {
		String[] chapters = null;

		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		Cursor cursor = db.query(TABLE_CHAPTERS,
				new String[] { COL_KEY_CHAPTER_TITLE }, null, null, null, null,
				null, null);
		Log.d(TAG, "chapter cursor count is " + cursor.getCount());
		if (cursor.moveToFirst()) {
			chapters = new String[cursor.getCount()];
			cursor.moveToFirst();
			int i = 0;
			while (i < cursor.getCount()) {
				String str = "";
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
					str = (i + 1) + ". ";

				chapters[i] = ArabicUtilities.reshape(str
						+ cursor.getString(cursor
								.getColumnIndex(COL_KEY_CHAPTER_TITLE)));
				cursor.moveToNext();
				i++;
			}
		}
		cursor.close();

		if (chapters != null)
			Log.d(TAG, "chapter content is " + chapters.toString());
		return chapters;
	}

	/**
	 * Every hadith id in the order the unfiltered query returns them.
	 */
	public ArrayList<Integer> getHadithsIDs() {
		ArrayList<Integer> hadithIDsList = new ArrayList<Integer>();

		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		Cursor cursor = db.query(TABLE_Hadiths, new String[] { COL_KEY_ID },
				null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				hadithIDsList.add(cursor.getInt(cursor
						.getColumnIndex(COL_KEY_ID)));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return hadithIDsList;
	}

	/**
	 * The array is bound as selection arguments to a single "=?", so it must hold exactly one
	 * text.
	 */
	public ArrayList<Integer> getHadithsIDs(String[] hadith) {
		ArrayList<Integer> hadithIDsList = new ArrayList<Integer>();

		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		Cursor cursor = db.query(TABLE_Hadiths, new String[] { COL_KEY_ID },
				COL_KEY_HADITH + " =?", hadith, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				hadithIDsList.add(cursor.getInt(cursor
						.getColumnIndex(COL_KEY_ID)));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return hadithIDsList;
	}

	/**
	 * Same lookup as getHadithsIDs(String[]), but returns the ids as strings.
	 */
	public ArrayList<String> getHadithsIDsfromHadith(String[] hadith) {
		ArrayList<String> hadithIDsList = new ArrayList<String>();

		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		Cursor cursor = db.query(TABLE_Hadiths, new String[] { COL_KEY_ID },
				COL_KEY_HADITH + " =?", hadith, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				hadithIDsList.add(cursor.getString(cursor
						.getColumnIndex(COL_KEY_ID)));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return hadithIDsList;
	}

	public int getHadithCount() {
		String countQuery = "SELECT  * FROM " + TABLE_Hadiths;
		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		// Counts by fetching every row and reading the cursor's row count.
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}

	/**
	 * Returns bab_title and hadith _id for each favorite whose hadith and bab both exist,
	 * positioned on the first row. It needs the favorites table, which only the copy path creates.
	 */
	public Cursor getAllFavoritesCursor() {
		Cursor cursor;
		SQLiteDatabase db = mDataBase != null ? mDataBase
				: getReadableDatabase();
		String tables = TABLE_BABS + ","
		+ TABLE_FAVORITES + "," + TABLE_Hadiths;
		String queryString = "SELECT " + TABLE_BABS + "." + COL_KEY_BAB_TITLE
				+ "," + TABLE_Hadiths + "." + COL_KEY_ID + " FROM "
				+ tables + " where " + TABLE_BABS + "." + COL_KEY_BABID + "="
				+ TABLE_Hadiths + "." + COL_KEY_BAB + " and " + TABLE_Hadiths
				+ "." + COL_KEY_ID + "=" + TABLE_FAVORITES
				+ "." + COL_KEY_FAVORITE_HADITH_ID;

		cursor = db.rawQuery(queryString, null);
		// moving our cursor to first
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * The same SQL that search runs, for callers that bind their own argument, such as
	 * getSearchSQLArgs.
	 */
	public String getSearchSqlString() {
		return "SELECT _id, hadith_title, bab, chapter FROM " + TABLE_Hadiths
			    + " WHERE replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower("
			    + COL_KEY_HADITH + "), '\u064B',''), '\u064C',''), '\u064D',''), '\u064E',''), '\u064F',''), '\u0650',''),'\u0651','') ,'\u0652',''),'\u0629','\u0647'),'\u0622','\u0627'),'\u0623','\u0627'),'\u0625','\u0627') LIKE ?";
	}
}
