/*
 * Checks what the app sends out: PDFs made for one message, for the shown list and from the pager,
 * opened in a viewer or attached to a mail chooser, plus plain-text sharing and SMS. Each PDF test
 * picks a menu item through pdf(). pdf() first clears intents started earlier, then answers the
 * copies prompt and waits until an activity starts or a toast appears. The file behind the intent
 * is read back with iText, and its text is compared with what the screen shows. The FileProvider
 * cache is cleared before each test, so uris resolve under that test's folders.
 */
package org.bramerix.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Pattern;

import org.ixvatra.library.model.Message;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** PDF of a message, of a list and of the pager, viewed or mailed; a message shared or sent as SMS. */
public class PdfShareTest extends AppTestBase {

	@Before
	public void forgetFileProviderRoots() throws Exception {
		// FileProvider keeps the roots it has read in a static cache, but each test has its own folders.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@Test
	public void messagePdfIsViewedAndMailed() throws Exception {
		MainActivity main = startMain();
		drawer(main, R.id.last_message);
		String title = text(main, R.id.my_date), body = text(main, R.id.my_text);

		Intent view = pdf(main, R.id.export_pdf_item, "2");
		String pdf = pdfText(provided(view.getData()));
		// With 2 copies the body appears twice; split with limit -1 keeps trailing empty parts, so
		// the number of pieces is one more than the number of matches.
		assertEquals(pdf, 2, pdf.split(Pattern.quote(body), -1).length - 1);
		assertTrue(pdf, pdf.contains(title));

		// Mail intents come wrapped in a chooser; the attached stream's path is read as a plain
		// file path.
		Intent mail = attachment(pdf(main, R.id.send_mail_pdf_item, "1"));
		pdf = pdfText(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		assertEquals(pdf, 1, pdf.split(Pattern.quote(body), -1).length - 1);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(title));
	}

	@Test
	public void listPdfHoldsEveryMessageAndIsMailed() throws Exception {
		MainActivity main = startMain();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		Intent view = pdf(main, R.id.export_pdf_list, null);
		String pdf = pdfText(provided(view.getData()));
		assertEquals(28, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Runs of whitespace become single spaces, as pdfText makes them, so wrapped lines
			// still match.
			String body = ((Message) list.getAdapter().getItem(i)).getText().replaceAll("\\s+", " ");
			assertTrue(body, pdf.contains(body));
		}
		Uri stream = attachment(pdf(main, R.id.send_mail_pdf_list, null)).getParcelableExtra(Intent.EXTRA_STREAM);
		// The mailed list reuses the file name of the viewed one.
		assertTrue(view.getData().getPath().endsWith(new File(stream.getPath()).getName()));
	}

	@Test
	public void pagerPdfIsViewedInANewTaskAndMailed() throws Exception {
		Activity pager = openPager();
		String body = text(pager, R.id.my_text);
		// The pager hands the application context to the viewer: only a new task can start there.
		Intent view = pdf(pager, R.id.export_pdf_item, "3");
		assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		String pdf = pdfText(provided(view.getData()));
		assertEquals(pdf, 3, pdf.split(Pattern.quote(body), -1).length - 1);
		Uri stream = attachment(pdf(pager, R.id.send_mail_pdf_item, "1")).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(stream.getPath()).exists());
	}

	@Test
	public void pdfIsRefusedForABadCountOrAnEmptyList() {
		MainActivity main = startMain();
		drawer(main, R.id.favorites_messages_item);
		// The favourites are empty here, so the list PDF is refused with a toast.
		assertTrue(main.findViewById(android.R.id.empty).isShown());
		shadowOf(main).clickMenuItem(R.id.export_pdf_list);
		idle();
		assertEquals(main.getString(R.string.no_messages_pdf_error), ShadowToast.getTextOfLatestToast());
		drawer(main, R.id.last_message);
		shadowOf(main).clickMenuItem(R.id.export_pdf_item);
		// 201 copies are refused for one message.
		answer("201");
		assertEquals(main.getString(R.string.num_occurrence_pdf_error), ShadowToast.getTextOfLatestToast());
		// Cleared so the next check sees only the pager's toast.
		ShadowToast.reset();
		// The pager takes at most 100 copies.
		Activity pager = openPager();
		shadowOf(pager).clickMenuItem(R.id.send_mail_pdf_item);
		answer("101");
		assertEquals(main.getString(R.string.num_occurrence_pdf_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareHandsOutTheMessageText() throws Exception {
		// Registers one activity that answers SEND for text/plain, so the share intent has exactly
		// one target.
		ComponentName mailer = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(mailer);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(mailer, filter);

		MainActivity main = startMain();
		drawer(main, R.id.last_message);
		Menu menu = ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
		// The message screen shows sharing as the menu_item_share action view, not as share_item.
		assertNull(menu.findItem(R.id.share_item));
		View button = MenuItemCompat.getActionView(menu.findItem(R.id.menu_item_share))
				.findViewById(android.support.v7.appcompat.R.id.default_activity_button);
		// With one app to share with, the share button of the action bar shows that app.
		assertTrue(button.isShown());
		button.performClick();
		Intent shared = shadowOf(main).getNextStartedActivity();
		assertEquals(mailer, shared.getComponent());
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(text(main, R.id.my_text)));

		Activity pager = openPager();
		((Toolbar) pager.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.share_item, 0);
		shared = shadowOf(pager).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(text(pager, R.id.my_text)));
	}

	@Test
	public void smsOpensTheComposerOrSaysThereIsNoApp() {
		MainActivity main = startMain();
		drawer(main, R.id.last_message);
		shadowOf(main).clickMenuItem(R.id.send_item);
		Intent sms = shadowOf(main).getNextStartedActivity();
		// The SMS intent uses the mms-sms type and carries the message in the sms_body extra.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains(text(main, R.id.my_text)));

		// checkActivities(true) makes a start with no matching activity fail, so the app shows its
		// no-app toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(main).clickMenuItem(R.id.send_item);
		idle();
		assertEquals(main.getString(R.string.no_apps_sms), ShadowToast.getTextOfLatestToast());
	}

	/** Taps the first message of the list, then opens the pager that this starts. */
	private Activity openPager() {
		MainActivity main = startMain();
		((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CollectionMessageActivity.class.getName(), next.getComponent().getClassName());
		Activity pager = Robolectric.buildActivity(CollectionMessageActivity.class, next).setup().get();
		idle();
		return pager;
	}

	/** Picks a menu item, answers its prompt if any, and waits for what the app starts. */
	private static Intent pdf(Activity host, int item, String copies) {
		// Drains intents started earlier, so the one returned is started by this item.
		while (shadowOf(host).getNextStartedActivity() != null) {
		}
		ShadowToast.reset();
		shadowOf(host).clickMenuItem(item);
		if (copies != null) {
			answer(copies);
		}
		// The export may finish off the main thread; a toast also ends the wait, so a refusal
		// fails the next assertion with the toast text as its message.
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertNotNull(ShadowToast.getTextOfLatestToast(), started);
		return started;
	}

	private static void answer(String input) {
		idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.prompt_edit)).setText(input);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The file behind a uri of the app's FileProvider (its paths: the external files folder as "files"). */
	private File provided(Uri uri) {
		assertEquals("org.bramerix.messages.fileProvider", uri.getAuthority());
		// The uri path is /files/ followed by the path inside the external files folder, so
		// dropping that prefix gives the file.
		return new File(context.getExternalFilesDir(null), uri.getPath().substring("/files/".length()));
	}

	/** The mail inside the chooser. */
	private static Intent attachment(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of every page, with line breaks as spaces. */
	private static String pdfText(File in) throws Exception {
		PdfReader reader = new PdfReader(in.getPath());
		StringBuilder out = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			out.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
		}
		reader.close();
		// Collapsing whitespace lets text match across line and page breaks.
		return out.toString().replaceAll("\\s+", " ");
	}
}
