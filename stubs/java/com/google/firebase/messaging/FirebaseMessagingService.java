// Stand-in for Firebase's FirebaseMessagingService, which can't be had here: an intent service
// that turns each com.google.firebase.MESSAGING_EVENT intent into a RemoteMessage (string extras
// are the data; "gcm.notification.title" and "gcm.notification.body" the notification) and
// calls onMessageReceived() off the main thread.
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends IntentService {

    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Map<String, String> data = new HashMap<String, String>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = extras.getString(key);
                if (value != null && !key.startsWith("gcm.")) {
                    data.put(key, value);
                }
            }
        }
        onMessageReceived(new RemoteMessage(data, intent.getStringExtra("gcm.notification.title"),
                intent.getStringExtra("gcm.notification.body")));
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
