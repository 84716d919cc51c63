/*
 * Covers the start-page choice reached from the home screen's tools tab. Saving with the top bar's
 * right view either starts the chosen screen, gives it the signed-in org and keeps the choice for
 * the next launch, or, when nothing changed, just closes the page screen.
 */
package com.seldevan.manage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import com.seldevan.accounting.ActAccounting;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.app.MainDO;
import com.vellerix.manage.R;

import org.junit.Test;

/** The start page. */
public class ActFirstPageTest extends AppTest {

	@Test
	public void chosenPageOpensNowAndAtTheNextSignIn() throws Exception {
		ActMain main = home("page");
		tool(main, R.string.first_page_title);
		ActFirstPage fp = next(main, ActFirstPage.class);
		assertTrue(((RadioButton) fp.findViewById(R.id.afp_rb_def)).isChecked());
		((RadioButton) fp.findViewById(R.id.afp_rb_accounting)).setChecked(true);
		// Cleared so that the assertSame below proves that saving handed the accounting screen the
		// session's org.
		setStatic(ActAccounting.class, "_dpm", null);
		click(fp.findViewById(com.seldevan.common.R.id.cwtb_tv_right));
		started(fp, ActAccounting.class);
		assertSame(MainDO.getIns().getDpm(), getStatic(ActAccounting.class, "_dpm"));
		assertTrue(fp.isFinishing());

		// The next start signs in by itself and takes the page the server now holds.
		ActLogin again = launch();
		started(again, ActAccounting.class);
		// The accounting choice comes back from the server as page 2.
		assertEquals(2, MainDO.getIns().getFirstPage());
	}

	@Test
	public void theSamePageAgainChangesNothing() {
		ActMain main = home("admin");
		tool(main, R.string.first_page_title);
		ActFirstPage fp = next(main, ActFirstPage.class);
		click(fp.findViewById(com.seldevan.common.R.id.cwtb_tv_right));
		assertTrue(fp.isFinishing());
		// No screen is started and the stored page stays 0, the default.
		assertNull(shadowOf(fp).getNextStartedActivity());
		assertEquals(0, MainDO.getIns().getFirstPage());
	}
}
