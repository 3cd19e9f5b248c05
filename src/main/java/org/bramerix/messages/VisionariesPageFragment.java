/*
 * Shows one page about a visionary in a pager. create stores the page number and name in the
 * fragment's arguments, and onCreate copies them into the inherited mPageNumber and mTitle.
 * onCreateView fills the shared slide-page layout: the title view is hidden and the name goes in
 * the subtitle. The picture and the HTML text come from a drawable and a string both named
 * "visionary_" plus the page, so page 2 reads "visionary_2" for both.
 */
package org.bramerix.messages;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class VisionariesPageFragment extends BramerixFragment {

    public static final String VISIONARIES_PREFIX = "visionary_";

    /**
     * Arguments survive recreation by the framework, which plain fields set in a constructor would
     * not.
     */
    public static BramerixFragment create(int pageNumber, CharSequence title) {

        VisionariesPageFragment fragment = new VisionariesPageFragment();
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

        TextView title = (TextView) rootView.findViewById(R.id.item_title);
        title.setVisibility(View.GONE);

        ImageView image = (ImageView) rootView.findViewById(R.id.thumb_button);
        TextView subTitle = (TextView) rootView.findViewById(R.id.item_subtitle);
        subTitle.setText(mTitle);

        int resId = getResources().getIdentifier(VISIONARIES_PREFIX + mPageNumber,
                "drawable", getActivity().getPackageName());
        // 0 means no drawable of that name; the ImageView is then left as the layout defines it
        // rather than hidden.
        if (resId != 0) {
            // Picasso loads the drawable into the view without blocking the main thread.
            Picasso.with(getActivity()).load(resId).into(image);
        }

        StringBuffer text = new StringBuffer();

        // Unlike the image, a missing string is not checked: getString(0) throws. The text is used
        // as a format string with no arguments, so a literal percent sign needs "%%".
        text.append(String.format(getString(getResources().getIdentifier(
                VISIONARIES_PREFIX + mPageNumber, "string",
                getActivity().getPackageName()))));

        TextView dv = (TextView) rootView.findViewById(R.id.item_detail);
        dv.setText(Html.fromHtml(text.toString()));

        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

}
