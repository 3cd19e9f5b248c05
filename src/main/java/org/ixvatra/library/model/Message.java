/*
 * One message as stored locally and as received from a remote JSON source. Gson fills only the
 * @Expose fields, and local-only values such as id, note, favorites, link, uri, sort and
 * receivedDate are set by other code. The parcel carries 9 fields: id, date, text, intentions,
 * type, favorites, note, visionary and postid. A rebuilt copy therefore has null pubDate, link,
 * uri and receivedDate and a sort of 0. getDateTitle formats the date by a user preference, and
 * isValid with isToSynch decide whether a remote copy is usable and whether it differs from this
 * one.
 */
package org.ixvatra.library.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.ixvatra.library.R;

/**
 * 
 * Represent a message
 * 
 */
public class Message implements Parcelable {
	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		public Message createFromParcel(Parcel in) {
			return new Message(in);
		}

		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	/**
	 * Not exposed, so it is never read from JSON.
	 */
	private String id;
	@Expose
	@SerializedName("message_date")
	private String date;
	@Expose
	@SerializedName("message_text")
	private String text;
	@Expose
	private String type;
	/**
	 * The JSON key "comment" fills intentions.
	 */
	@Expose
	@SerializedName("comment")
	private String intentions;
	private String note;
	/**
	 * Holds "Y" or "N"; the no-argument constructor sets "N", and the parcel constructor takes the
	 * value from the parcel instead.
	 */
	private String favorites;
	@Expose
	@SerializedName("pub_date")
	private String pubDate;
	private String link;
	private Uri uri;
	private int sort;
	private String receivedDate;
	@Expose
	@SerializedName("visionary")
	private String visionary;

	@Expose
	@SerializedName("post_id")
	private String postid;

	/**
	 * Fetched again on each getDateTitle call.
	 */
	private SharedPreferences sharedPrefs;

	/**
	 * These per-instance formatters get their patterns applied on every getDateTitle call.
	 */
	private SimpleDateFormat sdfInput = new SimpleDateFormat();
	private SimpleDateFormat sdfOutput = new SimpleDateFormat();

	public Message() {
		super();
		favorites = Constants.FAVORITES_FALSE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in the same order writeToParcel writes; it does not call this(), so favorites comes
	 * only from the parcel.
	 */
	private Message(Parcel in) {
		super();
		id = in.readString();
		date = in.readString();
		text = in.readString();
		intentions = in.readString();
		type = in.readString();
		favorites = in.readString();
		note = in.readString();
		visionary = in.readString();
		postid = in.readString();
	}

	/**
	 * this() sets favorites to the default "N" before the id is stored.
	 */
	public Message(String id) {
		this();
		this.id = id;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(date);
		dest.writeString(text);
		dest.writeString(intentions);
		dest.writeString(type);
		dest.writeString(favorites);
		dest.writeString(note);
		dest.writeString(visionary);
		dest.writeString(postid);
	}

	/**
	 * MessageCreator builds the ContentValues for the given operation.
	 */
	public ContentValues getCV(MessageCreator.MessageOperation operation) {
		return MessageCreator.getCVfromMessage(this, operation);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getFavorites() {
		return favorites;
	}

	public void setFavorites(String favorites) {
		this.favorites = favorites;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;

	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getIntentions() {
		return intentions;
	}

	public void setIntentions(String intentions) {
		this.intentions = intentions;
	}

	public String getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(String receivedDate) {
		this.receivedDate = receivedDate;
	}

	public String getVisionary() {
		return visionary;
	}

	public void setVisionary(String visionary) {
		this.visionary = visionary;
	}

	public String getPostid() {
		return postid;
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}

	/**
	 * The stored date is parsed as yyyy-MM-dd and formatted with the "formatdate_preference"
	 * pattern, falling back to the sqlite_format_date string resource. A date that does not parse
	 * is returned unchanged.
	 */
	public String getDateTitle(Context context) {
		// Transforms date into readable
		sdfInput.applyPattern("yyyy-MM-dd");
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String formatDate = sharedPrefs.getString("formatdate_preference",
				context.getString(R.string.sqlite_format_date));
		sdfOutput.applyPattern(formatDate);
		String dateTitle;
		try {
			dateTitle = sdfOutput.format(sdfInput.parse(date));
		} catch (ParseException e) {
			dateTitle = date;
		}

		return dateTitle;
	}

	/**
	 * All three fields, date, text and type, must be non-null and non-empty.
	 */
	public boolean isValid() {
		return date != null && !"".equals(date) && text != null
				&& !"".equals(text) && type != null && !"".equals(type);
	}

	/**
	 * True only for a valid remote copy when any of these hold: this message has no postid and the
	 * remote has one; text, pubDate or type differ; or intentions differ, counting null against
	 * non-null. Two different non-null postids alone do not count. The local text, pubDate and
	 * type must be non-null, since equals is called on them.
	 */
	public boolean isToSynch(Message msgRemote) {
		return msgRemote != null
				&& msgRemote.isValid()
				&& ((postid == null && msgRemote.getPostid() != null)
                    || !text.equals(msgRemote.getText())
                    || (intentions == null && msgRemote.getIntentions() != null)
                    || (intentions != null && !intentions.equals(msgRemote.getIntentions()))
                    || !pubDate.equals(msgRemote.getPubDate())
                    || !type.equals(msgRemote.getType()));
	}
}
