/*
 * Starts the other sample screens directly with a plain intent, after handing them an org or a
 * shop through a static setter. It then checks that the boxes and a shop's day rows fill as in the
 * usual screens.
 */
package com.seldevan.ct.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.seldevan.ct.CtTest;
import com.seldevan.manage.app.MainDO;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The other version of the samples: ActSampleDpmScale and ActSampleShopScale start as the host would start them. */
public class ActSampleScaleTest extends CtTest {

	@Test
	public void otherVersionShowsBoxesAndAShopsDays() {
		signInTo("sample", ActSampleDpm.class);
		// The intent carries nothing, so the signed-in org from MainDO is set before the screen is
		// built.
		ActSampleDpmScale.setDpm(MainDO.getIns().getDpm());
		ActSampleDpmScale dpm = Robolectric.buildActivity(ActSampleDpmScale.class,
				new Intent(RuntimeEnvironment.getApplication(), ActSampleDpmScale.class)).setup().get();
		// Reuses the overview test's pager helper, where page 0 holds the boxes.
		ListView boxes = ActSampleDpmTest.page(dpm, 0);
		assertTrue(text(row(boxes, 0), R.id.sib_lv_shops).startsWith("水果店-2: "));

		// Shop 2006 is only known once the org's shops have loaded, so the test waits before
		// passing it on.
		waitFor(() -> MainDO.getIns().getShop(2006) != null);
		ActSampleShopScale.setShop(MainDO.getIns().getShop(2006));
		ActSampleShopScale shop = Robolectric.buildActivity(ActSampleShopScale.class,
				new Intent(RuntimeEnvironment.getApplication(), ActSampleShopScale.class)).setup().get();
		ListView lv = shop.findViewById(R.id.sas_lv_order);
		// Two rows are one day row plus the query bar, which is the last row of this list.
		waitFor(() -> lv.getCount() == 2);
		// Goes from day row 0 to its first meal and then to its goods list, whose first item joins
		// name and weight.
		assertEquals("鲜切果盘-125g", list(row(list(row(lv, 0), R.id.sio_lv_meal), 0), R.id.siom_lv_ogs)
				.getItemAtPosition(0));
	}
}
