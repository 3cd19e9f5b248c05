/*
 * Mutable menu entry holding an id, a title, an icon resource id, a section flag and an optional
 * URI. The constructor always sets the section flag to false, and the URI stays null until setUri
 * is called.
 */
package org.ixvatra.library.model;

import android.net.Uri;

public class ContextMenuItem {
	private int id;
	private String title;
	private int iconId;
	/**
	 * DrawableListAdapter uses this flag to pick the section layout or the item layout.
	 */
	private boolean isSection;
	private Uri uri;

	public ContextMenuItem(int id, String title, int iconId) {
		super();
		this.id = id;
		this.title = title;
		this.iconId = iconId;
		this.isSection = false;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public int getIconId() {
		return iconId;
	}

	public boolean isSection() {
		return isSection;
	}

	public void setSection(boolean isSection) {
		this.isSection = isSection;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;

	}
}
