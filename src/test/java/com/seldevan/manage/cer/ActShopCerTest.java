/*
 * Checks that ActShopCer, given a shop through its static setShop before it is built, fills one
 * list with that shop's certificates and one with its workers. It also checks that clicking a
 * certificate row makes the certificate picture visible.
 */
package com.seldevan.manage.cer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.seldevan.manage.AppTest;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** ActShopCer, the other version of ActShopCertificate, which nothing starts but the host can. */
public class ActShopCerTest extends AppTest {

	@Test
	public void startedByTheHostItShowsTheShopsCertificatesAndWorkers() {
		home("admin");
		ActShopCer.setShop(new ShopDO(2001, "第一食堂一楼", "面食窗口", null));
		ActShopCer act = Robolectric.buildActivity(ActShopCer.class).setup().get();
		ListView cers = act.findViewById(R.id.cas_lv_cer);
		// The list gets its adapter only once the shop's data has loaded, so rows are read after
		// this wait rather than right after setup.
		waitFor(() -> cers.getAdapter() != null);
		assertEquals(List.of("营业执照", "食品经营许可证"), ActShopCertificateTest.texts(cers, R.id.ci_tv_cer));
		assertEquals(List.of("刘师傅", "卫帮厨"),
				ActShopCertificateTest.texts(act.findViewById(R.id.cas_lv_worker), R.id.ciw_tv_name));

		row(cers, 0).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.cas_iv_cer).getVisibility());
	}
}
