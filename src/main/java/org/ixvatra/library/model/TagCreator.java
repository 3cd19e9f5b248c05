/*
 * Converts tags to ContentValues for writing and reads cursor rows back into Tag objects, using
 * the _id and tag_name columns.
 */
package org.ixvatra.library.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class TagCreator {
	
	public enum TagOperation{
		INSERT, OTHERS
	}
	
	public static ContentValues getCVfromTag(Tag data, TagOperation operation) {

		ContentValues rValue = new ContentValues();

		// Not for first insert
		if (TagOperation.OTHERS.equals(operation)) {
			// Only OTHERS carries the id; INSERT values hold just the tag name.
			rValue.put("_id", data.getId());
		} 

		rValue.put("tag_name", data.getTagName());
		
		return rValue;

	}
	
	public static ArrayList<Tag> getTagDataArrayListFromCursor(Cursor cursor) {

		ArrayList<Tag> rValue = new ArrayList<Tag>();

		// A null or empty cursor yields an empty list, and the cursor is left open for the caller.
		if (cursor != null && cursor.moveToFirst()) { 
			do {
				rValue.add(getTagDataFromCursor(cursor));
			}
			while (cursor.moveToNext());
		}

		return rValue;
	}
	
	public static Tag getTagDataFromCursor(Cursor mCursor) {

		int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
		String name = (mCursor.getString(mCursor.getColumnIndex("tag_name")));

		Tag tag = new Tag(id, name);

		return tag;
	}
	
}
