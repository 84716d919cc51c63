package com.seldevan.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.seldevan.common.util.MainDOBase;
import com.seldevan.common.widget.WdMainItem;
import com.seldevan.manage.activity.ActLogin;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.cer.notice.DialogNotice;
import com.seldevan.manage.fragment.FgMainFuction;
import com.seldevan.manage.room.RoomDO;
import com.vellerix.manage.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Base of the app's tests: the host (Robolectric) creates the manifest's Application and each test starts where a
 * user starts, against the stand-in server that mvn test runs at the bbg.ip setting. The helpers below are the
 * steps the tests of more than one area take.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The app's per-process statics ("class: fields") that the Application does not set itself: singletons, caches,
	 * the screens' setters and remembered choices. Each test sets them back to a new process's values.
	 */
	private static final String[] STATICS = {
			"com.seldevan.manage.app.DBHelper: mDbHelper",
			"com.seldevan.manage.app.MainDO: ins",
			"com.seldevan.manage.app.LogicCerType: ins",
			"com.seldevan.manage.cer.LogicCertificate: ins",
			"com.seldevan.manage.cer.notice.LogicNoticeExpired: ins",
			"com.seldevan.manage.feedback.LogicFeedback: ins",
			"com.seldevan.manage.stat.LogicStat: ins",
			"com.seldevan.manage.msg.LogicMsg: ins",
			"com.seldevan.manage.utils.QrcodeGenUtil: ins",
			"com.seldevan.manage.room.LogicRoom: ins",
			"com.seldevan.accounting.LogicAccounting: ins",
			"com.seldevan.ct.sample.LogicSample: ins",
			"com.seldevan.ct.supply.LogicSupply: ins",
			"com.seldevan.opt.coupon.LogicCoupons2: ins",
			"com.seldevan.common.activity.AppManager: ins",
			"com.seldevan.manage.cer.notice.DialogNotice: _shown _noticeDialog",
			"com.seldevan.manage.fragment.DialogNotice: _shown _noticeDialog _sGoodsInspection",
			"com.seldevan.manage.cer.CertificateUploadDialog: _active",
			"com.seldevan.manage.widget.WdSupplyStatType: _isGotGoods",
			"com.seldevan.manage.stat.MainTabStat: _urlFeedback _rsFeedback",
			"com.seldevan.ct.shopBuyLog.AdapterOrder: userRequesting mapUser mapUserTel",
			"com.seldevan.ct.safety.check.AdapterCheck: userRequesting mapUser mapUserTel",
			"com.seldevan.ct.supply.out.SupplierOutDO: sortCriteria",
			"com.seldevan.manage.room.ActRentShop: _nameFatherFull _rooms _roomDO _posiRoom _idFather",
			"com.seldevan.manage.cer.ActShopCer: _dpm",
			"com.seldevan.manage.cer.ActOrgs: _dpm _residTitle",
			"com.seldevan.manage.cer.ActShopCertificate: _shop",
			"com.seldevan.manage.hr.ActHr: _dpm",
			"com.seldevan.manage.hr.ActWorker: _worker _isMain",
			"com.seldevan.manage.order.ActOrderDetail: _orderBean",
			"com.seldevan.accounting.ActAccounting: _dpm",
			"com.seldevan.ct.sample.ActSampleDpm: _dpm",
			"com.seldevan.ct.sample.ActSampleDpmScale: _dpm",
			"com.seldevan.ct.sample.ActSampleShop: _shop",
			"com.seldevan.ct.sample.ActSampleShopScale: _shop",
			"com.seldevan.ct.shopBuyLog.ActShopBuyShop: _dpmFather _shop",
			"com.seldevan.ct.supply.ActSupplierCheck: _supplier _check",
			"com.seldevan.ct.supply.ActSupplyOrderDetail: _title _order",
			"com.seldevan.ct.supply.ActSupplierInDetail: _supplierStatic",
			"com.seldevan.ct.supply.ActStatSupplyCustomer: _supplierDO _shopDO",
			"com.seldevan.ct.supply.out.ActSupplierOut: _dpm",
			"com.seldevan.ct.supply.out.ActShopSupplier: _shop",
			"com.seldevan.ct.supply.out.ActSupplierOutDetail: _supplier _showShops",
			"com.seldevan.ct.supply.out.ActSupplierOutGoodsDetail: _goodsDO _supplier",
			"com.seldevan.shop.ActShopBuyLib: _shop",
			"com.seldevan.shop.ActShopDetail: _shop"};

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
	 * Robolectric gives each test a new Application and data folder, but the app's statics live on in the class
	 * loader: the open database of the previous test, its session and the screens' shared state are dropped here,
	 * as a new process would start.
	 */
	@Before
	public void dropSession() throws Exception {
		// The notices' static initializers gave the MainDO of their time a login watcher, once per process: the
		// new session's MainDO keeps those.
		List<MainDOBase.LoginWatcher> noticeWatchers = new ArrayList<>();
		Object mainDO = getStatic(MainDO.class, "ins");
		if (mainDO != null) {
			Field f = MainDOBase.class.getDeclaredField("loginWatchers");
			f.setAccessible(true);
			for (Object w : (List<?>) f.get(mainDO)) {
				if (w.getClass().getName().matches(".*\\.DialogNotice\\$\\d+")) {
					noticeWatchers.add((MainDOBase.LoginWatcher) w);
				}
			}
		}
		for (String s : STATICS) {
			String[] cf = s.split(":? ");
			for (int i = 1; i < cf.length; i++) {
				drop(cf[0], cf[i]);
			}
		}
		setStatic(Class.forName("com.seldevan.ct.shopBuyLog.ActShopBuyShop"), "_rqByFinish", true);
		setStatic(Class.forName("com.seldevan.accounting.ActAccounting"), "_rqByFinish", true);
		setStatic(Class.forName("com.seldevan.manage.cer.notice.BeanOwnerCerExpired"), "cacheOwner",
				new com.seldevan.common.util.MapLongToObj<>());
		((Map<?, ?>) getStatic(com.seldevan.common.util.NetBbg.class, "_cookies")).clear();
		((Collection<?>) getStatic(com.seldevan.common.util.PermissionsBbg.class, "waitings")).clear();
		// FileProvider keeps the folders of the Application that first asked for them.
		((Map<?, ?>) getStatic(android.support.v4.content.FileProvider.class, "sCache")).clear();
		for (MainDOBase.LoginWatcher w : noticeWatchers) {
			MainDO.getIns().addLoginWatcher(w);
		}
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

	/** Sets a static field back to its default (null, false, 0), as a new process has it. */
	protected static void drop(String cls, String field) throws Exception {
		Class<?> type = Class.forName(cls).getDeclaredField(field).getType();
		setStatic(Class.forName(cls), field, type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : null);
	}

	public static Object getStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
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

	/** Lets the main looper run for a while in real time (for work on other threads that leaves no trace). */
	public static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Waits for the screen (or other intent) that this one starts, without starting it. */
	public static Intent started(Activity from) {
		Intent[] it = new Intent[1];
		waitFor(() -> (it[0] = shadowOf(from).getNextStartedActivity()) != null);
		return it[0];
	}

	/** Waits for the screen this one starts and checks its class, without starting it. */
	public static Intent started(Activity from, Class<? extends Activity> cls) {
		Intent it = started(from);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Waits for the screen that this one starts, checks its class and starts it as the host would. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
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

	/**
	 * Signs in with a seed account, opens the home screen and closes the expiring-certificate notice that comes with
	 * it once per sign-in (when the account's org has one: else the notice's request ends with none).
	 */
	public static ActMain home(String account) {
		ActMain main = signInTo(account, ActMain.class);
		AlertDialog[] notice = new AlertDialog[1];
		waitFor(() -> {
			try {
				notice[0] = (AlertDialog) getStatic(DialogNotice.class, "_noticeDialog");
				return notice[0] != null || !(Boolean) getStatic(DialogNotice.class, "_shown");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		if (notice[0] != null) {
			assertEquals(main.getString(R.string.notice_cer_expire_title), String.valueOf(shadowOf(notice[0]).getTitle()));
			notice[0].dismiss();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return main;
	}

	/** Taps the entry named resid on the home screen's tools tab. */
	public static void tool(ActMain main, int resid) {
		GridView gv = toolGrid(main, resid);
		assertNotNull("no entry " + main.getString(resid), gv);
		int i = 0;
		while (((WdMainItem.MainItem) gv.getItemAtPosition(i)).getName() != resid) {
			i++;
		}
		gv.performItemClick(gv.getChildAt(i), i, gv.getItemIdAtPosition(i));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows the tools tab and returns its grid that holds the entry named resid, or null. */
	public static GridView toolGrid(ActMain main, int resid) {
		click(main.findViewById(R.id.bbm_v_tools));
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FgMainFuction) {
				return entryGrid(f.getView(), resid);
			}
		}
		throw new AssertionError("no tools tab");
	}

	private static GridView entryGrid(View v, int resid) {
		if (v instanceof GridView) {
			GridView gv = (GridView) v;
			for (int i = 0; i < gv.getCount(); i++) {
				if (((WdMainItem.MainItem) gv.getItemAtPosition(i)).getName() == resid) {
					return gv;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView gv = entryGrid(((ViewGroup) v).getChildAt(i), resid);
				if (gv != null) {
					return gv;
				}
			}
		}
		return null;
	}

	/** Signs in to the home screen, taps the tools tab's entry named resid and opens the screen it starts. */
	public static <T extends Activity> T openTool(String account, int resid, Class<T> cls) {
		ActMain main = home(account);
		tool(main, resid);
		return next(main, cls);
	}

	public static void click(View v) {
		assertNotNull(v);
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown view (below v, v included) that shows the text, or null. */
	public static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The text of the view id below v. */
	public static String text(View v, int id) {
		TextView tv = v.findViewById(id);
		assertNotNull(tv);
		return tv.getText().toString();
	}

	public static String text(Activity act, int id) {
		return text(act.getWindow().getDecorView(), id);
	}

	/** The row view the list's adapter binds at the position. */
	public static View row(AdapterView<?> lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The names of a list's rows (a room's name, else the row's item as text), once it has an adapter. */
	public static List<String> names(AdapterView<?> lv) {
		waitFor(() -> lv.getAdapter() != null);
		List<String> rs = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			rs.add(o instanceof RoomDO ? ((RoomDO) o).getName() : String.valueOf(o));
		}
		return rs;
	}

	/** The position of the row of that name, once it is listed. */
	public static int position(AdapterView<?> lv, String name) {
		int[] i = new int[1];
		waitFor(() -> (i[0] = names(lv).indexOf(name)) >= 0);
		return i[0];
	}

	/** Taps row n of a list. */
	public static void tap(AdapterView<?> lv, int n) {
		View child = lv.getChildAt(n - lv.getFirstVisiblePosition());
		lv.performItemClick(child != null ? child : row(lv, n), n, lv.getItemIdAtPosition(n));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of that name, once it is listed. */
	public static void tap(AdapterView<?> lv, String name) {
		tap(lv, position(lv, name));
	}

	/** Presses row n of a list long. */
	public static void longTap(AdapterView<?> lv, int n) {
		View child = lv.getChildAt(n - lv.getFirstVisiblePosition());
		lv.getOnItemLongClickListener().onItemLongClick(lv, child != null ? child : row(lv, n), n, lv.getItemIdAtPosition(n));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void longTap(AdapterView<?> lv, String name) {
		longTap(lv, position(lv, name));
	}

	/** The latest showing dialog that matches, or null. */
	private static Dialog latest(Predicate<Dialog> test) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && test.test(shown.get(i))) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Waits for a showing dialog with this title (the latest such). */
	public static AlertDialog dialog(CharSequence title) {
		AlertDialog[] dg = new AlertDialog[1];
		waitFor(() -> (dg[0] = (AlertDialog) latest(d -> d instanceof AlertDialog
				&& title.toString().contentEquals(shadowOf((AlertDialog) d).getTitle()))) != null);
		return dg[0];
	}

	/** Waits for the latest dialog of the screen act (progress dialogs aside). */
	public static AlertDialog dialog(Activity act) {
		AlertDialog[] dg = new AlertDialog[1];
		waitFor(() -> (dg[0] = shown(act)) != null);
		return dg[0];
	}

	/** The latest showing dialog of the screen act (progress dialogs aside), or null. */
	public static AlertDialog shown(Activity act) {
		return (AlertDialog) latest(d -> {
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			return c == act && d instanceof AlertDialog && !(d instanceof ProgressDialog);
		});
	}

	/** A dialog's message. */
	public static String message(AlertDialog dg) {
		return String.valueOf(shadowOf(dg).getMessage());
	}

	/** Presses a button of a dialog (AlertDialog.BUTTON_POSITIVE, ...). */
	public static void press(AlertDialog dg, int which) {
		click(dg.getButton(which));
	}

	/** Presses a button of the latest dialog of the screen act, once it shows. */
	public static void press(Activity act, int which) {
		press(dialog(act), which);
	}

	/** Opens the tools menu on the right of the screen's top bar and picks its item n. */
	public static void menu(Activity act, int n) {
		click(act.findViewById(R.id.cwtb_tv_right));
		tap(dialog(act).getListView(), n);
	}

	/** The day n days from today. */
	public static Calendar day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return c;
	}

	/** Picks the day n days from today in the date picker that shows, and confirms it. */
	public static void pickDay(int n) {
		DatePickerDialog[] dg = new DatePickerDialog[1];
		waitFor(() -> (dg[0] = (DatePickerDialog) latest(d -> d instanceof DatePickerDialog)) != null);
		Calendar c = day(n);
		dg[0].updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		press(dg[0], DialogInterface.BUTTON_POSITIVE);
	}

	public static String clipboard(Context ctx) {
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** The stand-in server's whole reply to a GET of path (with its query), or to a form POST when form is given. */
	public static JSONObject server(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bbg.ip") + "/" + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream is = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			is.transferTo(out);
			return new JSONObject(out.toString(StandardCharsets.UTF_8));
		}
	}
}
