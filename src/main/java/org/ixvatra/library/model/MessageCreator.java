/*
 * Maps message and tag data to and from database column names: JSON objects and Message or Tag
 * objects become ContentValues, and cursor rows become Message objects. The writers and the reader
 * use the same column names, so renaming a column means changing both sides. MessageOperation
 * decides whether user-edited columns are written, and a projection list decides which columns are
 * read back.
 */
package org.ixvatra.library.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCreator {
	
	public enum MessageOperation{
		INSERT, OTHERS
	}
	
	public static ContentValues getContentValuesFromJson(JSONObject jObject) throws JSONException{
		
		ContentValues values = new ContentValues();
		// getString throws JSONException when any of these six keys is absent, so the whole
		// conversion fails instead of producing a partial row.
		values.put("suggest_text_1", jObject.getString("message_date"));
		values.put("suggest_text_2", jObject.getString("message_text"));
		values.put("seer", jObject.getString("visionary"));
		values.put("type", jObject.getString("type"));
		values.put("postid", jObject.getString("post_id"));
		values.put("pub_date", jObject.getString("pub_date"));
		// isNull is true both for a missing key and for an explicit JSON null, so comment is
		// optional in the input and is simply not put.
		if(!jObject.isNull("comment")){
			values.put("comment", jObject.getString("comment"));
		}
		return values;
	}
	
	
	public static ContentValues getCVfromMessage(Message data, MessageOperation operation) {
		
		ContentValues rValue = new ContentValues();

		rValue.put("suggest_text_1", data.getDate());
		rValue.put("suggest_text_2", data.getText());
		rValue.put("seer", data.getVisionary());
		
		rValue.put("type", data.getType());
		rValue.put("postid", data.getPostid());
		rValue.put("pub_date", data.getPubDate());

		
		// Not for first insert
		if (MessageOperation.OTHERS.equals(operation)) {
			rValue.put("flag_favorites", data.getFavorites());
			rValue.put("note", data.getNote());
		} 

		// Insert, unless the underlying value is null or empty
		if (data.getIntentions() != null && !data.getIntentions().equals("")) {
			rValue.put("comment", data.getIntentions());
		} 
		
		return rValue;

	}
	
	public static ContentValues getCVfromTag(Tag data, MessageOperation operation) {

		ContentValues rValue = new ContentValues();

		// Not for first insert
		if (MessageOperation.OTHERS.equals(operation)) {
			rValue.put("_id", data.getId());
		} 

		rValue.put("tag_name", data.getTagName());
		
		return rValue;

	}
	
	public static ArrayList<Message> getMessageDataArrayListFromCursor(Cursor cursor, String[] projection) {

		ArrayList<Message> rValue = new ArrayList<Message>();

		// A null cursor or one with no rows yields an empty list; the cursor is not closed here,
		// so the caller keeps ownership of it.
		if (cursor != null && cursor.moveToFirst()) { 

			// The projection is wrapped once and reused for every row, and it must name only
			// columns the cursor actually holds.
			List<String> columns = Arrays.asList(projection);
			
			do {
				rValue.add(getMessageDataFromCursor(cursor, columns));
			}
			while (cursor.moveToNext());
		}

		return rValue;
	}
	
	public static Message getMessageDataFromCursor(Cursor mCursor, List<String> columns) {

		String visionaryString = null;
		String typeString = null;
		String dateString = null;
		String sortString = null;
		String noteString = null;
		String textString = null;
		String favoriteString = null;
		String commentString = null;
		String postidString = null;
		String pubDateString = null;
		
		// Sempre
		String rowid = String.valueOf(mCursor.getLong(mCursor.getColumnIndex("_id")));
		
		// Filtro input
		if(columns.contains("seer")){
			// Each column is fetched only when the projection names it, and unnamed ones stay null
			// on the Message; _id, read above, is fetched without that check, so every cursor must
			// include it.
			visionaryString = mCursor.getString(mCursor.getColumnIndex("seer"));
		}
		if(columns.contains("type")){
			typeString = mCursor.getString(mCursor.getColumnIndex("type"));
		}
		if(columns.contains("suggest_text_1")){
			dateString = mCursor.getString(mCursor.getColumnIndex("suggest_text_1"));
		}
		if(columns.contains("sort_date")){
			sortString = mCursor.getString(mCursor.getColumnIndex("sort_date"));
		}
		if(columns.contains("note")){
			noteString = mCursor.getString(mCursor.getColumnIndex("note"));
		}
		if(columns.contains("suggest_text_2")){
			textString = mCursor.getString(mCursor.getColumnIndex("suggest_text_2"));
		}
		if(columns.contains("flag_favorites")){
			favoriteString = mCursor.getString(mCursor.getColumnIndex("flag_favorites"));
		}
		if(columns.contains("comment")){
			commentString = mCursor.getString(mCursor.getColumnIndex("comment"));
		}
		if(columns.contains("postid")){
			postidString = mCursor.getString(mCursor.getColumnIndex("postid"));
		}
		if(columns.contains("pub_date")){
			pubDateString = mCursor.getString(mCursor.getColumnIndex("pub_date"));
		}
		
		Message message = new Message(rowid);
		message.setDate(dateString);
		message.setText(textString);
		message.setType(typeString);
		message.setVisionary(visionaryString);
		message.setFavorites(favoriteString);
		message.setNote(noteString);
		message.setIntentions(commentString);
		message.setPostid(postidString);
		message.setPubDate(pubDateString);
		// Dashes are stripped before parsing, so a value such as 12-34 becomes the integer 1234; a
		// sort value with any other non-digit character makes parseInt throw
		// NumberFormatException.
		message.setSort(sortString == null ? null : Integer.parseInt(sortString.replace("-", "")));

		return message;
	}
	
}
