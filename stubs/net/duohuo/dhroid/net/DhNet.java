// Stand-in for the dhroid library (net.duohuo.dhroid), written from this app's calls only.
package net.duohuo.dhroid.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files as multipart/form-data over HttpURLConnection. Each file is one part named
 * "file" (filename = the file's name, Content-Type application/octet-stream). The request runs on
 * a background thread; the task's doInUI then runs once on the UI thread with the reply body,
 * bundle "uploading" = false and transfer 100 (or -1 with a null body when the request failed).
 */
public final class DhNet {
    private static final String TAG = "DhNet";
    private static final String PART_NAME = "file";

    private String url;
    private final List<File> files = new ArrayList<File>();

    public void clear() {
        url = null;
        files.clear();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addFileListFile(File file) {
        files.add(file);
    }

    public void uploadFileList(final NetTask task) {
        final String urlRq = url;
        final List<File> filesRq = new ArrayList<File>(files);
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = upload(urlRq, filesRq);
                } catch (IOException e) {
                    Log.w(TAG, "upload " + urlRq, e);
                }
                final Response response = new Response(body);
                response.addBundle("uploading", Boolean.FALSE);
                final int transfer = body == null ? -1 : 100;
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        task.doInUI(response, transfer);
                    }
                });
            }
        }, TAG).start();
    }

    private static String upload(String url, List<File> files) throws IOException {
        final String boundary = "----dhnet" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            byte[] buf = new byte[8192];
            for (File f : files) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + PART_NAME
                        + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("UTF-8"));
                InputStream in = new FileInputStream(f);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                int n;
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            return bos.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
