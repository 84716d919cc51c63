/*
 * Drives goods search as a user would. open() signs in the inquiry seed account and reaches the
 * screen from the tools tab, and search() types a name and taps search. Each test then reads
 * either the rows the list draws or the toast that answers.
 */
package com.seldevan.inquiry;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.seldevan.manage.AppTest;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Goods search by name, on the tools tab of the org the code names. */
public class InquiryGoodsActivityTest extends AppTest {

	@Test
	public void goodsFoundByNameNewestFirst() {
		InquiryGoodsActivity act = open();
		ListView lv = (ListView) act.findViewById(R.id.iqg_lv_goods);
		search(act, "猪");
		// Rows come from a server reply on another thread, so the count is polled until the pork
		// query lists its three rows.
		waitFor(() -> lv.getCount() == 3);
		assertEquals("鲜猪肉", text(row(lv, 0), R.id.iqg_tv_name));
		assertEquals("¥16", text(row(lv, 0), R.id.iqg_tv_price));
		assertEquals("放心肉批发", text(row(lv, 0), R.id.iqg_tv_supplier));
		assertEquals("好运肉联厂", text(row(lv, 0), R.id.iqg_tv_factory));
		assertEquals("小炒窗口", text(row(lv, 0), R.id.iqg_tv_shop));
		assertEquals("猪排骨", text(row(lv, 2), R.id.iqg_tv_name));
	}

	@Test
	public void blankNameAsksForOneAndUnknownNameFindsNothing() {
		InquiryGoodsActivity act = open();
		search(act, "  ");
		// A blank name is refused on the screen itself, so the hint toast is read at once without
		// waiting.
		assertEquals(act.getString(R.string.inquiry_goods_hint), ShadowToast.getTextOfLatestToast());
		search(act, "鱼");
		// An unknown name does reach the server, so the no-result toast has to be awaited.
		waitFor(() -> act.getString(R.string.inquiry_goods_no_result).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static InquiryGoodsActivity open() {
		return openTool("inquiry", R.string.inquiry_online, InquiryGoodsActivity.class);
	}

	private static void search(InquiryGoodsActivity act, String name) {
		((EditText) act.findViewById(R.id.iqg_et_name)).setText(name);
		click(act.findViewById(R.id.iqg_bt_search));
	}
}
