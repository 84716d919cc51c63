/*
 * Opens the central store's newest check of its main store from the check log and compares each
 * goods' counted stock with the stock before the check. A count that differs is shown in red_dark,
 * and one that matches is shown in green_wx.
 */
package com.seldevan.ct.supply;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellerix.manage.R;

import org.junit.Test;

/** One stock check, each goods' count against the stock before it. */
public class ActSupplierCheckTest extends SupplyTest {

	@Test
	public void checkShowsCountsGreenWhenTheyMatchTheStockBefore() {
		ActSupplierInDetail d = openSupplier(openSuppliers("admin"), "中心仓库");
		menu(d.getString(R.string.check_log));
		click(d.findViewById(R.id.cwqd_tv_query));
		ListView right = d.findViewById(R.id.svg_lv_right);
		View check = row(right, "主库");
		// The time is read before the row is opened because the check screen's title is that time
		// followed by the store name.
		String time = text(check, R.id.ssic_tv_time);
		right.performItemClick(check, right.getPositionForView(check), 0);

		ActSupplierCheck c = next(d, ActSupplierCheck.class);
		assertEquals(time + "主库", text(c.findViewById(R.id.bal_wtb), R.id.cwtb_tv_title));
		ListView lv = c.findViewById(R.id.bal_lv);
		View flour = row(lv, "面粉");
		assertEquals("25", text(flour, R.id.sig_tv_stock));
		// Flour was counted at 25 against 27 before, so its earlier stock is painted red.
		assertEquals("27", text(flour, R.id.sig_tv_stock_pre));
		assertEquals(c.getResources().getColor(R.color.red_dark),
				((TextView) flour.findViewById(R.id.sig_tv_stock_pre)).getCurrentTextColor());
		View rice = row(lv, "大米");
		assertEquals("40", text(rice, R.id.sig_tv_stock_pre));
		// The matching colour comes from the common library's resources, not the app's R.
		assertEquals(c.getResources().getColor(com.seldevan.common.R.color.green_wx),
				((TextView) rice.findViewById(R.id.sig_tv_stock_pre)).getCurrentTextColor());
	}
}
