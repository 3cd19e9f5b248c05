/*
 * Serves MessageDatabase to other components through content URIs under one authority. A static
 * UriMatcher turns each path into an integer code; query, getType, insert, delete and update
 * switch on that code and hand off to one MessageDatabase method, usually with fixed columns and
 * an id taken from the last path segment. Search-suggestion and shortcut-refresh URIs return
 * suggestion columns for the system search UI. onCreate copies the database on first run, and call
 * with OVERRIDE_DATABASE replaces the file from a named asset.
 */
package org.bramerix.messages.database;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import java.io.IOException;

import org.bramerix.messages.model.BramerixConstants;

public class MessageProvider extends ContentProvider {
	
	/**
	 * The static URIs and the matcher read this value during class initialisation, so assigning it
	 * later changes neither of them.
	 */
	public static String AUTHORITY = "org.bramerix.messages.database.MessageProvider";
	public static final String MESSAGE_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.bramerix.message";
	public static final String MESSAGES_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.bramerix.message";
	public static final String TAG_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.bramerix.tag";
	public static final String TAGS_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.bramerix.tag";
	public static final String PUBDATE_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.bramerix.pubDate";
	public static final String MESSAGES_TAG_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.bramerix.messagesTag";
	public static final String TAGS_MESSAGE_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.bramerix.tagsMessage";

	public static final Uri CONTENT_URI_MESSAGE = Uri.parse("content://" + AUTHORITY + "/message");
	public static final Uri CONTENT_URI_TAG = Uri.parse("content://" + AUTHORITY + "/tag");
	public static final Uri CONTENT_URI_MESSAGE_TAG = Uri.parse("content://" + AUTHORITY + "/messageTag");
	public static final Uri CONTENT_URI_MESSAGES_TAG = Uri.parse("content://" + AUTHORITY + "/messagesTag");
	public static final Uri CONTENT_URI_TAGS_MESSAGE = Uri.parse("content://" + AUTHORITY + "/tagsMessage");
	public static final Uri CONTENT_URI_PUBDATE = Uri.parse("content://" + AUTHORITY + "/pubDate");

	/**
	 * Match codes; each one is handled only by the switch cases that name it, and any other code
	 * throws IllegalArgumentException.
	 */
	public static final int MESSAGES = 0;
	public static final int GET_MESSAGE = 1;
	private static final int TAGS = 2;
	private static final int GET_TAG = 3;
	private static final int MESSAGE_TAG = 4;
	public static final int GET_MESSAGES_TAG = 5;
	private static final int GET_TAGS_MESSAGE = 6;
	private static final int SEARCH_SUGGEST = 7;
	private static final int REFRESH_SHORTCUT = 8;
	private static final int GET_PUBDATE = 9;

	private static final UriMatcher sURIMatcher = buildUriMatcher();

	public static final String OVERRIDE_DATABASE = "overrideDatabase";

	private MessageDatabase messageDatabase;

	/**
	 * "#" matches only a numeric segment and "*" matches any one segment. Suggestion and shortcut
	 * paths are registered both with and without a trailing segment.
	 */
	public static UriMatcher buildUriMatcher() {
		UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sMatcher.addURI(MessageProvider.AUTHORITY, "message", MESSAGES);
		sMatcher.addURI(MessageProvider.AUTHORITY, "message/#", GET_MESSAGE);
		sMatcher.addURI(MessageProvider.AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		sMatcher.addURI(MessageProvider.AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
		sMatcher.addURI(MessageProvider.AUTHORITY, "tag", TAGS);
		sMatcher.addURI(MessageProvider.AUTHORITY, "tag/#", GET_TAG);
		sMatcher.addURI(MessageProvider.AUTHORITY, "messageTag", MESSAGE_TAG);
		sMatcher.addURI(MessageProvider.AUTHORITY, "messagesTag/#", GET_MESSAGES_TAG);
		sMatcher.addURI(MessageProvider.AUTHORITY, "tagsMessage/#", GET_TAGS_MESSAGE);
		sMatcher.addURI(MessageProvider.AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
		sMatcher.addURI(MessageProvider.AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);
		sMatcher.addURI(MessageProvider.AUTHORITY, "pubDate", GET_PUBDATE);
		return sMatcher;
	}

	@Override
	public boolean onCreate() {
		// Returns false only when copying the initial database threw IOException.
		messageDatabase = new MessageDatabase(getContext());
		boolean result = false;
		try {
			messageDatabase.createDatabase();
			result = true;
		} catch (IOException e) {
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Any branch may leave cursor null, because MessageDatabase returns null when a query
		// finds no rows.
		Cursor cursor;
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			// The search text comes from selectionArgs[0], not from the URI path.
			if (selectionArgs == null) {
				throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
			}
			cursor = getSuggestions(selectionArgs[0]);
			break;
		case MESSAGES:
			cursor = searchMessages(projection, selection, selectionArgs, sortOrder);
			break;
		case GET_MESSAGE:
			cursor = getMessage(uri);
			break;
		case TAGS:
			cursor = searchTags(selection, selectionArgs, sortOrder);
			break;
		case GET_TAG:
			cursor = getTag(uri);
			break;
		case GET_MESSAGES_TAG:
			cursor = searchMessagesTag(uri, projection, sortOrder);
			break;
		case GET_TAGS_MESSAGE:
			cursor = searchTagsMessage(uri);
			break;
		case REFRESH_SHORTCUT:
			cursor = refreshShortcut(uri);
			break;
		case GET_PUBDATE:
			cursor = getMaxPubDate();
			break;
		default:
			throw new IllegalArgumentException("Query Unknown Uri: " + uri);
		}
		return cursor;
	}

	private Cursor getMaxPubDate(){
		return messageDatabase.queryMaxPubDate();
	}

	private Cursor getSuggestions(String query) {
		// Lower-cased before the FTS prefix match; the intent data id column carries the message
		// rowid.
		query = query.toLowerCase();
		String[] columns = new String[] { BaseColumns._ID, "suggest_text_1", "suggest_text_2", "sort_date",
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };
		return messageDatabase.getMessageMatches(query, columns);
	}

	private Cursor searchMessages(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// BramerixConstants.columns_light is used when the caller gives no projection.
		String[] columns = projection == null ? BramerixConstants.columns_light : projection;
		return messageDatabase.queryMessage(selection, selectionArgs, columns, sortOrder);
	}

	private Cursor searchMessagesTag(Uri uri, String[] projection, String sortOrder) {
		// The tag id is the last path segment, so messagesTag/7 lists the messages linked to tag
		// 7.
		String _id = uri.getLastPathSegment();
		String[] columns = projection == null ? BramerixConstants.columns_light : projection;
		return messageDatabase.queryMessagesTag(_id, columns, sortOrder);
	}

	private Cursor searchTagsMessage(Uri uri) {
		String _id = uri.getLastPathSegment();
		String[] columns = new String[] { BaseColumns._ID, "tag_name" };
		return messageDatabase.queryTagsMessage(_id, columns);
	}

	private Cursor getMessage(Uri uri) {
		String rowId = uri.getLastPathSegment();
		// Always returns BramerixConstants.columns_full, whatever projection the caller passed.
		return messageDatabase.getMessage(rowId, BramerixConstants.columns_full);
	}

	private Cursor refreshShortcut(Uri uri) {
		// The last segment is the message rowid, read back with both suggestion id columns.
		String rowId = uri.getLastPathSegment();
		String[] columns = new String[] { BaseColumns._ID, "suggest_text_1", "suggest_text_2", "sort_date",
				SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };
		return messageDatabase.getMessage(rowId, columns);
	}

	private Cursor searchTags(String selection, String[] selectionArgs, String sortOrder) {
		// The caller's projection is ignored; only _id and tag_name are returned.
		String[] columns = new String[] { BaseColumns._ID, "tag_name", };
		return messageDatabase.queryTag(selection, selectionArgs, columns, sortOrder);
	}

	private Cursor getTag(Uri uri) {
		String rowId = uri.getLastPathSegment();
		String[] columns = new String[] { BaseColumns._ID, "tag_name", };
		// A null sortOrder makes queryTag sort by tag_name.
		return messageDatabase.queryTag(BaseColumns._ID + " = ?", new String[] { rowId }, columns, null);
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case MESSAGES:
			return MESSAGES_MIME_TYPE;
		case GET_MESSAGE:
			return MESSAGE_MIME_TYPE;
		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		case REFRESH_SHORTCUT:
			return SearchManager.SHORTCUT_MIME_TYPE;
		case TAGS:
			return TAGS_MIME_TYPE;
		case GET_TAG:
			return TAG_MIME_TYPE;
		case GET_MESSAGES_TAG:
			return MESSAGES_TAG_MIME_TYPE;
		case GET_TAGS_MESSAGE:
			return TAGS_MESSAGE_MIME_TYPE;
		case GET_PUBDATE:
			return PUBDATE_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri resultUri = null;
		switch (sURIMatcher.match(uri)) {
		case MESSAGES:
			// If the insert fails, rowid is -1 and the returned URI ends in /-1.
			long rowid = messageDatabase.insertMessage(initialValues);
			resultUri = Uri.withAppendedPath(CONTENT_URI_MESSAGE, "" + rowid);
			break;
		case TAGS:
			long idTag = messageDatabase.insertTag(initialValues);
			// The tag already exists: look up its id by name
			if (idTag == -1) {
				String tagName = initialValues.getAsString("tag_name");
				// Null columns give the tag defaults _id and tag_name; the cursor comes back
				// already on its first row. If the lookup finds nothing, idTag stays -1.
				Cursor cursor = messageDatabase.queryTag("tag_name" + " = ?", new String[] { tagName }, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					idTag = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
					cursor.close();
				}
			}
			resultUri = Uri.withAppendedPath(CONTENT_URI_TAG, "" + idTag);
			break;
		case MESSAGE_TAG:
			long idMessageTag = messageDatabase.insertMessageTag(initialValues);
			// A failed insert of the pair gives -1 here too.
			resultUri = Uri.withAppendedPath(CONTENT_URI_MESSAGE_TAG, "" + idMessageTag);
			break;
		default:
			throw new IllegalArgumentException("Insert Unknown Uri: " + uri);
		}
		return resultUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result;
		switch (sURIMatcher.match(uri)) {
		case GET_MESSAGE:
			String rowId = uri.getLastPathSegment();
			// The count covers the removed link rows as well as the message row.
			result = messageDatabase.deleteMessage(rowId);
			break;
		case GET_TAG:
			String idTag = uri.getLastPathSegment();
			result = messageDatabase.deleteTag(idTag);
			break;
		case MESSAGE_TAG:
			// The caller's selection is applied unchanged to the link table.
			result = messageDatabase.deleteMessageTag(selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Insert Unknown Uri: " + uri);
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (sURIMatcher.match(uri)) {
		// Only a single message addressed by rowid can be updated.
		case GET_MESSAGE:
			String rowId = uri.getLastPathSegment();
			return messageDatabase.updateMessage(rowId, values);
		default:
			throw new IllegalArgumentException("Update Unknown Uri: " + uri);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// The override result is discarded, and the Bundle returned is the base ContentProvider's,
		// which is null.
		if (method.equals(OVERRIDE_DATABASE)) {
			overrideDatabase(arg);
		}
		return super.call(method, arg, extras);
	}

	/**
	 * Passing a null fileName copies the default asset named in files_name.
	 */
	public boolean overrideDatabase(String fileName){
		return messageDatabase.overrideDatabase(fileName);
	}
}
