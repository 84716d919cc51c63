/*
 * Drives the expiring-certificate notice dialog that ActMain shows and the ActNoticeExpire browser
 * that the dialog opens. A notice row offers a remind button, which starts a tel: intent, and a
 * name, which closes the dialog and starts the browser. The name passes the tapped department as
 * "position" and the listed departments as "A". The browser, started here with the same extras,
 * lists each owner's due certificates in nested rows and previews one. Its all button, like the
 * dialog's negative button, hands a department to ActOrgs through static fields. The tests clear
 * those fields first, so that only the tap under test can set them.
 */
package com.seldevan.manage.cer.notice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.cer.ActOrgs;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The expiring-certificate notice and the expiry notice browser. */
public class DialogNoticeTest extends AppTest {

	@Test
	public void arrivalNoticeRemindsAndOpensTheBrowser() {
		// The notice is expected to be showing right after sign-in, without any tool being opened.
		ActMain main = signInTo("admin", ActMain.class);
		AlertDialog dg = dialog(main.getString(R.string.notice_cer_expire_title));
		ListView lv = dg.findViewById(R.id.dlv);
		View first = row(lv, "第一食堂");
		// parseInt fails the test if the count text is empty or not a number.
		assertTrue(Integer.parseInt(((TextView) first.findViewById(R.id.odng_tv_num)).getText().toString()) > 0);
		click(first.findViewById(R.id.odng_bt_remind));
		assertEquals("tel:029-88880011", started(main).getDataString());

		// Tapping the name rather than the remind button both dismisses the dialog and starts the
		// browser.
		click(row(lv, "第二食堂").findViewById(R.id.odng_tv_name));
		assertFalse(dg.isShowing());
		Intent it = started(main, ActNoticeExpire.class);
		// getLongExtra falls back to 0, so a missing extra fails this check instead of throwing.
		assertEquals(1102, it.getLongExtra("position", 0));
		assertArrayEquals(new long[]{1101, 1102}, it.getLongArrayExtra("A"));
	}

	@Test
	public void allCertificatesAndTheToolsEntry() throws Exception {
		ActMain main = home("admin");
		tool(main, R.string.notice_expire_remind);
		AlertDialog dg = dialog(main.getString(R.string.notice_cer_expire_title));
		// Cleared first, so the check below proves the negative button set it and not an earlier
		// test.
		setStatic(ActOrgs.class, "_dpm", null);
		press(dg, AlertDialog.BUTTON_NEGATIVE);
		started(main, ActOrgs.class);
		assertSame(MainDO.getIns().getDpm(), getStatic(ActOrgs.class, "_dpm"));
		assertEquals(R.string.health_certificate_title, getStatic(ActOrgs.class, "_residTitle"));
	}

	@Test
	public void browserListsTheDueCertificatesAndPreviewsOne() throws Exception {
		ActMain main = home("admin");
		// As the notice's name opens it.
		Intent it = new Intent(main, ActNoticeExpire.class).putExtra("position", 1102L).putExtra("A", new long[]{1101, 1102});
		ActNoticeExpire act = Robolectric.buildActivity(ActNoticeExpire.class, it).setup().get();
		ListView right = act.findViewById(R.id.nae_lv_right);
		// The right list is filled asynchronously, and an adapter with no rows is still loading.
		waitFor(() -> right.getAdapter() != null && right.getAdapter().getCount() > 0);
		assertEquals("第二食堂", ((TextView) act.findViewById(R.id.nae_tv_path)).getText().toString());
		View cer = row(right, "仅销售预包装食品备案");
		assertEquals("还有3天到期", ((TextView) cer.findViewById(R.id.nio_tv_expire)).getText().toString());

		View wpp = act.findViewById(R.id.nae_wpp);
		// The preview stays hidden until a certificate row is clicked.
		assertFalse(wpp.isShown());
		click(cer);
		waitFor(wpp::isShown);

		setStatic(ActOrgs.class, "_dpm", null);
		click(act.findViewById(R.id.nae_tvbt_all));
		started(act, ActOrgs.class);
		// The all button hands ActOrgs the department being browsed, 1102, not the main
		// department.
		assertEquals(1102, ((com.seldevan.manage.app.DpmDO) getStatic(ActOrgs.class, "_dpm")).getId());
	}

	@Test
	public void browserLaysOutEveryDueCertificateOfAnOwner() {
		ActMain main = home("admin");
		Intent it = new Intent(main, ActNoticeExpire.class).putExtra("position", 1101L).putExtra("A", new long[]{1101, 1102});
		ActNoticeExpire act = Robolectric.buildActivity(ActNoticeExpire.class, it).setup().get();
		ListView right = act.findViewById(R.id.nae_lv_right);
		waitFor(() -> right.getAdapter() != null && right.getAdapter().getCount() > 0);
		// 鲜达蔬菜批发部's licence and contract, each a row of its owner's row, laid out as the list lays it out.
		int i = 0;
		// The owner is found through the adapter's items, not through child views, so it is found
		// even if it is not among the laid-out rows.
		while (!"鲜达蔬菜批发部".equals(((BeanOwnerCerExpired) right.getAdapter().getItem(i)).getName())) {
			i++;
		}
		View owner = right.getAdapter().getView(i, null, right);
		// Measured at the list's exact width and laid out by hand, so that the owner row's nested
		// list creates and places its inner rows.
		owner.measure(View.MeasureSpec.makeMeasureSpec(right.getWidth(), View.MeasureSpec.EXACTLY), 0);
		owner.layout(0, 0, owner.getMeasuredWidth(), owner.getMeasuredHeight());
		// A certificate's expiry text sits in the same parent view as its name.
		assertEquals("还有6天到期", text((View) find(owner, "食品经营许可证").getParent(), R.id.nio_tv_expire));
		assertEquals("还有2天到期", text((View) find(owner, "合同").getParent(), R.id.nio_tv_expire));
	}

	/** The row of a list (rows inside rows included) that shows this text. */
	private static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			// Only rows currently laid out are searched. A matching row is narrowed to the
			// innermost nested row showing the text, or else returned whole; null means no visible
			// row shows it.
			if (find(r, text) != null) {
				if (r instanceof ViewGroup) {
					for (ListView inner : lists((ViewGroup) r)) {
						View in = row(inner, text);
						if (in != null) {
							return in;
						}
					}
				}
				return r;
			}
		}
		return null;
	}

	/**
	 * Collects ListViews depth-first without descending into a found ListView, because row()
	 * recurses into each list itself.
	 */
	private static java.util.List<ListView> lists(ViewGroup g) {
		java.util.List<ListView> rs = new java.util.ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (c instanceof ListView) {
				rs.add((ListView) c);
			} else if (c instanceof ViewGroup) {
				rs.addAll(lists((ViewGroup) c));
			}
		}
		return rs;
	}
}
