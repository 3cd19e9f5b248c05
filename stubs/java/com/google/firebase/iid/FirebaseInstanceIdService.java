// Stand-in for Firebase's FirebaseInstanceIdService, which can't be had here: an intent service
// that calls onTokenRefresh() off the main thread for each com.google.firebase.INSTANCE_ID_EVENT
// intent it is started with.
package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

public class FirebaseInstanceIdService extends IntentService {

    public FirebaseInstanceIdService() {
        super("FirebaseInstanceIdService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onTokenRefresh();
    }

    /**
     * Called when the token changes; subclasses read it with FirebaseInstanceId.getToken().
     */
    public void onTokenRefresh() {
    }
}
