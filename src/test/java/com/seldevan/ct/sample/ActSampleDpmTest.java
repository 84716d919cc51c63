package com.seldevan.ct.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.seldevan.ct.CtTest;
import com.vellerix.manage.R;

import org.junit.Test;

import java.util.Calendar;

/** The sample overview of the signed-in org, its first page after sign-in. */
public class ActSampleDpmTest extends CtTest {

	@Test
	public void boxesOfTheShopsAndTheShopTab() {
		ActSampleDpm act = overview();
		ListView boxes = page(act, 0);
		// Row 0 is today's latest meal, with the samples of the org's own shop.
		View r0 = row(boxes, 0);
		assertTrue(text(r0, R.id.sib_tv_meal).startsWith(monthDay(0)));
		assertTrue(text(r0, R.id.sib_lv_shops).startsWith("水果店-2: 鲜切果盘"));
		// The second tab lists the shops; a shop opens its sample history.
		((ViewPager) act.findViewById(R.id.sad_vp)).setCurrentItem(1);
		ListView shops = page(act, 1);
		tap(shops, "水果店");
		ActSampleShop shop = next(act, ActSampleShop.class);
		assertEquals("水果店", text(shop.findViewById(R.id.sas_wtb), R.id.cwtb_tv_title));
	}

	@Test
	public void destroyTheOldestBox() {
		ActSampleDpm act = overview();
		ListView boxes = page(act, 0);
		int n = boxes.getCount();
		// Row 1 is the oldest box, the one offered for destroying.
		String meal = text(row(boxes, 1), R.id.sib_tv_meal);
		click(row(boxes, 1).findViewById(R.id.sib_tv_clear));
		assertTrue(message(dialog(act)).contains(meal));
		press(act, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> boxes.getCount() == n - 1);
		// The server no longer keeps it: a refresh shows the same boxes.
		ListAdapter before = boxes.getAdapter();
		click(act.findViewById(R.id.cwtb_tv_right));
		waitFor(() -> boxes.getAdapter() != before);
		assertEquals(n - 1, boxes.getCount());
		for (int i = 0; i < boxes.getCount(); i++) {
			assertNotEquals(meal, text(row(boxes, i), R.id.sib_tv_meal));
		}
	}

	@Test
	public void correctTheMealOfTheLatestSample() {
		ActSampleDpm act = overview();
		ListView boxes = page(act, 0);
		boxes.getOnItemLongClickListener().onItemLongClick(boxes, row(boxes, 0), 0, 0);
		assertEquals(act.getString(R.string.sample_dm_meal_error).replace("?", "水果店"), message(dialog(act)));
		press(act, DialogInterface.BUTTON_POSITIVE);
		ListView meals = dialog(act).getListView();
		ListAdapter before = boxes.getAdapter();
		meals.performItemClick(row(meals, 2), 2, 2);
		// The list reloads, and the shop's latest samples are now today's dinner.
		waitFor(() -> boxes.getAdapter() != before);
		View r0 = row(boxes, 0);
		assertEquals(monthDay(0) + "晚餐", text(r0, R.id.sib_tv_meal));
		assertTrue(text(r0, R.id.sib_lv_shops).startsWith("水果店-2: 鲜切果盘"));
	}

	/** Signs in to the overview, the first page, and closes the new-version offer that it makes first. */
	private static ActSampleDpm overview() {
		ActSampleDpm act = signInTo("sample", ActSampleDpm.class);
		String offer = act.getString(com.seldevan.common.R.string.util_dm_new_version, "2");
		waitFor(() -> shown(act) != null && offer.equals(message(shown(act))));
		shown(act).dismiss();
		return act;
	}

	/** The list of the pager's page, once it is filled. */
	static ListView page(Activity act, int i) {
		ViewPager vp = act.findViewById(R.id.sad_vp);
		waitFor(() -> vp.getChildCount() > i && ((ListView) vp.getChildAt(i)).getAdapter() != null);
		return (ListView) vp.getChildAt(i);
	}

	/** "M-D " of the day n days from today, as the boxes show it. */
	static String monthDay(int n) {
		Calendar c = day(n);
		return (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " ";
	}
}
