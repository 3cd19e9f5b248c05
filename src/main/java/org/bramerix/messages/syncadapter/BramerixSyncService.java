package org.bramerix.messages.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to handle Account sync. It instantiates the syncadapter and returns its
 * IBinder.
 */
public class BramerixSyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();
    private static BramerixSyncAdapter sSyncAdapter = null;

    /*
     * Instantiate the sync adapter object.
     */
    @Override
    public void onCreate() {
        /*
         * Create the sync adapter as a singleton.
         */
        synchronized (sSyncAdapterLock) {
            // The static field and lock keep a single adapter per process even if onCreate runs
            // again.
            if (sSyncAdapter == null) {
                sSyncAdapter = new BramerixSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /**
     * Return an object that allows the system to invoke the sync adapter.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Depends on onCreate having set sSyncAdapter; every bind returns the same adapter's
        // binder.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
