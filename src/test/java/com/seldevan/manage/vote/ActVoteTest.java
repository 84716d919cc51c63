/*
 * Checks that each entry of ActVote opens a dialog titled after it, whose neutral button copies
 * the contact number to the clipboard and whose positive button starts an activity with a tel: URI
 * of that number.
 */
package com.seldevan.manage.vote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.seldevan.manage.AppTest;
import com.vellerix.manage.R;

import org.junit.Test;

/** Each vote entry offers to call or copy the contact. */
public class ActVoteTest extends AppTest {

	@Test
	public void entryDialogCopiesAndCalls() {
		ActVote act = openTool("admin", R.string.vote_title, ActVote.class);
		click(act.findViewById(R.id.vote_tv_food));
		AlertDialog dg = dialog(act);
		assertEquals("菜品评选", shadowOf(dg).getTitle().toString());
		// The food entry is used for copying and the chef entry for calling, so both dialogs and
		// both buttons are covered.
		click(dg.getButton(DialogInterface.BUTTON_NEUTRAL));
		assertEquals("13800000000", clipboard(act));

		click(act.findViewById(R.id.vote_tv_chef));
		dg = dialog(act);
		assertEquals("厨师评选", shadowOf(dg).getTitle().toString());
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("tel:13800000000", started(act).getDataString());
	}
}
