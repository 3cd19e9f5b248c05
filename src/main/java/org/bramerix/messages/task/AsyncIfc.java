package org.bramerix.messages.task;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Receives, on the UI thread, the outcome of a background task.
 */
public interface AsyncIfc {

	public void onComplete(AsyncIfc.JsonResult result);

	/**
	 * The server's answer: whether the request succeeded, a description (the error text on
	 * failure) and the user id the server gave.
	 */
	public static class JsonResult {
		@Expose
		@SerializedName("result")
		private boolean result;
		@Expose
		@SerializedName("description")
		private String description;
		/**
		 * Kept as text, whatever form the server sends it in; "0" or "" means no user.
		 */
		@Expose
		@SerializedName("userid")
		private String userid;

		public JsonResult() {
		}

		public boolean getResult() {
			return result;
		}

		public void setResult(boolean result) {
			this.result = result;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getUserid() {
			return userid;
		}
	}
}
