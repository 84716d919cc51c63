package com.seldevan.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.seldevan.manage.activity.ActLogin;
import com.vellerix.manage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the host (Robolectric) creates the manifest's Application and each test starts where a
 * user starts, against the stand-in server that mvn test runs at the bbg.ip setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void awaitServer() throws Exception {
		URL url = new URL(System.getProperty("bbg.ip"));
		for (int i = 0; ; i++) {
			try (Socket s = new Socket(url.getHost(), url.getPort())) {
				return;
			} catch (Exception e) {
				if (i > 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Robolectric gives each test a new Application and data folder, but the app's singletons live on in the
	 * class loader: the open database of the previous test, its session and the screens' shared state are dropped
	 * here, as a new process would start.
	 */
	@Before
	public void dropSession() throws Exception {
		drop("com.seldevan.manage.app.DBHelper", "mDbHelper");
		for (String c : new String[] {"com.seldevan.manage.app.MainDO", "com.seldevan.manage.app.LogicCerType",
				"com.seldevan.manage.cer.LogicCertificate", "com.seldevan.manage.cer.notice.LogicNoticeExpired",
				"com.seldevan.manage.feedback.LogicFeedback", "com.seldevan.manage.stat.LogicStat",
				"com.seldevan.manage.msg.LogicMsg", "com.seldevan.manage.utils.QrcodeGenUtil",
				"com.seldevan.manage.room.LogicRoom", "com.seldevan.accounting.LogicAccounting",
				"com.seldevan.ct.sample.LogicSample", "com.seldevan.ct.supply.LogicSupply",
				"com.seldevan.opt.coupon.LogicCoupons2", "com.seldevan.common.activity.AppManager"}) {
			drop(c, "ins");
		}
		drop("com.seldevan.manage.cer.notice.DialogNotice", "_shown");
		drop("com.seldevan.manage.cer.notice.DialogNotice", "_noticeDialog");
		drop("com.seldevan.manage.widget.WdSupplyStatType", "_isGotGoods");
		// FileProvider keeps the folders of the Application that first asked for them.
		Field fp = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		fp.setAccessible(true);
		((java.util.Map<?, ?>) fp.get(null)).clear();
	}

	/** Requests still under way answer within their own test, not in the next one's new process. */
	@After
	public void letRequestsAnswer() {
		int[] quiet = {0};
		waitFor(() -> (quiet[0] = netBusy() ? 0 : quiet[0] + 1) > 5);
	}

	private static boolean netBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("NetBbg".equals(t.getName()) && t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	/** Sets a static field back to its default, as a new process has it. */
	protected static void drop(String cls, String field) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, f.getType() == boolean.class ? (Object) false : null);
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the screen that this one starts, checks its class and starts it as the host would. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent[] it = new Intent[1];
		waitFor(() -> (it[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), it[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, it[0]).setup().get();
	}

	/** The launcher screen, as the host starts it. */
	public static ActLogin launch() {
		return Robolectric.buildActivity(ActLogin.class).setup().get();
	}

	/** Signs in on the launcher screen with a seed account (password 123456) and returns that screen. */
	public static ActLogin signIn(String account) {
		ActLogin login = launch();
		((EditText) login.findViewById(R.id.cal_et_account)).setText(account);
		((EditText) login.findViewById(R.id.cal_et_passwd)).setText("123456");
		click(login.findViewById(R.id.cal_bt_login));
		return login;
	}

	/** Signs in with a seed account and opens the first page it lands on. */
	public static <T extends Activity> T signInTo(String account, Class<T> cls) {
		return next(signIn(account), cls);
	}

	public static void click(View v) {
		assertNotNull(v);
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
