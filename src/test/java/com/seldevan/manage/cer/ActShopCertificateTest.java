package com.seldevan.manage.cer;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.manage.AppTest;
import com.vellerix.manage.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** A shop's certificates, workers, suppliers with their compliance verdicts, and the file preview. */
public class ActShopCertificateTest extends AppTest {

	@Test
	public void shopShowsItsCertificatesWorkersAndSupplierVerdicts() {
		ActOrgs orgs = ActOrgsTest.startOrgs(R.string.health_certificate_title);
		ActOrgs floor = ActOrgsTest.tap(ActOrgsTest.tap(orgs, "第一食堂", ActOrgs.class), "一楼", ActOrgs.class);
		ActShopCertificate act = ActOrgsTest.tap(floor, "面食窗口", ActShopCertificate.class);
		ListView nav = act.findViewById(R.id.can_lv_nav);
		waitFor(() -> nav.getAdapter() != null);

		assertEquals(List.of("本单位", "中心仓库", "面点加工间", "一食堂库房", "鲜达蔬菜批发部", "老王豆腐坊"), texts(nav, R.id.cni_tv_name));
		int red = act.getResources().getColor(R.color.red_pure);
		int yellow = act.getResources().getColor(R.color.text_yellow);
		// The shop itself (selected, so the colour is the text's): a cook's health certificate ends in 4 days.
		assertEquals(yellow, ((TextView) row(nav, 0).findViewById(R.id.cni_tv_name)).getCurrentTextColor());
		// A certificate of the wholesaler ends in 6 days; the workshop's licence and inspection report ended.
		assertEquals(yellow, background(row(nav, 4).findViewById(R.id.cni_tv_name)));
		assertEquals(red, background(row(nav, 5).findViewById(R.id.cni_tv_name)));

		assertEquals(List.of("刘师傅", "卫帮厨"), texts(act.findViewById(R.id.cdp_lv_worker), R.id.ciw_tv_name));
		ListView cers = act.findViewById(R.id.cdp_lv_cer);
		assertEquals(List.of("营业执照", "食品经营许可证"), texts(cers, R.id.ci_tv_cer));

		// A certificate's pictures open in the preview.
		row(cers, 1).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.can_wpp).getVisibility());
		act.onBackPressed();
		assertEquals(View.GONE, act.findViewById(R.id.can_wpp).getVisibility());

		// The workshop's goods: the inspection report's file comes from certificate/getCer.
		nav.performItemClick(null, 5, 5);
		assertEquals("小作坊-老王豆腐坊", text(act, R.id.cdp_tv_name));
		ListView goods = act.findViewById(R.id.cdp_lv_goods);
		assertEquals(List.of("豆腐"), texts(goods, R.id.cig_tv_name));
		goods.performItemClick(null, 0, 0);
		waitFor(() -> act.findViewById(R.id.can_wpp).getVisibility() == View.VISIBLE);
	}

	/** The texts of the view id of a list's rows. */
	public static List<String> texts(ListView lv, int id) {
		List<String> rs = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			rs.add(text(row(lv, i), id));
		}
		return rs;
	}

	private static int background(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}
}
