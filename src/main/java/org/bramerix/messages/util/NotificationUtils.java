package org.bramerix.messages.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.bramerix.messages.R;
import org.bramerix.messages.model.BramerixConstants;

/**
 * Posts the notifications of the push messages. A plain one and one with a big picture each have
 * their own id, so a new one replaces the previous one of its kind.
 */
public class NotificationUtils {

	/**
	 * The one channel of these notifications (Android 8 and later).
	 */
	public static final String CHANNEL_ID = "bramerix_messages";

	private Context mContext;

	public NotificationUtils(Context mContext) {
		this.mContext = mContext;
	}

	public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
		showNotificationMessage(title, message, timeStamp, intent, null);
	}

	/**
	 * timeStamp is "yyyy-MM-dd HH:mm:ss". The picture is downloaded here, so this must run off the
	 * main thread; when it cannot be loaded, the plain notification is posted instead.
	 */
	public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {

		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(mContext, CHANNEL_ID)
						.setSmallIcon(R.mipmap.ic_launcher)
						.setContentTitle(title)
						.setContentText(message)
						.setWhen(getTimeMilliSec(timeStamp))
						.setContentIntent(resultPendingIntent)
						// Tapping the notification removes it.
						.setAutoCancel(true);

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating an existing channel again does nothing.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}

		Bitmap bitmap = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromURL(imageUrl);
		if (bitmap != null) {
			mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
					.setBigContentTitle(title)
					.setSummaryText(message)
					.bigPicture(bitmap));
			notificationManager.notify(BramerixConstants.NOTIFICATION_ID_BIG_IMAGE, mBuilder.build());
		} else {
			notificationManager.notify(BramerixConstants.NOTIFICATION_ID, mBuilder.build());
		}
	}

	/**
	 * Returns null when the picture cannot be read.
	 */
	private Bitmap getBitmapFromURL(String imageUrl) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A time stamp that does not parse gives the current time.
	 */
	private long getTimeMilliSec(String timeStamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return format.parse(timeStamp).getTime();
		} catch (ParseException e) {
			return System.currentTimeMillis();
		}
	}
}
