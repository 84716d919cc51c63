/*
 * Fills one feedback row: origin, content, a type badge, the created time and, when there is a
 * reply, the reply text with its sender and reply time. setFeedback runs for each bound item and
 * leaves all time formatting to showTimeMsg. showTimeMsg picks a relative label by comparing
 * against today's midnight.
 */
package com.seldevan.manage.feedback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class WdFeedbackItem extends LinearLayout {
	private TextView tvOrgs;
	private TextView tvCont;
	private TextView tvTime;
	private View vResp;
	private TextView tvType;
	private TextView tvResp;
	private TextView tvRespor;
	private TextView tvTimeResp;
	/**
	 * Badge backgrounds and the two reply colors are loaded once in the constructor and reused on
	 * every bind.
	 */
	private Drawable _bgTypeSuggest;
	private Drawable _bgTypePraise;
	private Drawable _bgTypeComplain;
	private int _cApp;
	private int _cRed;

	public WdFeedbackItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		View v = LayoutInflater.from(context).inflate(
				R.layout.feedback_wg_item, this, true);
		tvType = (TextView) v.findViewById(R.id.fi_tv_type);
		tvOrgs = (TextView) v.findViewById(R.id.fi_tv_orgs);
		tvCont = (TextView) v.findViewById(R.id.fi_tv_cont);
		tvResp = (TextView) v.findViewById(R.id.fi_tv_resp);
		tvTime = (TextView) v.findViewById(R.id.fi_tv_time);
		tvRespor = (TextView) v.findViewById(R.id.fi_tv_respor);
		tvTimeResp = (TextView) v.findViewById(R.id.fi_tv_time_resp);
		vResp = v.findViewById(R.id.fi_v_resp);
		_bgTypeSuggest = context.getDrawable(com.seldevan.common.R.drawable.bt_app);
		_bgTypePraise = context
				.getDrawable(com.vellerix.store.R.drawable.bt_green_wx);
		_bgTypeComplain = context.getDrawable(R.drawable.bt_red);
		_cApp = context.getResources().getColor(
				com.vellerix.store.R.color.app_style);
		_cRed = context.getResources().getColor(R.color.red_dark);
	}

	public void setFeedback(FeedbackDO feedbackDO) {
		tvOrgs.setText(feedbackDO.getOrgs());
		tvCont.setText(feedbackDO.getCont());
		if (feedbackDO.getMsg() == null) {
			vResp.setVisibility(View.GONE);
			tvResp.setVisibility(View.GONE);
		} else {
			vResp.setVisibility(View.VISIBLE);
			tvResp.setVisibility(View.VISIBLE);
			tvResp.setText(feedbackDO.getMsg());
			// A null respWorker shows the buyer label with name and time in red; a named worker
			// uses the app color for both.
			if (feedbackDO.getRespWorker() != null) {
				tvRespor.setText(feedbackDO.getRespWorker());
				tvRespor.setTextColor(_cApp);
				tvTimeResp.setTextColor(_cApp);
			} else {
				tvRespor.setText(R.string.feedback_buyer);
				tvRespor.setTextColor(_cRed);
				tvTimeResp.setTextColor(_cRed);
			}
			showTimeMsg(tvTimeResp, feedbackDO.getTimeResp());
		}

		// An unknown type code leaves the badge text and background as previously set on this
		// view.
		switch (feedbackDO.getType()) {
		case FeedbackDO.FEEDBACK_TYPE_SUGGEST:
			tvType.setText(R.string.suggest);
			tvType.setBackground(_bgTypeSuggest);
			break;
		case FeedbackDO.FEEDBACK_TYPE_PRAISE:
			tvType.setText(R.string.praise);
			tvType.setBackground(_bgTypePraise);
			break;
		case FeedbackDO.FEEDBACK_TYPE_COMPLAIN:
			tvType.setText(R.string.complain);
			tvType.setBackground(_bgTypeComplain);
			break;
		}
		// The created time goes through the same formatting as the reply time.
		showTimeMsg(tvTime, feedbackDO.getTime());
	}

	private void showTimeMsg(TextView tvTime, long time) {
		Calendar cldFd = Calendar.getInstance();
		cldFd.setTimeInMillis(time);
		Calendar cld = Calendar.getInstance();
		// Clearing these fields makes timeRefer today's local midnight, the base for every range
		// below.
		cld.set(Calendar.HOUR_OF_DAY, 0);
		cld.set(Calendar.MINUTE, 0);
		cld.set(Calendar.SECOND, 0);
		cld.set(Calendar.MILLISECOND, 0);
		long timeRefer = cld.getTimeInMillis();
		// Example with today a Wednesday: any time since midnight shows HH:mm, and Tuesday shows
		// the yesterday label (86400000 ms is one day). Thursday through Monday of the week before
		// fall in the 518400000 ms, six-day window and show weekday names. Anything earlier shows
		// a date.
		if (time >= timeRefer) {
			// SimpleDateFormat uses the default locale and time zone, the same defaults as the
			// Calendar instances above.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			tvTime.setText(sdf.format(new Date(time)));
		} else if (time >= timeRefer - 86400000L) {
			tvTime.setText(R.string.yest);
		} else if (time >= timeRefer - 518400000L) {
			// 7天内的周
			switch (cldFd.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				tvTime.setText(R.string.sunday);
				break;
			case Calendar.MONDAY:
				tvTime.setText(R.string.monday);
				break;
			case Calendar.TUESDAY:
				tvTime.setText(R.string.tuesday);
				break;
			case Calendar.WEDNESDAY:
				tvTime.setText(R.string.wednesday);
				break;
			case Calendar.THURSDAY:
				tvTime.setText(R.string.thursday);
				break;
			case Calendar.FRIDAY:
				tvTime.setText(R.string.friday);
				break;
			case Calendar.SATURDAY:
				tvTime.setText(R.string.saturday);
				break;
			}
		} else {
			// 当年月日
			if (cldFd.get(Calendar.YEAR) == cld.get(Calendar.YEAR)) {
				// Calendar months start at 0, hence the +1. The year is added only when it differs
				// from the current one.
				tvTime.setText(new StringBuilder().append(
						cldFd.get(Calendar.MONTH) + 1).append(
						MyUtils.getString(R.string.month)).append(
						cldFd.get(Calendar.DAY_OF_MONTH)).append(
						MyUtils.getString(R.string.day)));
			} else {
				tvTime.setText(new StringBuilder().append(
						cldFd.get(Calendar.YEAR)).append(
						MyUtils.getString(R.string.year)).append(
						cldFd.get(Calendar.MONTH) + 1).append(
						MyUtils.getString(R.string.month)).append(
						cldFd.get(Calendar.DAY_OF_MONTH)).append(
						MyUtils.getString(R.string.day)));
			}
		}
	}
}
