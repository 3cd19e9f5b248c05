/*
 * Turns downloaded messages into status-bar notifications. completed splits a batch into plain
 * messages and new comments and passes each list to notifyMessage or notifyComment. Those build a
 * plural count text and hand it to notify, which wraps the target intent in a back stack under
 * MainActivity. notify posts it under the list's fixed id, so a later batch replaces the earlier
 * notification of the same kind. sendNotification posts free text under the message id.
 */
package org.bramerix.messages.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bramerix.messages.CollectionMessageActivity;
import org.bramerix.messages.MainActivity;
import org.bramerix.messages.R;
import org.bramerix.messages.model.BramerixCommentMessage;
import org.ixvatra.library.model.Message;

@SuppressLint("SimpleDateFormat")
public class BramerixNotificationHelper {

    private NotificationManager mNotificationManager;
    private Notification mNotification;

    private Context mContext;

    private CharSequence mContentTitle;
    private PendingIntent mContentIntent;

    /**
     * Messages and comments use different fixed ids, so both notifications can show at once, and
     * posting again under either id replaces what it showed.
     */
    private int NOTIFICATION_MESSAGE = 25061981;
    private int NOTIFICATION_COMMENT = 25092012;

    public BramerixNotificationHelper(Context mContext) {

        this.mContext = mContext;
        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
    }

    @SuppressLint("SimpleDateFormat")
    public void completed(Collection<Message> messagesUri) throws ParseException {

        // The message notification is cleared before the split. A batch with no plain messages
        // therefore leaves none showing, while an earlier comment notification stays.
        mNotificationManager.cancel(NOTIFICATION_MESSAGE);

        ArrayList<Message> messages = new ArrayList<Message>();
        ArrayList<Message> comments = new ArrayList<Message>();

        for (Message message : messagesUri) {

            if (message instanceof BramerixCommentMessage) {
                BramerixCommentMessage comment = (BramerixCommentMessage) message;
                // Comments not flagged new are dropped, and every other Message goes to the
                // message list. Example: 3 messages, one new comment and one old comment give
                // lists of 3 and 1.
                if (comment.isNew())
                    comments.add(comment);
            } else {
                messages.add(message);
            }
        }

        notifyMessage(messages);
        notifyComment(comments);
    }

    public void notifyMessage(ArrayList<Message> messagesUri) throws ParseException {

        if (messagesUri != null && messagesUri.size() > 0) {

            Intent resultIntent = CollectionMessageActivity.getIntent(mContext, 0, messagesUri);
            int pluralId = R.plurals.download_item;
            // The size both selects the locale's plural form and is passed as the format argument.
            // For example, 3 selects the form for 3 and puts 3 into it.
            String contentText = mContext.getResources().getQuantityString(pluralId, messagesUri.size(), messagesUri.size());
            notify(NOTIFICATION_MESSAGE, resultIntent, contentText);

            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 1000 milliseconds
            v.vibrate(1000);
        }
    }

    /**
     * Same flow as notifyMessage, but with the comment plural and NOTIFICATION_COMMENT, so the
     * comment count shows as its own notification.
     */
    public void notifyComment(ArrayList<Message> commentsUri) throws ParseException {

        if (commentsUri != null && commentsUri.size() > 0) {

            Intent resultIntent = CollectionMessageActivity.getIntent(mContext, 0, commentsUri);
            int pluralId = R.plurals.download_comment;
            String contentText = mContext.getResources().getQuantityString(pluralId, commentsUri.size(), commentsUri.size());
            notify(NOTIFICATION_COMMENT, resultIntent, contentText);

            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 1000 milliseconds
            v.vibrate(1000);
        }
    }

    private void notify(int id, Intent resultIntent, String contentText) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(mContext.getString(R.string.app_name))
                        .setContentText(contentText);

        // The parent chain declared for MainActivity goes under resultIntent, so pressing Back
        // from the opened screen stays inside the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // With FLAG_UPDATE_CURRENT, a matching existing PendingIntent is kept but takes the extras
        // of resultIntent. The request code is the notification's id, so the message and the
        // comment notifications each keep their own.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        // The notification is dismissed when the user taps it.
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * Put the message into a notification and post it.
     */
    public void sendNotification(String msg) {

        // BigTextStyle shows the whole msg when the notification is expanded, where the plain
        // content text would be truncated.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(mContext.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);

        // This uses the message id, so it replaces any download notification for plain messages.
        // The next completed call cancels it.
        mNotificationManager.notify(NOTIFICATION_MESSAGE, mBuilder.build());
    }

    /**
     * Collects the last path segment of each message URI in list order; for example, a URI ending
     * in /7 gives "7". An empty list gives an empty array.
     */
    private String[] getArguments(List<Message> messagesUri) {

        int i = 0;
        String[] selectionArgs = new String[messagesUri.size()];
        for (Message message : messagesUri) {
            selectionArgs[i] = message.getUri().getLastPathSegment();
            i++;
        }
        return selectionArgs;
    }

    /**
     * Joins len question marks with commas; for example, 3 gives "?,?,?". The builder's capacity
     * len*2-1 is exactly that length (5 for 3), and a len below 1 throws.
     */
    private String makePlaceholders(int len) {

        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
}
