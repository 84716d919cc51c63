/*
 * Signs in through the launcher screen with the seed accounts and checks where each outcome leads:
 * the home screen, a refusal toast, a stored start page, or an automatic sign-in on the next
 * launch. The last test walks the home tabs and the two-press back exit, using visible() to find
 * the single fragment each tab shows.
 */
package com.seldevan.manage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.seldevan.common.course.FgCourse;
import com.seldevan.ct.sample.ActSampleDpm;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.fragment.FgMainFuction;
import com.seldevan.manage.msg.MsgMainFg;
import com.seldevan.manage.stat.MainTabStat;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sign in, sign in again on the next start, the home tabs. */
public class ActLoginTest extends AppTest {

	@Test
	public void signInOpensHomeWithMessages() {
		ActMain main = signInTo("admin", ActMain.class);
		// The admin seed account's id is 1001.
		assertEquals(1001, MainDO.getIns().getId());
		Fragment shown = visible(main);
		assertTrue(shown instanceof MsgMainFg);
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		ActLogin login = launch();
		((EditText) login.findViewById(R.id.cal_et_account)).setText("admin");
		((EditText) login.findViewById(R.id.cal_et_passwd)).setText("wrong");
		click(login.findViewById(R.id.cal_bt_login));
		// The refusal comes back from the server, so the toast is awaited before its text is
		// checked.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyAccountIsRefusedBeforeAnyRequest() {
		ActLogin login = launch();
		// Both fields are empty, and the toast is read at once because the refusal comes before
		// any request.
		click(login.findViewById(R.id.cal_bt_login));
		assertEquals(login.getString(R.string.t_account_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void storedFirstPageOpensThatPage() {
		// The sample account has a stored start page, so sign-in skips home and opens the sample
		// screen instead.
		ActLogin login = signIn("sample");
		started(login, ActSampleDpm.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void nextStartSignsInByItself() {
		signInTo("admin", ActMain.class);
		Intent it = started(launch(), ActMain.class);
		// The second launch finds the saved session and marks the home intent as an automatic
		// sign-in.
		assertTrue(it.getBooleanExtra("isAutoLogin", false));
	}

	@Test
	public void tabsSwitchAndBackTwiceLeaves() {
		ActMain main = signInTo("admin", ActMain.class);
		click(main.findViewById(R.id.id_tab_bottom_order));
		assertTrue(visible(main) instanceof MainTabStat);
		click(main.findViewById(R.id.bbm_v_tools));
		assertTrue(visible(main) instanceof FgMainFuction);
		click(main.findViewById(R.id.bbm_v_course));
		assertTrue(visible(main) instanceof FgCourse);
		click(main.findViewById(R.id.id_tab_bottom_message));
		assertTrue(visible(main) instanceof MsgMainFg);

		main.onBackPressed();
		assertEquals(main.getString(com.vellerix.store.R.string.t_login_out), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// After 2 s the first press is forgotten: one more press only warns again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// Reset so that the next assert proves a new warning toast was shown, rather than reading
		// the first one again.
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals(main.getString(com.vellerix.store.R.string.t_login_out), ShadowToast.getTextOfLatestToast());
		// The second press within 2 s ends the process.
		SecurityManager sm = System.getSecurityManager();
		// System.exit asks the security manager's checkExit first, so this manager turns the exit
		// into an exception that carries its status. The empty checkPermission lets every other
		// check pass while it is installed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			main.onBackPressed();
			throw new AssertionError("back twice did not leave");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Put back whether or not the exit happened, so later tests run with the previous
			// manager.
			System.setSecurityManager(sm);
		}
		assertTrue(main.isFinishing());
	}

	/**
	 * Idles the looper so pending fragment changes apply. It then returns the one fragment that is
	 * not hidden, fails if two show, and gives null if none does.
	 */
	private static Fragment visible(ActMain main) {
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertNull("two tabs shown", shown);
				shown = f;
			}
		}
		return shown;
	}
}
