/*
 * Renders one DailyGospel, passed in as a Parcelable argument, into the fragment_daily_gospel
 * layout. The content covers the date, title, feast, saint, first lecture, psalm, an optional
 * second lecture, the gospel, and a comment with its author and source. DailyGospelActivity
 * supplies the object through newInstance after the download. onCreateView reads it back from the
 * arguments, so a fragment rebuilt by the system keeps its content. Optional parts whose text is
 * blank have their views hidden instead of filled.
 */
package org.bramerix.messages.pray;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.bramerix.messages.R;
import org.ixvatra.library.model.DailyGospel;

public class DailyGospelActivityFragment extends Fragment {

    public static final String ARG_LECTURES = "lectures";

	/**
	 * Putting the gospel in the arguments bundle rather than a field lets it survive fragment
	 * recreation.
	 */
	public static DailyGospelActivityFragment newInstance( DailyGospel dailyGospel ) {
		DailyGospelActivityFragment fragment = new DailyGospelActivityFragment();
		Bundle args = new Bundle();
        args.putParcelable( ARG_LECTURES, dailyGospel );
		fragment.setArguments( args );
		return fragment;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState ) {
		View rootView = inflater.inflate( R.layout.fragment_daily_gospel, container, false );

        // May be null if newInstance was given null. Then only the icon is set, and every text
        // view keeps its layout default.
        DailyGospel dailyGospel = getArguments().getParcelable( ARG_LECTURES );

        ImageView imageView = (ImageView) rootView.findViewById( R.id.my_icon );
        Picasso.with( getActivity() )
                .load( R.drawable.daily_gospel )
                .into( imageView );

        if ( dailyGospel != null ) {

            // The service sends dates as yyyyMMdd, and they are shown as day, full English month
            // name and year. Both formats are pinned to English so parsing and month names do not
            // depend on the device language.
            SimpleDateFormat sdfIn = new SimpleDateFormat( "yyyyMMdd", Locale.ENGLISH );
            SimpleDateFormat sdfOut = new SimpleDateFormat( "dd MMMM yyyy", Locale.ENGLISH );

            // Stays null when the date cannot be parsed, so the summary view is given empty text
            // instead of the screen failing.
            String strDate = null;
            try {
                Date date = sdfIn.parse( dailyGospel.getDate() );
                strDate = sdfOut.format( date );
            } catch ( ParseException e ) {
            }

            ((TextView) rootView.findViewById(android.R.id.summary)).setText(strDate);
            ((TextView) rootView.findViewById(R.id.my_title)).setText(dailyGospel.getTitle().trim());

            // The feast and saint lines are removed from the layout with GONE when their text is
            // blank after trimming, so no empty gap is left.
            if ( !dailyGospel.getFeast().trim().equals("") ) {
                ((TextView) rootView.findViewById(R.id.my_feast)).setText(dailyGospel.getFeast());
            }
            else {
                ((TextView) rootView.findViewById(R.id.my_feast)).setVisibility(View.GONE);
            }

            if ( !dailyGospel.getSaint().trim().equals("") ) {
                ((TextView) rootView.findViewById(R.id.my_saint)).setText(dailyGospel.getSaint());
            }
            else {
                ((TextView) rootView.findViewById(R.id.my_saint)).setVisibility(View.GONE);
            }
            
            ((TextView) rootView.findViewById(R.id.my_fr_title)).setText(dailyGospel.getTitleFirstLecture().trim());
            ((TextView) rootView.findViewById(R.id.my_fr_text)).setText(dailyGospel.getTextFirstLecture());
            ((TextView) rootView.findViewById(R.id.my_ps_title)).setText(dailyGospel.getTitleSalm().trim());
            ((TextView) rootView.findViewById(R.id.my_ps_text)).setText(dailyGospel.getTextSalm());

            // The second lecture is optional. When its title is blank, its label, title and text
            // are all hidden together.
            if ( !dailyGospel.getTitleSecondLecture().trim().equals("") ) {
                ((TextView) rootView.findViewById(R.id.my_sr_title)).setText(dailyGospel.getTitleSecondLecture().trim());
                ((TextView) rootView.findViewById(R.id.my_sr_text)).setText(dailyGospel.getTextSecondLecture());
            }
            else {
                ((TextView) rootView.findViewById(R.id.my_sr_label)).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.my_sr_title)).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.my_sr_text)).setVisibility(View.GONE);
            }

            ((TextView) rootView.findViewById(R.id.my_gsp_title)).setText(dailyGospel.getTitleGospel().trim());
            ((TextView) rootView.findViewById(R.id.my_gsp_text)).setText(dailyGospel.getTextGospel());

            ((TextView) rootView.findViewById(R.id.my_comment_title)).setText(dailyGospel.getCommentTitle().trim());
            ((TextView) rootView.findViewById(R.id.my_comment)).setText(dailyGospel.getComment());
            ((TextView) rootView.findViewById(R.id.my_comment_author)).setText( dailyGospel.getCommentAuthor().trim() );
            ((TextView) rootView.findViewById(R.id.my_comment_source)).setText(dailyGospel.getCommentSource().trim());
        }

		return rootView;
	}
}
