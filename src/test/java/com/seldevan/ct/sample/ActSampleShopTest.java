package com.seldevan.ct.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.seldevan.ct.CtTest;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** One shop's samples day by day, reached through the departments of the sample overview. */
public class ActSampleShopTest extends CtTest {

	@Test
	public void todayThenTheDayBefore() {
		ActSampleShop act = open("面食窗口");
		ListView lv = act.findViewById(R.id.sas_lv_order);
		// Goods and workers come in replies of their own.
		waitFor(() -> days(lv) == 1 && !text(act, R.id.sas_tv_hr).isEmpty() && !text(act, R.id.sas_tv_g).isEmpty());
		assertEquals("125g", text(act, R.id.sas_tv_g));
		assertEquals("刀削面、臊子面、牛肉面", text(act, R.id.sas_tv_goods));
		assertEquals("刘师傅, 卫帮厨", text(act, R.id.sas_tv_hr));
		View today = row(lv, 0);
		assertEquals(date(0), text(today, R.id.sio_tv_day));
		ListView meals = list(today, R.id.sio_lv_meal);
		assertEquals(2, meals.getCount());
		View breakfast = row(meals, 0);
		assertEquals("早餐", text(breakfast, R.id.siom_tv_meal));
		assertEquals("卫帮厨", text(breakfast, R.id.siom_tv_name));
		assertEquals("小米粥-125g", list(breakfast, R.id.siom_lv_ogs).getItemAtPosition(1));

		click(act.findViewById(R.id.wqbd_tv_query));
		waitFor(() -> days(lv) == 2);
		assertEquals(date(-1), text(row(lv, 1), R.id.sio_tv_day));
	}

	@Test
	public void aPickedDayBeforeTheFirstSamplesKeepsThatDay() {
		ActSampleShop act = open("面食窗口");
		ListView lv = act.findViewById(R.id.sas_lv_order);
		waitFor(() -> days(lv) == 1);
		click(act.findViewById(R.id.wqbd_tv_other));
		pickDay(-7);
		waitFor(() -> days(lv) == 2);
		// Nothing before the first samples: a row says so, below the day that has them.
		click(act.findViewById(R.id.wqbd_tv_query));
		waitFor(() -> days(lv) == 3);
		assertEquals(act.getString(com.seldevan.common.R.string.load_no_more), ShadowToast.getTextOfLatestToast());
		assertEquals(date(-7), text(row(lv, 1), R.id.sio_tv_day));
		assertEquals("红烧肉-125g", list(row(list(row(lv, 1), R.id.sio_lv_meal), 0), R.id.siom_lv_ogs).getItemAtPosition(0));
		assertEquals(date(-8) + act.getString(R.string.before) + act.getString(R.string.sample_no_order), text(row(lv, 2), R.id.sio_tv_day));
	}

	@Test
	public void daysWithoutSamplesAreKnownPerShop() {
		ActSampleDpm dpm = dept();
		ActSampleShop act = shop(dpm, "面食窗口");
		ListView lv = act.findViewById(R.id.sas_lv_order);
		waitFor(() -> days(lv) == 1);
		click(act.findViewById(R.id.wqbd_tv_other));
		pickDay(-3);
		// The latest samples before that day are 6 days old: the days between are a row of their own.
		waitFor(() -> days(lv) == 3);
		assertEquals(date(-5) + "~" + date(-3) + act.getString(R.string.sample_no_order), text(row(lv, 1), R.id.sio_tv_day));
		assertEquals(date(-6), text(row(lv, 2), R.id.sio_tv_day));

		// Another shop had samples on one of those days: it is asked for and shown.
		act.finish();
		ActSampleShop other = shop(dpm, "小炒窗口");
		ListView lv2 = other.findViewById(R.id.sas_lv_order);
		waitFor(() -> days(lv2) == 1);
		ShadowToast.reset();
		click(other.findViewById(R.id.wqbd_tv_other));
		pickDay(-4);
		waitFor(() -> days(lv2) == 2);
		assertNull(ShadowToast.getLatestToast());
		View meal = row(list(row(lv2, 1), R.id.sio_lv_meal), 0);
		assertEquals(date(-4), text(row(lv2, 1), R.id.sio_tv_day));
		// Those samples were destroyed since.
		assertEquals(View.VISIBLE, meal.findViewById(R.id.siom_v_destroy).getVisibility());
		assertEquals("王主管", text(meal, R.id.siom_tv_name_destroy));
	}

	/** The sample overview of the department 第一食堂一楼. */
	private static ActSampleDpm dept() {
		Activity act = signInTo("sample", ActSampleDpm.class);
		for (String name : new String[]{"第一食堂", "一楼"}) {
			tap(act.findViewById(R.id.sad_lv_dpm), name);
			act = next(act, ActSampleDpm.class);
		}
		return (ActSampleDpm) act;
	}

	private static ActSampleShop shop(ActSampleDpm dpm, String name) {
		tap(dpm.findViewById(R.id.sad_lv_dpm), name);
		return next(dpm, ActSampleShop.class);
	}

	private static ActSampleShop open(String name) {
		return shop(dept(), name);
	}

	/** The day rows (the query bar is the last row). */
	private static int days(ListView lv) {
		return lv.getCount() - 1;
	}

	/** The day n days from today as a day row shows it ("2024-4-15"). */
	private static String date(int n) {
		Calendar c = day(n);
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}
}
