package com.seldevan.common.pic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.seldevan.common.widget.ImageViewBbg;

/**
 * A grid of public server pictures (ImageViewBbg.setImagePublic) from the directories dirs, given
 * as one comma-separated list of names; each cell is a square of 1/numColumns of the screen width.
 */
public final class AdapterPicPub extends BaseAdapter {
    private final Context context;
    private final String[] dirs;
    private final String[] pics;
    private final int sizeCell;
    private final boolean isBig;

    /**
     * @param isBig passed to setImagePublic (false: decoded as thumbnails)
     */
    public AdapterPicPub(Context context, String[] dirs, String pics, int numColumns, boolean isBig) {
        this.context = context;
        this.dirs = dirs;
        this.pics = pics == null || pics.length() == 0 ? new String[0] : pics.split(",");
        this.sizeCell = context.getResources().getDisplayMetrics().widthPixels / numColumns;
        this.isBig = isBig;
    }

    public String[] getPics() {
        return pics;
    }

    @Override
    public int getCount() {
        return pics.length;
    }

    @Override
    public Object getItem(int position) {
        return pics[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ImageViewBbg iv = (ImageViewBbg) v;
        if (iv == null) {
            iv = new ImageViewBbg(context);
            iv.setLayoutParams(new AbsListView.LayoutParams(sizeCell, sizeCell));
            iv.setPadding(6, 6, 6, 6);
        }
        iv.setImagePublic(dirs, pics[position], isBig);
        return iv;
    }
}
