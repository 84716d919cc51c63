/*
 * Walks from the central store's detail screen through its sell mode to one shop's order
 * statistics, then into one order's detail. The shop's totals are checked first by order day, then
 * by receipt day, where one of the two orders drops out. The one remaining order is then opened,
 * and its status, a goods row and the meat certificate link are checked.
 */
package com.seldevan.ct.supply;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vellerix.manage.R;

import org.junit.Test;

/** A supplier's totals with one customer, their orders, and one order. */
public class ActStatSupplyCustomerTest extends SupplyTest {

	@Test
	public void totalsOrdersAndOneOrderOfASupplierAndAShop() {
		ActSupplierInDetail d = openSupplier(openSuppliers("admin"), "中心仓库");
		ListView right = d.findViewById(R.id.svg_lv_right);
		menu(d.getString(R.string.sell_log));
		waitFor(() -> right.getAdapter() != null); // once the org tree is loaded
		click(d.findViewById(R.id.cwqd_tv_query));
		click(row(right, "面食窗口"));

		ActStatSupplyCustomer s = next(d, ActStatSupplyCustomer.class);
		assertEquals("中心仓库-面食窗口", text(s.findViewById(R.id.sas_wtb), R.id.cwtb_tv_title));
		TextView num = s.findViewById(R.id.sas_tv_num);
		click(s.findViewById(R.id.cwqd_tv_query));
		// The query reply arrives asynchronously, so the count is polled rather than read once; 2
		// is the seen pork order plus the received flour and rice order.
		waitFor(() -> "2".contentEquals(num.getText()));
		assertEquals("555", ((TextView) s.findViewById(R.id.sas_tv_total)).getText().toString());
		click(s.findViewById(R.id.sas_v_rs));
		ListView orders = s.findViewById(R.id.sas_lv);
		assertEquals(s.getString(R.string.order_status_saw), text(row(orders, "鲜猪肉10斤"), R.id.ssio_tv_status));
		// The flour and rice order makes up 375 of the 555 total, so the pork order accounts for
		// the other 180.
		assertEquals("375", text(row(orders, "大米2袋, 面粉2袋"), R.id.ssio_tv_total));

		// By the day they were received: the order only seen is left out.
		((RadioButton) s.findViewById(R.id.swst_rb_finish)).setChecked(true);
		// Checking the finish button alone reruns the stat here, with no query click; the count
		// falls from 2 to 1.
		waitFor(() -> "1".contentEquals(num.getText()));
		click(s.findViewById(R.id.sas_v_rs));
		waitFor(() -> orders.getCount() == 1);
		View order = row(orders, "大米2袋, 面粉2袋");
		// Only one row is left, so position 0 is that order.
		orders.performItemClick(order, 0, 0);

		ActSupplyOrderDetail o = next(s, ActSupplyOrderDetail.class);
		assertEquals("中心仓库-面食窗口", text(o.findViewById(R.id.soa_wtb), R.id.cwtb_tv_title));
		assertEquals(o.getString(R.string.order_status_got_goods), ((TextView) o.findViewById(R.id.soa_tv_status)).getText().toString());
		ListView goods = o.findViewById(R.id.soa_lv_goods);
		View flour = row(goods, "面粉");
		// The flour row shows 1.5 as its amount against 2 in its num_pre field, so the two fields
		// hold different values for the same goods.
		assertEquals("1.5", text(flour, R.id.oigd_tv_amount));
		assertEquals("2", text(flour, R.id.oigd_tv_num_pre));
		TextView meatCer = o.findViewById(R.id.soa_tv_meat_cer);
		assertEquals(View.VISIBLE, meatCer.getVisibility());
		assertEquals("查看肉品检疫检验票", meatCer.getText().toString());
	}
}
