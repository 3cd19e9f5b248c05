/*
 * Collects the app's shared constants: server and push settings, form and JSON field keys,
 * download limits, rosary and settings codes, and the column projections used for message queries.
 */
package org.bramerix.messages.model;

import android.provider.BaseColumns;

public class BramerixConstants {
    public static final String SERVER_URL = "http://app-server.example";
    public static final int BACKOFF_MILLI_SECONDS = 2000;
    public static final int MAX_ATTEMPTS = 5;
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String SENDER_ID = "YOUR_SENDER_ID"; // Project Number from google API console
    public static final String TOPIC_MESSAGE = "message-";
    public static final Integer DEFAULT_DOWNLOAD_ITEM = 5;  //5 items
    public static final Integer MAX_DOWNLOAD_ITEM = 500;    // 500 items
    public static final Integer MAX_DOWNLOADS_POST_FIRST = 50;
    public static final String HTTP_POST_REGID = "regId";
    public static final String HTTP_POST_EMAIL = "email";
    public static final String HTTP_POST_LANGUAGE = "language";
    public static final String HTTP_POST_APPVERSION = "app_version";
    public static final String HTTP_POST_USERID = "userId";
    public static final String HTTP_POST_DATE = "date";
    public static final String HTTP_POST_POSTID = "postid";

    public static final String JSON_EXTRA_USERID = "userid";
    public static final String JSON_EXTRA_TYPE = "type_oper";
    public static final String JSON_EXTRA_MESSAGES = "messages";
    public static final String JSON_EXTRA_MESSAGE = "message";
    /**
     * Kept as a string code beside MONTHLY_MESSAGES, which holds "1".
     */
    public static final String EXTRA_MESSAGES = "2";

    public static final String OPEN_FROM_NOTIFICATION = "open-from-notification";
    public static final String ROSARY_TYPE = "rosaryType";
    /**
     * The four rosary kinds are numbered 1 to 4 in this order.
     */
    public static final int JOYFUL_TYPE = 1;
    public static final int SORROWFUL_TYPE = 2;
    public static final int LIGHT_TYPE = 3;
    public static final int GLORIOUS_TYPE = 4;

    /**
     * This is the full projection, and BaseColumns._ID is the standard "_id" column. columns_light
     * and columns_ids below are narrower subsets of these names for lighter queries.
     */
    public static final String[] columns_full = new String[]{BaseColumns._ID, "suggest_text_1",
            "suggest_text_2", "seer", "type", "note", "flag_favorites", "pub_date", "comment", "postid", "sort_date"};

    public static final String[] columns_light = new String[]{BaseColumns._ID, "suggest_text_1",
            "suggest_text_2", "seer", "type", "flag_favorites", "postid", "sort_date"};

    public static final String[] columns_ids = new String[]{BaseColumns._ID, "suggest_text_1",
            "type", "sort_date"};

    /**
     * The three names are declared further down, but constant strings are inlined at compile time,
     * so this array holds their values and not nulls.
     */
    public static final String[] PRAYERS_MENU = new String[]{
            BramerixConstants.holyrosary,
            BramerixConstants.jesusrosary,
            BramerixConstants.sevenitem};

    public static final String holyrosary = "holyrosary";
    public static final String jesusrosary = "jesusrosary";
    public static final String sevenitem = "sevenitem";
    /**
     * Codes 1 to 5 are distinct values, so no two of these constants compare equal.
     */
    public static final int MESSAGE_SETTINGS = 1;
    public static final int HOLYROSARY_SETTINGS = 2;
    public static final int SEVENITEM_SETTINGS = 3;
    public static final int MESSAGE_LIST = 4;
    public static final int MESSAGE_LIST_UPDATE = 5;
    public static final String ERROR_CHECK_PLAYSERVICE = "ERROR_CHECK_PLAYSERVICE";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final String PROPERTY_LANGUAGE = "language_preference";
    public static final String PROPERTY_USER_ID = "user_id";
    public static final String MONTHLY_MESSAGES = "1";
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    /**
     * Unlike the other fields it is not final, so it is not inlined and any assignment to it
     * changes the value that every later reader sees.
     */
    public static int TIMEOUT_MILLISEC = 5000; // 5 sec

    /**
     * These play-services status codes, 1 and 2, are separate from the notification IDs 100 and
     * 101 above.
     */
    public static final int PLAYSERVICE_WARNING = 1;
    public static final int PLAYSERVICE_ERROR = 2;

}
