package com.seldevan.common.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local picture files: compressed copies for upload and for the local mirror of server pictures.
 * A picture that cannot be read or written leaves dst as it was (logged).
 */
public final class UtilPic {
    private static final String TAG = "UtilPic";

    private UtilPic() {
    }

    /**
     * Writes src to dst as a JPEG of at most maxBytes: the quality steps down from 90 to 10, then
     * the picture is halved and the steps repeat.
     */
    public static void saveCompressImage(String src, File dst, int maxBytes) {
        Bitmap bm = BitmapFactory.decodeFile(src);
        if (bm == null) {
            Log.w(TAG, "unreadable picture " + src);
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (; ; ) {
            for (int quality = 90; quality >= 10; quality -= 20) {
                bos.reset();
                bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                if (bos.size() <= maxBytes) {
                    write(bos.toByteArray(), dst);
                    return;
                }
            }
            if (bm.getWidth() < 2 || bm.getHeight() < 2) {
                write(bos.toByteArray(), dst);
                return;
            }
            bm = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, true);
        }
    }

    /**
     * Writes src to the path dst in the given format and quality, scaled down to width pixels wide
     * (keeping its proportions) when it is wider.
     */
    public static void saveCompressImage(String src, String dst, int width, Bitmap.CompressFormat format, int quality) {
        // Decoded at the largest power-of-two reduction that is still at least width wide.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, opts);
        int sample = 1;
        while (width > 0 && opts.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bm = BitmapFactory.decodeFile(src, opts);
        if (bm == null) {
            Log.w(TAG, "unreadable picture " + src);
            return;
        }
        if (width > 0 && bm.getWidth() > width) {
            bm = Bitmap.createScaledBitmap(bm, width, Math.max(1, bm.getHeight() * width / bm.getWidth()), true);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bm.compress(format, quality, bos);
        write(bos.toByteArray(), new File(dst));
    }

    public static void copyFile(File src, String dst) {
        File fileDst = new File(dst);
        if (fileDst.getParentFile() != null) {
            fileDst.getParentFile().mkdirs();
        }
        byte[] buf = new byte[8192];
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(fileDst)) {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.w(TAG, "copy failed " + src + " -> " + dst, e);
        }
    }

    private static void write(byte[] data, File dst) {
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dst)) {
            out.write(data);
        } catch (IOException e) {
            Log.w(TAG, "write failed " + dst, e);
        }
    }
}
