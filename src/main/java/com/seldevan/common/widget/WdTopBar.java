package com.seldevan.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.common.R;

/**
 * The bar at the top of a screen: a left button (back by default: it acts as the back key), the
 * title (android:text of the layout, or setText) and a right button that shows once it gets a
 * listener.
 */
public final class WdTopBar extends LinearLayout {
    private final TextView tvLeft, tvTitle, tvRight;

    public WdTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.app_style);
        LayoutInflater.from(context).inflate(R.layout.common_wd_top_bar, this, true);
        tvLeft = (TextView) findViewById(R.id.cwtb_tv_left);
        tvTitle = (TextView) findViewById(R.id.cwtb_tv_title);
        tvRight = (TextView) findViewById(R.id.cwtb_tv_right);

        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        tvTitle.setText(ta.getText(0));
        ta.recycle();

        tvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public void setText(int resid) {
        tvTitle.setText(resid);
    }

    public void setText(CharSequence text) {
        tvTitle.setText(text);
    }

    public CharSequence getTextTitle() {
        return tvTitle.getText();
    }

    public void setOnClickListenerTitle(OnClickListener l) {
        tvTitle.setOnClickListener(l);
    }

    /**
     * Hides the back button.
     */
    public void setGoneBack() {
        tvLeft.setVisibility(GONE);
    }

    /**
     * Shows the left button with this text and action in place of back.
     */
    public void setTextLeft(int resid, OnClickListener l) {
        tvLeft.setText(resid);
        tvLeft.setOnClickListener(l);
        tvLeft.setVisibility(VISIBLE);
    }

    /**
     * Shows the right button with this text and action.
     */
    public void setTextRight(int resid, OnClickListener l) {
        tvRight.setText(resid);
        setOnClickListenerRight(l);
    }

    /**
     * Shows the right button (its text stays "confirm" unless setTextRight changed it).
     */
    public void setOnClickListenerRight(OnClickListener l) {
        tvRight.setOnClickListener(l);
        tvRight.setVisibility(VISIBLE);
    }
}
