/*
 * Builds one page of the rosary pager as HTML text, plus an optional subtitle and picture, based
 * on the page number and rosary type in its arguments. Page 0 shows an introduction, page 1 the
 * latest stored message, and page 7 a closing text with the invocation chosen in the settings.
 * Every other page shows one mystery. Its picture, reference, text and words are resources named
 * from a prefix, the type and the page number minus one. Mystery pages also append a message from
 * getBramerixMessage and a closing prayer. All pieces go into one buffer that is rendered through
 * Html.fromHtml.
 */
package org.bramerix.messages.pray;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.bramerix.messages.BramerixFragment;
import org.bramerix.messages.R;
import org.bramerix.messages.util.BramerixUtil;
import org.ixvatra.library.model.Message;

public class HolyRosaryMysteryFragment extends BramerixFragment {

    /**
     * The rosary type
     */
    public static final String ARG_TYPE = "type";

    private int mType;

    private Animator mCurrentAnimator;

    private int mShortAnimationDuration;

    /**
     * Factory method. Create a new mystery page with rosary type and page
     * title.
     */
    public static BramerixFragment create( int type, int pageNumber, CharSequence title ) {
        HolyRosaryMysteryFragment fragment = new HolyRosaryMysteryFragment();
        Bundle args = new Bundle();
        args.putInt( "page", pageNumber );
        args.putInt( HolyRosaryMysteryFragment.ARG_TYPE, type );
        args.putCharSequence( "title", title );
        fragment.setArguments( args );
        return fragment;
    }

    /**
     * Constructor.
     */
    public HolyRosaryMysteryFragment () {
        super();
    }

    /**
     * Copies the arguments into fields before onCreateView runs, which reads only the fields.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Retrieve mystery page number from arguments
        mPageNumber = getArguments().getInt( "page" );

        // Retrieve mystery type from arguments
        mType = getArguments().getInt( HolyRosaryMysteryFragment.ARG_TYPE );

        // Retrieve mystery title from arguments
        mTitle = getArguments().getCharSequence( "title" );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // Inflate the page layout resource that contains views.
        ViewGroup rootView = (ViewGroup) inflater.inflate( R.layout.bramerix__fragment_screen_slide_page, container, false );

        // Set the title view to shown the page title.
        TextView title = (TextView) rootView.findViewById( R.id.item_title );
        title.setText( mTitle );

        TextView subTitle = (TextView) rootView.findViewById( R.id.item_subtitle );
        ImageView image = (ImageView) rootView.findViewById( R.id.thumb_button );

        // Shared Preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( getActivity() );
        String finalText = null;
        String finalInvocationPreference = null;
        String finalInvocation = null;

        // Build detailed information about the mystery
        StringBuffer text = new StringBuffer();

        // Introduction page: no subtitle or image, only the text named by the mystery prefix
        // followed by 0.
        if ( mPageNumber == 0 ) {

            subTitle.setVisibility( View.GONE );
            image.setVisibility( View.GONE );

            String refText = getString( R.string.holyrosary_mystery_prefix ) + mPageNumber;
            // String.format with no arguments still parses format specifiers, so a literal percent
            // sign in these resources must be written as %%.
            text.append( String.format( getString( getResources().getIdentifier( refText, "string", getActivity().getPackageName() ) ) ) );

        } else if ( mPageNumber == 1 ) {

            // On the message page, the picture is the app's launcher icon.
            Picasso.with( getActivity() ).load( R.mipmap.ic_launcher ).into( image );

            // Only the first entry of the last messages is used. Its id is parsed to a long and
            // the full message is loaded again from the resolver. An empty list leaves the
            // subtitle and text empty.
            final ArrayList<Message> messages = mMessageResolver.getLastMessagesData();
            if ( !messages.isEmpty() ) {
                try {
                    Message m = mMessageResolver.getMessageViaMessageID( Long.parseLong( messages.get( 0 ).getId() ) );

                    // Set extra information about page
                    finalText = getString( R.string.pre_simple_message_label ) + " " + m.getDateTitle( getActivity() );
                    subTitle.setText( finalText );

                    finalText = BramerixUtil.getTrimMessage(m.getText());
                    // &#8195; is an HTML em space that indents the first line of the message.
                    text.append( "&#8195;" + finalText + "<br/>" );

                } catch ( RemoteException exception ) {
                }
            }

        } else if ( mPageNumber == 7 ) {

            subTitle.setVisibility( View.GONE );
            image.setVisibility( View.GONE );

            // The preference holds a string resource name, defaulting to holyrosary_invocation_1.
            // It is resolved by name, and an empty result falls back to that default resource.
            finalInvocationPreference = sharedPrefs.getString( "holyrosary_invocation_preference" , "holyrosary_invocation_1" );
            finalInvocation = getString( getResources().getIdentifier( finalInvocationPreference, "string", getActivity().getPackageName() ) );
            if ( finalInvocation.equals("") ) {
                finalInvocation = getString( getResources().getIdentifier( "holyrosary_invocation_1", "string", getActivity().getPackageName() ) );
            }

            String refText = getString( R.string.holyrosary_mystery_prefix ) + mPageNumber;
            // The page 7 text is a format string with one slot. It is filled with the invocation,
            // whose line breaks become <br/> because the result is rendered as HTML.
            text.append( String.format( getString( getResources().getIdentifier( refText, "string", getActivity().getPackageName() ) ), finalInvocation.replace( "\n", "<br/>" ) ) );

        } else {

            // Mystery pages start at page 2, so their resources are numbered from 1. For example,
            // type 2 on page 3 uses the suffix 2_2 after each prefix for its picture, reference
            // and text.
            final int referenceResourceNumber = mPageNumber - 1;

            Picasso.with( getActivity() )
                .load( getResources().getIdentifier( getString( R.string.holyrosary_prefix ) + mType + "_" + referenceResourceNumber, "drawable", getActivity().getPackageName() ) )
                .into( image );

            String holyRosaryPrefix = getString( R.string.holyrosary_prefix );

            // Set extra information about page (reference)
            subTitle.setText( getResources().getIdentifier( holyRosaryPrefix + mType + "_" + referenceResourceNumber, "string", getActivity().getPackageName() ) );

            String refText = getString( R.string.holyrosary_mystery_prefix ) + mType + "_" + referenceResourceNumber;
            text.append( String.format( getString( getResources().getIdentifier( refText, "string", getActivity().getPackageName() ) ) + "<br/><br/>" ) );

            // Get message, if required
            Boolean fullMessagePreference = sharedPrefs.getBoolean( "holyrosary_fullmessage_preference", false );
            // The tag preference is stored per rosary type under the prefix, the type and
            // _preference. It is empty when unset.
            String tagPreference = sharedPrefs.getString( getString( R.string.holyrosary_prefix ) + mType + "_preference", "" );
            // The words for this mystery are looked up with the same type and index naming as the
            // picture and text.
            String wordsText = getString( getResources().getIdentifier( getString( R.string.holyrosary_words_prefix ) + mType + "_" + referenceResourceNumber, "string", getActivity().getPackageName() ) );

            // Fill Bramerix message
            text.append( getBramerixMessage( fullMessagePreference, tagPreference, wordsText ) );
            text.append( String.format( getString( R.string.holyrosary_mystery_pray ) ) );
        }

        // Set content information about page (text)
        TextView detail = (TextView) rootView.findViewById( R.id.item_detail );
        // Every branch writes into text, and Html.fromHtml turns its <br/> tags and entities into
        // styled text.
        detail.setText( Html.fromHtml( text.toString() ) );

        return rootView;
    }

    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        return mPageNumber;
    }

}
