/*
 * Checks the messages tab of the main screen, which lists the signed-in org's feedback messages as
 * held by LogicMsg. Rows are found by their feedback text through row(), because positions come
 * from the server's data. Taps open the detail or list screens. Long taps offer a deletion, which
 * the test then confirms through msg/get_all, or refuse one with a toast.
 */
package com.seldevan.manage.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.feedback.ActFeedbackDetail;
import com.seldevan.manage.feedback.ActFeedbackList;
import com.vellerix.manage.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The messages tab. */
public class MsgMainFgTest extends AppTest {

	@Test
	public void listsTheFeedbackOpensOneAndTheFeedbackList() {
		ActMain main = home("mall");
		ListView lv = main.findViewById(R.id.mmf_lv);
		// The list fills asynchronously; waiting for one known row means it has loaded.
		waitFor(() -> row(lv, "杯子有裂口") >= 0);
		// Unanswered ones first.
		assertTrue(row(lv, "希望增加座位") > row(lv, "杯子有裂口"));
		int posi = row(lv, "杯子有裂口");
		// The detail screen receives, as extra "A", an index into LogicMsg's message list; the
		// next lines check it points at the tapped message.
		lv.performItemClick(lv.getChildAt(posi), posi, posi);
		Intent it = started(main, ActFeedbackDetail.class);
		assertEquals("杯子有裂口", LogicMsg.getIns().getMsgs().get(it.getIntExtra("A", -1)).getFeedbackDO().getCont());

		click(main.findViewById(R.id.mvf_tv_feedback));
		started(main, ActFeedbackList.class);
	}

	@Test
	public void deletesAnUnansweredSuggestion() throws Exception {
		ActMain main = home("mall");
		ListView lv = main.findViewById(R.id.mmf_lv);
		waitFor(() -> row(lv, "咖啡有点凉") >= 0);
		int posi = row(lv, "咖啡有点凉");
		longTap(lv, posi);
		press(main, AlertDialog.BUTTON_POSITIVE);
		AlertDialog confirm = dialog(main.getString(com.vellerix.store.R.string.dialog_alert));
		// The confirmation reads org_t_del followed by the message's text.
		assertEquals(main.getString(R.string.org_t_del) + "咖啡有点凉", message(confirm));
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> row(lv, "咖啡有点凉") < 0);
		// The same org and user as the session; the data left must not contain the deleted text.
		JSONObject all = server("msg/get_all?type=-1&fk=1002&uid=6004", null);
		assertEquals(0, all.getInt("code"));
		JSONArray left = all.getJSONArray("data");
		assertFalse(left.toString(), left.toString().contains("咖啡有点凉"));
	}

	@Test
	public void refreshShowsWhatTheServerHasNow() throws Exception {
		ActMain main = home("mall");
		ListView lv = main.findViewById(R.id.mmf_lv);
		// Another device deletes the message about the answered praise.
		waitFor(() -> row(lv, "店员很热情") >= 0);
		// The deletion happens on the server directly, so the list keeps the row until
		// cwtb_tv_left refreshes it.
		assertEquals(0, server("msg/del", "id=11102&rqT=-1&editor=6004").getInt("code"));
		assertTrue(row(lv, "店员很热情") >= 0);
		click(main.findViewById(R.id.cwtb_tv_left));
		waitFor(() -> row(lv, "店员很热情") < 0);
	}

	@Test
	public void complaintsAndAnsweredOnesAreNotDeleted() {
		ActMain main = home("mall");
		ListView lv = main.findViewById(R.id.mmf_lv);
		waitFor(() -> row(lv, "希望增加座位") >= 0);
		int complaint = row(lv, "杯子有裂口");
		longTap(lv, complaint);
		assertEquals(main.getString(R.string.msg_t_cannot_del_complain), ShadowToast.getTextOfLatestToast());
		int answered = row(lv, "希望增加座位");
		longTap(lv, answered);
		assertEquals(main.getString(R.string.msg_t_cannot_del_resp), ShadowToast.getTextOfLatestToast());
		// The two refusals come as toasts only; no dialog is left showing.
		assertNull(shown(main));
	}

	@Test
	public void withoutTheFeedbackBitNothingIsListed() {
		ActMain main = home("worker");
		ListView lv = main.findViewById(R.id.mmf_lv);
		assertEquals(0, lv.getCount());
		assertNull(main.findViewById(R.id.mvf_tv_feedback));
		// A null message list shows LogicMsg never loaded anything for this session.
		assertNull(LogicMsg.getIns().getMsgs());
	}

	/** The position of the row whose feedback reads cont, or -1. */
	private static int row(ListView lv, String cont) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Items that are not MsgNewDO are skipped, so only message rows can match.
			if (o instanceof MsgNewDO && cont.equals(((MsgNewDO) o).getFeedbackDO().getCont())) {
				return i;
			}
		}
		return -1;
	}
}
