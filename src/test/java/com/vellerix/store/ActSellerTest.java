package com.vellerix.store;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.seldevan.manage.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The seller list of the other version is built and declared; nothing in the app starts it. */
public class ActSellerTest extends AppTest {

	@Test
	public void startsWithItsTitle() {
		ActSeller act = Robolectric.buildActivity(ActSeller.class).setup().get();
		assertEquals(act.getString(R.string.seller_title),
				((TextView) act.findViewById(com.seldevan.common.R.id.cwtb_tv_title)).getText().toString());
	}
}
