package com.seldevan.common.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.util.MyUtils;

import org.json.JSONArray;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 按天查询: a begin day and an end day (both today at first, each picked from a calendar) and a
 * query button. The button, or exeQuery, hands the listener the span as packed days
 * (MyUtils.getDay). It also keeps a result per queried span, so that a span asked again can be
 * shown without a request (getQueryRs / saveQueryRsCur); a screen with several kinds of result
 * swaps the whole cache with getAllRs / replaceAllRs.
 */
public final class WdQueryDay extends LinearLayout {

    public interface OnQueryListener {
        void query(int dayBegin, int dayEnd);
    }

    /**
     * A queried span of packed days; equal spans are equal keys.
     */
    public final class BeanTimeRangeQuery {
        private final int begin, end;

        public BeanTimeRangeQuery(int begin, int end) {
            this.begin = begin;
            this.end = end;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof BeanTimeRangeQuery)) {
                return false;
            }
            BeanTimeRangeQuery q = (BeanTimeRangeQuery) o;
            return q.begin == begin && q.end == end;
        }

        @Override
        public int hashCode() {
            return begin * 31 + end;
        }
    }

    /**
     * One statistics row of the server: [num, total, idBegin, idEnd, ...] (number of orders,
     * their total in cents, the first and the last order id of the span; the rows of a
     * per-organisation statistic carry the organisation id at index 4). Missing cells read as 0.
     */
    public static class BeanStatRs {
        private final int num, total;
        private final long idBegin, idEnd;

        public BeanStatRs(JSONArray row) {
            if (row == null) {
                row = new JSONArray();
            }
            num = row.optInt(0);
            total = row.optInt(1);
            idBegin = row.optLong(2);
            idEnd = row.optLong(3);
        }

        public int getNum() {
            return num;
        }

        public int getTotal() {
            return total;
        }

        public long getIdBegin() {
            return idBegin;
        }

        public long getIdEnd() {
            return idEnd;
        }
    }

    private final Calendar cldBegin = Calendar.getInstance(), cldEnd = Calendar.getInstance();
    private final TextView tvBegin, tvEnd;
    private OnQueryListener listener;
    /**
     * The span of the last query, the key of saveQueryRsCur.
     */
    private int dayBeginCur, dayEndCur;
    private Map<BeanTimeRangeQuery, Object> mapRs = new HashMap<BeanTimeRangeQuery, Object>();

    public WdQueryDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.common_wd_query_day, this, true);
        tvBegin = (TextView) findViewById(R.id.cwqd_tv_begin);
        tvEnd = (TextView) findViewById(R.id.cwqd_tv_end);
        showDay(tvBegin, cldBegin);
        showDay(tvEnd, cldEnd);
        tvBegin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(tvBegin, cldBegin);
            }
        });
        tvEnd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(tvEnd, cldEnd);
            }
        });
        findViewById(R.id.cwqd_tv_query).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exeQuery();
            }
        });
    }

    /**
     * Replaces the listener; nothing is queried until the button or exeQuery.
     */
    public void setOnQueryListener(OnQueryListener listener) {
        this.listener = listener;
    }

    /**
     * Queries the span on screen, unless no listener is set; an end day before the begin day is
     * refused with a toast.
     */
    public void exeQuery() {
        if (listener == null) {
            return;
        }
        int begin = MyUtils.getDay(cldBegin);
        int end = MyUtils.getDay(cldEnd);
        if (begin > end) {
            Toast.makeText(getContext(), R.string.time_range_illegal, Toast.LENGTH_SHORT).show();
        } else {
            dayBeginCur = begin;
            dayEndCur = end;
            listener.query(begin, end);
        }
    }

    public Object getQueryRs(int dayBegin, int dayEnd) {
        return mapRs.get(new BeanTimeRangeQuery(dayBegin, dayEnd));
    }

    /**
     * Keeps rs as the result of the last queried span.
     */
    public void saveQueryRsCur(Object rs) {
        mapRs.put(new BeanTimeRangeQuery(dayBeginCur, dayEndCur), rs);
    }

    public Map<BeanTimeRangeQuery, Object> getAllRs() {
        return mapRs;
    }

    public void replaceAllRs(Map<BeanTimeRangeQuery, Object> mapRs) {
        this.mapRs = mapRs;
    }

    public CharSequence getTextBegin() {
        return tvBegin.getText();
    }

    public CharSequence getTextEnd() {
        return tvEnd.getText();
    }

    private void pick(final TextView tv, final Calendar cld) {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                cld.set(year, month, dayOfMonth);
                showDay(tv, cld);
            }
        }, cld.get(Calendar.YEAR), cld.get(Calendar.MONTH), cld.get(Calendar.DAY_OF_MONTH)).show();
    }

    private static void showDay(TextView tv, Calendar cld) {
        tv.setText(MyUtils.getDayText(cld.get(Calendar.YEAR), cld.get(Calendar.MONTH), cld.get(Calendar.DAY_OF_MONTH)));
    }
}
