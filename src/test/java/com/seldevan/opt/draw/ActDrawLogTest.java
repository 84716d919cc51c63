package com.seldevan.opt.draw;

import static com.seldevan.manage.OptSteps.openTool;
import static com.seldevan.manage.OptSteps.query;
import static com.seldevan.manage.OptSteps.row;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.manage.AppTest;
import com.vellerix.manage.R;

import org.junit.Test;

/** Job I4: the cash-outs of the account whose settle type is 4, by participant over a day range. */
public class ActDrawLogTest extends AppTest {

	@Test
	public void cashOutsPerParticipantOverTwoRanges() {
		ActDrawLog act = next(openTool("draw", R.string.draw_log), ActDrawLog.class);
		ListView lv = (ListView) act.findViewById(R.id.dal_lv);
		query(act, -5, -2);
		waitFor(() -> lv.getCount() == 2);
		assertEquals("¥530", total(act));
		assertEquals("麻辣烫 褚老板", row(lv, 0, R.id.dli_tv_name).toString());
		assertEquals("¥30", row(lv, 0, R.id.dli_tv_num).toString());
		assertEquals("¥500", row(lv, 1, R.id.dli_tv_num).toString());

		// A participant without a cash-out in the range keeps a row, at 0.
		query(act, 0, 0);
		waitFor(() -> "¥8".equals(total(act)));
		assertEquals("¥8", row(lv, 0, R.id.dli_tv_num).toString());
		assertEquals("¥0", row(lv, 1, R.id.dli_tv_num).toString());
	}

	private static String total(ActDrawLog act) {
		return ((TextView) act.findViewById(R.id.dal_tv_total)).getText().toString();
	}
}
