/*
 * Shows a list of prayers built from resources and opens one in a popup when tapped.
 * getListAdapter reads names from the prayers_item string array and, for each name, looks up
 * string resources by name for a label, a title and a prayer text; the label fills the list row,
 * while the title and text ids travel in the row's map. The click listener reads those ids back
 * out of the clicked map and passes them to PopupFragment. A private task that posts a petition to
 * the remote service is also declared here.
 */
package org.bramerix.messages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bramerix.messages.fcm.BramerixFCM;
import org.bramerix.messages.rest.BramerixSvc;
import org.bramerix.messages.rest.BramerixSvcApi;
import org.bramerix.messages.task.AsyncIfc;
import org.ixvatra.library.view.PopupFragment;

import retrofit2.Call;

public class PrayerFragment extends AMessageListFragment {

    public static final String TAG = "PrayerFragment";
    private ListView prayers;

    public PrayerFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container,
                false);

        prayers = (ListView) rootView.findViewById(android.R.id.list);
        // The adapter is built here, when the view is created, because it needs the resources and
        // mContext.
        prayers.setAdapter(getListAdapter());
        prayers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // SimpleAdapter hands back the map stored for that row, and getListAdapter only
                // stores HashMaps, so the cast holds.
                @SuppressWarnings("unchecked")
                HashMap<String, Object> prayer = (HashMap<String, Object>) parent
                        .getItemAtPosition(position);
                String s = (String) prayer.get("id");
                // These are resource ids rather than text; getIdentifier gives 0 for a name with
                // no matching resource.
                Integer title = (Integer) prayer.get("title");
                Integer content = (Integer) prayer.get("content");

                PopupFragment prayPopup = PopupFragment.newInstance(title,
                        content);

                prayPopup.show(getFragmentManager(), "Prayer");

            }
        });
        return rootView;
    }


    /**
     * For a name such as "morning" the lookups are morning_label, morning_title and morning_pray;
     * rows keep the order of the prayers_item array.
     */
    private ListAdapter getListAdapter() {
        List<Map<String, Object>> prayers = new ArrayList<Map<String, Object>>();
        String[] prayersItem = getResources().getStringArray(R.array.prayers_item);
        for (int i = 0; i < prayersItem.length; i++) {
            Map<String, Object> prayer = new HashMap<String, Object>();
            // The label is resolved at once with getString, so a missing _label resource makes
            // getString throw Resources.NotFoundException and the list is not built; a missing
            // title or prayer only leaves an id of 0.
            String label = getString(getResources().getIdentifier(
                    prayersItem[i] + "_label", "string", mContext.getPackageName()));
            Integer title = getResources().getIdentifier(
                    prayersItem[i] + "_title", "string", mContext.getPackageName());
            Integer pray = getResources().getIdentifier(
                    prayersItem[i] + "_pray", "string", mContext.getPackageName());

            prayer.put("id", prayersItem[i]);
            prayer.put("label", label);
            prayer.put("title", title);
            prayer.put("content", pray);
            prayers.add(prayer);
        }
        // Only the "label" key is bound, to R.id.prayer_item; "id", "title" and "content" ride
        // along in each map but are never shown.
        String[] from = new String[]{"label"};
        int[] to = new int[]{R.id.prayer_item};

        SimpleAdapter adapter = new SimpleAdapter(mContext, prayers,
                R.layout.bramerix__activity_prayers_item, from, to);
        return adapter;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeping the instance across configuration changes spares rebuilding the fragment;
        // setHasOptionsMenu lets the host's menu reach it.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }



    /**
     * Same request as PetitionFragment's task: the FCM user id, the localized petition subject and
     * the text go to sendPetition.
     */
    private class HttpSendPetitionTask extends
            AsyncTask<String, Void, AsyncIfc.JsonResult> {

        protected Context mContext;
        private BramerixSvcApi bramerixService;
        private BramerixFCM bramerixFCM;

        public HttpSendPetitionTask(Context context) {
            mContext = context;
            bramerixService = BramerixSvc.init(context);
            bramerixFCM = new BramerixFCM(context);
        }

        /**
         * Returns the response body, or null when no text was passed, when the body is null, or
         * when any exception is thrown on the way.
         */
        @Override
        protected AsyncIfc.JsonResult doInBackground(String... params) {
            try {
                String petition = params[0];
                if (petition != null) {
                    String userId = bramerixFCM.getUserId();
                    String subject = mContext.getString(R.string.petition_label);
                    Call<AsyncIfc.JsonResult> call = bramerixService.sendPetition(userId, subject, petition);
                    return call.execute().body();
                }
            } catch (Exception e) {
            }
            return null;

        }

        @Override
        protected void onPostExecute(AsyncIfc.JsonResult result) {
            if (result != null) {
                if (result.getResult()) {
                }
            }
        }
    }

}
