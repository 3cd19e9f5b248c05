package org.bramerix.messages;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.bramerix.messages.fcm.BramerixFCM;
import org.bramerix.messages.orm.MessageResolver;
import org.bramerix.messages.rest.BramerixSvc;
import org.bramerix.messages.rest.BramerixSvcApi;
import org.bramerix.messages.util.BramerixUtil;
import org.ixvatra.library.MyAppCompatActivity;
import org.ixvatra.library.model.Message;
import org.ixvatra.library.util.ConnectionDetector;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A fragment showing a single message with its image, date, text and intentions.
 */
public class MessageFragment extends AMessageListFragment implements View.OnClickListener {

    /**
     * The fragment argument holding the message this fragment shows.
     */
    public static final String ARG_MESSAGE = "message";
    public static final String TAG = "MessageFragment";

    /**
     * The message this fragment is presenting.
     */
    private Message message;
    private MessageResolver messageResolver;
    ScaleGestureDetector scaleGestureDetector;
    ImageButton favoriteBtn;

    TextView date;
    TextView text;
    TextView comment;
    ImageView divider;
    private ConnectionDetector cd;

    private ShareActionProvider mShareActionProvider;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MessageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageResolver = new MessageResolver(mContext);
        cd = new ConnectionDetector(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collection_object,
                container, false);

        // The caller must supply the message argument; only its id is used here to look the row up
        // again.
        Message messageArgs = getArguments().getParcelable(ARG_MESSAGE);

        // Prefer the stored row so the favorite flag and any synced fields reflect the local
        // database. If the lookup throws RemoteException, fall back to the copy passed in the
        // arguments.
        try {
            message = messageResolver.getMessageViaMessageID(Long.valueOf(messageArgs.getId()));
        } catch (RemoteException e) {
            message = messageArgs;
        }

        //1. image
        final ImageView image = (ImageView) rootView.findViewById(R.id.my_image);

        // Setup Picasso
        Picasso.with(mContext)
                .load(BramerixUtil.getImage(message.getVisionary()))
                .into(image);

        // 2. date
        date = (TextView) rootView.findViewById(R.id.my_date);
        // 3. text
        text = (TextView) rootView.findViewById(R.id.my_text);
        // 4. favorite button
        favoriteBtn = (ImageButton) rootView.findViewById(R.id.my_favorite_button);
        favoriteBtn.setOnClickListener(this);
        // 5. comment
        divider = (ImageView) rootView.findViewById(R.id.my_divider);
        comment = (TextView) rootView.findViewById(R.id.my_comment);

        // Must run after date, text, divider and comment are bound, because it writes to all four.
        refreshView();

        // favorite
        showFavoriteBtn();

        // synch message
        if (message.getPostid() == null && cd.isConnectingToInternet()) {
            // Only a message that has no server post id yet is synced, and only while online. The
            // task then matches it by language, date and visionary.
            new HttpSynchMessageTask(mContext).execute();
        }

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
        // Inform the framework that our fragment has menu items to contribute.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bramerix__message_menu, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share);
        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat
                .getActionProvider(item);
        // set file name where shared items will be saved (will appear in the top-right as last order item)
        mShareActionProvider.setShareHistoryFileName("custom_share_history.xml");
        // The share button of the action bar offers its apps only once it holds the intent.
        onShareAction();

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = false;

        final int id = item.getItemId();
        switch (id) {
            case R.id.menu_item_share:
                onShareAction();
                ret = true;
                break;
            case R.id.send_item:
                onSmsAction();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }


        return ret;
    }

    /**
     * Builds the share text: app name and title, the message text, then a link carrying the post
     * id and user id. The intent is handed to the ShareActionProvider rather than started, so
     * nothing is sent from here.
     */
    private void onShareAction() {

        StringBuffer messageText = new StringBuffer(getString(R.string.app_name) + " - ");
        messageText.append(BramerixUtil.getMessageTitle(mContext, message) + "\n");

        messageText.append(message.getText() + "\n\n");
        BramerixFCM bramerixFCM = new BramerixFCM(mContext);

        messageText.append("http://share.example/viewmessage.php?postid=" + message.getPostid() + "&usr=" + bramerixFCM.getUserId());


        // Populate the share intent with data
        if (getActivity() != null) {
            Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                    .setType("text/plain")
                    .setText(messageText.toString())
                    .getIntent();
            // Set the intent in the ShareActionProvider
            if (mShareActionProvider != null) {
                // The provider is only assigned once the options menu has been created.
                mShareActionProvider.setShareIntent(shareIntent);
            }
        }
    }


    // this code calls the message composer and put the message within.
    private void onSmsAction() {
        // Opens a messaging app with the dated title and text prefilled in "sms_body". If no app
        // handles the type, the error is shown through the host activity, which must be a
        // MyAppCompatActivity.
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.putExtra("sms_body", message.getDateTitle(mContext) + "\n" + message.getText());
            smsIntent.setType("vnd.android-dir/mms-sms");
            startActivity(smsIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            MyAppCompatActivity activity = (MyAppCompatActivity) getActivity();
            activity.displayError(getString(R.string.no_apps_sms));
        }
    }

    /**
     * A null favorite flag, or any value other than "Y", counts as not favorite, so a click sets
     * it to "Y".
     */
    public void onClick(View btn) {
        // toggle the favorite flag
        // favorite -> not favorite
        if (message.getFavorites() != null && message.getFavorites().equals("Y")) {
            message.setFavorites("N");
        }
        // not favorite -> favorite
        else {
            message.setFavorites("Y");
        }

        // update into database
        try {
            messageResolver.updateMessageWithMessageID(message);// use the primary key of the db and not the universal id
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // refresh view
        showFavoriteBtn();
    }

    /**
     * Only the exact value "Y" shows the "on" icon.
     */
    private void showFavoriteBtn() {
        // favorite
        if (message.getFavorites() != null && message.getFavorites().equals("Y"))
            favoriteBtn.setImageResource(R.drawable.start8on);
        else// not favorite
            favoriteBtn.setImageResource(R.drawable.start8off);
    }


    /**
     * Called at creation and again after a sync changes the stored row. Intentions that are null,
     * empty or whitespace-only hide both the divider and the comment.
     */
    private void refreshView() {

        // 2. date
        date.setText(BramerixUtil.getMessageTitle(mContext, message));

        // 3. text
        text.setText(message.getText());

        // 5. comment
        if (message.getIntentions() != null && !message.getIntentions().trim().equals("")) {
            divider.setVisibility(View.VISIBLE);
            comment.setVisibility(View.VISIBLE);
            comment.setText(message.getIntentions());
        } else {
            divider.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
        }
    }


    /**
     * numMessage must parse to an integer from 1 to 200. A non-number throws NumberFormatException
     * and an out-of-range value throws IllegalArgumentException; both reach the outer catch and
     * report num_occurrence_pdf_error. The PDF repeats this one message num times, so "3" gives
     * three copies. typeChoose is a string resource id that selects viewing or mailing.
     */
    public void exportPdf(String numMessage, int typeChoose) {
        try {
            final int num = Integer.parseInt(numMessage);
            if (num <= 0 || num > 200)
                throw new IllegalArgumentException();

            // show loader
            final ProgressDialog loader = ProgressDialog.show(mContext, "", getString(R.string.create_pdf), true);

            final int type = typeChoose;
            // The file is built on a worker thread. Errors are posted to the host activity's
            // threadHandler as the string resource id. The loader is dismissed in finally on every
            // path.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<Message> messages = new ArrayList<>();
                        for (int i = 0; i < num; i++)
                            messages.add(message);
                        // The file is named after the message's sort value.
                        File fileExport = BramerixUtil.getPdfFile(mContext, String.valueOf(message.getSort()), messages);
                        // A missing or unreadable file is treated the same as a failed build.
                        if (fileExport == null || !fileExport.exists() || !fileExport.canRead())
                            throw new Exception();

                        // save or send
                        if (type == R.string.insert_pdf_num_label) {// save
                            BramerixUtil.startIntentViewPdf(MessageFragment.this.getActivity(), fileExport);

                        } else if (type == R.string.insert_mail_pdf_num_label) {// send
                            // send mail
                            final Intent intentSendMail = new Intent(Intent.ACTION_SEND);
                            intentSendMail.setType("text/plain");
                            // A single empty recipient leaves the address for the user to fill in.
                            intentSendMail.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                            intentSendMail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_email));
                            intentSendMail.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_email, BramerixUtil.getMessageTitle(mContext, message)));
                            final Uri uri = Uri.fromFile(fileExport);
                            intentSendMail.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(intentSendMail, getString(R.string.send_email)));
                        }
                    } catch (ActivityNotFoundException e) {
                        // display error via main UI thread
                        ((MyAppCompatActivity) mContext).threadHandler.sendEmptyMessage(R.string.no_apps_pdf);
                    } catch (Exception e) {
                        // display error via main UI thread
                        ((MyAppCompatActivity) mContext).threadHandler.sendEmptyMessage(R.string.create_file_pdf_error);
                    } finally {
                        if (loader != null)
                            loader.dismiss();
                    }
                }
            }).start();

        } catch (Exception e) {
            // display error via main UI thread
            ((MyAppCompatActivity) mContext).threadHandler.sendEmptyMessage(R.string.num_occurrence_pdf_error);
        }
    }


    // fetches the message from the server and updates the local copy
    private class HttpSynchMessageTask extends AsyncTask<Void, Void, Message> {

        protected Context mContext;
        private BramerixSvcApi bramerixService;
        private MessageResolver messageResolver;

        public HttpSynchMessageTask(Context context) {
            super();
            mContext = context;
            bramerixService = BramerixSvc.init(context);
            messageResolver = new MessageResolver(context);
        }

        /**
         * Looks the message up by post id when one is known, otherwise by language, date and
         * visionary. Any failure, including network errors, returns null, and onPostExecute then
         * does nothing.
         */
        @Override
        protected Message doInBackground(Void... params) {
            Message myMessage = null;
            try {
                if (message.getPostid() != null) {
                    Call<Message> call = bramerixService.getMessageByPostId(message.getPostid());
                    Response<Message> response = call.execute();
                    myMessage = response.body();
                } else {//logical key
                    String lang = BramerixUtil.getLanguage(mContext);
                    Call<Message> call = bramerixService.getMessageByLogicalKey(lang, message.getDate(), message.getVisionary());
                    Response<Message> response = call.execute();
                    myMessage = response.body();
                }
            } catch (Exception e) {
            }
            return myMessage;
        }

        @Override
        protected void onPostExecute(Message myMessage) {
            // Applies the server copy only when isToSynch accepts it. Only post id, text, type,
            // intentions and publication date are copied; the favorite flag is kept. The view is
            // redrawn only if the update touched at least one row.
            if (myMessage != null && message.isToSynch(myMessage)) {
                try {
                    // synch message
                    message.setPostid(myMessage.getPostid());
                    message.setText(myMessage.getText());
                    message.setType(myMessage.getType());
                    message.setIntentions(myMessage.getIntentions());
                    message.setPubDate(myMessage.getPubDate());

                    // update database
                    if (messageResolver.updateMessageData(message) > 0)
                        refreshView();

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }


    }

}
