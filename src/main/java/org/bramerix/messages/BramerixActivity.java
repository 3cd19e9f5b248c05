/*
 * Builds the display text for messages in an abstract base activity shared by message screens: a
 * full title, an HTML details block and short list titles. The message type sets the wording. "1"
 * and "2" map to fixed type labels, a type starting with "S" is secret and passes its remaining
 * characters to the secret label, and any other type gets an empty type label. The visionary is
 * appended unless it is the literal string "null". A connection detector is created in onCreate
 * for subclasses.
 */
package org.bramerix.messages;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import java.util.List;

import org.bramerix.messages.util.BramerixUtil;
import org.ixvatra.library.MessageActivity;
import org.ixvatra.library.model.Message;
import org.ixvatra.library.model.Tag;
import org.ixvatra.library.util.ConnectionDetector;

public abstract class BramerixActivity extends MessageActivity {
	/**
	 * Null until onCreate has run.
	 */
	protected ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creating connection detector class instance
		cd = new ConnectionDetector(getApplicationContext());
	}

	/**
	 * Example: type "S3" sets isSecret, formats pre_secret_label with "3" and appends the date
	 * title. Type "1" skips that branch and formats pre_message_label with the type-1 label.
	 */
	protected String getMessageTitle(Message message) {
		String titleLabel = "";
		String spreMessage = "";
		boolean isSecret = false;
		if ("1".equals(message.getType())) {
			spreMessage = getString(R.string.message_type_1);
		} else if ("2".equals(message.getType())) {
			spreMessage = getString(R.string.message_type_2);
		} else if (message.getType() != null && message.getType().startsWith("S")) {
			isSecret = true;
			spreMessage = message.getType();
			// A bare "S" passes an empty suffix to the label.
			titleLabel = getString(R.string.pre_secret_label, 
					spreMessage.length() > 1 ? spreMessage.substring(1) : "")
					+ " "
					+ message.getDateTitle(this);
		}
		// Non-secret types use the generic prefix, including a null or unrecognized type, for
		// which spreMessage stays empty.
		if (!isSecret) {
			titleLabel = getString(R.string.pre_message_label, spreMessage) + " " + message.getDateTitle(this);
		}
		if (!message.getVisionary().equals("null")) {
			titleLabel = titleLabel + " (" + message.getVisionary() + ")";
		}
		return titleLabel;
	}
	
	/**
	 * Appends HTML fragments to one string and converts it with Html.fromHtml, so each label is
	 * bold and sections are split by line breaks. The type section appears only for a non-null
	 * type, and an unrecognized type still prints its bold label with no value. Favorites shows ok
	 * only for exactly "Y". The tags section is left out for a null or empty list.
	 */
	protected Spanned getMessageDetails(Message message, List<Tag> listTag) {
		StringBuffer buffer = new StringBuffer();
		if (message.getType() != null) {
			buffer.append(String.format("<br/><b>"));
			buffer.append(getString(R.string.type_label) + ": ");
			buffer.append(String.format("</b>"));
			if (message.getType().equals("1")) {
				buffer.append(getString(R.string.message_type_1));
			} else if (message.getType().equals("2")) {
				buffer.append(getString(R.string.message_type_2));
			} else if (message.getType().startsWith("S")) {
				buffer.append(getString(R.string.secret_label, 
					message.getType().length() > 1 ? message.getType().substring(1) : ""));
			}
		}
		if (!message.getVisionary().equals("null")) {
			buffer.append(String.format("<br/><br/><b>"));
			buffer.append(getString(R.string.visionary_label) + ": ");
			buffer.append(String.format("</b>"));
			buffer.append(message.getVisionary());
		}
		buffer.append(String.format("<br/><br/><b>"));
		buffer.append(getString(R.string.favorites_label) + ": ");
		buffer.append(String.format("</b>"));
		if (message.getFavorites().equals("Y")) {
			buffer.append(getString(R.string.ok));
		} else {
			buffer.append(getString(R.string.no));
		}
 		if (listTag != null && !listTag.isEmpty()) {
 			buffer.append(String
					.format("<br/><br/><b>"));
 			buffer.append(getString(R.string.tags_label) + ": ");
 			buffer.append(String.format("</b>"));
			buffer.append(BramerixUtil.getTagsDescriprion(listTag));
		}
		return Html.fromHtml(buffer.toString());
	}
	
	/**
	 * The number is the cursor position plus one, so row 0 reads "1. ". The text comes from the
	 * suggest_text_1 column, with the secret label for types starting with "S" and the simple
	 * label otherwise.
	 */
	protected String getSimpleMessageTitle(Cursor cursor) {
		String type = cursor.getString(cursor.getColumnIndex("type"));
		
		StringBuffer buffer = new StringBuffer(cursor.getPosition() + 1 + ". ");
		if (type != null && type.startsWith("S")) {
			buffer.append(getString(R.string.pre_secret_label, 
					type.length() > 1 ? type.substring(1) : "")
					+ " " + cursor.getString(cursor.getColumnIndex("suggest_text_1")));
		}else {
			buffer.append(getString(R.string.pre_simple_message_label) + " " 
					+ cursor.getString(cursor.getColumnIndex("suggest_text_1")));
		}
		return buffer.toString();
	}
	
	/**
	 * Uses the same wording as the cursor version, but with the message date title and no row
	 * number.
	 */
	protected String getSimpleMessageTitle(Message message) {
		StringBuffer buffer = new StringBuffer();
		if (message.getType() != null && message.getType().startsWith("S")) {
			buffer.append(getString(R.string.pre_secret_label, 
					message.getType().length() > 1 ? message.getType().substring(1) : "")
					+ " " + message.getDateTitle(this));
		}else {
			buffer.append(getString(R.string.pre_simple_message_label) + " " 
					+ message.getDateTitle(this));
		}
		return buffer.toString();
	}

}
