/*
 * Checks the device's push registration off the UI thread. With a stored registration id and user
 * id, doInBackground asks the server to verify the id, retrying with backoff. Otherwise it starts
 * DeleteTokenService and reports success at once. The result goes to completionCode on the UI
 * thread, so that field has to be set before execute().
 */
package org.bramerix.messages.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.Random;

import org.bramerix.messages.R;
import org.bramerix.messages.rest.BramerixSvc;
import org.bramerix.messages.rest.BramerixSvcApi;
import org.bramerix.messages.task.AsyncIfc;
import org.bramerix.messages.util.BramerixUtil;

import retrofit2.Call;

public class FCMRegistrationIdTask extends AsyncTask<Void, Integer, AsyncIfc.JsonResult> {

    private String TAG = "FCMRegistrationIdTask";

    private static final Random random = new Random();

    public AsyncIfc completionCode;

    protected Context mContext;

    private BramerixFCM bramerixFCM;

    private BramerixSvcApi bramerixService;

    private boolean isFirstExecution;

    public FCMRegistrationIdTask(Context context) {
        this.mContext = context;
        this.bramerixFCM = new BramerixFCM(context);
        this.bramerixService = BramerixSvc.init(context);
    }

    @Override
    protected AsyncIfc.JsonResult doInBackground(Void... params) {

        String regid = bramerixFCM.getRegistrationId();
        String userId = bramerixFCM.getUserId();

        AsyncIfc.JsonResult result;
        // An empty registration id, which BramerixFCM also returns after the app version changes,
        // or a missing user id sends the device through re-registration.
        if (regid != null && !regid.equals("") && userId != null) {
            // Check if registered for messages on server.
            result = verifyRegId(regid);
        } else {
            // Try to register for notifications on server.
            result = gcmRegister();
        }
        return result;
    }

    @Override
    protected void onPostExecute(AsyncIfc.JsonResult result) {

        super.onPostExecute(result);

        // result may be null here when the server answered without a body.
        completionCode.onComplete(result);
    }

    /**
     * Success here only means the reset service was started, not that a new token exists yet.
     */
    private AsyncIfc.JsonResult gcmRegister() {

        AsyncIfc.JsonResult result = new AsyncIfc.JsonResult();
        result.setResult(true);

        // Start IntentService that resets the token, so a new registration follows.
        Intent mServiceIntent = new Intent(mContext, DeleteTokenService.class);
        mContext.startService(mServiceIntent);

        return result;
    }

    private AsyncIfc.JsonResult verifyRegId(String regid) {

        AsyncIfc.JsonResult result = new AsyncIfc.JsonResult();
        String language = BramerixUtil.getLanguage(mContext);
        String email = null;
        int versionApplication = BramerixUtil.getAppVersion(mContext);
        String userId = bramerixFCM.getUserId();

        final long deltaTime = 1000;
        // The first delay is 2000 ms plus 0 to 999 ms of jitter and doubles after each failure,
        // for example 2500, 5000, 10000 and 20000 ms before attempts 2 to 5.
        long backoff = deltaTime * 2 + random.nextInt(1000);

        // Up to 5 attempts with exponential backoff
        for (int i = 1; i <= 5; i++) {
            try {
                Call<AsyncIfc.JsonResult> call = bramerixService.verifyRegId(language, regid, email, versionApplication, userId);
                // An HTTP error status does not throw in Retrofit, so it ends the loop with a null
                // body.
                result = call.execute().body();
                break;
            } catch (Throwable ex) {

                result.setResult(false);
                result.setDescription(mContext.getString(R.string.server_error, ex.getMessage()));

                // After the fifth failure, the result keeps the last error text.
                if (i == 5) {
                    break;
                }

                try {
                    Thread.sleep(backoff);
                    backoff *= 2;
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops retrying, returning the error result.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        return result;
    }
}
