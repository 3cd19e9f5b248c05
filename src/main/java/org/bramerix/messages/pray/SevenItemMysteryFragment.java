/*
 * Builds one page of the swipeable prayer, with content that depends on user preferences read each
 * time the view is created. create packs the page number and title into the arguments, onCreate
 * copies them into the inherited fields, and onCreateView picks the title, image, subtitle and
 * body from those values and from shared preferences. Pages 0 and 8 show only a text looked up by
 * name; other pages show a message from getBramerixMessage followed by a fixed prayer.
 */
package org.bramerix.messages.pray;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.bramerix.messages.BramerixFragment;
import org.bramerix.messages.R;

public class SevenItemMysteryFragment extends BramerixFragment {

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the
	 * given page number and title.
	 */
	public static BramerixFragment create(int pageNumber, CharSequence title) {
		SevenItemMysteryFragment fragment = new SevenItemMysteryFragment();
		Bundle args = new Bundle();
		args.putInt("page", pageNumber);
		args.putCharSequence("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	public SevenItemMysteryFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Until the user saves a value, the defaults apply: the holy sores option is off and the
		// full message option is on.
		Boolean holySoresPreference = sharedPrefs.getBoolean("sevenitem_holysores_preference", false);
		Boolean fullMessagePreference = sharedPrefs.getBoolean("sevenitem_fullmessage_preference", true);

		// With the option off, the title view is hidden, and on regular pages the title appears in
		// the subtitle instead.
		if (holySoresPreference) {
			title.setText(mTitle);
		} else {
			title.setVisibility(View.GONE);
		}

		TextView subTitle = ((TextView) rootView.findViewById(R.id.item_subtitle));
		ImageView image = (ImageView) rootView.findViewById(R.id.thumb_button);

		StringBuffer text = new StringBuffer();

		if (mPageNumber != 0 && mPageNumber != 8) {
			if (holySoresPreference) {
				// The same name, the prefix value plus the page number, is looked up once as a
				// drawable and once as a string, so both resources must exist for every regular
				// page when the option is on.
				Picasso.with(getActivity()).load(getResources().getIdentifier(getString(R.string.sevenitem_prefix) + (mPageNumber), "drawable",
						getActivity().getPackageName())).into(image);
			} else {
				Picasso.with(getActivity()).load(R.drawable.bramerix__church).into(image);
			}
			if (holySoresPreference) {
				subTitle.setText(getResources().getIdentifier(
						getString(R.string.sevenitem_prefix) + (mPageNumber), "string",
						getActivity().getPackageName()));
			} else {
				subTitle.setText(mTitle);
			}

			// An empty string stands in when no tag is stored; getBramerixMessage receives it
			// together with the full message flag and null as its third argument.
			String tagPreference = sharedPrefs.getString("sevenitem_tag_preference", "");

			text.append(getBramerixMessage(fullMessagePreference, tagPreference, null));

			text.append(String.format(getString(R.string.sevenitem_mystery_pray)));
        } else {
			subTitle.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			String refText = getString(R.string.sevenitem_mystery_prefix) + (mPageNumber);
			// As in the regular branch, getIdentifier yields 0 for a missing name, and getString
			// then throws Resources.NotFoundException.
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
