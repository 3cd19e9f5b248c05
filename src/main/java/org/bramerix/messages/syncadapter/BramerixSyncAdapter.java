package org.bramerix.messages.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import java.util.ArrayList;

import org.bramerix.messages.download.BramerixDownloadMessages;
import org.bramerix.messages.download.BramerixNotificationHelper;

/**
 * Define a sync adapter for the app.
 * <p>
 * <p>This class is instantiated in {@link BramerixSyncService}, which also binds it to the system.
 * <p>
 * <p>The system calls onPerformSync() via an RPC call through the IBinder object
 * supplied by {@link BramerixSyncService}.
 */
public class BramerixSyncAdapter extends AbstractThreadedSyncAdapter {

    private final Context mContext;

    private BramerixNotificationHelper mNotificationHelper;
    private BramerixDownloadMessages downloadMessages;

    /**
     * Built once by BramerixSyncService with the application context, so these helpers live as
     * long as the adapter.
     */
    public BramerixSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        mNotificationHelper = new BramerixNotificationHelper(context);
        downloadMessages = new BramerixDownloadMessages(context);
        mContext = context;
    }

    /**
     * Called by the system on the adapter's own thread; any exception in the body is counted in
     * syncResult.stats as a parse exception and not rethrown.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        try {
            new ArrayList<>();
        } catch (Exception e) {
            syncResult.stats.numParseExceptions++;
        }
    }
}
