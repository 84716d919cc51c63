/*
 * Drives the in-side supplier detail through its mode dialog: goods on sale, current stock, the
 * check log, buy and sell stats, workers and suppliers. Each mode is chosen with menu after the
 * title bar's right button brings the dialog back. Rows of some modes start other screens, and one
 * test checks that goods and stock rows start none.
 */
package com.seldevan.ct.supply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.hr.ActWorker;
import com.vellerix.manage.R;

import org.junit.Test;

/** The seven modes of one in-side supplier and the rows they open. */
public class ActSupplierInDetailTest extends SupplyTest {

	@Test
	public void goodsAndStockShowTheChosenCategoryOrStore() {
		ActSupplierInDetail d = openSupplier(openSuppliers("admin"), "中心仓库");
		ListView left = d.findViewById(R.id.svg_lv_left), right = d.findViewById(R.id.svg_lv_right);
		menu(d.getString(R.string.goods_cur));
		assertEquals("¥120", text(row(right, "大米"), R.id.sig_tv_price));
		row(right, "面粉");
		assertEquals(2, right.getCount()); // the offline oil is not on sale
		View meat = row(left, "肉禽");
		// Picking a category on the left list reloads the right list with that category's goods.
		left.performItemClick(meat, left.getPositionForView(meat), 0);
		row(right, "鲜猪肉");

		// Clicking the title bar's right button shows the mode dialog again, which menu then picks
		// from.
		click(d.findViewById(R.id.cwtb_tv_right));
		menu(d.getString(R.string.store_cur));
		row(left, "冷库");
		assertEquals("40", text(row(right, "大米"), R.id.sig_tv_stock));
		assertEquals(2, right.getCount()); // the sold-out oil is left out
	}

	@Test
	public void checksBuyAndSellStatsOfTheDay() {
		ActSupplierInDetail d = openSupplier(openSuppliers("admin"), "中心仓库");
		ListView right = d.findViewById(R.id.svg_lv_right);
		menu(d.getString(R.string.check_log));
		click(d.findViewById(R.id.cwqd_tv_query));
		String time = text(row(right, "主库"), R.id.ssic_tv_time);
		// The check time is expected as a four-digit year, then two-digit month and day, a space,
		// and hour and minute.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		click(d.findViewById(R.id.cwtb_tv_right));
		// The previous mode's adapter is kept so the wait can tell when the buy mode's own adapter
		// has replaced it.
		Object beforeBuy = right.getAdapter();
		menu(d.getString(R.string.buy_log));
		waitFor(() -> right.getAdapter() != beforeBuy); // once its suppliers are loaded
		click(d.findViewById(R.id.cwqd_tv_query));
		TextView num = d.findViewById(R.id.sai_tv_num), total = d.findViewById(R.id.sai_tv_total);
		waitFor(() -> "980".contentEquals(total.getText()));
		assertEquals("1", num.getText().toString());
		assertEquals("1", text(row(right, "康源食品厂"), R.id.ssi_tv_num));
		// Only 康源食品厂's single order is counted, which is why the totals above show one order worth
		// 980.
		assertEquals("0", text(row(right, "鲜达蔬菜批发部"), R.id.ssi_tv_num)); // its order of today is not received

		click(d.findViewById(R.id.cwtb_tv_right));
		Object beforeSell = right.getAdapter();
		menu(d.getString(R.string.sell_log));
		waitFor(() -> right.getAdapter() != beforeSell); // once the org tree is loaded
		click(d.findViewById(R.id.cwqd_tv_query));
		// Three orders total 915; 面食窗口's two come to 555, so the third, from another shop, is 360.
		waitFor(() -> "915".contentEquals(total.getText()));
		assertEquals("3", num.getText().toString());
		assertEquals("2", text(row(right, "面食窗口"), R.id.ssi_tv_num));
		assertEquals("555", text(row(right, "面食窗口"), R.id.ssi_tv_total));
		// By receipt day only the received order counts; by order day again all three.
		d.findViewById(R.id.sai_rb_finish).performClick();
		click(d.findViewById(R.id.cwqd_tv_query));
		waitFor(() -> "1".contentEquals(num.getText()));
		// The stat type is switched back by finding the view in the stat type group whose text is
		// the order-time label.
		find(d.findViewById(R.id.sai_v_stat_type), "下单时间").performClick();
		click(d.findViewById(R.id.cwqd_tv_query));
		waitFor(() -> "3".contentEquals(num.getText()));
	}

	@Test
	public void workersAndSuppliersOpenTheirScreens() {
		ActSupplierInDetail d = openSupplier(openSuppliers("admin"), "中心仓库");
		ListView right = d.findViewById(R.id.svg_lv_right);
		menu(d.getString(R.string.worker));
		// The worker row is found by its phone number, and the worker screen's title shows the
		// worker's name.
		View worker = row(right, "13600000001");
		right.performItemClick(worker, right.getPositionForView(worker), 0);
		ActWorker w = next(d, ActWorker.class);
		assertEquals("沈库管", text(w.findViewById(R.id.haw_wtb), R.id.cwtb_tv_title));

		click(d.findViewById(R.id.cwtb_tv_right));
		menu(d.getString(R.string.supplier));
		row(right, "鲜达蔬菜批发部");
		// An inner supplier row opens another ActSupplierInDetail; the outer supplier row above is
		// only checked to be present.
		View inner = row(right, "校外配送中心");
		right.performItemClick(inner, right.getPositionForView(inner), 0);
		ActSupplierInDetail nested = next(d, ActSupplierInDetail.class);
		assertEquals("校外配送中心", text(nested.findViewById(R.id.sai_wtb), R.id.cwtb_tv_title));
	}

	@Test
	public void goodsAndStockRowsDoNotOpenTheWorkerOfTheModeBefore() {
		ActSupplierInDetail d = openSupplier(openSuppliers("admin"), "中心仓库");
		ListView right = d.findViewById(R.id.svg_lv_right);
		menu(d.getString(R.string.worker));
		row(right, "13600000001");
		// Worker mode is visited first so its row click handling would still be in place if the
		// goods and stock modes failed to replace it.
		click(d.findViewById(R.id.cwtb_tv_right));
		menu(d.getString(R.string.goods_cur));
		right.performItemClick(row(right, "大米"), 0, 0);
		click(d.findViewById(R.id.cwtb_tv_right));
		menu(d.getString(R.string.worker));
		click(d.findViewById(R.id.cwtb_tv_right));
		menu(d.getString(R.string.store_cur));
		// The stock row is found by its stock count of 40.
		right.performItemClick(row(right, "40"), 0, 0);
		// After both row clicks, no started activity is left.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void departmentSellStatsWaitForItsShopsThenCountOnlyThem() {
		ActSupplierInDetail d = openSupplier(openSuppliers("canteen1"), "一食堂库房");
		// The org tree of the signed-in department is already held (as after any screen that loaded it); the
		// sell mode still asks for the department's own shops.
		boolean[] loaded = new boolean[1];
		// Loading the whole org tree first sets up the case where the tree is already held when
		// sell mode opens.
		MainDO.getIns().rqGetAllOrgs(rs -> loaded[0] = true);
		waitFor(() -> loaded[0]);
		menu(d.getString(R.string.sell_log));
		View query = d.findViewById(R.id.cwqd_tv_query);
		query.performClick(); // before the department's shops arrive
		TextView num = d.findViewById(R.id.sai_tv_num);
		// The lambda clicks the query on every poll; performClick returns true when a click
		// listener ran, so the count is read only after a click that reached the screen.
		waitFor(() -> query.performClick() && "1".contentEquals(num.getText()));
		ListView right = d.findViewById(R.id.svg_lv_right);
		// 面食窗口 counts 120 here, against 555 for the central store, because this is the
		// department's own supplier.
		assertEquals("120", text(row(right, "面食窗口"), R.id.ssi_tv_total));
		assertEquals(1, right.getCount()); // the other canteen's shop bought too, but is not counted here
	}
}
