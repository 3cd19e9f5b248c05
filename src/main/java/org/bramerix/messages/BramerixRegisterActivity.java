/*
 * Checks Google Play services each time the activity resumes and passes registration id reads and
 * writes to a BramerixFCM instance built in onCreate. Subclasses should use the registration
 * methods only after onCreate has run.
 */
package org.bramerix.messages;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.bramerix.messages.fcm.BramerixFCM;
import org.bramerix.messages.model.BramerixConstants;

public abstract class BramerixRegisterActivity extends BramerixActivity {
	
	static final String TAG = "BramerixRegisterActivity";
	
	private BramerixFCM bramerixFCM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bramerixFCM = new BramerixFCM(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The status code is not acted on here; for recoverable errors the check already shows the
		// resolution dialog.
		checkPlayServices();
	}

	// Returns 0 when Play Services are available, PLAYSERVICE_WARNING when the error can be resolved by the user, PLAYSERVICE_ERROR otherwise
	protected int checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    int result = 0;
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            // The dialog carries the resolution request code so the outcome can be matched
	            // when the activity gets a result.
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this, BramerixConstants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
	            result = BramerixConstants.PLAYSERVICE_WARNING;
	        } else {
            	result = BramerixConstants.PLAYSERVICE_ERROR;
	        }
	    }
	    
    	return result;
	}

	protected String getRegistrationId() {
		return bramerixFCM.getRegistrationId();
	}
	
	protected void storeRegistrationId(String regId) {
		bramerixFCM.storeRegistrationId(regId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
