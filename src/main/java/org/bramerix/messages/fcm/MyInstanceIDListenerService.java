package org.bramerix.messages.fcm;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Random;

import org.bramerix.messages.R;
import org.bramerix.messages.rest.BramerixSvc;
import org.bramerix.messages.rest.BramerixSvcApi;
import org.bramerix.messages.task.AsyncIfc;
import org.bramerix.messages.util.BramerixUtil;

import retrofit2.Call;
import retrofit2.Response;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "IDListenerService";

    private final static Random random = new Random();

    private BramerixFCM bramerixFCM;

    private BramerixSvcApi bramerixService;

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when
     * the InstanceID token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Registration runs first, so the token is stored before the topic subscription.
        sendRegistrationToServer(refreshedToken);

        String language = BramerixUtil.getLanguage(this);
        // One topic per language, e.g. "message-en" when getLanguage returns "en".
        FirebaseMessaging.getInstance().subscribeToTopic("message-" + language);
    }

    /**
     * Stores the new token and registers it on the server.
     *
     * @param refreshedToken The new token.
     */
    private void sendRegistrationToServer(String refreshedToken) {

        Context mContext = getApplicationContext();

        bramerixFCM = new BramerixFCM(mContext);
        // Stored before the server call, so the token and current app version are kept locally
        // even when registration fails.
        bramerixFCM.storeRegistrationId(refreshedToken);

        bramerixService = BramerixSvc.init(mContext);
        String language = BramerixUtil.getLanguage(mContext);
        String email = null;
        int versionApplication = BramerixUtil.getAppVersion(mContext);
        String userId = bramerixFCM.getUserId();

        AsyncIfc.JsonResult result = new AsyncIfc.JsonResult();
        final long deltaTime = 1000;

        // Same backoff as FCMRegistrationIdTask: a first wait of 2–3 s, doubled after each
        // failure, at most four waits.
        long backoff = deltaTime * 2 + random.nextInt(1000);

        // Up to 5 attempts with exponential backoff
        for (int i = 1; i <= 5; i++) {

            try {

                // Only a thrown exception counts as a failure; any response, whatever its status,
                // ends the loop.
                Call<AsyncIfc.JsonResult> call = bramerixService.gcmRegistration(language, refreshedToken, email, versionApplication, userId);
                Response<AsyncIfc.JsonResult> response = call.execute();
                response.message();

                result = response.body();

                break;

            } catch (Throwable ex) {

                result.setResult(false);
                result.setDescription(mContext.getString(R.string.server_error, ex.getMessage()));

                if (i == 5) {
                    break;
                }

                try {
                    Thread.sleep(backoff);
                    backoff *= 2;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        // A user id is saved only on the first registration, when none is stored and the server
        // reported success; an error status gives no body. The concatenation turns whatever
        // getUserid returns into a string.
        if (userId == null && result != null && result.getResult()) {
            bramerixFCM.storeUserId("" + result.getUserid());
        }
    }
}
