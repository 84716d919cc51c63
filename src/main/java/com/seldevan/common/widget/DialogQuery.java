/*
 * Builds a dialog from the common_dg_query layout and hands each of its two day labels its own
 * Calendar. A tap on a label runs pick, which opens a date picker seeded from that Calendar,
 * writes the chosen date back into it and refreshes the label through showDay. The Calendars are
 * the only state and last as long as the dialog. The confirm button reads both of them only when
 * pressed, so it always uses the last dates picked.
 */
package com.seldevan.common.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.util.MyUtils;

import java.util.Calendar;

/**
 * Asks for a span of days: a begin day and an end day, each picked from a calendar (both start at
 * today). It shows itself when built. Confirm hands the listener the start of the begin day and the
 * last millisecond of the end day; an end before the begin is refused with a toast.
 */
public final class DialogQuery {

    public interface OnQueryListener {
        void query(long timeBegin, long timeEnd);
    }

    private final Context context;
    /**
     * Each Calendar keeps the time of day from when it was built, because picking a date changes
     * only its year, month and day; dayStart has to clear that time before the two days can be
     * compared.
     */
    private final Calendar cldBegin = Calendar.getInstance(), cldEnd = Calendar.getInstance();
    private final TextView tvBegin, tvEnd;

    public DialogQuery(Context context, CharSequence title, final OnQueryListener listener) {
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.common_dg_query, null);
        tvBegin = (TextView) v.findViewById(R.id.cdq_tv_begin);
        tvEnd = (TextView) v.findViewById(R.id.cdq_tv_end);
        showDay(tvBegin, cldBegin);
        showDay(tvEnd, cldEnd);
        tvBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pick(tvBegin, cldBegin);
            }
        });
        tvEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pick(tvEnd, cldEnd);
            }
        });

        new AlertDialog.Builder(context).setTitle(title).setView(v)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long begin = dayStart(cldBegin);
                        // 86399999 is 24 × 60 × 60 × 1000 − 1. For a begin day and an end day that
                        // are the same, starting at s, the span is s to s + 86399999, so begin ≤
                        // end holds and the query goes ahead.
                        long end = dayStart(cldEnd) + 86399999L;
                        // This is true only when the begin day comes after the end day. Equal days
                        // pass.
                        if (begin > end) {
                            Toast.makeText(DialogQuery.this.context, R.string.time_range_illegal, Toast.LENGTH_SHORT).show();
                        } else {
                            listener.query(begin, end);
                        }
                    }
                }).create().show();
    }

    private void pick(final TextView tv, final Calendar cld) {
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePickerDialog gives the month zero-based, the same as Calendar.MONTH, so the
                // value is stored as it is.
                cld.set(year, month, dayOfMonth);
                showDay(tv, cld);
            }
        }, cld.get(Calendar.YEAR), cld.get(Calendar.MONTH), cld.get(Calendar.DAY_OF_MONTH)).show();
    }

    private static void showDay(TextView tv, Calendar cld) {
        tv.setText(MyUtils.getDayText(cld.get(Calendar.YEAR), cld.get(Calendar.MONTH), cld.get(Calendar.DAY_OF_MONTH)));
    }

    private static long dayStart(Calendar cld) {
        // Works on a copy so the picker's Calendar keeps its fields, and a later pick or confirm
        // still reads it unchanged.
        Calendar c = (Calendar) cld.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
