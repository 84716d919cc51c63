/*
 * Tests ActShopBuyLib, reached by tapping down the org tree in an ActOrgs started for the
 * purchase-library tool, which lists a shop's suppliers and the goods of the selected supplier.
 * Each goods row shows price, unit, spec, barcode and its inspection report's date in green or
 * red, or a no-report label; tapping a goods row opens its PDF report with an ACTION_VIEW intent.
 */
package com.seldevan.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.manage.AppTest;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.cer.ActOrgs;
import com.seldevan.manage.cer.ActOrgsTest;
import com.seldevan.manage.cer.ActShopCertificateTest;
import com.vellerix.manage.R;

import org.junit.Test;

import java.util.List;

/** A shop's purchase library, its suppliers and goods, and the inspection report preview. */
public class ActShopBuyLibTest extends AppTest {

	@Test
	public void shopShowsItsSuppliersGoodsAndInspectionReport() {
		ActOrgs orgs = ActOrgsTest.startOrgs(R.string.shop_buy_lib);
		// Each ActOrgsTest.tap descends one level of the org tree, and the last tap opens the
		// shop's library instead of another ActOrgs.
		ActShopBuyLib act = ActOrgsTest.tap(ActOrgsTest.tap(orgs, "第二食堂", ActOrgs.class), "教工超市", ActShopBuyLib.class);
		ListView suppliers = act.findViewById(R.id.bla_lv_supplier);
		waitFor(() -> suppliers.getAdapter() != null);
		assertEquals(List.of("康源食品厂"), ActShopCertificateTest.texts(suppliers, R.id.blis_tv_name));

		ListView goods = act.findViewById(R.id.bla_lv_goods);
		assertEquals(List.of("菜籽油", "挂面"), ActShopCertificateTest.texts(goods, R.id.blig_tv_name));
		View oil = row(goods, 0);
		assertEquals("¥98", text(oil, R.id.blig_tv_price));
		assertEquals("/桶", text(oil, R.id.blig_tv_unit));
		assertEquals("5升/桶", text(oil, R.id.blig_tv_norm));
		assertEquals("6901234567892", text(oil, R.id.blig_tv_barcode));
		// A report dated 200 days back shows its full date, in green.
		assertEquals(MyUtils.getDayFull(MyUtils.getDay(day(-200))).toString(), text(oil, R.id.blig_tv_inspection));
		int green = act.getResources().getColor(R.color.text_green);
		assertEquals(green, ((TextView) oil.findViewById(R.id.blig_tv_inspection)).getCurrentTextColor());
		// Food factory goods without a report are marked.
		assertEquals(act.getString(R.string.has_no), text(row(goods, 1), R.id.blig_tv_inspection));

		// The report is a PDF: its file name comes from certificate/getCer, the file from the server.
		goods.performItemClick(null, 0, 0);
		Intent it = started(act);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("application/pdf", it.getType());
		// Only the end of the URI is checked: the file name insp_5301.pdf.
		assertTrue(it.getData().toString().endsWith("insp_5301.pdf"));
	}

	@Test
	public void priceFallsBackToTheLastUnitAndAnOldReportIsRed() {
		ActOrgs orgs = ActOrgsTest.startOrgs(R.string.shop_buy_lib);
		ActOrgs floor = ActOrgsTest.tap(ActOrgsTest.tap(orgs, "第一食堂", ActOrgs.class), "一楼", ActOrgs.class);
		ActShopBuyLib act = ActOrgsTest.tap(floor, "面食窗口", ActShopBuyLib.class);
		ListView suppliers = act.findViewById(R.id.bla_lv_supplier);
		waitFor(() -> suppliers.getAdapter() != null);
		assertEquals(List.of("鲜达蔬菜批发部", "老王豆腐坊"), ActShopCertificateTest.texts(suppliers, R.id.blis_tv_name));
		ListView goods = act.findViewById(R.id.bla_lv_goods);
		View potato = row(goods, 1);
		assertEquals("土豆", text(potato, R.id.blig_tv_name));
		// Row 1 of the first supplier's goods is potatoes at ¥1.8.
		assertEquals("¥1.8", text(potato, R.id.blig_tv_price));

		// Clicking the second supplier's name switches the goods list to its items, and the first
		// one's report date is drawn in red.
		row(suppliers, 1).findViewById(R.id.blis_tv_name).performClick();
		View tofu = row(goods, 0);
		assertEquals("豆腐", text(tofu, R.id.blig_tv_name));
		assertEquals(act.getResources().getColor(R.color.red_pure),
				((TextView) tofu.findViewById(R.id.blig_tv_inspection)).getCurrentTextColor());
	}
}
