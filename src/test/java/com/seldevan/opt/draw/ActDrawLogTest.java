package com.seldevan.opt.draw;

import static com.seldevan.manage.OptSteps.query;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.seldevan.manage.AppTest;
import com.vellerix.manage.R;

import org.junit.Test;

/** The cash-outs of the account whose settle type is 4, by participant over a day range. */
public class ActDrawLogTest extends AppTest {

	@Test
	public void cashOutsPerParticipantOverTwoRanges() {
		ActDrawLog act = openTool("draw", R.string.draw_log, ActDrawLog.class);
		ListView lv = (ListView) act.findViewById(R.id.dal_lv);
		query(act, -5, -2);
		waitFor(() -> lv.getCount() == 2);
		assertEquals("¥530", text(act, R.id.dal_tv_total));
		assertEquals("麻辣烫 褚老板", text(row(lv, 0), R.id.dli_tv_name));
		assertEquals("¥30", text(row(lv, 0), R.id.dli_tv_num));
		assertEquals("¥500", text(row(lv, 1), R.id.dli_tv_num));

		// A participant without a cash-out in the range keeps a row, at 0.
		query(act, 0, 0);
		waitFor(() -> "¥8".equals(text(act, R.id.dal_tv_total)));
		assertEquals("¥8", text(row(lv, 0), R.id.dli_tv_num));
		assertEquals("¥0", text(row(lv, 1), R.id.dli_tv_num));
	}
}
