package org.bramerix.messages;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: the splash hands over to MainActivity, which shows the drawer and the list. */
public class StartTest extends AppTestBase {

	@Test
	public void splashOpensTheListOfMessages() {
		MainActivity main = startMain();
		// The 24 messages of the bundled database, and the 4 that the server adds.
		String found = main.getResources().getQuantityString(R.plurals.search_summary, 28, 28);
		waitFor(() -> screen(main.getWindow().getDecorView()).contains(found));
		String shown = screen(main.getWindow().getDecorView());
		System.out.println("--- The screen shows ---\n" + shown);
		assertTrue(shown, screen(main.findViewById(R.id.navigation_drawer)).contains(main.getString(R.string.all_messages_label)));
	}
}
