/*
 * A query bar that shows one day and asks a listener to load that day's data, either as a packed
 * day number or as a millisecond span. Each instance is built with one of two listener types, and
 * both buttons dispatch on whichever listener is non-null. The query button reuses the stored next
 * day with isCustom false, while the other button opens a date picker and reports the picked day
 * with isCustom true. Callers set the day first through setDayCur or setDayForQueryNext, and may
 * set a lower bound with setDayMin.
 */
package com.seldevan.manage.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.Calendar;

public final class WdQueryByDay extends LinearLayout {
	public interface OnQueryByDay {
		void query(int day, boolean isCustom);
	}

	public interface OnQueryByTimeSpan {
		void query(long begin, long end, boolean isCustom);
	}

	/**
	 * Reused by every setDayCur call; only its date fields are set there, so its time of day stays
	 * as it was when the widget was built.
	 */
	private Calendar _cld = Calendar.getInstance();
	/**
	 * Days are packed as (year - 2000) * 10000 + zero-based month * 100 + day of month, so
	 * 2015-03-07 is 150207. A _dayMin left at 0 lets every positive day through.
	 */
	private int _dayMin, _dayQueryNext;
	private long _timeBeginMin, _timeQueryNextBegin;// ms
	private TextView _tvDay;

	private OnQueryByDay _onQueryByday;
	private OnQueryByTimeSpan _onQueryByTimeSpan;

	private WdQueryByDay(Context context) {
		super(context);
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.wd_query_by_day, this);
		_tvDay = (TextView) v.findViewById(R.id.wqbd_tv_day);
		v.findViewById(R.id.wqbd_tv_query).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (_onQueryByday != null) {
							queryByDay(_dayQueryNext, false);
						} else if (_onQueryByTimeSpan != null) {
							queryByTimeSpan(_timeQueryNextBegin, false);
						}
					}
				});
		v.findViewById(R.id.wqbd_tv_other).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (_onQueryByday != null) {
							showDialogDay();
						} else {
							showDialogTime();
						}
					}
				});
	}

	public WdQueryByDay(Context context, OnQueryByDay listener) {
		this(context);
		_onQueryByday = listener;
	}

	public WdQueryByDay(Context context, OnQueryByTimeSpan listener) {
		this(context);
		_onQueryByTimeSpan = listener;
	}

	private void showDialogDay() {
		int iday = _dayQueryNext;
		// Unpacks the same layout; the month part is already zero-based, as DatePickerDialog
		// expects.
		int year = iday / 10000 + 2000;
		iday %= 10000;
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				queryByDay((year - 2000) * 10000 + monthOfYear * 100
						+ dayOfMonth, true);
			}
		}, year, iday / 100, iday % 100).show();
	}

	private void queryByDay(int day, boolean isCustom) {
		// Days at or below the minimum get a no-more toast instead of a query.
		if (day > _dayMin) {
			_onQueryByday.query(day, isCustom);
		} else {
			Toast.makeText(getContext(), com.seldevan.common.R.string.load_no_more,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void queryByTimeSpan(long timeBegin, boolean isCustom) {
		if (timeBegin > _timeBeginMin) {
			// The span ends 86399999 ms after the start, one millisecond short of 24 hours, so it
			// covers exactly one day inclusively.
			_onQueryByTimeSpan.query(timeBegin,
					timeBegin + 86399999L, isCustom);
		} else {
			Toast.makeText(getContext(), com.seldevan.common.R.string.load_no_more,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * display time picker
	 */
	private void showDialogTime() {
		final Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(_timeQueryNextBegin);
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Only the date changes; the time of day taken from _timeQueryNextBegin stays.
				cld.set(year, monthOfYear, dayOfMonth);
				queryByTimeSpan(cld.getTimeInMillis(), true);
			}
		}, cld.get(Calendar.YEAR), cld.get(Calendar.MONTH),
				cld.get(Calendar.DAY_OF_MONTH)).show();
	}

	public void setDayCur(int day) {
		int year = day / 10000 + 2000;
		day %= 10000;
		_cld.set(year, day / 100, day % 100);
		// Steps back one day, so the query button loads the day before the given one: 150301
		// becomes 2015-02-28 and is stored as 150128.
		_cld.setTimeInMillis(_cld.getTimeInMillis() - 86400000L);

		year = _cld.get(Calendar.YEAR);
		int month = _cld.get(Calendar.MONTH);
		day = _cld.get(Calendar.DAY_OF_MONTH);
		// The shown month adds one to the zero-based month.
		_tvDay.setText(new StringBuilder().append(year).append("-")
				.append(month + 1).append("-").append(day));

		_dayQueryNext = (year - 2000) * 10000 + month * 100 + day;
	}

	public void setDayMin(int dayMin) {
		_dayMin = dayMin;
	}

	public void setDayForQueryNext(long time) {
		_tvDay.setText(MyUtils.getFormatDateNoTime(time));
		_timeQueryNextBegin = time;
	}
}
