package org.ixvatra.library.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * Represent a tag, the name under which the user groups messages
 * 
 */
public class Tag implements Parcelable {
	public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
		public Tag createFromParcel(Parcel in) {
			return new Tag(in);
		}

		public Tag[] newArray(int size) {
			return new Tag[size];
		}
	};

	private int id;
	private String tagName;

	/**
	 * A tag not yet stored: the id stays 0 until the database gives one.
	 */
	public Tag(String tagName) {
		super();
		this.tagName = tagName;
	}

	public Tag(int id, String tagName) {
		super();
		this.id = id;
		this.tagName = tagName;
	}

	private Tag(Parcel in) {
		super();
		// The order must match writeToParcel.
		id = in.readInt();
		tagName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(tagName);
	}

	public ContentValues getCV(MessageCreator.MessageOperation operation) {
		return MessageCreator.getCVfromTag(this, operation);
	}

	public int getId() {
		return id;
	}

	public String getTagName() {
		return tagName;
	}
}
