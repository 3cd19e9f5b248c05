package org.bramerix.messages;

import android.support.v4.app.Fragment;

/**
 * A pager of the visionaries, one VisionariesPageFragment for each entry in visionaries_titles.
 */
public class VisionariesActivity extends TitledPagesActivity {

	@Override
	protected int getTitlesId() {
		return R.array.visionaries_titles;
	}

	@Override
	protected Fragment createPage(int pageNumber, String title) {
		return VisionariesPageFragment.create(pageNumber, title);
	}
}
