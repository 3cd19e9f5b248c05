/*
 * Keeps messages in an SQLite FTS3 table, tags in a tag table and message–tag links in a link
 * table, in a database file that is unzipped from an app asset rather than built by SQL. Every
 * read goes through the private query helper: it runs an SQLiteQueryBuilder with one of four
 * projection maps and returns either a cursor on its first row or null. Every write opens the
 * helper's writable database, runs one or two statements and closes it. createDatabase has to copy
 * the file in before the tables can be read, since onCreate creates nothing.
 */
package org.bramerix.messages.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bramerix.messages.R;

public class MessageDatabase {
	/**
	 * Passed to SQLiteOpenHelper; a file that stores a lower version goes through onUpgrade when
	 * it is first opened.
	 */
	private static final int DATABASE_VERSION = 3;
	public static final String FTS_VIRTUAL_TABLE = "FTSmessage";
	private final MessageOpenHelper mDatabaseOpenHelper;
	private static final String DATABASE_NAME = "message";
	/**
	 * Links each FTS row to its tag links by rowid; queryMessagesTag filters this join on id_tag.
	 */
	private static final String MESSAGES_TAG_INNER_JOIN = "FTSmessage INNER JOIN tag_message ON tag_message.id_message = FTSmessage.rowid";
	/**
	 * Links each tag link to its tag row; queryTagsMessage filters this join on id_message.
	 */
	private static final String TAGS_MESSAGE_INNER_JOIN = "tag_message INNER JOIN tag ON tag_message.id_tag = tag._id";
	private static final String TAG_TABLE = "tag";
	private static final String MESSAGE_TAG_TABLE = "tag_message";

	/**
	 * Projection maps turn requested column names into SQL expressions. SQLiteQueryBuilder rejects
	 * any requested column that is not a key of the map in use.
	 */
	private HashMap<String, String> messageColumnMap;
	private HashMap<String, String> tagColumnMap;

	private HashMap<String, String> messagesTagColumnMap;
	private HashMap<String, String> downloadColumnMap;

	public MessageDatabase(Context context) {
		mDatabaseOpenHelper = new MessageOpenHelper(context);
		messageColumnMap = buildMessageColumnMap();
		tagColumnMap = buildTagColumnMap();
		messagesTagColumnMap = buildMessagesTagColumnMap();
		downloadColumnMap = buildDownloadColumnMap();
	}

	/**
	 * sort_date is only an alias of suggest_text_1, so sorting by sort_date orders by
	 * suggest_text_1. _id and both suggestion id columns come from the FTS rowid, because the FTS3
	 * table has no _id column of its own.
	 */
	public static HashMap<String, String> buildMessageColumnMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("suggest_text_1", "suggest_text_1");
		map.put("suggest_text_2", "suggest_text_2");
		map.put("flag_favorites", "flag_favorites");
		map.put("seer", "seer");
		map.put("type", "type");
		map.put("note", "note");
		map.put("comment", "comment");
		map.put("postid", "postid");
		map.put("pub_date", "pub_date");
		map.put("sort_date", "suggest_text_1" + " AS " + "sort_date");
		map.put(BaseColumns._ID, FTS_VIRTUAL_TABLE + ".rowid AS " + BaseColumns._ID);
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, FTS_VIRTUAL_TABLE + ".rowid AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, FTS_VIRTUAL_TABLE + ".rowid AS " + SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
		return map;
	}

	/**
	 * Same as the message map plus id_tag from the joined link table, but without the suggestion
	 * id columns.
	 */
	public static HashMap<String, String> buildMessagesTagColumnMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("suggest_text_1", "suggest_text_1");
		map.put("suggest_text_2", "suggest_text_2");
		map.put("flag_favorites", "flag_favorites");
		map.put("seer", "seer");
		map.put("type", "type");
		map.put("note", "note");
		map.put("comment", "comment");
		map.put("postid", "postid");
		map.put("pub_date", "pub_date");
		map.put("id_tag", "id_tag");
		map.put("sort_date", "suggest_text_1" + " AS " + "sort_date");
		map.put(BaseColumns._ID, FTS_VIRTUAL_TABLE + ".rowid AS " + BaseColumns._ID);
		return map;
	}

	/**
	 * Also used on the tag join: tag_message has no _id column, so _id there resolves to tag._id.
	 */
	public static HashMap<String, String> buildTagColumnMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(BaseColumns._ID, BaseColumns._ID);
		map.put("tag_name", "tag_name");
		return map;
	}

	/**
	 * The single aggregate column makes the query return one row that holds the greatest pub_date.
	 */
	public static HashMap<String, String> buildDownloadColumnMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pub_date", "max(" + "pub_date" + ") as " + "pub_date");
		return map;
	}

	/**
	 * Returns true only when the file was missing and has just been copied from the default asset.
	 */
	public boolean createDatabase() throws IOException {
		return mDatabaseOpenHelper.createDataBase();
	}

	public Cursor getMessage(String rowId, String[] columns) {
		String selection = FTS_VIRTUAL_TABLE + ".rowid = ?";
		String[] selectionArgs = new String[] { rowId };
		return queryMessage(selection, selectionArgs, columns, "sort_date");
	}

	public Cursor getMessageMatches(String query, String[] columns) {
		String selection = "suggest_text_2" + " MATCH ?";
		// The trailing * makes this an FTS prefix search on suggest_text_2. For example, "lov"
		// matches any word in that column that starts with "lov".
		String[] selectionArgs = new String[] { query + "*" };
		return queryMessage(selection, selectionArgs, columns, "sort_date");
	}

	public Cursor queryMessage(String selection, String[] selectionArgs, String[] columns, String sortOrder) {
		// Null columns and null sortOrder fall back to the light suggestion columns and to
		// sort_date.
		if (columns == null) {
			columns = new String[] { BaseColumns._ID, "suggest_text_1", "suggest_text_2", "sort_date" };
		}
		if (sortOrder == null) {
			sortOrder = "sort_date";
		}
		return query(FTS_VIRTUAL_TABLE, messageColumnMap, selection, selectionArgs, columns, sortOrder);
	}

	public Cursor queryTag(String selection, String[] selectionArgs, String[] columns, String sortOrder) {
		if (columns == null) {
			columns = new String[] { BaseColumns._ID, "tag_name", };
		}
		if (sortOrder == null) {
			sortOrder = "tag_name";
		}
		return query(TAG_TABLE, tagColumnMap, selection, selectionArgs, columns, sortOrder);
	}

	/**
	 * Columns may be null here. SQLiteQueryBuilder then selects every value of
	 * messagesTagColumnMap.
	 */
	public Cursor queryMessagesTag(String _id, String[] columns, String sortOrder) {
		if (sortOrder == null) {
			sortOrder = "sort_date";
		}
		String selection = "id_tag" + " = ?";
		String[] selectionArgs = new String[] { _id };
		return query(MESSAGES_TAG_INNER_JOIN, messagesTagColumnMap, selection, selectionArgs, columns, sortOrder);
	}

	public Cursor queryTagsMessage(String _id, String[] columns) {
		String sortOrder = "tag_name";
		String selection = "id_message" + " = ?";
		String[] selectionArgs = new String[] { _id };
		return query(TAGS_MESSAGE_INNER_JOIN, tagColumnMap, selection, selectionArgs, columns, sortOrder);
	}

	/**
	 * If the query fails with SQLiteException, the file is replaced from the default asset and
	 * null is returned for this call.
	 */
	public Cursor queryMaxPubDate() {
		String[] columns = new String[] { "pub_date" };
		Cursor cursor = null;
		try {
			cursor = query(FTS_VIRTUAL_TABLE, downloadColumnMap, null, null, columns, null);
		} catch (SQLiteException e) {
			overrideDatabase(null);
		}
		return cursor;
	}

	// Returns null when the query yields no rows
	private Cursor query(String tableName, HashMap<String, String> projectionMap, String selection, String[] selectionArgs, String[] columns, String sortOrder) {
		Cursor cursor = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(tableName);
		builder.setProjectionMap(projectionMap);
		// No grouping or having clause is used, so the aggregate in downloadColumnMap collapses
		// the whole table.
		cursor = builder.query(
				mDatabaseOpenHelper.getReadableDatabase(),
				columns, selection, selectionArgs, null, null, sortOrder);

		// A cursor that is returned already sits on its first row, so a loop that starts with
		// moveToNext would skip that row. An empty result is closed and reported as null.
		if (cursor == null) {
			return null;
		} else if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		return cursor;
	}

	public int updateMessage(String rowId, ContentValues values) {
		// The unqualified rowid resolves against the FTS table, which is the table being updated.
		String selection = "rowid = ?";
		String[] selectionArgs = new String[] { rowId };
		int rowswAffected;
		SQLiteDatabase mDatabase = mDatabaseOpenHelper.getWritableDatabase();
		rowswAffected = mDatabase.update(FTS_VIRTUAL_TABLE, values, selection, selectionArgs);
		// Each write method closes the database it opened before it returns.
		mDatabase.close();
		return rowswAffected;
	}

	/**
	 * Link rows are removed before the tag row, and the count adds both deletes together. A tag on
	 * three messages returns 4.
	 */
	public int deleteTag(String idTag) {
		int count = 0;
		SQLiteDatabase mDatabase = mDatabaseOpenHelper.getWritableDatabase();
		count += mDatabase.delete(MESSAGE_TAG_TABLE, "id_tag" + " = ?", new String[] { idTag });
		count += mDatabase.delete(TAG_TABLE, BaseColumns._ID + " = ?", new String[] { idTag });
		mDatabase.close();
		return count;
	}

	/**
	 * Same pattern as deleteTag: the message's links first, then the FTS row, with both counts
	 * summed.
	 */
	public int deleteMessage(String rowid) {
		int count = 0;
		SQLiteDatabase mDatabase = mDatabaseOpenHelper.getWritableDatabase();
		count += mDatabase.delete(MESSAGE_TAG_TABLE, "id_message" + " = ?", new String[] { rowid });
		count += mDatabase.delete(FTS_VIRTUAL_TABLE, "rowid = ?", new String[] { rowid });
		mDatabase.close();
		return count;
	}

	public int deleteMessageTag(String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase mDatabase = mDatabaseOpenHelper.getWritableDatabase();
		count += mDatabase.delete(MESSAGE_TAG_TABLE, selection, selectionArgs);
		mDatabase.close();
		return count;
	}

	public long insertMessage(ContentValues values) {
		long rowId;
		SQLiteDatabase mDatabase = mDatabaseOpenHelper.getWritableDatabase();
		// Overwrites any flag_favorites the caller supplied, and does so in the caller's own
		// ContentValues object.
		values.put("flag_favorites", "N");
		rowId = mDatabase.insert(FTS_VIRTUAL_TABLE, null, values);
		mDatabase.close();
		return rowId;
	}

	/**
	 * Returns -1 if the insert fails, for example when the database enforces a unique tag_name and
	 * the name already exists. The provider relies on this to look up the existing id.
	 */
	public long insertTag(ContentValues values) {
		long rowId;
		SQLiteDatabase mDatabase = mDatabaseOpenHelper.getWritableDatabase();
		rowId = mDatabase.insert(TAG_TABLE, null, values);
		mDatabase.close();
		return rowId;
	}

	/**
	 * Returns -1 if the insert fails, for example when a unique id_tag/id_message pair is already
	 * present.
	 */
	public long insertMessageTag(ContentValues values) {
		long rowId;
		SQLiteDatabase mDatabase = mDatabaseOpenHelper.getWritableDatabase();
		rowId = mDatabase.insert(MESSAGE_TAG_TABLE, null, values);
		mDatabase.close();
		return rowId;
	}

	/**
	 * A null fileName means the first name in the files_name array. Returns false if the copy
	 * threw IOException.
	 */
	public boolean overrideDatabase(String fileName) {
		boolean result = false;
		try {
			mDatabaseOpenHelper.overrideDataBase(fileName);
			result = true;
		} catch (IOException e) {
		}
		return result;
	}

	private static class MessageOpenHelper extends SQLiteOpenHelper {

		/**
		 * Static, and set by each constructor from the app's data directory; checkDataBase and
		 * copyDataBase build the file path from it.
		 */
		private static String DATABASE_PATH = "";

		private SQLiteDatabase mDatabase;
		private Context context;

		private static final String FTS_TABLE_CREATE = "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE + " USING fts3 (" +
				"suggest_text_1" + ", " +
				"suggest_text_2" + ", " +
				"seer" + ", " +
				"type" + ", " +
				"note" + ", " +
				"flag_favorites" + ", " +
				"pub_date" + ", " +
				"comment" + ", " +
				"postid" + ");";

		private static final String TABLE_TAG_MESSAGE_CREATE = "CREATE TABLE " + MESSAGE_TAG_TABLE + " (" +
				"id_tag" + " INTEGER, " +
				"id_message" + " INTEGER, " +
				"UNIQUE(" + "id_tag" + ", " + "id_message" + "), " +
				"FOREIGN KEY(" + "id_tag" + ") REFERENCES " + TAG_TABLE + "(_id) ON DELETE CASCADE, " +
				"FOREIGN KEY(" + "id_message" + ") REFERENCES " + FTS_VIRTUAL_TABLE + "(rowid)" +
				");";

		private static final String TABLE_TAG_CREATE = "CREATE TABLE " + TAG_TABLE + " (" +
				BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"tag_name" + " TEXT, " +
				"UNIQUE(" + "tag_name" + ")" +
				");";

		public MessageOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			DATABASE_PATH = context.getApplicationInfo().dataDir + "/databases/";
			this.context = context;
		}

		/**
		 * Empty on purpose: the schema comes with the copied file.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only an upgrade from version 1 changes the schema: later versions already have the
			// comment and postid columns, and keep the tables as they are.
			if (oldVersion == 1 && newVersion >= 2) {
				// FTS3 virtual tables cannot take ALTER TABLE ADD COLUMN, so the table is renamed,
				// recreated with the new columns and refilled.
				db.execSQL("ALTER TABLE " + FTS_VIRTUAL_TABLE + " RENAME TO " + FTS_VIRTUAL_TABLE + "_OLD");
				db.execSQL(FTS_TABLE_CREATE);
				// Each row keeps its rowid, which the tag links point at.
				db.execSQL("INSERT INTO " + FTS_VIRTUAL_TABLE + " (" +
						"rowid" + ", " +
						"suggest_text_1" + ", " +
						"suggest_text_2" + ", " +
						"seer" + ", " +
						"type" + ", " +
						"note" + ", " +
						"flag_favorites" + ", " +
						"pub_date" +
						") SELECT " +
						"rowid" + ", " +
						"suggest_text_1" + ", " +
						"suggest_text_2" + ", " +
						"seer" + ", " +
						"type" + ", " +
						"note" + ", " +
						"flag_favorites" + ", " +
						"pub_date" +
						" FROM " + FTS_VIRTUAL_TABLE + "_OLD ORDER BY rowid");
				// comment and postid are not copied, so upgraded rows have them as NULL.
				db.execSQL("DROP TABLE " + FTS_VIRTUAL_TABLE + "_OLD");
			}
		}

		/**
		 * Opening and closing a readable database first creates the databases directory and file,
		 * so FileOutputStream can open that path. The copy then overwrites the file.
		 */
		public boolean createDataBase() throws IOException {
			boolean dbExist = checkDataBase();
			if (!dbExist) {
				this.getReadableDatabase().close();
				copyDataBase(null);
			}
			return !dbExist;
		}

		/**
		 * Unlike createDataBase, this copies every time and replaces whatever file is there.
		 */
		public void overrideDataBase(String fileName) throws IOException {
			if (!checkDataBase()) {
				this.getReadableDatabase().close();
			}
			copyDataBase(fileName);
		}

		private boolean checkDataBase() {
			File dbFile = new File(DATABASE_PATH + DATABASE_NAME);
			return dbFile.exists();
		}

		// Unzips the entry named like the asset (without extension) over the database file
		private void copyDataBase(String fileName) throws IOException {
			// A null name selects the first entry of the files_name string array resource.
			if(fileName == null){
				String[] filesName = this.context.getResources().getStringArray(R.array.files_name);
				fileName = filesName[0];
			}
			String outFileName = DATABASE_PATH + DATABASE_NAME;
			// The asset is read as a zip archive, not as a raw database file.
			InputStream inputStream = context.getAssets().open(fileName);
			ZipInputStream zipStream = new ZipInputStream(inputStream);
			// One size serves both the output buffer and each read chunk.
			int BUFFER = 8096;

			// Opening the stream truncates the current database file before any entry has been
			// read.
			OutputStream outputStream = new FileOutputStream(outFileName);

			BufferedOutputStream dest = new BufferedOutputStream(outputStream, BUFFER);
			ZipEntry entry;
			while ((entry = zipStream.getNextEntry()) != null) {
				// Only the entry named like the asset up to its first dot is written. For asset
				// a.zip, entry a is used and all others are skipped. If nothing matches, the file
				// stays empty.
				if (entry.getName().equals(fileName.substring(0, fileName.indexOf(".")))) {
					byte[] data = new byte[BUFFER];
					int count;
					while ((count = zipStream.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
				}
			}
			// The buffered stream is flushed before the streams under it are closed, so its last
			// partial buffer reaches the file.
			dest.flush();
			outputStream.flush();
			dest.close();
			outputStream.close();
			zipStream.close();
			inputStream.close();
		}

		@Override
		public synchronized void close() {
			if (mDatabase != null)
				mDatabase.close();
			super.close();
		}

	}
}
