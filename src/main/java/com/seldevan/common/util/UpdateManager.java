/*
 * Asks the server for the newest version code, compares it with the installed one and, if it is
 * higher, offers a dialog that downloads and installs the apk. Control runs checkNewVersion, its
 * response callback, showDialogNew, download, save on a worker thread, and finally install back on
 * the main thread. The canceled flag is the one piece of state shared across threads. The progress
 * dialog's Cancel button sets it, and the copy loop in save reads it.
 */
package com.seldevan.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.seldevan.common.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks for a newer version of the app and installs it.
 *
 * <p>GET business/get_apk_version?device=&lt;config.getTerm()&gt; answers data.server, the version
 * code of the newest apk (a number, or its decimal text). When it is above the installed version
 * code, the user may download &lt;config.getApkServer()&gt;software/&lt;config.getAppNameEn()&gt;-
 * &lt;config.getApkPre()&gt;-&lt;server&gt;.apk (the way the tools tab names the mall app's apk)
 * into the external files directory "apk", which is then handed to the installer through the
 * config's FileProvider.
 */
public final class UpdateManager {
    private final Activity act;
    /**
     * Written by the Cancel button on the UI thread and read by the download thread; volatile so
     * the worker sees the change without other synchronisation.
     */
    private volatile boolean canceled;

    public UpdateManager(Activity act) {
        this.act = act;
    }

    /**
     * showNoNew: also say so when there is no newer version or the check failed.
     */
    public void checkNewVersion(final boolean showNoNew) {
        final BbgConfigCommon config = BbgConfigCommon.getIns();
        NetBbg.getBbgUi(new NetBbg.GetBbg() {
            @Override
            public StringBuilder urlPathAndData() {
                return new StringBuilder("business/get_apk_version").append("?device=").append(config.getTerm());
            }

            @Override
            public void response(JSONObject jo) {
                if (!NetBbg.isSuc(jo)) {
                    if (showNoNew) {
                        Toast.makeText(act, BbgJSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                final String server = BbgJSONUtil.getString(BbgJSONUtil.getJSONObject(jo, "data"), "server");
                int code;
                try {
                    // A null or non-numeric server value throws a RuntimeException and counts as
                    // 0, so no dialog appears; for example, " 42 " parses to 42 once trimmed.
                    code = Integer.parseInt(server.trim());
                } catch (RuntimeException e) {
                    code = 0;
                }
                if (code > config.getVersion()) {
                    // The network answer can arrive after the activity has begun finishing, and a
                    // dialog is not shown then.
                    if (!act.isFinishing()) {
                        showDialogNew(server);
                    }
                } else if (showNoNew) {
                    Toast.makeText(act, R.string.util_t_newest, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showDialogNew(final String server) {
        new AlertDialog.Builder(act).setTitle(R.string.dialog_alert)
                .setMessage(act.getString(R.string.util_dm_new_version, server))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.dbt_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(server);
                    }
                }).create().show();
    }

    private void download(String server) {
        final BbgConfigCommon config = BbgConfigCommon.getIns();
        final String url = new StringBuilder(config.getApkServer()).append("software/").append(config.getAppNameEn())
                .append("-").append(config.getApkPre()).append("-").append(server).append(".apk").toString();
        // The file name carries no version, so each download overwrites the previous apk; the
        // directory string is joined to the name without adding a separator.
        final File apk = new File(MyUtils.getExternalFilesDir(act, new String[]{"apk"}) + config.getAppNameEn() + ".apk");
        final ProgressDialog dg = new ProgressDialog(act);
        dg.setTitle(R.string.du_dm_download);
        dg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dg.setMax(100);
        // Back and outside taps cannot close the dialog; only the Cancel button stops the
        // download.
        dg.setCancelable(false);
        dg.setButton(DialogInterface.BUTTON_NEGATIVE, act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                canceled = true;
            }
        });
        dg.show();
        // Cleared before the worker starts, so a cancel from an earlier download does not stop
        // this one at once.
        canceled = false;
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because Android forbids network I/O on the main thread.
                final boolean suc = save(url, apk, dg, ui);
                // Dismissing dialogs, showing toasts and starting the installer must happen on the
                // main looper.
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        dg.dismiss();
                        if (suc) {
                            install(apk);
                        } else if (!canceled) {
                            Toast.makeText(act, R.string.t_no_net, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, "UpdateManager").start();
    }

    private boolean save(String url, File apk, final ProgressDialog dg, Handler ui) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // The length is -1 when the server sends no length; the loop then copies without
            // posting progress.
            final int length = conn.getContentLength();
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(apk);
            try {
                byte[] buf = new byte[8192];
                long count = 0;
                int n;
                // Stops at end of stream (read returns -1) or as soon as the flag is set.
                while (!canceled && (n = is.read(buf)) > 0) {
                    os.write(buf, 0, n);
                    count += n;
                    if (length > 0) {
                        // count is a long, so count * 100 cannot overflow on large files; for
                        // example, 4,096,000 of 8,192,000 bytes gives 50.
                        final int progress = (int) (count * 100 / length);
                        ui.post(new Runnable() {
                            @Override
                            public void run() {
                                dg.setProgress(progress);
                            }
                        });
                    }
                }
            } finally {
                os.close();
                is.close();
            }
            // A cancelled copy leaves a partial file, and returning false keeps it from being
            // installed.
            return !canceled;
        } catch (IOException e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void install(File apk) {
        Uri uri = FileProvider.getUriForFile(act, BbgConfigCommon.getIns().getFileProvider(), apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK starts the
        // installer in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
    }
}
