/*
 * Tests ActShopDetail for one shop handed over with setShop, as start does, checking its header,
 * its today and yesterday statistics cells and the order detail they lead to. Each cell shows a
 * count and an amount on two lines; tapping one fills the order list, and openOrder checks that it
 * holds a single order of the given buyer before opening ActOrderDetail. A third test ticks the
 * no-delivery box and queries a custom range, whose cells read count/amount.
 */
package com.seldevan.shop;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.seldevan.manage.AppTest;
import com.seldevan.manage.order.ActOrderDetail;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.Robolectric;


/** A shop's details, its order statistics and lists, and an order's detail. */
public class ActShopDetailTest extends AppTest {

	@Test
	public void shopShowsItsDetailsStatisticsAndOrders() {
		ActShopDetail act = start();
		assertEquals("刘师傅", text(act, R.id.asd_tv_name));
		assertEquals("13900000001", text(act, R.id.id_shop_detail_contact));
		assertEquals("第一食堂一楼1号", text(act, R.id.asd_tv_addr));
		// 54 points over 12 ratings is 4.5, shown as 4.
		assertEquals("54", text(act, R.id.asd_tv_score_all));
		assertEquals("12", text(act, R.id.asd_tv_score_num));
		assertEquals("4", text(act, R.id.asd_tv_score_avg));

		assertEquals("1\n¥28", text(act, R.id.ss_today_paid));
		assertEquals("0\n¥0", text(act, R.id.ss_today_offline));
		assertEquals("1\n¥9", text(act, R.id.ss_today_card));
		assertEquals("1\n¥10", text(act, R.id.ss_today_cancel));
		assertEquals("1\n¥15", text(act, R.id.ss_yest_paid));
		assertEquals("1\n¥12", text(act, R.id.ss_yest_offline));

		ActOrderDetail detail = openOrder(act, R.id.ss_today_paid, "周同学");
		waitFor(() -> ((ListView) detail.findViewById(R.id.od_lv_goods)).getAdapter() != null);
		assertEquals("支付状态：已支付", text(detail, R.id.oad_tv_pay_status));
		assertEquals("合计：¥28", text(detail, R.id.oad_tv_total));
		assertEquals("赵骑手", text(detail, R.id.oad_tv_cour_name));
		assertEquals(1, ((ListView) detail.findViewById(R.id.od_lv_goods)).getAdapter().getCount());
	}

	/** Pay status 5 (awaiting offline payment) is not paid. */
	@Test
	public void anOrderAwaitingOfflinePaymentIsUnpaid() {
		ActOrderDetail detail = openOrder(start(), R.id.ss_yest_offline, "陈同学");
		waitFor(() -> ((ListView) detail.findViewById(R.id.od_lv_goods)).getAdapter() != null);
		// This order's pay status is 5, awaiting offline payment, so the detail reads unpaid.
		assertEquals("支付状态：未支付", text(detail, R.id.oad_tv_pay_status));
	}

	@Test
	public void aRangeWithoutDeliveryCountsTheOrdersOfTheRangeLessFreight() {
		ActShopDetail act = start();
		act.findViewById(R.id.ss_cb_no_cour).performClick();
		// Without delivery today's paid order drops from ¥28 to ¥25, its freight of 3 left out.
		waitFor(() -> text(act, R.id.ss_today_paid).equals("1\n¥25"));

		click(act.findViewById(R.id.wq_et_time_begin));
		pickDay(-1);
		click(act.findViewById(R.id.wq_et_time_end));
		pickDay(0);
		click(act.findViewById(R.id.wq_bt_query));
		waitFor(() -> act.findViewById(R.id.ss_v_custom).getVisibility() == View.VISIBLE);
		// Yesterday to today sums both days: 28 + 15 = 43 paid, less 3 of freight, gives 2/¥40.
		assertEquals("2/¥40", text(act, R.id.ss_tv_custom_paid));
		assertEquals("1/¥12", text(act, R.id.ss_tv_custom_offline));
		assertEquals("1/¥9", text(act, R.id.ss_tv_custom_card));
		assertEquals("1/¥10", text(act, R.id.ss_tv_custom_cancel));
	}

	/** Opens the detail of a shop as the room and sample screens do, once its statistics arrived. */
	private static ActShopDetail start() {
		home("admin");
		// setShop is called statically before buildActivity, so the shop is in place when the
		// screen sets up.
		ActShopDetail.setShop(new ShopDO(2001, "第一食堂一楼", "面食窗口", null));
		ActShopDetail act = Robolectric.buildActivity(ActShopDetail.class).setup().get();
		// Waiting on both the account and yesterday's cell ensures the shop and its statistics
		// have both arrived.
		waitFor(() -> text(act, R.id.asd_tv_account).equals("mianshi") && !text(act, R.id.ss_yest_paid).isEmpty());
		return act;
	}

	/** Taps a statistics cell and opens its order of that buyer. */
	private static ActOrderDetail openOrder(ActShopDetail act, int cell, String buyer) {
		click(act.findViewById(cell));
		ListView lv = act.findViewById(R.id.s_lv_orders);
		// The list fills after the tap; each cell used here is expected to hold exactly one order.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(buyer, text(row(lv, 0), R.id.id_order_item_tv_client_name));
		tap(lv, 0);
		return next(act, ActOrderDetail.class);
	}
}
