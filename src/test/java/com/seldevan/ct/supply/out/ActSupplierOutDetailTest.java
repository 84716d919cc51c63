/*
 * Covers an outside supplier's detail with its certificate, goods and shops tabs, the shop screen
 * listing its own suppliers, and a goods' detail with its factory, inspection date and buyers.
 * Each detail is opened by tapping a row and reading the next started screen. One test recreates
 * both detail screens as after a turn of the device, and also finishes a goods detail before its
 * request is answered.
 */
package com.seldevan.ct.supply.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.ct.supply.GoodsDO;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** A supplier's certificates, goods and shops, a shop's suppliers, a goods' detail. */
public class ActSupplierOutDetailTest extends SupplyOutTest {

	/** Taps the named supplier on the main org's list. */
	private static ActSupplierOutDetail openDetail(String name) {
		ActSupplierOut list = openSuppliers(home("admin"));
		ListView lv = list.findViewById(R.id.sa_lv_supply);
		tap(lv, name);
		return next(list, ActSupplierOutDetail.class);
	}

	@Test
	public void detailShowsCertificatesGoodsAndShops() {
		ActSupplierOutDetail detail = openDetail("老王豆腐坊");
		assertEquals("老王豆腐坊", title(detail));
		ListView cers = detail.findViewById(R.id.sovc_lv_cer);
		waitFor(() -> cers.getAdapter() != null);
		// The tofu workshop holds two certificates; the second row is its expired small-workshop
		// registration.
		assertEquals(2, cers.getAdapter().getCount());
		assertEquals("食品小作坊登记证", rowText(cers, 1, R.id.ci_tv_cer).getText().toString());
		// Expired: its end is shown red.
		assertEquals(detail.getResources().getColor(R.color.red_pure), rowText(cers, 1, R.id.ci_tv_time).getCurrentTextColor());
		View bg = detail.findViewById(R.id.soa_v_bg_pic);
		// Clicking a certificate shows the picture layer, and clicking the layer hides it again.
		cers.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, bg.getVisibility());
		click(bg);
		assertEquals(View.GONE, bg.getVisibility());

		TabLayout tab = detail.findViewById(R.id.soa_tab);
		// Tab 1 is goods and tab 2 is shops; the lists load on selection, so each one waits for
		// its adapter.
		tab.getTabAt(1).select();
		ListView goods = detail.findViewById(R.id.svg_lv_right);
		waitFor(() -> goods.getAdapter() != null);
		assertEquals("豆腐", ((GoodsDO) goods.getAdapter().getItem(0)).getName());

		tab.getTabAt(2).select();
		ListView shops = shopsPage(detail.findViewById(R.id.soa_vp));
		waitFor(() -> shops.getAdapter() != null);
		assertEquals(Arrays.asList("面食窗口", "清真餐厅"), names(shops));
		shops.performItemClick(null, 0, 0);
		assertEquals("面食窗口", title(next(detail, ActShopSupplier.class)));
	}

	/** A turn of the device recreates the detail and a goods' detail; another goods' detail is left before its reply. */
	@Test
	public void recreatedDetailsKeepTheirSupplierAndGoods() {
		ActSupplierOut list = openSuppliers(home("admin"));
		tap(list.findViewById(R.id.sa_lv_supply), "放心肉批发");
		// The detail is built from the intent the list started, then set up and recreated; the
		// title still naming the supplier shows that the supplier survived recreation.
		ActSupplierOutDetail detail = Robolectric.buildActivity(ActSupplierOutDetail.class,
				started(list, ActSupplierOutDetail.class)).setup().recreate().get();
		assertEquals("放心肉批发", title(detail));
		((TabLayout) detail.findViewById(R.id.soa_tab)).getTabAt(1).select();
		ListView goods = detail.findViewById(R.id.svg_lv_right);
		waitFor(() -> goods.getAdapter() != null);
		goods.performItemClick(null, 0, 0);
		ActivityController<ActSupplierOutGoodsDetail> c = Robolectric.buildActivity(ActSupplierOutGoodsDetail.class,
				started(detail, ActSupplierOutGoodsDetail.class)).setup().recreate();
		assertEquals(((GoodsDO) goods.getAdapter().getItem(0)).getName(),
				((TextView) c.get().findViewById(R.id.soagd_tv_name)).getText().toString());
		// Replies are let through while the recreated goods detail is alive; it is then finished
		// and taken down through pause, stop and destroy.
		letRequestsAnswer();
		c.get().finish();
		c.pause().stop().destroy();

		goods.performItemClick(null, 1, 1);
		// This goods detail is only created, then finished and destroyed before letRequestsAnswer,
		// so its reply arrives after the screen is gone.
		ActivityController<ActSupplierOutGoodsDetail> left = Robolectric.buildActivity(ActSupplierOutGoodsDetail.class,
				started(detail, ActSupplierOutGoodsDetail.class)).create();
		left.get().finish();
		left.destroy();
		letRequestsAnswer();
	}

	private static ListView shopsPage(ViewGroup vp) {
		// The pager's children are searched for the first ListView, which is taken as the shops
		// page; AssertionError is thrown when there is none.
		for (int i = 0; i < vp.getChildCount(); i++) {
			if (vp.getChildAt(i) instanceof ListView) {
				return (ListView) vp.getChildAt(i);
			}
		}
		throw new AssertionError("no shops page");
	}

	@Test
	public void shopListsItsSuppliersAndOpensAnOutsideOne() {
		home("admin");
		boolean[] loaded = {false};
		MainDO.getIns().rqGetAllOrgs(rs -> loaded[0] = true);
		// The org tree must be loaded before getShop(2004) can find the shop.
		waitFor(() -> loaded[0]);
		// As the shops page of a supplier's detail passes it.
		ActShopSupplier.setShop(MainDO.getIns().getShop(2004));
		ActShopSupplier act = Robolectric.buildActivity(ActShopSupplier.class).setup().get();
		ListView lv = act.findViewById(R.id.bal_lv);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("自选快餐", title(act));
		List<String> names = names(lv);
		assertTrue(names.containsAll(Arrays.asList("金盘中央厨房", "放心肉批发")));

		tap(lv, "金盘中央厨房");
		ActSupplierOutDetail detail = next(act, ActSupplierOutDetail.class);
		assertEquals("金盘中央厨房", title(detail));
		// No shops page when reached from a shop.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.soa_vp)).getAdapter().getCount());
	}

	@Test
	public void goodsDetailShowsFactoryInspectionAndBuyersAndClosesThePicture() {
		ActSupplierOutDetail detail = openDetail("放心肉批发");
		((TabLayout) detail.findViewById(R.id.soa_tab)).getTabAt(1).select();
		ListView goods = detail.findViewById(R.id.svg_lv_right);
		waitFor(() -> goods.getAdapter() != null);
		int pork = 0;
		// The loop stops at the first goods named 鲜猪肉, so the test does not depend on the order of
		// the goods.
		while (!((GoodsDO) goods.getAdapter().getItem(pork)).getName().equals("鲜猪肉")) {
			pork++;
		}
		goods.performItemClick(null, pork, pork);
		ActSupplierOutGoodsDetail act = next(detail, ActSupplierOutGoodsDetail.class);
		ListView buyers = act.findViewById(R.id.soagd_lv_shop);
		waitFor(() -> buyers.getAdapter() != null);
		assertEquals("鲜猪肉", ((TextView) act.findViewById(R.id.soagd_tv_name)).getText().toString());
		assertEquals("好运肉联厂", ((TextView) act.findViewById(R.id.soagd_tv_factory)).getText().toString());
		GoodsDO g = (GoodsDO) goods.getAdapter().getItem(pork);
		// The inspection date is expected as MyUtils.getDayFull renders the goods' cerDay.
		assertEquals(MyUtils.getDayFull(g.getCerDay()).toString(),
				((TextView) act.findViewById(R.id.soagd_tv_cer)).getText().toString());
		assertEquals(2, buyers.getAdapter().getCount());
		assertEquals("第一食堂一楼小炒窗口", rowText(buyers, 0, R.id.sgbi_tv_shop).getText().toString());
		// The first buyer row shows 20 orders from the first canteen's stir-fry window.
		assertEquals("20", rowText(buyers, 0, R.id.sgbi_tv_order_num).getText().toString());

		ListView cers = act.findViewById(R.id.soagd_lv_factory_cer);
		View bg = act.findViewById(R.id.soagd_v_bg_pic);
		cers.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, bg.getVisibility());
		click(bg);
		assertEquals(View.GONE, bg.getVisibility());
		// Closing the picture layer also hides the certificate image.
		assertEquals(View.GONE, act.findViewById(R.id.soagd_iv_cer).getVisibility());
	}
}
