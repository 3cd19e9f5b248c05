package org.bramerix.messages.model;

import java.util.Date;

/**
 * A comment under a message; BramerixSubCommentComparator orders them by update time.
 */
public class BramerixSubComment {

	private Date updated;

	public Date getUpdated() {
		return updated;
	}
}
