/*
 * Builds a BramerixFCM preference helper and a ConnectionDetector from one Context and keeps them,
 * with that context, in fields; the static Random is shared by all instances.
 */
package org.bramerix.messages.download;

import android.content.Context;

import java.util.Random;

import org.bramerix.messages.fcm.BramerixFCM;
import org.ixvatra.library.util.ConnectionDetector;

public class BramerixDownloadMessages {
    private static final String TAG = "BramerixDownloadMessages";

    private final static Random random = new Random();

    private Context mContext;

    private BramerixFCM bramerixFCM;

    private ConnectionDetector cd;

    public BramerixDownloadMessages(Context context) {
        this.mContext = context;
        this.bramerixFCM = new BramerixFCM(context);
        this.cd = new ConnectionDetector(context);
    }

}
