// Stand-in for the dhroid library (net.duohuo.dhroid), written from this app's calls only.
package net.duohuo.dhroid.net;

import android.content.Context;

/**
 * Receives a DhNet result on the UI thread.
 */
public abstract class NetTask {
    protected final Context mContext;

    public NetTask(Context context) {
        this.mContext = context;
    }

    /**
     * Runs on the UI thread. transfer is the percentage sent so far.
     */
    public abstract void doInUI(Response response, Integer transfer);
}
