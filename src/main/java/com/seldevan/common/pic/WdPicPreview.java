/*
 * Shows a full-screen overlay with one picture from a list, and lets the user swipe left or right
 * to cycle through the list. A set overload stores the list, the start index and the
 * public/private flag, makes the overlay visible and loads the first picture. After that, the
 * image's touch listener moves posi and reloads the picture through previewPic. pics, posiMax,
 * dirs and isPub are shared by the touch handler and previewPic, so set must run before any swipe.
 * A tap outside the image, or a call to onBackPressed, hides the overlay again.
 */
package com.seldevan.common.pic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.seldevan.common.R;
import com.seldevan.common.widget.ImageViewBbg;

import java.util.List;

public final class WdPicPreview extends RelativeLayout {
    private ImageViewBbg iv;
    private String[] dirs;
    private boolean isPub;
    private String[] pics;
    /**
     * Index of the last picture; a swipe past it wraps back to 0.
     */
    private int posiMax;
    private int posi;


    public WdPicPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pic_wd_preview, this, true);

        iv = findViewById(R.id.pwp_iv);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        };
        // A tap on the overlay background hides it, while the image consumes its own touches, so a
        // tap on the picture does not.
        setOnClickListener(onClickListener);
        // Starts hidden until one of the set methods is called.
        setVisibility(GONE);

        iv.setOnTouchListener(new View.OnTouchListener() {
            private float mPosX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers where the press began; move events are ignored, and only the
                        // release position decides whether to change picture.
                        mPosX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        final float CHANGE_THRESHOLD = 120;
                        float changedX = event.getX();
                        float shiftx = changedX - mPosX;
                        // A release more than 120 px left of the press shows the next picture: a
                        // press at 300 and a release at 150 give -150, which advances posi,
                        // wrapping from posiMax to 0.
                        if (shiftx < -CHANGE_THRESHOLD) {
                            if (posi < posiMax) {
                                posi++;
                            } else {
                                posi = 0;
                            }

                            previewPic(pics[posi]);
                        } else if (shiftx > CHANGE_THRESHOLD) {
                            if (posi > 0) {
                                posi--;
                            } else {
                                posi = posiMax;
                            }

                            previewPic(pics[posi]);
                        }
                        break;
                }
                // Returning true claims the whole gesture for the image, so the parent's click
                // listener does not fire for touches on the picture.
                return true;
            }
        });
    }

    private void previewPic(String pic) {
        if (isPub) {
            iv.setImagePublic(dirs, pic, true);
        } else {
            iv.setImagePrivate(dirs, pic, true);
        }
    }

    /**
     * pics must be non-empty and posiBegin must lie between 0 and pics.length - 1, otherwise
     * pics[posiBegin] throws.
     */
    public void set(String dirs[], String[] pics, int posiBegin, boolean isPub) {
        this.pics = pics;
        this.posiMax = pics.length - 1;
        this.isPub = isPub;
        this.dirs = dirs;
        posi = posiBegin;

        setVisibility(VISIBLE);

        previewPic(pics[posiBegin]);
    }

    public void set(String dirs[], List<String> pics, int posiBegin, boolean isPub) {
        int len = pics.size();
        String picArr[] = new String[len];
        pics.toArray(picArr);

        set(dirs, picArr, posiBegin, isPub);
    }

    /**
     * Splits a comma-separated name list, so "a.jpg,b.jpg" gives two pictures starting at index 0;
     * a null or empty string leaves the overlay as it was.
     */
    public void set(String dirs[], String pics, boolean isPub) {
        if (pics != null && pics.length() > 0) {
            String picArr[] = pics.split(",");
            set(dirs, picArr, 0, isPub);
        }
    }

    /**
     * @return 没处理返回 true
     */
    public boolean onBackPressed() {
        boolean ret;

        // Returns false when the preview was open and has just been hidden, telling the caller to
        // skip its own back handling; true means nothing was done.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }
}
