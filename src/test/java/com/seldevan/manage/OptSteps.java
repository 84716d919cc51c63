package com.seldevan.manage;

import android.app.Activity;

import com.vellerix.manage.R;

/** What a user does on the operation screens: a day range of their query bar. */
public final class OptSteps {
	private OptSteps() {
	}

	/** Picks the day range of a WdQueryDay, in days from today (0 today, -1 yesterday), and queries it. */
	public static void query(Activity act, int begin, int end) {
		AppTest.click(act.findViewById(R.id.cwqd_tv_begin));
		AppTest.pickDay(begin);
		AppTest.click(act.findViewById(R.id.cwqd_tv_end));
		AppTest.pickDay(end);
		AppTest.click(act.findViewById(R.id.cwqd_tv_query));
	}
}
