/*
 * Handles push message extras on the IntentService worker thread, using the "type_oper" extra to
 * pick an action. "R" stores the user id sent by the backend. "I", "U", "D" and "C" parse the JSON
 * "message" extra with Gson and find the local row by postid through MessageProvider. They then
 * either insert the message and notify, fetch the server copy and update the row, delete the row,
 * or fetch and update while keeping the local favorite flag and note and notifying on a first
 * comment. Any exception in those branches is printed and the push is dropped.
 */
package org.bramerix.messages;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.bramerix.messages.database.MessageProvider;
import org.bramerix.messages.download.BramerixNotificationHelper;
import org.bramerix.messages.fcm.BramerixFCM;
import org.bramerix.messages.model.BramerixCommentMessage;
import org.bramerix.messages.model.BramerixConstants;
import org.bramerix.messages.rest.BramerixSvc;
import org.bramerix.messages.rest.BramerixSvcApi;
import org.ixvatra.library.model.Message;
import org.ixvatra.library.model.MessageCreator;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Ricevitore notifiche GCM
 * 
 */
public class GcmIntentService extends IntentService {

	public static final String TAG = "GcmIntentService";
	private BramerixFCM bramerixFCM;
	private BramerixNotificationHelper mNotificationHelper;
	private BramerixSvcApi bramerixService;

	/**
	 * The name given to the superclass names the worker thread that onHandleIntent runs on.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The helpers are built once per service instance, before any intent is handled, and are
		// shared by every onHandleIntent call.
		mNotificationHelper = new BramerixNotificationHelper(this);
		bramerixService = BramerixSvc.init(this);
		bramerixFCM = new BramerixFCM(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();

		// Only a push that carries extras is processed; an empty bundle does nothing.
		if (!extras.isEmpty()) {

			// Il messaggio senza NOTIFICATION è ricevuto dall'applicazione
			// Preso il contenuto del bundle ricevuto da GCM
			// in quanto contiene i dati che io ho home-made
			String type = extras.getString("type_oper");

			if ("R".equals(type)) {
				// Registrazione verificata con il server (backend)
				String userId = extras.getString("userid");
				// Memorizzo l'userId
				bramerixFCM.storeUserId(userId);
			}
			else {
				// Altri messaggi (I)nsert,(U)pdate,(D)elete,(C)ommenti

				final String newMessage = extras.getString("message");

				try {

					// Only fields marked with Gson's @Expose annotation are read from the JSON.
					Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

					Message messageGCM = gson.fromJson(newMessage, Message.class);
					// The server's postid is the key every branch uses to find the local row.
					String postId = messageGCM.getPostid();

					if ("I".equals(type)) {

						Cursor mCursor = getContentResolver().query(
								MessageProvider.CONTENT_URI_MESSAGE, // DataBase
								BramerixConstants.columns_full, // Columns to select
								"postid = ?",                     // SQL WHERE (return possible more than one row)
								new String[] { postId }, // ARGS
								null);           // SQL SORT

						// The insert and its notification happen only when the query returns a
						// null cursor; otherwise the cursor is just closed.
						if (mCursor == null) {

							ContentValues values = messageGCM.getCV(MessageCreator.MessageOperation.INSERT);
							Uri uri = getContentResolver().insert(MessageProvider.CONTENT_URI_MESSAGE, values);

							// Inserisco gli oggetti per android Notification
							messageGCM.setId(uri.getLastPathSegment());
							messageGCM.setUri(uri);

							List<Message> messageList = new ArrayList<Message>();
							messageList.add(messageGCM);

							mNotificationHelper.completed(messageList);

						}else{
							mCursor.close();
						}

					}
					else if ("U".equals(type)) {

						Cursor mCursor = getContentResolver().query(
								MessageProvider.CONTENT_URI_MESSAGE, // DataBase
								BramerixConstants.columns_full,    // Columns to select
								"postid = ?",                        // SQL WHERE (return possible more than one row)
								new String[] { postId },             // ARGS
								null);                               // SQL SORT

						if (mCursor != null) {

							String rowid = "" + mCursor.getLong(mCursor.getColumnIndex("_id"));
							mCursor.close();

							// The call is run synchronously, which is allowed because
							// onHandleIntent runs off the main thread; the fetched body then
							// replaces the row's content.
							Call<Message> call = bramerixService.getMessageByPostId(postId);
							Response<Message> response = call.execute();
							Message messageByPostId = response.body();

							Uri uri = Uri.withAppendedPath(MessageProvider.CONTENT_URI_MESSAGE, rowid);
							getContentResolver().update(uri,
									messageByPostId.getCV(MessageCreator.MessageOperation.OTHERS),
									null, null);

						}

					}
					else if ("D".equals(type)) {

						Cursor mCursor = getContentResolver().query(
								MessageProvider.CONTENT_URI_MESSAGE, // DataBase
								BramerixConstants.columns_full,    // Columns to select
								"postid = ?",                        // SQL WHERE (return possible more than one row)
								new String[] { postId },             // ARGS
								null);                               // SQL SORT

						if (mCursor != null) {

							String rowid = ""+mCursor.getLong(mCursor.getColumnIndex("_id"));
							mCursor.close();
							Uri uri = Uri.withAppendedPath(MessageProvider.CONTENT_URI_MESSAGE, rowid);
							// The row is deleted through its own URI, built from the provider URI
							// plus the row id.
							getContentResolver().delete(uri, null, null);

						}

					}
					else if ("C".equals(type)) {

						Cursor mCursor = getContentResolver().query(
								MessageProvider.CONTENT_URI_MESSAGE, // DataBase
								BramerixConstants.columns_full, // Columns to query with
								"postid = ?",                     // SQL WHERE
								new String[] { postId }, // ARGS
								null);           // SQL SORT

						if (mCursor != null) {

							String rowid = ""+mCursor.getLong(mCursor.getColumnIndex("_id"));
							// The stored comment, favorite flag and note are read before the
							// cursor is closed, because the update below writes over the row.
							String commentDB = mCursor.getString(mCursor.getColumnIndex("comment"));
							String favoriteDB = mCursor.getString(mCursor.getColumnIndex("flag_favorites"));
							String noteDB = mCursor.getString(mCursor.getColumnIndex("note"));
							mCursor.close();

							Call<Message> call = bramerixService.getMessageByPostId(postId);
							Response<Message> response = call.execute();
							Message messageByPostId = response.body();

							// Personalizzazione dei preferiti e della nota
							messageByPostId.setFavorites(favoriteDB);
							// Copying the local favorite flag and note onto the server copy keeps
							// them from being lost when its values are written to the row.
							messageByPostId.setNote(noteDB);

							Uri uri = Uri.withAppendedPath(MessageProvider.CONTENT_URI_MESSAGE, rowid);
							getContentResolver().update(uri,
									messageByPostId.getCV(MessageCreator.MessageOperation.OTHERS),
									null, null);

							// Notification happens only when the row had no stored comment and the
							// fetched message has intentions, so a repeated "C" push for the same
							// post does not notify again.
							if (commentDB == null && messageByPostId.getIntentions() != null) {

								// Comment prima volta nel DB, vado in notifica android
								// Inserisco gli oggetti per android Notification
								BramerixCommentMessage commentMessage = new BramerixCommentMessage(messageByPostId);
								commentMessage.setId(uri.getLastPathSegment());
								commentMessage.setUri(uri);
								// The comment is marked as new before the notification helper
								// receives it.
								commentMessage.setNew(true);

								List<Message> commentList = new ArrayList<Message>();
								commentList.add(commentMessage);

								mNotificationHelper.completed(commentList);

							}

						}

					}

				} catch (Exception e) {

					// Parse, network and provider failures all end here; the push is not retried.
					e.printStackTrace();

				}

			}

		}

	}

}
