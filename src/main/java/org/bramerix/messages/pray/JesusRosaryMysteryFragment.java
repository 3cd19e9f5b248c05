/*
 * Builds one page of a swipeable rosary. create packs the page number and title into the arguments
 * Bundle, onCreate copies them into the inherited mPageNumber and mTitle fields, and onCreateView
 * turns them into a title, an optional image and subtitle, and an HTML body. The body is assembled
 * from string resources looked up by name, a fixed prefix plus the page number, so the page
 * numbering must match the resource names.
 */
package org.bramerix.messages.pray;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.bramerix.messages.BramerixFragment;
import org.bramerix.messages.R;
import org.ixvatra.library.model.Message;

public class JesusRosaryMysteryFragment extends BramerixFragment {

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the
	 * given page number and title.
	 */
	public static BramerixFragment create(int pageNumber, CharSequence title) {
		JesusRosaryMysteryFragment fragment = new JesusRosaryMysteryFragment();
		Bundle args = new Bundle();
		args.putInt("page", pageNumber);
		args.putCharSequence("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	public JesusRosaryMysteryFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments returns null for a fragment built with the bare constructor and no
		// setArguments call, so this line relies on the instance having come from create.
		mPageNumber = getArguments().getInt("page");
		mTitle = getArguments().getCharSequence("title");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.bramerix__fragment_screen_slide_page, container,
				false);

		// Style content
		TextView title = ((TextView) rootView.findViewById(R.id.item_title));
		title.setText(mTitle);

		TextView subTitle = ((TextView) rootView.findViewById(R.id.item_subtitle));
		ImageView image = (ImageView) rootView.findViewById(R.id.thumb_button);
		StringBuffer text = new StringBuffer();
		// Pages other than 0 and 8 get the image, a subtitle, the mystery text, an optional
		// message excerpt and a closing prayer. Pages 0 and 8 show only their mystery text, with
		// the subtitle and image hidden.
		if (mPageNumber != 0 && mPageNumber != 8) {
			Picasso.with(getActivity()).load(R.drawable.jesus).into(image);
			// getIdentifier resolves a name such as the prefix value followed by "3" on page 3 to
			// a string id, and returns 0 when no such resource exists.
			subTitle.setText(getResources().getIdentifier(
					getString(R.string.jesusrosary_prefix) + (mPageNumber), "string",
					getActivity().getPackageName()));
			String refText = getString(R.string.jesusrosary_mystery_prefix) + (mPageNumber);
			text.append(String.format(getString(getResources().getIdentifier(
					refText, "string", getActivity().getPackageName()))));
			String wordsText = getString(getResources().getIdentifier(
                    getString(R.string.jesusrosary_words_prefix) + (mPageNumber), "string",
                    getActivity().getPackageName()));
			// This page's words resource is handed to the resolver; when it returns null the
			// excerpt block is skipped and the page shows only the mystery and prayer texts.
			Message messageRandomString = mMessageResolver.getRandomStringMessageByWords(wordsText);
			if (messageRandomString != null) {
				text.append(String.format("<br/><br/><b>"));
				text.append(String.format(getString(R.string.from_message_label) + " " + messageRandomString.getDateTitle(getActivity()) + ":"));
				text.append(String.format("</b><br/>"));
				// The message is wrapped in an em space and ellipses as an excerpt; it is appended
				// raw, so any markup in it is rendered by Html.fromHtml.
				text.append("&#8195;&#8230;" + messageRandomString.getText() + "&#8230;");
			}
			String prayText = getString(R.string.jesusrosary_mystery_pray_prefix) + (mPageNumber);
			text.append(String.format(getString(getResources().getIdentifier(
					prayText, "string", getActivity().getPackageName()))));
		} else {
			subTitle.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			String refText = getString(R.string.jesusrosary_mystery_prefix) + (mPageNumber);
			text.append(String.format(getString(getResources().getIdentifier(
					refText, "string", getActivity().getPackageName()))));
		}
		TextView dv = ((TextView) rootView.findViewById(R.id.item_detail));
		dv.setText(Html.fromHtml(text.toString()));
		return rootView;
	}

	/**
	 * Returns the page number represented by this fragment object.
	 */
	public int getPageNumber() {
		return mPageNumber;
	}
}
