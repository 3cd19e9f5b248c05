/*
 * Holds one day's readings and commentary as strings, filled by Gson from the JSON keys in
 * @SerializedName and carried between components as a Parcelable. The parcel holds all 17 fields
 * as strings in one fixed order. That order puts title second, which differs from the order the
 * fields are declared. The private constructor must read exactly the order writeToParcel writes,
 * so any field added or moved has to change both together.
 */
package org.ixvatra.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *
 * A gospel for a day
 *
 */
public class DailyGospel implements Parcelable{
	/**
	 * The Parcelable framework calls this creator to rebuild instances and arrays from a parcel.
	 */
	public static final Parcelable.Creator<DailyGospel> CREATOR = new Parcelable.Creator<DailyGospel>() {
		public DailyGospel createFromParcel(Parcel in) {
			return new DailyGospel(in);
		}

		public DailyGospel[] newArray(int size) {
			return new DailyGospel[size];
		}
	};

	@Expose
	@SerializedName("date")
	private String date;
	@Expose
	@SerializedName("feast")
	private String feast;
	@Expose
	@SerializedName("saint")
	private String saint;
	/**
	 * The JSON key "all" fills text.
	 */
	@Expose
	@SerializedName("all")
	private String text;
	/**
	 * The JSON key "liturgic_t" fills title.
	 */
	@Expose
	@SerializedName("liturgic_t")
	private String title;
	/**
	 * Each reading has a title key ending in "_lt" and a text key without that suffix.
	 */
	@Expose
	@SerializedName("FR_reading_lt")
	private String titleFirstLecture;
	@Expose
	@SerializedName("FR_reading")
	private String textFirstLecture;
	@Expose
	@SerializedName("PS_reading_lt")
	private String titleSalm;
	@Expose
	@SerializedName("PS_reading")
	private String textSalm;
	@Expose
	@SerializedName("SR_reading_lt")
	private String titleSecondLecture;
	@Expose
	@SerializedName("SR_reading")
	private String textSecondLecture;
	@Expose
	@SerializedName("GSP_reading_lt")
	private String titleGospel;
	@Expose
	@SerializedName("GSP_reading")
	private String textGospel;
	/**
	 * The commentary comes in four keys: "comment" for its body, and "comment_t", "comment_a" and
	 * "comment_s" for the fields named title, author and source.
	 */
	@Expose
	@SerializedName("comment")
	private String comment;
	@Expose
	@SerializedName("comment_t")
	private String commentTitle;
	@Expose
	@SerializedName("comment_a")
	private String commentAuthor;
	@Expose
	@SerializedName("comment_s")
	private String commentSource;
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}
	
	/**
	 * Only CREATOR calls this constructor; each readString must match the writeString at the same
	 * position in writeToParcel.
	 */
	private DailyGospel(Parcel in){
		setDate(in.readString());
		setTitle(in.readString());
		setFeast(in.readString());
		setSaint(in.readString());
		setText(in.readString());
		setTitleFirstLecture(in.readString());
		setTextFirstLecture(in.readString());
		setTitleSalm(in.readString());
		setTextSalm(in.readString());
		setTitleSecondLecture(in.readString());
		setTextSecondLecture(in.readString());
		setTitleGospel(in.readString());
		setTextGospel(in.readString());
		setComment(in.readString());
		setCommentTitle(in.readString());
		setCommentAuthor(in.readString());
		setCommentSource(in.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null fields are written as null strings and read back as null.
		dest.writeString(getDate());
		dest.writeString(getTitle());
		dest.writeString(getFeast());
		dest.writeString(getSaint());
		dest.writeString(getText());
		dest.writeString(getTitleFirstLecture());
		dest.writeString(getTextFirstLecture());
		dest.writeString(getTitleSalm());
		dest.writeString(getTextSalm());
		dest.writeString(getTitleSecondLecture());
		dest.writeString(getTextSecondLecture());
		dest.writeString(getTitleGospel());
		dest.writeString(getTextGospel());
		dest.writeString(getComment());
		dest.writeString(getCommentTitle());
		dest.writeString(getCommentAuthor());
		dest.writeString(getCommentSource());
	}

	/**
	 * A public no-argument constructor lets Gson create the object before it sets the fields.
	 */
	public DailyGospel(){
		
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFeast() {
		return feast;
	}

	public void setFeast(String feast) {
		this.feast = feast;
	}

	public String getSaint() {
		return saint;
	}

	public void setSaint(String saint) {
		this.saint = saint;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentTitle() {
		return commentTitle;
	}

	public void setCommentTitle(String commentTitle) {
		this.commentTitle = commentTitle;
	}

	public String getCommentAuthor() {
		return commentAuthor;
	}

	public void setCommentAuthor(String commentAuthor) {
		this.commentAuthor = commentAuthor;
	}

	public String getCommentSource() {
		return commentSource;
	}

	public void setCommentSource(String commentSource) {
		this.commentSource = commentSource;
	}

	/**
	 * Filled from "liturgic_t" and placed second in the parcel.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleFirstLecture() {
		return titleFirstLecture;
	}

	public void setTitleFirstLecture(String titleFirstLecture) {
		this.titleFirstLecture = titleFirstLecture;
	}

	public String getTextFirstLecture() {
		return textFirstLecture;
	}

	public void setTextFirstLecture(String textFirstLecture) {
		this.textFirstLecture = textFirstLecture;
	}

	public String getTitleSalm() {
		return titleSalm;
	}

	public void setTitleSalm(String titleSalm) {
		this.titleSalm = titleSalm;
	}

	public String getTextSalm() {
		return textSalm;
	}

	public void setTextSalm(String textSalm) {
		this.textSalm = textSalm;
	}

	public String getTitleSecondLecture() {
		return titleSecondLecture;
	}

	public void setTitleSecondLecture(String titleSecondLecture) {
		this.titleSecondLecture = titleSecondLecture;
	}

	public String getTextSecondLecture() {
		return textSecondLecture;
	}

	public void setTextSecondLecture(String textSecondLecture) {
		this.textSecondLecture = textSecondLecture;
	}

	public String getTitleGospel() {
		return titleGospel;
	}

	public void setTitleGospel(String titleGospel) {
		this.titleGospel = titleGospel;
	}

	public String getTextGospel() {
		return textGospel;
	}

	/**
	 * Paired with titleGospel, the last reading before the commentary fields in the parcel.
	 */
	public void setTextGospel(String textGospel) {
		this.textGospel = textGospel;
	}

}
