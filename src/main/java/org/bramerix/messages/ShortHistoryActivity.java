package org.bramerix.messages;

import android.support.v4.app.Fragment;

/**
 * A pager of the short history, one ShortHistoryPageFragment for each entry in shorthistory_titles.
 */
public class ShortHistoryActivity extends TitledPagesActivity {

	@Override
	protected int getTitlesId() {
		return R.array.shorthistory_titles;
	}

	@Override
	protected Fragment createPage(int pageNumber, String title) {
		return ShortHistoryPageFragment.create(pageNumber, title);
	}
}
