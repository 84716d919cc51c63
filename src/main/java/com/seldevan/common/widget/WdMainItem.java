/*
 * Stacks a padded title above a four-column grid. setData sets the title and puts an adapter over
 * the caller's list. The grid reads that same list, not a copy, on each layout. Click and
 * long-click listeners receive the grid position, which is also the index into that list. setData
 * can be called again to replace the title, the entries and the listeners.
 */
package com.seldevan.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.common.R;

import java.util.List;

/**
 * A titled group of function entries on the tools tab: the title over a grid of the entries'
 * names, as tall as its rows so that several groups can sit in one scrolling page.
 */
public final class WdMainItem extends LinearLayout {

    /**
     * One entry, named by a string resource.
     */
    public static final class MainItem {
        /**
         * A string resource id, later passed to TextView.setText(int).
         */
        private final int name;

        /**
         * @param flag every caller passes false; nothing reads it.
         */
        public MainItem(int name, boolean flag) {
            this.name = name;
        }

        public int getName() {
            return name;
        }
    }

    private final TextView tvTitle;
    private final GridView gv;

    public WdMainItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tvTitle = new TextView(context);
        int pad = getResources().getDimensionPixelSize(R.dimen.mlr);
        tvTitle.setPadding(pad, pad, pad, pad);
        addView(tvTitle);
        gv = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // An AT_MOST spec with a huge height makes the GridView measure every row instead
                // of scrolling. The shift keeps the value clear of the two top bits, which
                // MeasureSpec uses for the mode.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        gv.setNumColumns(4);
        addView(gv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(int residTitle, final List<MainItem> items, AdapterView.OnItemClickListener onClick,
                        AdapterView.OnItemLongClickListener onLongClick) {
        tvTitle.setText(residTitle);
        gv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so ids shift whenever the list order changes.
                return position;
            }

            @Override
            public View getView(int position, View v, ViewGroup parent) {
                // A recycled view is always one of these TextViews, so the cast holds. Only new
                // views get padding and gravity, and a reused one keeps them.
                TextView tv = (TextView) v;
                if (tv == null) {
                    tv = new TextView(getContext());
                    int pad = getResources().getDimensionPixelSize(R.dimen.mlr);
                    tv.setPadding(0, pad, 0, pad);
                    tv.setGravity(Gravity.CENTER);
                }
                tv.setText(items.get(position).getName());
                return tv;
            }
        });
        gv.setOnItemClickListener(onClick);
        gv.setOnItemLongClickListener(onLongClick);
    }
}
