package com.seldevan.manage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app by hand: the host starts ActLogin against the stand-in server, then the steps of the system property
 * "steps" run one after another, separated by ";" (see README):
 * type ID TEXT | click ID | text TEXT (clicks the view showing TEXT) | item ID N | long ID N | dialog N (button -1
 * positive, -2 negative, -3 neutral) | next (opens the screen just started) | back (leaves the screen, or the screen
 * that finished itself, for the one below, which gets the result that it set) | grant (allows the permissions that the
 * screen last asked for) | dump (prints the screen).
 * Not part of the test run: mvn test -Dtest=Launch -Dsteps="...".
 */
@Config(qualifiers = "h2000dp")
public class Launch extends AppTest {

	private Activity act;
	private final java.util.ArrayDeque<Activity> back = new java.util.ArrayDeque<>();

	@Test
	public void run() {
		act = launch();
		for (String step : System.getProperty("steps", "dump").split(";")) {
			String[] a = step.trim().split(" ", 3);
			System.out.println("> " + step.trim());
			switch (a[0]) {
			case "type":
				((TextView) view(a[1])).setText(a.length > 2 ? a[2] : "");
				break;
			case "click":
				// A check box or radio button needs no click listener of its own.
				view(a[1]).performClick();
				break;
			case "text":
				clickText(find(root(), step.trim().substring(5)));
				break;
			case "item":
			case "long": {
				AdapterView<?> lv = (AdapterView<?>) view(a[1]);
				int n = Integer.parseInt(a[2]);
				View row = lv.getChildAt(n - lv.getFirstVisiblePosition());
				if (a[0].equals("item")) {
					lv.performItemClick(row, n, lv.getItemIdAtPosition(n));
				} else {
					lv.getOnItemLongClickListener().onItemLongClick(lv, row, n, lv.getItemIdAtPosition(n));
				}
				break;
			}
			case "pick":
				((AdapterView<?>) view(a[1])).setSelection(Integer.parseInt(a[2]));
				break;
			case "dialog":
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Integer.parseInt(a[1])).performClick();
				break;
			case "next": {
				Intent[] it = new Intent[1];
				waitFor(() -> (it[0] = shadowOf(act).getNextStartedActivity()) != null);
				System.out.println("  started " + it[0]);
				if (it[0].getComponent() != null) {
					back.push(act);
					act = Robolectric.buildActivity(activityClass(it[0]), it[0]).setup().get();
				}
				break;
			}
			case "back":
				if (!act.isFinishing()) {
					act.onBackPressed();
				}
				if (act.isFinishing() && !back.isEmpty()) {
					Activity done = act;
					act = back.pop();
					deliverResult(done);
				}
				break;
			case "grant": {
				// As the system does when the user allows: grants what the screen last asked for and answers it.
				ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
				shadowOf(act.getApplication()).grantPermissions(req.requestedPermissions);
				int[] granted = new int[req.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
				act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
				break;
			}
			case "dump":
				idleFor(1000);
				System.out.println("  screen " + act.getClass().getSimpleName() + (act.isFinishing() ? " (finishing)" : ""));
				dump(act.getWindow().getDecorView(), "  ");
				Dialog dg = ShadowDialog.getLatestDialog();
				if (dg != null && dg.isShowing()) {
					System.out.println("  dialog:");
					dump(dg.getWindow().getDecorView(), "  ");
				}
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
				break;
			default:
				throw new IllegalArgumentException(step);
			}
			idleFor(1000);
		}
	}

	/** As Android does: the result that a finished screen set goes to the screen below, if it started it for one. */
	private void deliverResult(Activity done) {
		ShadowActivity s = shadowOf(done);
		if (s.getResultCode() != Activity.RESULT_CANCELED || s.getResultIntent() != null) {
			try {
				shadowOf(act).receiveResult(done.getIntent(), s.getResultCode(), s.getResultIntent());
				System.out.println("  result " + s.getResultCode() + " " + s.getResultIntent());
			} catch (NullPointerException notStartedForResult) {
				// Android drops it too.
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent it) {
		try {
			return (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The latest showing dialog's views, else the screen's. */
	private View root() {
		Dialog dg = ShadowDialog.getLatestDialog();
		return dg != null && dg.isShowing() ? dg.getWindow().getDecorView() : act.getWindow().getDecorView();
	}

	private View view(String name) {
		int id = act.getResources().getIdentifier(name, "id", act.getPackageName());
		View v = root().findViewById(id);
		return v != null ? v : act.findViewById(id);
	}

	/** Clicks the view, or the row of a list or grid that holds it. */
	private static void clickText(View v) {
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.isClickable()) {
				c.performClick();
				return;
			}
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> lv = (AdapterView<?>) c.getParent();
				int n = lv.getPositionForView(c);
				lv.performItemClick(c, n, lv.getItemIdAtPosition(n));
				return;
			}
		}
		v.performClick();
	}

	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		String state = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + state);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
