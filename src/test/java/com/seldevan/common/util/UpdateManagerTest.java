/*
 * Tests the new-version check. Run from the version tool, accepting the offer of version 2
 * downloads the package into the app's apk files and starts an install intent through the file
 * provider. On the main screen the check runs by itself only after an automatic sign-in, not after
 * the sign-in that home does.
 */
package com.seldevan.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.seldevan.common.R;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActLogin;
import com.seldevan.manage.activity.ActMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** The check for a new version. */
public class UpdateManagerTest extends AppTest {

	@Test
	public void checkDownloadsAndInstallsTheNewVersion() throws Exception {
		ActMain main = home("admin");
		tool(main, com.vellerix.store.R.string.setting_version);
		AlertDialog dg = dialog(main.getString(R.string.dialog_alert));
		// The offer's message names version 2.
		assertEquals(main.getString(R.string.util_dm_new_version, "2"), message(dg));
		press(dg, AlertDialog.BUTTON_POSITIVE);
		Intent install = started(main);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent carries the package mime type and a content uri from the app's file
		// provider.
		assertEquals("com.vellerix.manage.FileProvider", install.getData().getAuthority());
		// The apk the stand-in serves for that version (a zip).
		File apk = new File(main.getExternalFilesDir("apk"), "BbgManage.apk");
		try (InputStream in = new FileInputStream(apk)) {
			assertEquals('P', in.read());
			assertEquals('K', in.read());
		}
	}

	@Test
	public void homeChecksOnlyAfterAnAutomaticSignIn() {
		ActMain main = home("admin");
		String newVersion = main.getString(R.string.util_dm_new_version, "2");
		// Leaves time for any check to run, then makes sure no dialog shown so far is the offer.
		idleFor(500);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof AlertDialog && newVersion.equals(message((AlertDialog) d)));
		}
		// Launching again signs in with the stored account by itself, and after that path the main
		// screen makes the offer.
		ActLogin again = launch();
		ActMain auto = next(again, ActMain.class);
		assertEquals(newVersion, message(dialog(auto.getString(R.string.dialog_alert))));
	}
}
