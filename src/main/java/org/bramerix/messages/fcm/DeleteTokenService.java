/*
 * Resets the Firebase registration on the IntentService worker thread: it deletes the instance id,
 * blanks the stored registration id, then asks Firebase for a new token.
 */
package org.bramerix.messages.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class DeleteTokenService extends IntentService {

    public static final String TAG = DeleteTokenService.class.getSimpleName();

    BramerixFCM bramerixFCM;

    public DeleteTokenService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bramerixFCM = new BramerixFCM(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            bramerixFCM.getRegistrationId();
            // If this throws IOException, the trace is printed and the reset and token request are
            // skipped. The getRegistrationId results around it are discarded.
            FirebaseInstanceId.getInstance().deleteInstanceId();

            // Resetting Registration id
            bramerixFCM.storeRegistrationId("");

            bramerixFCM.getRegistrationId();
            FirebaseInstanceId.getInstance().getToken();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
