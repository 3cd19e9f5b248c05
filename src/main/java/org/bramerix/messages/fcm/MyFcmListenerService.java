/*
 * Handles pushed Firebase messages. A notification with no data payload is shown as it is. A data
 * payload becomes JSON and is dispatched on its type_oper: R stores the server-assigned user id,
 * and I, U, D and C insert, refresh, delete or merge the local copy of the message with a given
 * postid through MessageProvider. Among data messages, only an insert or a first comment leads to
 * a notification, which opens CollectionMessageActivity on that message.
 */
package org.bramerix.messages.fcm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.bramerix.messages.CollectionMessageActivity;
import org.bramerix.messages.R;
import org.bramerix.messages.database.MessageProvider;
import org.bramerix.messages.model.BramerixCommentMessage;
import org.bramerix.messages.model.BramerixConstants;
import org.bramerix.messages.rest.BramerixSvc;
import org.bramerix.messages.rest.BramerixSvcApi;
import org.bramerix.messages.util.NotificationUtils;
import org.ixvatra.library.model.Message;
import org.ixvatra.library.model.MessageCreator;

import retrofit2.Call;
import retrofit2.Response;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = MyFcmListenerService.class.getSimpleName();

    private NotificationUtils notificationUtils;

    private BramerixFCM bramerixFCM;

    private BramerixSvcApi bramerixService;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null)
            return;

        // The REST client and preference helper are rebuilt from the application context for each
        // message, because handleDataMessage needs both.
        bramerixService = BramerixSvc.init(getApplicationContext());
        bramerixFCM = new BramerixFCM(getApplicationContext());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null && remoteMessage.getData().size() == 0) {
            handleNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            try {
                // The data map becomes a JSON object of its string values. Any exception while
                // parsing or handling drops the message with no trace.
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleDataMessage(json);
            } catch (Exception e) {
            }
        }
    }

    private void handleNotification(String title, String message) {

        // The time shown is the moment of receipt, and the intent carries only the action
        // "pushNotification".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        showNotificationMessage(getApplicationContext(), title, message, format.format(new Date()), new Intent("pushNotification"));
    }

    private void handleDataMessage(JSONObject json) {

        try {

            // A missing type_oper, userid or message key throws JSONException, which the catch at
            // the end ignores.
            String type = json.getString("type_oper");

            if ("R".equals(type)) {

                // The stored user id is replaced as sent; a value of "0" or an empty one still
                // reads back from BramerixFCM.getUserId as no user id.
                String userId = json.getString("userid");

                bramerixFCM.storeUserId(userId);

            } else {

                // The message field holds a JSON object as text. Parsing it first makes any value
                // that is not an object throw before Gson sees it.
                JSONObject data = new JSONObject(json.getString("message"));

                String newMessage = data.toString();

                // Only fields marked @Expose in Message are filled; all others keep their
                // defaults.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                Message messageGCM = gson.fromJson(newMessage, Message.class);

                String postId = messageGCM.getPostid();
                String notificationText = "";

                ArrayList<Message> messageList = new ArrayList<Message>();

                // notification is only when the message is valid
                if ("I".equals(type)) {

                    //message not exist
                    Cursor mCursor = getContentResolver().query(
                            MessageProvider.CONTENT_URI_MESSAGE,
                            BramerixConstants.columns_full,
                            "postid = ?",
                            new String[]{postId},
                            null);

                    if (mCursor == null) {

                        ContentValues values = messageGCM.getCV(MessageCreator.MessageOperation.INSERT);
                        Uri uri = getContentResolver().insert(MessageProvider.CONTENT_URI_MESSAGE, values);

                        // The new row's id is the last segment of the returned URI, so a URI
                        // ending in /17 gives "17" and the notification intent points at the
                        // stored row.
                        messageGCM.setId(uri.getLastPathSegment());
                        messageGCM.setUri(uri);

                        messageList.add(messageGCM);

                        int pluralId = R.plurals.download_item;
                        // With one item in the list, this selects the quantity-one form of the
                        // download text.
                        notificationText = getResources().getQuantityString(pluralId, messageList.size(), messageList.size());

                    } else {
                        mCursor.close();
                    }

                } else if ("U".equals(type)) {

                    Cursor mCursor = getContentResolver().query(
                            MessageProvider.CONTENT_URI_MESSAGE,
                            BramerixConstants.columns_full,
                            "postid = ?",
                            new String[]{postId},
                            null);

                    if (mCursor != null) {

                        // The row's _id is read so that the update targets that row by URI rather
                        // than by postid.
                        String rowid = "" + mCursor.getLong(mCursor.getColumnIndex("_id"));
                        mCursor.close();

                        Call<Message> call = bramerixService.getMessageByPostId(postId);
                        // This server call runs synchronously on the service's worker thread. A
                        // thrown error or a null body lands in the final catch, and the update is
                        // skipped.
                        Response<Message> response = call.execute();

                        Message messageByPostId = response.body();

                        Uri uri = Uri.withAppendedPath(MessageProvider.CONTENT_URI_MESSAGE, rowid);
                        // The server copy replaces the stored columns through the OTHERS values of
                        // getCV, and no notification follows an update.
                        ContentValues values = messageByPostId.getCV(MessageCreator.MessageOperation.OTHERS);
                        getContentResolver().update(uri, values, null, null);
                    }

                } else if ("D".equals(type)) {

                    Cursor mCursor = getContentResolver().query(
                            MessageProvider.CONTENT_URI_MESSAGE,
                            BramerixConstants.columns_full,
                            "postid = ?",
                            new String[]{postId},
                            null);

                    if (mCursor != null) {

                        String rowid = "" + mCursor.getLong(mCursor.getColumnIndex("_id"));
                        mCursor.close();

                        Uri uri = Uri.withAppendedPath(MessageProvider.CONTENT_URI_MESSAGE, rowid);
                        // The row is deleted through the URI built from its _id, and no
                        // notification follows.
                        getContentResolver().delete(uri, null, null);
                    }

                } else if ("C".equals(type)) {

                    Cursor mCursor = getContentResolver().query(
                            MessageProvider.CONTENT_URI_MESSAGE,
                            BramerixConstants.columns_full,
                            "postid = ?",
                            new String[]{postId},
                            null);

                    if (mCursor != null) {

                        String rowid = "" + mCursor.getLong(mCursor.getColumnIndex("_id"));
                        // The local comment, favorites and note are read before the server copy
                        // overwrites the row.
                        String commentDB = mCursor.getString(mCursor.getColumnIndex("comment"));
                        String favoriteDB = mCursor.getString(mCursor.getColumnIndex("flag_favorites"));
                        String noteDB = mCursor.getString(mCursor.getColumnIndex("note"));
                        mCursor.close();

                        Call<Message> call = bramerixService.getMessageByPostId(postId);
                        Response<Message> response = call.execute();

                        Message messageByPostId = response.body();
                        // Favorites and note are carried over from the local row, so a refresh
                        // from the server does not reset the user's own flag and text.
                        messageByPostId.setFavorites(favoriteDB);
                        messageByPostId.setNote(noteDB);

                        Uri uri = Uri.withAppendedPath(MessageProvider.CONTENT_URI_MESSAGE, rowid);
                        ContentValues values = messageByPostId.getCV(MessageCreator.MessageOperation.OTHERS);
                        getContentResolver().update(uri, values, null, null);

                        // There is a new comment on the message (only at the first time)
                        if (commentDB == null && messageByPostId.getIntentions() != null) {

                            // The comment wraps the server copy and takes the row's id and URI, so
                            // the notification opens the stored row.
                            BramerixCommentMessage commentMessage = new BramerixCommentMessage(messageByPostId);

                            commentMessage.setId(uri.getLastPathSegment());
                            commentMessage.setUri(uri);
                            // The new flag is what makes BramerixNotificationHelper.completed
                            // keep this comment.
                            commentMessage.setNew(true);

                            messageList.add(commentMessage);

                            int pluralId = R.plurals.download_comment;
                            notificationText = getResources().getQuantityString(pluralId, messageList.size(), messageList.size());
                        }
                    }
                }

                if (!messageList.isEmpty()) {
                    Intent resultIntent = CollectionMessageActivity.getIntent(getApplicationContext(), 0, messageList);
                    showNotificationMessage(getApplicationContext(), getString(R.string.app_name), notificationText, messageGCM.getPubDate(), resultIntent);
                }
            }
        } catch (JSONException e) {
        } catch (Exception e) {
        }
    }

    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {

        // A new NotificationUtils is made for each call and kept in the field.
        notificationUtils = new NotificationUtils(context);

        // NEW_TASK is needed to start an activity from a service. CLEAR_TASK replaces the app's
        // existing task, so the opened screen starts a fresh stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The extra marks the launch as coming from a notification. It is written into the
        // caller's intent, which is changed in place.
        intent.putExtra("open-from-notification", true);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {

        // Same as showNotificationMessage with an image URL added, but without the
        // open-from-notification extra.
        notificationUtils = new NotificationUtils(context);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }
}
