/*
 * Shows one page of a paged short history. create stores the page number and title in the
 * fragment's arguments, and onCreate reads them back into the inherited mPageNumber and mTitle.
 * onCreateView reuses the shared slide-page layout, hides the image and subtitle, sets the title
 * and renders the HTML of the string resource named from the prefix and page, so page 3 reads
 * "shorthistory_3".
 */
package org.bramerix.messages;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ShortHistoryPageFragment extends BramerixFragment {

    public static final String SHORTHISTORY_PREFIX = "shorthistory_";

    /**
     * Values go through arguments rather than constructor fields because the framework restores
     * arguments when it recreates the fragment.
     */
    public static BramerixFragment create(int pageNumber, CharSequence title) {

        ShortHistoryPageFragment fragment = new ShortHistoryPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        args.putCharSequence("title", title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt("page");
        mTitle = getArguments().getCharSequence("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.bramerix__fragment_screen_slide_page, container,
                false);

        ImageView image = (ImageView) rootView.findViewById(R.id.thumb_button);
        TextView  title = (TextView) rootView.findViewById(R.id.item_title);
        TextView  subTitle = (TextView) rootView.findViewById(R.id.item_subtitle);
        TextView dv = (TextView) rootView.findViewById(R.id.item_detail);

        // The slide-page layout is shared with other pagers; history pages show only the title and
        // body text.
        subTitle.setVisibility(View.GONE);
        image.setVisibility(View.GONE);

        title.setText(mTitle);

        StringBuffer text = new StringBuffer();

        // getIdentifier returns 0 when no string matches, and getString(0) then throws. With no
        // arguments String.format still treats the text as a format string, so a literal percent
        // sign must be written "%%" and a bare "%d" throws.
        text.append(String.format(getString(getResources().getIdentifier(
                SHORTHISTORY_PREFIX + mPageNumber, "string",
                getActivity().getPackageName()))));

        // Html.fromHtml turns markup in the resource into styled text.
        dv.setText(Html.fromHtml(text.toString()));

        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

}
