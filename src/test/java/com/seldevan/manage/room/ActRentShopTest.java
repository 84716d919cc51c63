package com.seldevan.manage.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldevan.common.util.SignatureUtil;
import com.seldevan.manage.hr.ActWorker;
import com.seldevan.shop.ActShopDetail;
import com.vellerix.manage.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Renting a room to a new tenant or to one that exists, and the account look-up that decides which. */
public class ActRentShopTest extends RoomHrTest {

	@Test
	public void newTenantIsRegisteredAndCanSignIn() throws Exception {
		ActRoom room = openRooms();
		tap(room.findViewById(R.id.ra_lv_room), "102");
		ActRentShop rent = next(room, ActRentShop.class);
		assertEquals(" 102", ((TextView) rent.findViewById(R.id.aosi_tv_room)).getText().toString());
		// An account nobody has (680): nothing is filled in, the user types the rest.
		search(rent, "xinzuhu01", R.id.rar_rb_company);
		((EditText) rent.findViewById(R.id.aosi_et_name)).setText("唐经理");
		((EditText) rent.findViewById(R.id.aosi_et_shop_name)).setText("新租科技公司");
		((EditText) rent.findViewById(R.id.aosi_et_tel)).setText("13411112222");
		click(rent.findViewById(R.id.act_open_shop_info_apply));
		result(room, rent);

		ListView rooms = room.findViewById(R.id.ra_lv_room);
		assertEquals("新租科技公司", ((RoomDO) rooms.getItemAtPosition(position(rooms, "102"))).getOrg().getName());
		assertEquals("新租科技公司", serverRoom(1001, 15012).getString("org"));
		JSONObject login = server("org/login", "account=xinzuhu01&passwd=" + SignatureUtil.convertMD5("123456"));
		assertEquals(0, login.getInt("code"));
		assertEquals("新租科技公司", login.getJSONObject("data").getString("name"));
	}

	/** 663: an account in no org gives its name and tel. */
	@Test
	public void accountInNoOrgFillsNameAndTel() {
		ActRentShop rent = openRentWhole();
		search(rent, "zuhu01", R.id.rar_rb_company);
		waitFor(() -> "林租户".equals(text(rent, R.id.aosi_et_name)));
		assertEquals("13400000001", text(rent, R.id.aosi_et_tel));
	}

	/** 664 by the head of this org: refused. */
	@Test
	public void ownHeadAccountIsRefused() {
		ActRentShop rent = openRentWhole();
		search(rent, "admin", R.id.rar_rb_company);
		waitFor(() -> rent.getString(R.string.room_t_account_used).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 664 by a worker of this org, for a child org: filled in at once. */
	@Test
	public void ownWorkerHeadsAChildOrg() {
		ActRentShop rent = openRentWhole();
		search(rent, "worker", R.id.rar_rb_child);
		waitFor(() -> "李员工".equals(text(rent, R.id.aosi_et_name)));
		assertNull(shown(rent));
	}

	/** 664 by a worker of this org, for a shop: asked first; another account empties the field. */
	@Test
	public void ownWorkerForAShopIsAskedFirst() {
		ActRentShop rent = openRentWhole();
		search(rent, "worker", R.id.rar_rb_shop);
		assertEquals("李员工是本单位的员工，使用该账号将解除其员工身份，确定使用吗？", shadowOf(dialog(rent)).getMessage().toString());
		press(rent, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", text(rent, R.id.aosi_et_account));
	}

	/**
	 * 665 by the head of another org: after its password, the room goes to that org; its head keeps the account
	 * typed (the dialog that asked does not empty it before the rent reads it).
	 */
	@Test
	public void headOfAnotherOrgMovesHere() throws Exception {
		ActRoom room = openRooms();
		tap(room.findViewById(R.id.ra_lv_room), "103");
		ActRentShop rent = next(room, ActRentShop.class);
		search(rent, "wuye01", R.id.rar_rb_company);
		assertEquals("该账号属于“示例物业公司”，确定将房间租给它吗？", shadowOf(dialog(rent)).getMessage().toString());
		press(rent, AlertDialog.BUTTON_POSITIVE);
		assertEquals("“示例物业公司”（负责人：田经理）正在租用其他区域的房间，是否改租当前房间？",
				shadowOf(dialog(rent)).getMessage().toString());
		press(rent, AlertDialog.BUTTON_POSITIVE);
		password(rent, "123456");
		result(room, rent);
		assertEquals(1201, serverRoom(1001, 15013).getLong("b"));

		ActRoom tenant = openTenant(room, "一号楼", "103");
		assertEquals("田经理", ((TextView) tenant.findViewById(R.id.rad_tv_cap)).getText().toString());
		click(tenant.findViewById(R.id.rad_tv_cap));
		ActWorker head = next(tenant, ActWorker.class);
		assertEquals("wuye01", text(head, R.id.haw_tv_account));
	}

	/** 665 by a worker of another org: after its password, that worker (not another) leaves its org. */
	@Test
	public void workerOfAnotherOrgIsReleased() throws Exception {
		ActRentShop rent = openRentWhole();
		search(rent, "wuye02", R.id.rar_rb_company);
		assertEquals("该账号是“示例物业公司”的员工，使用该账号将解除其员工身份，确定使用吗？",
				shadowOf(dialog(rent)).getMessage().toString());
		press(rent, AlertDialog.BUTTON_POSITIVE);
		password(rent, "123456");
		waitFor(() -> "江保安".equals(text(rent, R.id.aosi_et_name)));
		assertEquals(663, server("org/searchAccount?account=wuye02&orgType=0&fk=1001", null).getInt("code"));
	}

	/** A wrong password is refused and the dialog stays. */
	@Test
	public void wrongPasswordIsRefused() {
		ActRentShop rent = openRentWhole();
		search(rent, "wuye01", R.id.rar_rb_company);
		press(rent, AlertDialog.BUTTON_POSITIVE);
		press(rent, AlertDialog.BUTTON_POSITIVE);
		AlertDialog pw = password(rent, "999999");
		waitFor(() -> rent.getString(com.vellerix.store.R.string.t_passwd_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pw.isShowing());
		assertFalse(rent.isFinishing());
	}

	/** A shop that rents the next room joins this one at once. */
	@Test
	public void shopNextDoorTakesThisRoomToo() throws Exception {
		ActRoom tenant = openTenant(openRooms(), "二号楼", "一层");
		ListView rooms = tenant.findViewById(R.id.ra_lv_room);
		waitFor(() -> rooms.getCount() > 0);
		tap(rooms, "2号窗口");
		ActRentShop rent = next(tenant, ActRentShop.class);
		search(rent, "xiaochao", R.id.rar_rb_shop);
		press(rent, AlertDialog.BUTTON_POSITIVE);
		waitFor(rent::isFinishing);
		assertEquals(2002, serverRoom(1101, 15112).getLong("b"));
	}

	/** A shop rented in the session opens as a shop. */
	@Test
	public void shopRentedHereOpensAsAShop() {
		ActRoom tenant = openTenant(openRooms(), "二号楼", "一层");
		ListView rooms = tenant.findViewById(R.id.ra_lv_room);
		waitFor(() -> rooms.getCount() > 0);
		tap(rooms, "4号窗口");
		ActRentShop rent = next(tenant, ActRentShop.class);
		search(rent, "mianshi", R.id.rar_rb_shop);
		press(rent, AlertDialog.BUTTON_POSITIVE);
		// The shop rents another room of this floor: rent this one too.
		press(rent, AlertDialog.BUTTON_NEUTRAL);
		result(tenant, rent);
		tap(rooms, "4号窗口");
		next(tenant, ActShopDetail.class);
	}

	/** A turn of the device recreates the screen, which is then left before the move of a company answers. */
	@Test
	public void recreatedScreenKeepsItsRoomAndAMoveAnsweredLateLands() {
		ActRoom tenant = openTenant(openRooms(), "二号楼", "二层");
		ListView rooms = tenant.findViewById(R.id.ra_lv_room);
		waitFor(() -> rooms.getCount() > 0);
		tap(rooms, "仓库");
		ActivityController<ActRentShop> c = Robolectric.buildActivity(ActRentShop.class,
				started(tenant, ActRentShop.class)).setup().recreate();
		ActRentShop rent = c.get();
		assertTrue(text(rent, R.id.aosi_tv_room).endsWith(" 仓库"));
		search(rent, "wuye01", R.id.rar_rb_company);
		press(rent, AlertDialog.BUTTON_POSITIVE);
		press(rent, AlertDialog.BUTTON_POSITIVE);
		password(rent, "123456");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		rent.finish();
		c.pause().stop().destroy();
		letRequestsAnswer();
		assertEquals("示例物业公司", ((RoomDO) rooms.getItemAtPosition(position(rooms, "仓库"))).getOrg().getName());
	}

	/** The rent screen for the whole first building (the account look-up does not depend on the room). */
	private static ActRentShop openRentWhole() {
		ActRoom room = openRooms();
		click(room.findViewById(R.id.ra_tv_rent_all));
		return next(room, ActRentShop.class);
	}

	/** Types the account and picks the kind of tenant, which looks the account up. */
	private static void search(ActRentShop rent, String account, int kind) {
		((EditText) rent.findViewById(R.id.aosi_et_account)).setText(account);
		((RadioButton) rent.findViewById(kind)).setChecked(true);
	}

	/** Types the password into the dialog that asks for it and confirms. */
	private static AlertDialog password(ActRentShop rent, String passwd) {
		AlertDialog dg = dialog(rent);
		((EditText) ((android.view.ViewGroup) dg.findViewById(android.R.id.custom)).getChildAt(0)).setText(passwd);
		press(rent, AlertDialog.BUTTON_POSITIVE);
		return dg;
	}
}
