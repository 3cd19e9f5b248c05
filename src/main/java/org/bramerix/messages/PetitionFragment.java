/*
 * Lets the user type a petition and send it to a remote service, then reports how it went.
 * onAttach requires the host activity to implement ActivityCallbacks, and onCreateView wires the
 * text field and the send button. A click, when a connection is detected, starts
 * HttpSendPetitionTask with the field's text. The task shows a spinner, calls sendPetition off the
 * main thread with the FCM user id and a localized subject, then shows a confirmation popup and
 * calls onActivityReturn, or opens ErrorActivity with code "010". The options menu adds a help
 * popup.
 */
package org.bramerix.messages;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.bramerix.messages.fcm.BramerixFCM;
import org.bramerix.messages.rest.BramerixSvc;
import org.bramerix.messages.rest.BramerixSvcApi;
import org.bramerix.messages.task.AsyncIfc;
import org.ixvatra.library.util.ConnectionDetector;
import org.ixvatra.library.view.PopupFragment;

import retrofit2.Call;

public class PetitionFragment extends AMessageListFragment implements
        View.OnClickListener {

    public static final String TAG = "PetitionFragment";

    public interface ActivityCallbacks {
        void onActivityReturn();
    }

    private TextView text;
    private Button sendPetitionBtn;
    private ActivityCallbacks mCallbacks;
    private ConnectionDetector cd;

    public PetitionFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The detector is read in onClick, which can only fire once onCreateView has run, and that
        // follows onCreate, so cd is set by then.
        cd = new ConnectionDetector(mContext);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host is kept as mCallbacks so a successful send can notify it through
            // onActivityReturn; a host without the interface fails here with a clearer message.
            mCallbacks = (ActivityCallbacks) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(
                    "Activity must implement ActivityCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_petition, container,
                false);

        // The view is cast to EditText but kept as a TextView, since only getText is read from it.
        text = (EditText) rootView.findViewById(R.id.petition_field);
        sendPetitionBtn = (Button) rootView.findViewById(R.id.petition_btn);
        sendPetitionBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps this fragment across configuration changes, so a running
        // task's mContext can be an old activity; onPostExecute compares it with getActivity() for
        // that reason.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.petition_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True only for the help item; every other item is left to the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.help_petition_item:
                handled = true;
                PopupFragment helpPopup = PopupFragment.newInstance(
                        R.string.petition_label, R.string.petition_desc);
                helpPopup.show(getFragmentManager(), "help_petition");
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    @Override
    public void onClick(View v) {
        // Without a connection the click is ignored with no message; an empty field is still sent,
        // because "" is not null.
        if (cd.isConnectingToInternet()) {
            String petition = text.getText().toString();
            // A new task is built on each click, since an AsyncTask instance can be executed only
            // once.
            new HttpSendPetitionTask(mContext).execute(petition);
        }
    }


    private class HttpSendPetitionTask extends
            AsyncTask<String, Void, AsyncIfc.JsonResult> {

        protected Context mContext;
        private BramerixSvcApi bramerixService;
        private ProgressDialog progDailog;
        private BramerixFCM bramerixFCM;

        /**
         * The service and the FCM helper are created on the calling thread when the click builds
         * the task, before any background work starts.
         */
        public HttpSendPetitionTask(Context context) {
            mContext = context;
            bramerixService = BramerixSvc.init(context);
            bramerixFCM = new BramerixFCM(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(mContext);
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelling the dialog with back only closes the spinner; the request keeps running
            // and onPostExecute still follows.
            progDailog.setCancelable(true);
            progDailog.show();
        }

        @Override
        protected AsyncIfc.JsonResult doInBackground(String... params) {
            // Stays null when no text was passed or when anything in the try throws, including
            // getUserId and network errors; onPostExecute turns null into the generic error.
            AsyncIfc.JsonResult result = null;
            try {
                String petition = params[0];
                if (petition != null) {
                    String userId = bramerixFCM.getUserId();
                    String subject = mContext.getString(R.string.petition_label);
                    Call<AsyncIfc.JsonResult> call = bramerixService.sendPetition(userId, subject, petition);
                    // execute() blocks, which is allowed here because doInBackground runs off the
                    // main thread; Retrofit's body() is null for an unsuccessful HTTP status,
                    // which also ends in the generic error.
                    result = call.execute().body();
                }
            } catch (Exception e) {}
            return result;
        }

        @Override
        protected void onPostExecute(AsyncIfc.JsonResult result) {
            // The progress dialog is closed first, whatever the outcome. A screen left or turned
            // meanwhile has closed it already and shows nothing more.
            if (!isAdded() || getActivity() != mContext)
                return;
            progDailog.dismiss();
            // Three outcomes: the service accepted (popup and callback), the service refused (its
            // description goes to ErrorActivity), or no result at all (generic error text).
            if (result != null) {
                if (result.getResult()) {
                    PopupFragment petitionPopup = PopupFragment.newInstance(
                            R.string.petition_label,
                            getString(R.string.petition_send));
                    petitionPopup.show(getFragmentManager(), "Petition");
                    // The host is told only after the confirmation popup has been shown.
                    mCallbacks.onActivityReturn();
                } else {
                    ErrorActivity.startActivity(mContext, "010",
                            result.getDescription());

                }
            } else {
                ErrorActivity.startActivity(mContext, "010",
                        getString(R.string.generic_error));
            }
        }

    }

}
