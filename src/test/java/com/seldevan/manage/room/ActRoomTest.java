/*
 * Drives the admin org's room screen through RoomHrTest's helpers: openRooms for the org's own
 * list, openTenant to open a tenant's ActRoom from a level row under a father, and serverRoom to
 * read the server's copy of a room after a change. The tests cover the father and room lists, a
 * tenant's header, dialing and staff link, opening a rented room's shop, adding, renaming and
 * vacating rooms, renting a whole building through ActRentShop, and reopening a level after a room
 * was added to it. Changes are confirmed with press on a dialog, then read back from the list and
 * from the server's room tree.
 */
package com.seldevan.manage.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.hr.ActHr;
import com.seldevan.shop.ActShopDetail;
import com.vellerix.manage.R;

import org.junit.Test;

/** The rooms of the org and of its tenants. */
public class ActRoomTest extends RoomHrTest {

	@Test
	public void roomsOfTheOrgAndATenantWithItsTools() {
		ActRoom room = openRooms();
		ListView fathers = room.findViewById(R.id.ra_lv_father);
		// The fixture has three fathers and eight rooms in all, and room 101 is rented, so its row
		// carries an org.
		assertEquals(3, fathers.getCount());
		assertEquals("8", ((TextView) room.findViewById(R.id.ra_tv_num_all)).getText().toString());
		ListView rooms = room.findViewById(R.id.ra_lv_room);
		assertEquals("水果店", ((RoomDO) rooms.getItemAtPosition(position(rooms, "101"))).getOrg().getName());

		// openTenant first selects the father so that the room list holds that father's rows, then
		// taps the level row, which opens a second ActRoom for the tenant.
		ActRoom tenant = openTenant(room, "二号楼", "一层");
		assertEquals("第一食堂", ((WdTopBar) tenant.findViewById(R.id.ra_wtb)).getTextTitle().toString());
		assertEquals("孙主任", ((TextView) tenant.findViewById(R.id.rad_tv_cap)).getText().toString());
		TextView tel = tenant.findViewById(R.id.rad_tv_tel);
		assertEquals("029-88880011", tel.getText().toString());
		ListView tenantRooms = tenant.findViewById(R.id.ra_lv_room);
		// The tenant's own rooms load after its header is shown, so the count is awaited rather
		// than read at once.
		waitFor(() -> tenantRooms.getCount() == 4);
		assertEquals("1号窗口", ((RoomDO) tenantRooms.getItemAtPosition(0)).getName());

		// A long click on the phone field starts a dial intent carrying the number as a tel: URI;
		// getNextStartedActivity takes that intent off Robolectric's queue.
		tel.performLongClick();
		Intent dial = shadowOf(tenant).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:029-88880011", dial.getDataString());

		// The tools bar is shown on a tenant's screen; its staff entry opens ActHr, whose first
		// worker is the same head shown in the header above.
		assertEquals(View.VISIBLE, tenant.findViewById(R.id.ra_wdt).getVisibility());
		click(tenant.findViewById(R.id.wdt_tv_hr));
		ActHr hr = next(tenant, ActHr.class);
		ListView workers = hr.findViewById(R.id.id_hr_lv_workers);
		waitFor(() -> workers.getAdapter() != null);
		assertEquals("孙主任", workers.getItemAtPosition(0).toString());
	}

	@Test
	public void shopRowOpensTheShop() {
		ActRoom room = openRooms();
		// Tapping a rented row opens that tenant's shop detail, whose title arrives
		// asynchronously.
		tap(room.findViewById(R.id.ra_lv_room), "101");
		ActShopDetail shop = next(room, ActShopDetail.class);
		WdTopBar title = shop.findViewById(R.id.asd_wtb);
		waitFor(() -> "水果店".contentEquals(title.getTextTitle()));
	}

	@Test
	public void addedRoomIsListedAndKept() throws Exception {
		ActRoom room = openRooms();
		click(room.findViewById(R.id.ra_tv_add_room));
		((EditText) dialog(room).findViewById(R.id.rdar_et_name)).setText("106");
		press(room, AlertDialog.BUTTON_POSITIVE);
		ListView rooms = room.findViewById(R.id.ra_lv_room);
		// The id comes from the listed row, so serverRoom confirms that the very room shown exists
		// under org 1001 with the new name.
		long id = ((RoomDO) rooms.getItemAtPosition(position(rooms, "106"))).getId();
		assertEquals("106", serverRoom(1001, id).getString("name"));
	}

	@Test
	public void vacantRoomIsRenamed() throws Exception {
		ActRoom room = openRooms();
		// Room 104 is vacant; its long-tap dialog holds the name field as the first child of its
		// custom view.
		longTap(room.findViewById(R.id.ra_lv_room), "104");
		AlertDialog dg = dialog(room);
		((EditText) ((android.view.ViewGroup) dg.findViewById(android.R.id.custom)).getChildAt(0)).setText("104室");
		press(room, AlertDialog.BUTTON_POSITIVE);
		// Waiting for the dialog to close lets the rename finish before the list and the server
		// are read; 15014 is that room's id in the fixture.
		waitFor(() -> !dg.isShowing());
		ListView rooms = room.findViewById(R.id.ra_lv_room);
		position(rooms, "104室");
		assertEquals("104室", serverRoom(1001, 15014).getString("name"));
	}

	@Test
	public void tenancyEnds() throws Exception {
		ActRoom room = openRooms();
		ListView rooms = room.findViewById(R.id.ra_lv_room);
		longTap(rooms, "105");
		// Item 1 of a rented room's long-tap menu ends the tenancy, and it first asks for
		// confirmation naming the tenant.
		tap(dialog(room).getListView(), 1);
		assertEquals("确定让“教工超市”退租吗？", shadowOf(dialog(room)).getMessage().toString());
		press(room, AlertDialog.BUTTON_POSITIVE);
		RoomDO r = (RoomDO) rooms.getItemAtPosition(position(rooms, "105"));
		// The row object is kept and polled, since the tenant is cleared on that same object once
		// the server answers.
		waitFor(() -> r.getOrg() == null);
		// On the server a vacated room has no b field; a rented one holds a value there, as the
		// whole-building test reads.
		assertFalse(serverRoom(1001, 15015).has("b"));
	}

	@Test
	public void wholeBuildingIsRentedToAnExistingCompany() throws Exception {
		ActRoom room = openRooms();
		// Selecting the third building makes the rent-all action apply to it.
		tap(room.findViewById(R.id.ra_lv_father), "三号楼");
		click(room.findViewById(R.id.ra_tv_rent_all));
		ActRentShop rent = next(room, ActRentShop.class);
		EditText account = rent.findViewById(R.id.aosi_et_account);
		account.setText("wuye01");
		// The focus listener is called by hand, as leaving the field would, so the account is
		// looked up and the confirmation dialog names the company that owns it.
		account.getOnFocusChangeListener().onFocusChange(account, false);
		assertEquals("该账号属于“示例物业公司”，确定将房间租给它吗？", shadowOf(dialog(rent)).getMessage().toString());
		press(rent, AlertDialog.BUTTON_POSITIVE);
		// No kind was chosen: the chooser asks, and "company" rents at once.
		tap(dialog(rent).getListView(), 1);
		// Robolectric does not hand a finished child's result back on its own, so result replays
		// it into the room screen once the rent screen finishes.
		result(room, rent);
		ListView rooms = room.findViewById(R.id.ra_lv_room);
		// After the whole building is rented the list shows a single row for the company, and the
		// father's info panel is hidden.
		assertEquals(1, rooms.getCount());
		assertEquals("示例物业公司", ((RoomDO) rooms.getItemAtPosition(0)).getOrg().getName());
		assertEquals(View.GONE, room.findViewById(R.id.ra_v_father_info).getVisibility());
		// The server's room 15003 now carries b = 1201 for the new tenancy.
		assertEquals(1201, serverRoom(1001, 15003).getLong("b"));
	}

	/** A room added in the session has rooms of its own (none): the level opens again. */
	@Test
	public void levelWithARoomAddedOpensAgain() {
		ActRoom room = openRooms();
		ActRoom tenant = openTenant(room, "二号楼", "二层");
		ListView rooms = tenant.findViewById(R.id.ra_lv_room);
		waitFor(() -> rooms.getCount() > 0);
		click(tenant.findViewById(R.id.ra_tv_add_room));
		((EditText) dialog(tenant).findViewById(R.id.rdar_et_name)).setText("储藏室");
		press(tenant, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "储藏室".equals(((RoomDO) rooms.getItemAtPosition(rooms.getCount() - 1)).getName()));
		// After the tenant screen is finished, tapping the level again opens a new ActRoom, and
		// the room added in the session must be listed there too.
		tenant.finish();

		tap(room.findViewById(R.id.ra_lv_room), "二层");
		ActRoom again = next(room, ActRoom.class);
		ListView roomsAgain = again.findViewById(R.id.ra_lv_room);
		position(roomsAgain, "储藏室");
	}
}
