/*
 * Base fragment that holds a page number and title for subclasses, with argument keys for them; it
 * sets neither field itself.
 */
package org.ixvatra.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class MessageFragment extends Fragment {
	protected static final String ARG_TITLE = "title";
	protected static final String ARG_PAGE = "page";

    protected int mPageNumber;
    protected CharSequence mTitle;

    public MessageFragment() {
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
