package org.bramerix.messages.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import org.bramerix.messages.BramerixRegisterActivity;
import org.bramerix.messages.task.AsyncIfc;
import org.bramerix.messages.util.BramerixUtil;
import org.ixvatra.library.MyAppCompatActivity;

/**
 * Keeps the registration id, its app version and the user id in one private preferences file named
 * after BramerixRegisterActivity.
 */
public class BramerixFCM {

    static final String TAG = "BramerixFCM";

    private Context mContext;

    public BramerixFCM(Context context) {
        this.mContext = context;
    }

    /**
     * Gets the current registration ID for application on FCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public String getRegistrationId() {
        final SharedPreferences prefs = getFcmPreferences();
        String registrationId = prefs.getString("registration_id",
                "");
        if (registrationId == null || registrationId.equals("")) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = BramerixUtil.getAppVersion(mContext);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     */
    public void storeRegistrationId(String regId) {

        final SharedPreferences prefs = getFcmPreferences();
        int appVersion = BramerixUtil.getAppVersion(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        // The version is saved with every id, even an empty one, so getRegistrationId compares
        // against the version the id was stored under.
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, so a read right after this sees the new value.
        editor.commit();
    }

    public String getUserId() {
        final SharedPreferences prefs = getFcmPreferences();
        String userId = prefs.getString("user_id", "");
        // Both empty and "0" mean no user and are returned as null.
        if (userId == null || "".equals(userId) || "0".equals(userId)) {
            userId = null;
        }
        return userId;
    }

    public void storeUserId(String userId) {

        final SharedPreferences prefs = getFcmPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_id", userId);
        editor.commit();
    }

    private SharedPreferences getFcmPreferences() {

        // Renaming this file name would lose every stored value.
        return mContext.getSharedPreferences(BramerixRegisterActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public void verifyRegid() {

        FCMRegistrationIdTask registerTask = new FCMRegistrationIdTask(mContext);
        registerTask.completionCode = new AsyncIfc() {
            @Override
            public void onComplete(AsyncIfc.JsonResult result) {
                // Errors are shown only when this helper was built with a MyAppCompatActivity
                // context; otherwise failures are dropped silently.
                if (result != null && !result.getResult() && mContext instanceof MyAppCompatActivity) {
                    ((MyAppCompatActivity) mContext).displayError(result.getDescription());
                }
            }
        };
        registerTask.execute();
    }

}
