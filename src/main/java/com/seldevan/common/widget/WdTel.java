package com.seldevan.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.seldevan.common.util.MyUtils;

/**
 * Shows a phone number (setText); a tap on it opens the dialer with it.
 */
public final class WdTel extends TextView {

    public WdTel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = getText().toString();
                if (tel.length() > 0) {
                    MyUtils.dial(getContext(), tel);
                }
            }
        });
    }
}
