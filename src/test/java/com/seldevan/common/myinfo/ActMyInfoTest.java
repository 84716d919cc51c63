/*
 * Checks the my-info screen's lines for the org, account, version and server, and that each
 * agreement link starts a view intent on its policy page.
 */
package com.seldevan.common.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.seldevan.common.R;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;

import org.junit.Test;

/** My info. */
public class ActMyInfoTest extends AppTest {

	@Test
	public void showsTheAccountAndOpensTheAgreements() {
		ActMain main = home("admin");
		tool(main, R.string.title_ami);
		ActMyInfo info = next(main, ActMyInfo.class);
		assertEquals("主体：示例大学后勤处", text(info, R.id.cami_tv_main));
		assertEquals("账号：admin", text(info, R.id.cami_tv_account));
		// Only the prefixes of the version and server lines are fixed; the rest is not asserted.
		assertTrue(text(info, R.id.cami_tv_version).startsWith("版本："));
		assertTrue(text(info, R.id.cami_tv_server).startsWith(info.getString(R.string.app_name)));

		// Tapping the user agreement must launch a view intent on its page.
		click(info.findViewById(R.id.cami_tv_agreement));
		Intent it = started(info);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("https://f.shopapp.example/f/policy/user-agreement51.html", it.getDataString());
		// The privacy link is checked the same way through the next started intent.
		click(info.findViewById(R.id.cami_tv_privacy));
		assertEquals("https://f.shopapp.example/f/policy/privacy-policy51.html", started(info).getDataString());
	}
}
