/*
 * Lets the user mark pictures from the device's media store, listed once when the screen opens,
 * newest added first. The grid cells are squares a third of the screen wide. Thumbnails are
 * decoded one at a time on a background thread and set back on the UI thread, and each cell's tag
 * records which path it currently shows. Marks are kept in tap order, and that order is the order
 * of the returned paths.
 */
package com.seldevan.common.pic;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.seldevan.common.R;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.WdTopBar;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picks pictures of the device (its media store, newest first): a tap marks or unmarks one, the
 * top bar's confirm returns RESULT_OK with the marked files' absolute paths, in the order they
 * were marked, as the String[] extra "ActPicCheckC". Confirm with nothing marked, or back,
 * returns RESULT_CANCELED.
 */
public final class ActPicCheck extends BaseAct {
    /**
     * Key of the String[] extra that holds the marked paths in the RESULT_OK intent.
     */
    private static final String EXTRA_PICS = "ActPicCheckC";

    /**
     * Filled once by readPics before the adapter is set. A grid position indexes this list.
     */
    private final List<String> pics = new ArrayList<String>();
    /**
     * Keeps insertion order, so toArray yields the paths in the order they were marked.
     */
    private final Set<String> checked = new LinkedHashSet<String>();
    /**
     * Shut down in onDestroy, which interrupts a running decode and drops the decodes still
     * queued.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private int sizeCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_pic_check);
        // The cell edge, e.g. 1080 px wide gives 360 px cells.
        sizeCell = getResources().getDisplayMetrics().widthPixels / 3;
        readPics();

        ((WdTopBar) findViewById(R.id.capc_wtb)).setOnClickListenerRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_PICS, checked.toArray(new String[0])));
                }
                finish();
            }
        });

        final AdapterPics adapter = new AdapterPics();
        GridView gv = (GridView) findViewById(R.id.capc_gv);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pic = pics.get(position);
                // remove returns false for an unmarked picture, so this toggles the mark.
                if (!checked.remove(pic)) {
                    checked.add(pic);
                }
                // Redraws the cells so that their frames match the new marks.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        loader.shutdownNow();
        super.onDestroy();
    }

    private void readPics() {
        // Reads only the file-path column; this runs on the UI thread before the grid is shown.
        Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With no cursor, the grid stays empty.
        if (cur == null) {
            return;
        }
        try {
            while (cur.moveToNext()) {
                String path = cur.getString(0);
                // Rows without a path or without an existing file are left out.
                if (path != null && new File(path).isFile()) {
                    pics.add(path);
                }
            }
        } finally {
            cur.close();
        }
    }

    private final class AdapterPics extends BaseAdapter {
        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object getItem(int position) {
            return pics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            final ImageView iv;
            if (v == null) {
                iv = new ImageView(ActPicCheck.this);
                iv.setLayoutParams(new GridView.LayoutParams(sizeCell, sizeCell));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The padding lets the background colour show around the picture as its frame.
                iv.setPadding(6, 6, 6, 6);
            } else {
                iv = (ImageView) v;
            }
            final String pic = pics.get(position);
            // A marked picture is framed in the app colour.
            iv.setBackgroundResource(checked.contains(pic) ? R.color.app_style : R.color.trasparent);
            // A recycled cell that already shows this path keeps its bitmap without decoding
            // again.
            if (!pic.equals(iv.getTag())) {
                iv.setTag(pic);
                // Clears the previous picture so that it doesn't show while the new one loads.
                iv.setImageDrawable(null);
                loader.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the loader thread. decodeFile returns null on failure, which
                        // leaves the cell blank.
                        final Bitmap bm = decodeThumb(pic);
                        iv.post(new Runnable() {
                            @Override
                            public void run() {
                                // The cell may show another picture by now.
                                if (pic.equals(iv.getTag())) {
                                    iv.setImageBitmap(bm);
                                }
                            }
                        });
                    }
                });
            }
            return iv;
        }
    }

    /**
     * The picture reduced by a power of two to about the cell size.
     */
    private Bitmap decodeThumb(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while both halved sides stay at least a cell wide, e.g. 4000x3000
        // with 360 px cells stops at 8 and decodes to 500x375.
        while (opts.outWidth / (sample * 2) >= sizeCell && opts.outHeight / (sample * 2) >= sizeCell) {
            sample *= 2;
        }
        // Fresh options, so that the second decode reads pixels instead of bounds only.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
