/*
 * Tests the statistics tab of ActMain, reached through the bottom order tab, whose list rows each
 * show a figure and its date span. Row 1 holds the feedback count and row 0 the takings; each
 * row's query link opens a dialog whose begin day is picked relative to today before the positive
 * button reloads that row. A third test opens a second ActMain with a bare intent to check that it
 * queries with the same sign-in. date formats a Calendar as yyyy-MM-dd, the form the span text
 * uses.
 */
package com.seldevan.manage.stat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.feedback.ActFeedbackStat;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The statistics tab. */
public class MainTabStatTest extends AppTest {

	@Test
	public void feedbackOfThisMonthAnotherSpanAndTheDetail() {
		ActMain main = home("mall");
		click(main.findViewById(R.id.id_tab_bottom_order));
		ListView lv = main.findViewById(com.vellerix.store.R.id.bal_lv);
		View row = lv.getChildAt(1);
		TextView num = row.findViewById(R.id.sfi_tv_num);
		TextView time = row.findViewById(R.id.sfi_tv_time);
		assertEquals(main.getString(R.string.feedback_title), ((TextView) row.findViewById(R.id.sfi_tv_name)).getText().toString());
		// The mall's feedback: one of today, one of 40 days ago.
		waitFor(() -> "1条".contentEquals(num.getText()));
		// The default span runs from the first of this month to today, so only today's feedback
		// counts and the 40-day-old one does not, giving 1.
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DATE, 1);
		String today = date(Calendar.getInstance());
		assertEquals(date(first) + "~" + today, time.getText().toString());

		click(row.findViewById(R.id.sfi_tv_query));
		AlertDialog query = dialog(main.getString(R.string.feedback_title));
		click(query.findViewById(com.seldevan.common.R.id.cdq_tv_begin));
		// Moving the begin 60 days back takes in the 40-day-old feedback too, so the count goes
		// from 1 to 2.
		pickDay(-60);
		press(query, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "2条".contentEquals(num.getText()));
		// Running the main looper lets the list lay out again, so row 1 is fetched anew before its
		// span is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(date(day(-60)) + "~" + today, ((TextView) lv.getChildAt(1).findViewById(R.id.sfi_tv_time)).getText().toString());

		// Tapping the row's content opens the feedback statistics screen.
		click(lv.getChildAt(1).findViewById(R.id.sfi_v_cont));
		started(main, ActFeedbackStat.class);
	}

	@Test
	public void takingsOfTodayAndAnotherSpan() {
		ActMain main = home("admin");
		click(main.findViewById(R.id.id_tab_bottom_order));
		ListView lv = main.findViewById(com.vellerix.store.R.id.bal_lv);
		// On the admin sign-in row 0 is the takings row.
		assertEquals(main.getString(R.string.stat_money), ((TextView) lv.getChildAt(0).findViewById(R.id.sfi_tv_name)).getText().toString());
		// The paid orders of today in the org's shops: 28 + 20 + 27.
		waitFor(() -> "¥75".contentEquals(((TextView) lv.getChildAt(0).findViewById(R.id.sfi_tv_num)).getText()));

		click(lv.getChildAt(0).findViewById(R.id.sfi_tv_query));
		AlertDialog query = dialog(main.getString(R.string.stat_money));
		click(query.findViewById(com.seldevan.common.R.id.cdq_tv_begin));
		// A begin five days back adds the earlier paid orders: 75 + 18 + 15 + 8 + 17 + 40 = 173.
		pickDay(-5);
		press(query, AlertDialog.BUTTON_POSITIVE);
		// With those of the days before: 18 + 15 + 8 + 17 + 40.
		waitFor(() -> "¥173".contentEquals(((TextView) lv.getChildAt(0).findViewById(R.id.sfi_tv_num)).getText()));
	}

	@Test
	public void aSecondHomeScreenOfTheSameSignInQueriesToo() {
		ActMain first = home("mall");
		click(first.findViewById(R.id.id_tab_bottom_order));
		// As the "main" links of ActOrgs, ActAccounting and ActSampleDpm start it: no extras, same sign-in.
		ActMain again = Robolectric.buildActivity(ActMain.class, new Intent(first, ActMain.class)).setup().get();
		click(again.findViewById(R.id.id_tab_bottom_order));
		View row = ((ListView) again.findViewById(com.vellerix.store.R.id.bal_lv)).getChildAt(1);
		click(row.findViewById(R.id.sfi_tv_query));
		// Confirming without changing the dates queries only today, so the span becomes
		// today~today and the count is 1.
		press(dialog(again.getString(R.string.feedback_title)), AlertDialog.BUTTON_POSITIVE);
		String today = date(Calendar.getInstance());
		TextView time = row.findViewById(R.id.sfi_tv_time);
		waitFor(() -> (today + "~" + today).contentEquals(time.getText()));
		assertEquals("1条", ((TextView) row.findViewById(R.id.sfi_tv_num)).getText().toString());
	}

	/**
	 * A new SimpleDateFormat is built on each call and uses the default locale and time zone.
	 */
	private static String date(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.getTimeInMillis()));
	}
}
