package com.seldevan.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that shows a server picture, named by its directories and file name (the scheme
 * of NetBbg: the local copy MyUtils.getExternalFilesDir(context, dirs) + name, downloaded from
 * getUrlOss() + "dir/.../" + name when missing). Reading and downloading run in the background;
 * a picture asked for later replaces one still loading. Public and private pictures are found the
 * same way; the two setters keep the callers' distinction.
 */
public final class ImageViewBbg extends ImageView {
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();

    /**
     * Local path of the picture asked for last.
     */
    private String pathCur;

    public ImageViewBbg(Context context) {
        super(context);
    }

    public ImageViewBbg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param isBig true for a picture shown at screen width (a preview), false for a thumbnail
     *              (decoded at a quarter of the screen width)
     */
    public void setImagePublic(String[] dirs, String pic, boolean isBig) {
        load(dirs, pic, isBig);
    }

    /**
     * @param isBig as in setImagePublic
     */
    public void setImagePrivate(String[] dirs, String pic, boolean isBig) {
        load(dirs, pic, isBig);
    }

    private void load(final String[] dirs, final String pic, final boolean isBig) {
        setImageDrawable(null);
        if (pic == null || pic.length() == 0) {
            pathCur = null;
            return;
        }
        final String path = MyUtils.getExternalFilesDir(getContext(), dirs) + pic;
        pathCur = path;
        if (new File(path).length() > 0) {
            decode(path, isBig);
        } else {
            NetBbg.getPicBbgUi(new NetBbg.GetPicBbg() {
                @Override
                public StringBuilder dirAndName() {
                    StringBuilder sb = new StringBuilder();
                    for (String d : dirs) {
                        sb.append(d).append('/');
                    }
                    return sb.append(pic);
                }

                @Override
                protected String pathLoc() {
                    return path;
                }

                @Override
                public void response(boolean isSuc) {
                    if (isSuc && path.equals(pathCur)) {
                        decode(path, isBig);
                    }
                }
            });
        }
    }

    private void decode(final String path, boolean isBig) {
        int width = getResources().getDisplayMetrics().widthPixels;
        final int widthMin = isBig ? width : width / 4;
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                int sample = 1;
                while (opts.outWidth / (sample * 2) >= widthMin) {
                    sample *= 2;
                }
                opts = new BitmapFactory.Options();
                opts.inSampleSize = sample;
                final Bitmap bm = BitmapFactory.decodeFile(path, opts);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(pathCur)) {
                            setImageBitmap(bm);
                        }
                    }
                });
            }
        });
    }
}
