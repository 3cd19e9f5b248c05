/*
 * Hands push payloads straight to the listener services and checks the stored messages, the
 * notifications, and where their taps lead. push builds the data map the server sends: an
 * operation code under type_oper and the message as JSON under message. The codes used are I, U,
 * C, D and R, and each test checks its own results. stored queries messages by post id, and
 * notification reads what the NotificationManager shadow holds under an id. The token tests run
 * DispatchActivity, DeleteTokenService and MyInstanceIDListenerService, comparing the registration
 * that BramerixFCM keeps with the server's record.
 */
package org.bramerix.messages.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bramerix.messages.AppTestBase;
import org.bramerix.messages.CollectionMessageActivity;
import org.bramerix.messages.DispatchActivity;
import org.bramerix.messages.GcmIntentService;
import org.bramerix.messages.R;
import org.bramerix.messages.model.BramerixConstants;
import org.bramerix.messages.orm.MessageResolver;
import org.bramerix.messages.rest.BramerixSvc;
import org.ixvatra.library.model.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Push messages as Firebase hands them in, and the registration of the device. */
public class PushTest extends AppTestBase {

	@Test
	public void pushedMessageIsAddedOnceAndItsNotificationOpensIt() throws Exception {
		MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
		service.onMessageReceived(push("I", "1099", "A pushed message."));
		service.onMessageReceived(push("I", "1099", "A pushed message."));
		// The same insert twice leaves exactly one row with that post id.
		assertEquals(1, stored("1099").size());
		Notification notification = notification();
		assertEquals(context.getResources().getQuantityString(R.plurals.download_item, 1, 1),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The saved intent behind the notification's pending intent is built as an activity to see
		// what a tap opens.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		Activity opened = Robolectric.buildActivity(CollectionMessageActivity.class, tap).setup().get();
		assertTrue(screen(opened.getWindow().getDecorView()).contains("A pushed message."));
	}

	@Test
	public void pushedUpdateCommentAndDeleteFollowTheServer() throws Exception {
		MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
		service.onMessageReceived(push("I", "1024", "Draft."));
		service.onMessageReceived(push("U", "1024", "Draft."));
		// After the update, the stored text is the server's and not the pushed draft, so the
		// service fetches the message rather than storing the pushed text.
		assertEquals("Sample monthly message for January, in English.", stored("1024").get(0).getText());

		service.onMessageReceived(push("I", "1026", "Draft."));
		Message mine = stored("1026").get(0);
		mine.setFavorites("Y");
		mine.setNote("My note.");
		// Favourite and note are fields the user sets locally, stored before the comment arrives.
		new MessageResolver(context).updateMessageData(mine);
		service.onMessageReceived(push("C", "1026", "Draft."));
		Message commented = stored("1026").get(0);
		// The comment push fills the intentions from the server and leaves the favourite and note
		// as they were.
		assertEquals("Sample comment on the February message.", commented.getIntentions());
		assertEquals("Y", commented.getFavorites());
		assertEquals("My note.", commented.getNote());
		assertEquals(context.getResources().getQuantityString(R.plurals.download_comment, 1, 1),
				notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		service.onMessageReceived(push("D", "1024", "Draft."));
		// The delete push leaves no row with that post id.
		assertTrue(stored("1024").isEmpty());
	}

	@Test
	public void pushedUserIdIsStoredAndPlainNotificationPosted() {
		MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
		Map<String, String> data = new HashMap<>();
		data.put("type_oper", "R");
		data.put("userid", "42");
		// The data's values are plain strings, spaces included.
		data.put("sender", "Message server");
		service.onMessageReceived(new RemoteMessage(data, null, null));
		// An R push carries a user id, which BramerixFCM then returns.
		assertEquals("42", new BramerixFCM(context).getUserId());

		// Without data, the title and body are posted as they come.
		service.onMessageReceived(new RemoteMessage(null, "A title", "A body"));
		assertEquals("A title", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("A body", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		// The tap resolves to DispatchActivity.
		assertEquals(DispatchActivity.class.getName(), context.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
	}

	@Test
	public void gcmPushedCommentKeepsOpeningItsMessageAfterANewOne() {
		ServiceController<GcmIntentService> gcm = Robolectric.buildService(GcmIntentService.class).create();
		// Three starts: an insert, a comment on it, then a second insert. Each intent carries the
		// operation and the message JSON taken from push's data.
		for (String[] push : new String[][] { { "I", "1026" }, { "C", "1026" }, { "I", "1099" } }) {
			gcm.withIntent(new Intent(context, GcmIntentService.class).putExtra("type_oper", push[0])
					.putExtra("message", push(push[0], push[1], "Draft.").getData().get("message"))).startCommand(0, 1);
		}
		// Waits until the notification under 25061981 opens the newer message, 1099.
		waitFor(() -> notification(25061981) != null && "1099".equals(opened(25061981).getPostid()));
		// The notification under 25092012 still opens the commented message, with its comment.
		assertEquals("Sample comment on the February message.", opened(25092012).getIntentions());
	}

	@Test
	public void startRegistersANewTokenOnTheServer() throws Exception {
		Robolectric.buildActivity(DispatchActivity.class).setup();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		// With nothing stored yet, the start leads to DeleteTokenService.
		assertEquals(DeleteTokenService.class.getName(), started[0].getComponent().getClassName());
		String oldToken = FirebaseInstanceId.getInstance().getToken();
		// onHandleIntent is called directly, so the work runs on the test's thread before the
		// token is compared.
		Robolectric.buildService(DeleteTokenService.class, started[0]).create().get().onHandleIntent(started[0]);
		assertNotEquals(oldToken, FirebaseInstanceId.getInstance().getToken());

		// A server answering with an error leaves the device without a user.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			// A length of -1 sends the 503 with no response body.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		failing.start();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(BramerixSvc.SERVER_URL_PREFERENCE, "http://127.0.0.1:" + failing.getAddress().getPort() + "/").commit();
		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
		failing.stop(0);
		// The refresh against the failing server leaves no user id stored.
		assertNull(new BramerixFCM(context).getUserId());
		// The URL is set back through pointAtServer before the refresh that must succeed.
		pointAtServer();

		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
		BramerixFCM fcm = new BramerixFCM(context);
		assertEquals(FirebaseInstanceId.getInstance().getToken(), fcm.getRegistrationId());
		// The server keeps registrations keyed by user id.
		assertEquals(fcm.getRegistrationId(), server.getRegistrations().get(fcm.getUserId()));
		// The device is also subscribed to the English message topic.
		assertTrue(FirebaseMessaging.getInstance().getTopics().contains("message-en"));
	}

	@Test
	public void laterStartShowsTheServersRefusalOfTheStoredToken() {
		BramerixFCM fcm = new BramerixFCM(context);
		fcm.storeRegistrationId("a-stored-token");
		fcm.storeUserId("999");
		Robolectric.buildActivity(DispatchActivity.class).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// With a stored token and user, the start reports the server's refusal as a toast and
		// starts no token service.
		assertEquals("User 999 is not registered.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	/** A data message as the server sends it: the operation and the message as JSON text. */
	private static RemoteMessage push(String type, String postId, String text) {
		Map<String, String> data = new HashMap<>();
		data.put("type_oper", type);
		// The JSON is built by concatenation, so the text passed in must not hold quotes or
		// backslashes.
		data.put("message", "{\"post_id\":\"" + postId + "\",\"message_date\":\"2016-02-25\",\"visionary\":\"Marija\","
				+ "\"type\":\"1\",\"message_text\":\"" + text + "\",\"pub_date\":\"2016-02-25 18:00:00\"}");
		return new RemoteMessage(data, null, null);
	}

	private ArrayList<Message> stored(String postId) throws Exception {
		return new MessageResolver(context).queryMessageData(MessageResolver.messageURI, BramerixConstants.columns_full,
				"postid = ?", new String[] { postId }, null, null);
	}

	private Notification notification() {
		return notification(BramerixConstants.NOTIFICATION_ID);
	}

	/** The first message that the notification's tap opens. */
	private Message opened(int id) {
		// The tap intent carries its messages as a parcelable list under ARG_MESSAGES.
		ArrayList<Message> list = shadowOf(notification(id).contentIntent).getSavedIntent()
				.getParcelableArrayListExtra(CollectionMessageActivity.ARG_MESSAGES);
		return list.get(0);
	}

	private Notification notification(int id) {
		return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
	}
}
