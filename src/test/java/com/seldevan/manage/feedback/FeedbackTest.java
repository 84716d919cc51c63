/*
 * Runs the feedback screens end to end against the seeded server. ActFeedbackList pages back a
 * month at a time through a footer row. ActFeedbackDetail sends text, canned, call and picture
 * replies and deletes an unread own reply. The link dialog writes a zip of QR codes, and
 * ActFeedbackStat sums counts per department and drills down. Screens are opened from ActMain's
 * tools or its messages tab, whose rows the helpers match to feedback ids through LogicMsg. Most
 * effects arrive asynchronously, so each check waits for something visible and then confirms
 * replies by reading feedback/getDetail for user 6001 from the server.
 */
package com.seldevan.manage.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.seldevan.common.pic.ActPicCheck;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.widget.ImageViewBbg;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.msg.LogicMsg;
import com.seldevan.manage.msg.MsgNewDO;
import com.vellerix.manage.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/** The feedback list by month, the link and QR pack, the conversation, the statistics. */
public class FeedbackTest extends AppTest {

	/** The newest feedback of the seed (now): the first row of this month. */
	private static final long NEWEST = 10010;
	/** A feedback of yesterday that only the list's test answers. */
	private static final long UNANSWERED = 10002;

	@Test
	public void listShowsThisMonthThenOlderMonthAndOpensConversation() {
		ActMain main = home("admin");
		tool(main, R.string.feedback_title);
		ActFeedbackList act = next(main, ActFeedbackList.class);
		ListView lv = act.findViewById(R.id.bal_lv);
		// The footer is the adapter's last item, a TextView the test keeps and polls; it stays
		// empty until the first month has loaded.
		TextView footer = (TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		waitFor(() -> footer.getText().length() > 0);

		// Later pages are appended to this same list, which the split at thisMonth below relies
		// on.
		List<FeedbackDO> list = LogicFeedback.getIns().getFeedbackList();
		Calendar month = Calendar.getInstance();
		assertFalse(list.isEmpty());
		for (FeedbackDO f : list) {
			assertTrue(inMonth(f.getTime(), month));
		}
		assertEquals("小炒窗口排队太久，希望多开一个窗口", text(row(lv, 0), R.id.fi_tv_cont));
		// With this month loaded, the footer offers the month before it.
		month.add(Calendar.MONTH, -1);
		assertEquals(footerText(act, month), footer.getText().toString());

		int thisMonth = list.size();
		// Clicking the footer loads the month it names, and the footer then moves one more month
		// back. So month steps back twice to wait for the new footer text, then forward once to
		// check the new rows.
		lv.performItemClick(footer, lv.getAdapter().getCount() - 1, 0);
		month.add(Calendar.MONTH, -1);
		waitFor(() -> footer.getText().toString().equals(footerText(act, month)));
		month.add(Calendar.MONTH, 1);
		assertTrue(list.size() > thisMonth);
		for (FeedbackDO f : list.subList(thisMonth, list.size())) {
			assertTrue(inMonth(f.getTime(), month));
		}

		// A row opens its conversation; a reply there shows on both lists as the user's.
		int unanswered = 0;
		// The unanswered feedback is located by id, since its position depends on the order of the
		// load.
		while (list.get(unanswered).getId() != UNANSWERED) {
			unanswered++;
		}
		tap(lv, unanswered);
		ActFeedbackDetail detail = next(act, ActFeedbackDetail.class);
		assertEquals("餐盘没洗干净", text(detail.getWindow().getDecorView(), R.id.fad_tv_cont));
		ListView lvMsg = detail.findViewById(R.id.fad_lv_msg);
		waitFor(() -> lvMsg.getAdapter() != null);
		((EditText) detail.findViewById(R.id.fad_et_msg)).setText("收到，马上处理");
		click(detail.findViewById(R.id.fad_tv_send));
		FeedbackDO opened = list.get(unanswered);
		waitFor(() -> "收到，马上处理".equals(opened.getMsg()));
		// The reply must appear both in the list's row and in the messages tab's row, each with
		// the replying staff's name.
		for (View row : new View[]{row(lv, unanswered), row(main.findViewById(R.id.mmf_lv), messageRow(UNANSWERED))}) {
			assertEquals("收到，马上处理", text(row, R.id.fi_tv_resp));
			assertEquals("张经理", text(row, R.id.fi_tv_respor));
		}
	}

	@Test
	public void monthWithoutFeedbackShowsNoRowsAndOffersTheMonthBefore() {
		// This user has no feedback this month, so the list holds only the footer, which already
		// offers last month.
		ActMain main = home("draw");
		ListView msgs = main.findViewById(R.id.mmf_lv);
		// The messages tab's last row opens the full feedback list.
		click(msgs.getAdapter().getView(msgs.getAdapter().getCount() - 1, null, msgs));
		ActFeedbackList act = next(main, ActFeedbackList.class);
		ListView lv = act.findViewById(R.id.bal_lv);
		TextView footer = (TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		waitFor(() -> footer.getText().length() > 0);
		assertEquals(1, lv.getAdapter().getCount());
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		assertEquals(footerText(act, month), footer.getText().toString());
	}

	@Test
	public void linkDialogShowsLinkAndDownloadWritesQrPack() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ActFeedbackList act = openTool("admin", R.string.feedback_title, ActFeedbackList.class);
		click(act.findViewById(R.id.cwtb_tv_right));
		AlertDialog dg = dialog(act);
		assertNotNull(dg.findViewById(R.id.fdlq_bt_download));
		assertEquals("http://www.vendor.example/wechat/index.html?14001#2", text(dg.getWindow().getDecorView(), R.id.fdlq_tv_link));

		click(dg.findViewById(R.id.fdlq_bt_download));
		String finish = act.getString(R.string.feedback_dm_download_qrcode_finish);
		// Done only when a new dialog has replaced the link dialog and shows the finish message.
		waitFor(() -> shown(act) != dg && finish.equals(message(dialog(act))));
		String dir = MyUtils.getExternalFilesDir(new String[]{"后勤服务意见箱" + act.getString(R.string.qrcode)});
		// The directory path ends with a separator; dropping it gives the folder, and with .zip
		// added the archive.
		dir = dir.substring(0, dir.length() - 1);
		// One PNG per department, nested in one folder per canteen. The zip must hold exactly
		// these entries under some top folder, and each file must be non-empty on disk.
		String[] pngs = {"示例大学后勤处.png", "第一食堂/第一食堂.png", "第一食堂/一楼.png", "第一食堂/二楼.png",
				"第二食堂/第二食堂.png", "第二食堂/一楼.png"};
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(dir + ".zip")) {
			zip.stream().forEach(e -> entries.add(e.getName()));
		}
		assertEquals(pngs.length, entries.size());
		for (String png : pngs) {
			assertTrue(png, new File(dir, png).length() > 0);
			assertTrue(png, entries.stream().anyMatch(e -> e.endsWith("/" + png)));
		}
		// A scanner reads the org's code, logo and all: its link ends with the main link's id.
		BufferedImage org = ImageIO.read(new File(dir, pngs[0]));
		// The centre pixel of the org's code must equal the logo's corner pixel, so the logo is
		// drawn over the code's centre; the failure message gives the expected colour in hex.
		int logo = BitmapFactory.decodeResource(act.getResources(), R.drawable.xjtulogo).getPixel(0, 0);
		assertEquals(Integer.toHexString(logo), logo, org.getRGB(org.getWidth() / 2, org.getHeight() / 2));
		// ZXing must still decode the code despite the logo, and the link it reads must end with
		// the main org's id.
		String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new BufferedImageLuminanceSource(org)))).getText();
		assertTrue(read, read.startsWith("http://e") && read.endsWith("14001"));
	}

	@Test
	public void textCannedAndCallRepliesReachServerAndMessageTab() throws Exception {
		ActMain main = home("admin");
		ActFeedbackDetail act = openFromMessages(main, NEWEST);
		ListView lvMsg = act.findViewById(R.id.fad_lv_msg);
		// Each reply adds exactly one row, so the waits for before+1, +2 and +3 keep the three
		// replies in order.
		int before = lvMsg.getAdapter().getCount();

		((EditText) act.findViewById(R.id.fad_et_msg)).setText("已安排增开一个窗口");
		click(act.findViewById(R.id.fad_tv_send));
		waitFor(() -> lvMsg.getAdapter().getCount() == before + 1);
		// The praise and call buttons send canned replies without any typing.
		click(act.findViewById(R.id.fad_tv_praise_use));
		waitFor(() -> lvMsg.getAdapter().getCount() == before + 2);
		click(act.findViewById(R.id.fad_tv_tel_use));
		waitFor(() -> lvMsg.getAdapter().getCount() == before + 3);
		// The call reply is shown as the call text on the own, right-hand side.
		assertEquals(act.getString(R.string.msg_tel), text(row(lvMsg, before + 2), R.id.ci_tv_msg_right));

		// The server's conversation must end with the three replies in order, the call reply
		// stored as type 32 rather than as text.
		JSONArray msgs = server("feedback/getDetail?id=" + NEWEST + "&uid=6001", null).getJSONObject("data").getJSONArray("msgs");
		int n = msgs.length();
		assertEquals("已安排增开一个窗口", msgs.getJSONObject(n - 3).getString("msg"));
		assertEquals(act.getString(R.string.feedback_msg_praise), msgs.getJSONObject(n - 2).getString("msg"));
		assertEquals(32, msgs.getJSONObject(n - 1).getInt("type"));

		View row = row(main.findViewById(R.id.mmf_lv), messageRow(NEWEST));
		assertEquals(act.getString(R.string.msg_tel), text(row, R.id.fi_tv_resp));
		assertEquals("张经理", text(row, R.id.fi_tv_respor));

		// Reopened with the conversation kept, the own "call me" reply is the last message: no buyer shortcut.
		act.finish();
		ActFeedbackDetail again = openFromMessages(main, NEWEST);
		assertEquals(View.GONE, again.findViewById(R.id.fad_tv_thanks_use).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.fad_tv_understanding_use).getVisibility());
	}

	@Test
	public void pictureReplyIsUploadedSentAndServed() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ActMain main = home("admin");
		ActFeedbackDetail act = openFromMessages(main, 10001);
		File pic = new File(act.getCacheDir(), "pick.png");
		// A real PNG from the app's resources, so the upload accepts it and the served bytes can
		// be compared with it.
		byte[] bytes = Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/xjtulogo.png"));
		Files.write(pic.toPath(), bytes);

		FeedbackMsgDO sent = pickPictures(act, pic);
		// The message's id stays 0 until the server has saved it.
		waitFor(() -> sent.getId() > 0);
		String name = sent.getPics()[0];
		// The stored name is relative rather than the local path, and the server serves it under
		// /f/fb/b/ with the uploaded bytes unchanged.
		assertFalse(name.startsWith("/"));
		JSONArray msgs = server("feedback/getDetail?id=10001&uid=6001", null).getJSONObject("data").getJSONArray("msgs");
		JSONObject last = msgs.getJSONObject(msgs.length() - 1);
		// Type 1 marks a picture message, whose msg field is the file name.
		assertEquals(1, last.getInt("type"));
		assertEquals(name, last.getString("msg"));
		try (InputStream in = new URL(System.getProperty("bbg.ip") + "/f/fb/b/" + name).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
		assertEquals(act.getString(R.string.msg_pic), text(row(main.findViewById(R.id.mmf_lv), messageRow(10001)), R.id.fi_tv_resp));
	}

	@Test
	public void replyToABuyerWithoutWeChatIsNotNotified() throws Exception {
		ActMain main = home("admin");
		// The buyer of 10008 can't be reached over WeChat.
		ActFeedbackDetail act = openFromMessages(main, 10008);
		ListView lvMsg = act.findViewById(R.id.fad_lv_msg);
		int before = lvMsg.getAdapter().getCount();
		((EditText) act.findViewById(R.id.fad_et_msg)).setText("请到窗口领取退款");
		click(act.findViewById(R.id.fad_tv_send));
		waitFor(() -> lvMsg.getAdapter().getCount() == before + 1);
		JSONArray msgs = server("feedback/getDetail?id=10008&uid=6001", null).getJSONObject("data").getJSONArray("msgs");
		// notice 0 records that no WeChat notice was sent for this reply.
		assertEquals(0, msgs.getJSONObject(msgs.length() - 1).getInt("notice"));
	}

	@Test
	public void refusedUploadSaysSoAndSendsNoReply() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ActMain main = home("admin");
		ActFeedbackDetail act = openFromMessages(main, 10009);
		File notPic = new File(act.getCacheDir(), "note.jpg");
		// Text bytes under a picture extension make the upload fail.
		Files.write(notPic.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));

		FeedbackMsgDO unsent = pickPictures(act, notPic);
		String error = act.getString(R.string.t_upload_pic_error);
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		// The failed message stays in the conversation with id 0, and the server's conversation
		// stays empty.
		assertEquals(0, unsent.getId());
		assertEquals(0, server("feedback/getDetail?id=10009&uid=6001", null).getJSONObject("data").getJSONArray("msgs").length());
	}

	@Test
	public void ownUnreadReplyIsDeletedReadOneIsKept() throws Exception {
		ActMain main = home("admin");
		ActFeedbackDetail act = openFromMessages(main, 10005);
		ListView lvMsg = act.findViewById(R.id.fad_lv_msg);
		// Message 0 is already read, so a long tap only shows the read toast and offers no
		// deletion.
		longTap(lvMsg, 0);
		assertEquals(act.getString(R.string.feedback_t_isread), ShadowToast.getTextOfLatestToast());

		int before = lvMsg.getAdapter().getCount();
		((EditText) act.findViewById(R.id.fad_et_msg)).setText("欢迎常来");
		click(act.findViewById(R.id.fad_tv_send));
		waitFor(() -> lvMsg.getAdapter().getCount() == before + 1);
		// The new own reply is unread, so a long tap offers deletion, and confirming removes it
		// both locally and on the server.
		longTap(lvMsg, before);
		press(act, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> lvMsg.getAdapter().getCount() == before);

		JSONObject data = server("feedback/getDetail?id=10005&uid=6001", null).getJSONObject("data");
		assertEquals(before, data.getJSONArray("msgs").length());
		// The buyer's message is the last again.
		View row = row(main.findViewById(R.id.mmf_lv), messageRow(10005));
		// With the reply deleted, the messages tab falls back to the buyer's last message and
		// labels the replier as the buyer.
		assertEquals("好的，已经电话沟通过了，谢谢", text(row, R.id.fi_tv_resp));
		assertEquals(act.getString(R.string.feedback_buyer), text(row, R.id.fi_tv_respor));
	}

	@Test
	public void conversationEndingWithBuyerPictureOpens() {
		ActMain main = home("admin");
		ActFeedbackDetail act = openFromMessages(main, 10004);
		ListView lvMsg = act.findViewById(R.id.fad_lv_msg);
		// Both seeded messages load, and since the buyer spoke last the understanding shortcut is
		// offered.
		assertEquals(2, lvMsg.getAdapter().getCount());
		assertEquals(View.VISIBLE, act.findViewById(R.id.fad_tv_understanding_use).getVisibility());
	}

	@Test
	public void viewerSwipesFromTheTappedPicture() {
		ActMain main = home("admin");
		ActFeedbackDetail act = openFromMessages(main, 10004);
		GridView gv = act.findViewById(R.id.fad_gv_pics);
		// Tapping the second grid picture opens the viewer on that picture.
		tap(gv, 1);
		ImageViewBbg iv = act.findViewById(R.id.fad_iv_big);
		assertEquals(View.VISIBLE, iv.getVisibility());
		waitFor(() -> picture(iv).endsWith("fb_10004b.png"));

		// A left swipe shows the next picture: the buyer's picture in the conversation.
		iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		waitFor(() -> picture(iv).endsWith("fbm_20002.png"));
	}

	@Test
	public void statisticsCountByDepartmentAndDrillDown() {
		ActMain main = home("admin");
		// The statistics fragment lives under the order tab.
		click(main.findViewById(R.id.id_tab_bottom_order));
		ListView stats = statList(main);
		// The row is drawn again once the month's count arrives.
		waitFor(() -> text(row(stats, 1), R.id.sfi_tv_num).length() > 0);
		View statRow = row(stats, 1);
		String total = text(statRow, R.id.sfi_tv_num);
		// Only the row's content view opens the statistics screen.
		click(statRow.findViewById(R.id.sfi_v_cont));
		ActFeedbackStat act = next(main, ActFeedbackStat.class);
		String loaded = act.getString(com.seldevan.common.R.string.load_finish);
		// The load-finish toast marks that the counts are on screen.
		waitFor(() -> loaded.equals(ShadowToast.getTextOfLatestToast()));

		View top = act.getWindow().getDecorView();
		assertEquals("后勤服务意见箱", text(top, R.id.fis_tv_name));
		int sum = counts(top);
		// The tab row's total must equal the sum of suggestions, praise and complaints, followed
		// by the unit text.
		assertEquals(total, sum + act.getString(R.string.unit_tiao));
		ListView lv = act.findViewById(R.id.fas_lv);
		assertEquals(3, lv.getAdapter().getCount());
		int children = 0;
		for (int i = 0; i < 3; i++) {
			children += counts(row(lv, i));
		}
		// The top level's counts must equal the sum of its three departments' counts.
		assertEquals(sum, children);

		View canteen = row(lv, 0);
		assertEquals("第一食堂", text(canteen, R.id.fis_tv_name));
		int canteenSum = counts(canteen);
		// Reset so that the wait below sees the child screen's toast, not the parent's.
		ShadowToast.reset();
		lv.performItemClick(canteen, 0, 0);
		ActFeedbackStat child = next(act, ActFeedbackStat.class);
		waitFor(() -> loaded.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("第一食堂", text(child.getWindow().getDecorView(), R.id.fis_tv_name));
		ListView floors = child.findViewById(R.id.fas_lv);
		assertEquals(2, floors.getAdapter().getCount());
		assertEquals(canteenSum, counts(row(floors, 0)) + counts(row(floors, 1)));
	}

	@Test
	public void drillDownAfterACachedSpanKeepsThatSpan() {
		ActMain main = home("admin");
		click(main.findViewById(R.id.id_tab_bottom_order));
		click(row(statList(main), 1).findViewById(R.id.sfi_v_cont));
		ActFeedbackStat act = next(main, ActFeedbackStat.class);
		String loaded = act.getString(com.seldevan.common.R.string.load_finish);
		waitFor(() -> loaded.equals(ShadowToast.getTextOfLatestToast()));
		// The begin field starts at the first day of this month, and its text is kept for the
		// final check.
		EditText begin = act.findViewById(R.id.wq_et_time_begin);
		String month = begin.getText().toString();
		// Another span, then this month's again, which the cache answers.
		ShadowToast.reset();
		click(begin);
		// Picks a day 60 days back, a span that has to be loaded.
		pickDay(-60);
		click(act.findViewById(R.id.wq_bt_query));
		waitFor(() -> loaded.equals(ShadowToast.getTextOfLatestToast()));
		click(begin);
		// Moving back 1 minus the day of the month lands on the 1st: on the 15th it picks -14,
		// restoring the first span, which the cache answers.
		pickDay(1 - Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		click(act.findViewById(R.id.wq_bt_query));

		ListView lv = act.findViewById(R.id.fas_lv);
		lv.performItemClick(row(lv, 0), 0, 0);
		ActFeedbackStat child = next(act, ActFeedbackStat.class);
		// The child must open with the span being shown, even though that span's answer came from
		// the cache.
		assertEquals(month, text(child, R.id.wq_et_time_begin));
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the feedback's row on the messages tab and waits for its conversation. */
	private static ActFeedbackDetail openFromMessages(ActMain main, long feedbackId) {
		// The helper waits for the conversation's adapter, so callers can read its row count at
		// once.
		ListView lv = main.findViewById(R.id.mmf_lv);
		tap(lv, messageRow(feedbackId));
		ActFeedbackDetail act = next(main, ActFeedbackDetail.class);
		ListView lvMsg = act.findViewById(R.id.fad_lv_msg);
		waitFor(() -> lvMsg.getAdapter() != null);
		return act;
	}

	/** The row of the feedback on the messages tab, once the tab's messages arrived. */
	private static int messageRow(long feedbackId) {
		// The index found here is both the messages-tab row and the "A" extra that conversation()
		// reads back.
		waitFor(() -> LogicMsg.getIns().getMsgs() != null);
		List<MsgNewDO> msgs = LogicMsg.getIns().getMsgs();
		for (int i = 0; i < msgs.size(); i++) {
			if (msgs.get(i).getFeedbackDO().getId() == feedbackId) {
				return i;
			}
		}
		throw new AssertionError("no message of feedback " + feedbackId);
	}

	/** Taps "picture", then returns the picture picker's answer; gives the message that the conversation gains. */
	private static FeedbackMsgDO pickPictures(ActFeedbackDetail act, File pic) {
		click(act.findViewById(R.id.fad_tv_pic));
		// The picture button must start ActPicCheck for a result, and its answer is faked with the
		// file's path under ActPicCheckC.
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(ActPicCheck.class.getName(), pick.getComponent().getClassName());
		List<FeedbackMsgDO> msgs = conversation(act);
		int before = msgs.size();
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("ActPicCheckC", new String[]{pic.getAbsolutePath()}));
		// The message joins the conversation as soon as the result arrives, before any upload
		// ends, so the returned object can be watched for its id.
		assertEquals(before + 1, msgs.size());
		return msgs.get(before);
	}

	/** The conversation of a screen opened from the messages tab (extra "A": the row). */
	private static List<FeedbackMsgDO> conversation(ActFeedbackDetail act) {
		// The detail screen's "A" extra is its row on the messages tab, so the conversation is
		// read from LogicMsg's list at that index.
		return LogicMsg.getIns().getMsgs().get(act.getIntent().getIntExtra("A", 0)).getFeedbackDO().getMsgs();
	}

	private static ListView statList(ActMain main) {
		// The statistics tab is found among ActMain's support fragments by its type.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.seldevan.manage.stat.MainTabStat) {
				return f.getView().findViewById(R.id.bal_lv);
			}
		}
		throw new AssertionError("no statistics tab");
	}

	private static int counts(View v) {
		// The three shown counts are summed, and parseInt fails the test if any of them is empty.
		return Integer.parseInt(text(v, R.id.fis_tv_suggest)) + Integer.parseInt(text(v, R.id.fis_tv_praise))
				+ Integer.parseInt(text(v, R.id.fis_tv_complain));
	}

	/** The file the big picture was decoded from ("" while none). */
	private static String picture(ImageViewBbg iv) {
		// Returns an empty string while no bitmap is set or its path is unknown, so the endsWith
		// waits keep polling instead of throwing.
		if (!(iv.getDrawable() instanceof BitmapDrawable)) {
			return "";
		}
		// Robolectric's shadow records the path a bitmap was decoded from.
		String path = shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getCreatedFromPath();
		return path == null ? "" : path;
	}

	private static boolean inMonth(long time, Calendar month) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Compares year and month in the default time zone.
		return c.get(Calendar.YEAR) == month.get(Calendar.YEAR) && c.get(Calendar.MONTH) == month.get(Calendar.MONTH);
	}

	private static String footerText(Activity act, Calendar month) {
		// The load-more text has a ? placeholder, which is replaced by year-month with the month
		// counted from 1, where Calendar counts from 0.
		return act.getString(R.string.feedback_load_more).replace("?",
				month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1));
	}
}
