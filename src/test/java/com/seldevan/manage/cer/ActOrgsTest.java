package com.seldevan.manage.cer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.seldevan.ct.shopBuyLog.ActShopBuyShop;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.app.MainDO;
import com.seldevan.shop.ActShopBuyLib;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The org browser ActOrgs, its department tree and the screen a shop opens by the title. */
public class ActOrgsTest extends AppTest {

	@Test
	public void toolsOpenTheTreeAndAShopOpensTheScreenOfTheTitle() {
		ActOrgs orgs = openTool("admin", R.string.shop_buy_lib, ActOrgs.class);
		assertEquals(List.of("第一食堂", "第二食堂", "水果店"), rows(orgs));
		assertEquals("采购库", text(orgs, R.id.cwtb_tv_title));

		ActOrgs nested = tap(orgs, "第二食堂", ActOrgs.class);
		assertEquals(List.of("一楼", "教工超市"), rows(nested));
		tap(nested, "教工超市", ActShopBuyLib.class);
	}

	/** A shop row keeps its own list's department after a nested list was opened and left. */
	@Test
	public void shopBuyLogGetsTheDepartmentOfItsList() throws Exception {
		ActOrgs orgs = startOrgs(R.string.shop_buy_log);
		tap(orgs, "第一食堂", ActOrgs.class);
		tap(orgs, "水果店", ActShopBuyShop.class);
		assertSame(MainDO.getIns().getDpm(), getStatic(ActShopBuyShop.class, "_dpmFather"));
	}

	/** Signs in as admin and opens ActOrgs on the main department, as WdDpmTools does. */
	public static ActOrgs startOrgs(int residTitle) {
		home("admin");
		ActOrgs.setDpm(MainDO.getIns().getDpm(), residTitle);
		return Robolectric.buildActivity(ActOrgs.class).setup().get();
	}

	/** The names the list shows, once they arrived. */
	public static List<String> rows(ActOrgs orgs) {
		return names(orgs.findViewById(R.id.bal_lv));
	}

	/** Taps the row of that name and returns the screen it starts. */
	public static <T extends Activity> T tap(ActOrgs orgs, String name, Class<T> cls) {
		tap(orgs.findViewById(R.id.bal_lv), name);
		return next(orgs, cls);
	}
}
