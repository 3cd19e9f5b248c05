/*
 * Shared names and values for the message database, search columns, prompt input types,
 * notifications and menu XML parsing. They include table and column names, the string flags stored
 * for favorites, and the attribute names read from menu resources.
 */
package org.ixvatra.library.model;

import android.app.SearchManager;
import android.text.InputType;

/**
 * 
 * Class des constantes
 * 
 * 
 */
public class Constants {
	public static final String MESSAGE_TAG_TABLE = "tag_message";
	public static final String TAG_TABLE = "tag";
	public static final String FTS_VIRTUAL_TABLE = "FTSmessage";
	
	public static final String DOWNLOAD_TABLE = "download";

	public static final String KEY_ID_MES = "id_message";
	public static final String KEY_ID_TAG = "id_tag";

	// Display attributes
	public static final String KEY_DATE = SearchManager.SUGGEST_COLUMN_TEXT_1;
	/**
	 * The date and text columns reuse the search suggestion column names suggest_text_1 and
	 * suggest_text_2.
	 */
	public static final String KEY_TEXT = SearchManager.SUGGEST_COLUMN_TEXT_2;

	// Specific Columns tables message
	public static final String KEY_NOTE = "note";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_VISIONARY = "seer";
	public static final String KEY_FAVORITES = "flag_favorites";
	public static final String KEY_SORT = "sort_date";
	public static final String SECRET_MESSAGES = "S";
	/**
	 * Favorites are stored as the strings "Y" and "N"; a new Message starts at "N".
	 */
	public static final String FAVORITES_TRUE = "Y";
	public static final String FAVORITES_FALSE = "N";

	// Specific Columns tables category
	public static final String KEY_TAG_NAME = "tag_name";
	public static final String KEY_TAG_COUNT = "tag_count";
	
	//Input type used as dialog
	public static final int INPUT_TYPE_NOTE = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_SENTENCES + 
		InputType.TYPE_TEXT_FLAG_MULTI_LINE;
	/**
	 * Flags are joined with +, which equals a bitwise OR here because the class and flag bits do
	 * not overlap; INPUT_TYPE_NOTE above is built the same way.
	 */
	public static final int INPUT_TYPE_TAG = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_WORDS + 
		InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS ;	
	/**
	 * Number class only, with no signed or decimal flags.
	 */
	public static final int INPUT_TYPE_PDF = InputType.TYPE_CLASS_NUMBER;	

	public static final String KEY_PUB_DATE = "pub_date";
	public static final String KEY_TEXT_FULL = "message_full";
	public static final String KEY_TYPE = "type";
	public static final String KEY_POSTID = "postid";
	
	//Used for notification
	public static final String NOTIFICATION_INTENT = "notificationIntent";
	
	// Used for menu
	public static final String MENU_RES_NAMESPACE = "http://schemas.android.com/apk/res/android";
	/**
	 * Menu attribute names are looked up in the Android resource namespace above.
	 */
	public static final String MENU_ATTR_ID = "id";
	public static final String MENU_ATTR_ICON = "icon";
	public static final String MENU_ATTR_SHOW_AS_ACTION = "showAsAction";
	public static final String MENU_ATTR_TITLE = "title";
	public static final String MENU_ATTR_LABEL = "label";
	/**
	 * Whether a menu entry is a section is read from its titleCondensed attribute.
	 */
	public static final String MENU_ATTR_IS_SECTION = "titleCondensed";
	public static final String MENU_ATTR_CONTENT = "content";

}
