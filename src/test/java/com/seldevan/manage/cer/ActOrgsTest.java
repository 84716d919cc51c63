package com.seldevan.manage.cer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.ct.shopBuyLog.ActShopBuyShop;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.app.MainDO;
import com.seldevan.shop.ActShopBuyLib;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Job C1: the org browser ActOrgs, its department tree and the screen a shop opens by the title. */
public class ActOrgsTest extends AppTest {

	@Test
	public void toolsOpenTheTreeAndAShopOpensTheScreenOfTheTitle() {
		ActMain main = signInTo("admin", ActMain.class);
		click(main.findViewById(R.id.bbm_v_tools));
		ActOrgs orgs = tapTool(main, R.id.wt3_wmi_supply, "采购库", ActOrgs.class);
		assertEquals(List.of("第一食堂", "第二食堂", "水果店"), rows(orgs));
		assertEquals("采购库", ((TextView) orgs.findViewById(R.id.cwtb_tv_title)).getText().toString());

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
		Field father = ActShopBuyShop.class.getDeclaredField("_dpmFather");
		father.setAccessible(true);
		assertSame(MainDO.getIns().getDpm(), father.get(null));
	}

	/** Signs in as admin and opens ActOrgs on the main department, as WdDpmTools does. */
	public static ActOrgs startOrgs(int residTitle) {
		signInTo("admin", ActMain.class);
		ActOrgs.setDpm(MainDO.getIns().getDpm(), residTitle);
		return Robolectric.buildActivity(ActOrgs.class).setup().get();
	}

	/** The names the list shows, once they arrived. */
	public static List<String> rows(ActOrgs orgs) {
		ListView lv = orgs.findViewById(R.id.bal_lv);
		waitFor(() -> lv.getAdapter() != null);
		List<String> rs = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			rs.add(lv.getAdapter().getItem(i).toString());
		}
		return rs;
	}

	/** Taps the row of that name and returns the screen it starts. */
	public static <T extends Activity> T tap(ActOrgs orgs, String name, Class<T> cls) {
		int i = rows(orgs).indexOf(name);
		assertTrue(name, i >= 0);
		((ListView) orgs.findViewById(R.id.bal_lv)).performItemClick(null, i, i);
		return next(orgs, cls);
	}

	/** Taps the tools tab's item of that text in the group wmiId and returns the screen it starts. */
	private static <T extends Activity> T tapTool(ActMain main, int wmiId, String text, Class<T> cls) {
		GridView gv = (GridView) ((ViewGroup) main.findViewById(wmiId)).getChildAt(1);
		ListAdapter ada = gv.getAdapter();
		for (int i = 0; i < ada.getCount(); i++) {
			if (text.contentEquals(((TextView) ada.getView(i, null, gv)).getText())) {
				gv.performItemClick(null, i, i);
				return next(main, cls);
			}
		}
		throw new AssertionError(text);
	}
}
