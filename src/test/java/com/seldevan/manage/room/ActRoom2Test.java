/*
 * Checks, on the admin sign-in, that tapping the first room without a tenant in ActRoom2 opens
 * ActRentShop1 and that its room field reads the building name 一号楼, a space, then that room's
 * name.
 */
package com.seldevan.manage.room;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The other version of the room screen rents through the other version of the rent screen. */
public class ActRoom2Test extends RoomHrTest {

	@Test
	public void vacantRoomOpensTheRentScreenThatReadsItsPath() {
		home("admin");
		ActRoom2 room = Robolectric.buildActivity(ActRoom2.class).setup().get();
		ListView lv = room.findViewById(R.id.ra_lv_room);
		// The scan below has no upper bound, so it needs at least one row whose org is null among
		// the rows loaded here.
		waitFor(() -> lv.getAdapter() != null && lv.getCount() > 0);
		int vacant = 0;
		while (((RoomDO) lv.getItemAtPosition(vacant)).getOrg() != null) {
			vacant++;
		}
		tap(lv, vacant);
		ActRentShop1 rent = next(room, ActRentShop1.class);
		assertEquals("一号楼 " + ((RoomDO) lv.getItemAtPosition(vacant)).getName(),
				((TextView) rent.findViewById(R.id.aosi_tv_room)).getText().toString());
	}
}
