/*
 * Date-range query widget: two date fields, each opening a DatePicker, plus a query button.
 * Picking a begin date stores local midnight, and picking an end date stores the last millisecond
 * of that day, both in milliseconds. The button shows only after setOnQueryListener. It checks the
 * range before calling the listener. Results can be cached in a map keyed by a BbgTimeSpan of
 * begin and end, using either the current range or an explicit one.
 */
package com.seldevan.manage.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.util.BbgTimeSpan;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询组件
 */
public final class WdQuery extends RelativeLayout {
	private EditText etTimeBegin, etTimeEnd;
	private TextView btQuery;
	/**
	 * Zero means the date has not been set; getDate and setTimeEnd both treat zero or below as
	 * unset.
	 */
	private long timeBegin, timeEnd;
	private Context _context;
	private boolean isQueried = false;
	/**
	 * Each lookup builds a new BbgTimeSpan key, so a saved result is found only through
	 * BbgTimeSpan's equals and hashCode.
	 */
	private Map<BbgTimeSpan, Object> mapRs = new HashMap<BbgTimeSpan, Object>();
	private OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			getDate(v.getId() == R.id.wq_et_time_begin);
		}
	};

	public interface OnQueryListener {
		public void query();
	}

	public WdQuery(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		View v = LayoutInflater.from(context).inflate(R.layout.wd_query, this,
				true);
		etTimeBegin = (EditText) v.findViewById(R.id.wq_et_time_begin);
		etTimeEnd = (EditText) v.findViewById(R.id.wq_et_time_end);
		btQuery = (TextView) v.findViewById(R.id.wq_bt_query);

		etTimeBegin.setOnClickListener(mOnClickListener);
		etTimeEnd.setOnClickListener(mOnClickListener);

	}

	/**
	 * A null listener leaves the button in its layout state with no click handler.
	 */
	public void setOnQueryListener(final OnQueryListener onQqueryListener) {
		if (onQqueryListener != null) {
			btQuery.setVisibility(VISIBLE);
			btQuery.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// An end time of 0 means no end date, so any begin is accepted. Otherwise
					// begin must be strictly before end or a toast is shown and the listener is
					// not called.
					if (timeBegin >= timeEnd && timeEnd != 0) {
						Toast.makeText(_context,
								com.vellerix.store.R.string.time_range_illegal,
								Toast.LENGTH_SHORT).show();
					} else {
						// Set only after a valid query click and never reset to false.
						isQueried = true;
						onQqueryListener.query();
					}
				}
			});
		}
	}

	public void saveQueryRs(long timeBegin, long timeEnd, Object rs) {
		mapRs.put(new BbgTimeSpan(timeBegin, timeEnd), rs);
	}

	public Object getQueryRs(long timeBegin, long timeEnd) {
		return mapRs.get(new BbgTimeSpan(timeBegin, timeEnd));
	}

	public void saveQueryRsCur(Object rs) {
		mapRs.put(new BbgTimeSpan(this.timeBegin, this.timeEnd), rs);
	}

	public Object getQueryRsCur() {
		return mapRs.get(new BbgTimeSpan(this.timeBegin, this.timeEnd));
	}

	public BbgTimeSpan getTimeSpan() {
		return new BbgTimeSpan(this.timeBegin, this.timeEnd);
	}

	public boolean isQueried() {
		return isQueried;
	}

	private void getDate(final boolean isBegin) {
		final Calendar calendar = Calendar.getInstance();
		// The picker opens on the stored date if one exists, otherwise on today.
		long curTime = isBegin ? timeBegin : timeEnd;
		if (curTime > 0) {
			calendar.setTimeInMillis(curTime);
		}
		DatePickerDialog dialog = new DatePickerDialog(_context,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						StringBuilder date = new StringBuilder();
						// monthOfYear is zero-based, so it is shown plus one: month 0 shows as 1.
						date.append(year).append("-").append(monthOfYear + 1)
								.append("-").append(dayOfMonth);

						if (isBegin) {
							calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
							calendar.set(Calendar.MILLISECOND, 0);
							timeBegin = calendar.getTimeInMillis();
							etTimeBegin.setText(date.toString());

						} else {
							etTimeEnd.setText(date.toString());
							calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
							calendar.set(Calendar.MILLISECOND, 0);
							// Adds 86399999 ms, which is 24 * 3600 * 1000 - 1, so the end falls at
							// 23:59:59.999 of the chosen day and the whole day is included.
							timeEnd = calendar.getTimeInMillis() + 86399999;

						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	public void setTimeBegin(long timeBegin) {
		this.timeBegin = timeBegin;
		// Accepts any value, zero included, and shows it as a date without time.
		etTimeBegin.setText(MyUtils.getFormatDateNoTime(timeBegin));
	}

	public void setTimeEnd(long timeEnd) {
		// Non-positive values are ignored, so this cannot clear an end date once it is set.
		if (timeEnd > 0) {
			this.timeEnd = timeEnd;
			etTimeEnd.setText(MyUtils.getFormatDateNoTime(timeEnd));
		}
	}

	public long getTimeBegin() {
		return timeBegin;
	}

	public long getTimeEnd() {
		return timeEnd;
	}

}
