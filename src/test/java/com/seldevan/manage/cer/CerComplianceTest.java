package com.seldevan.manage.cer;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.seldevan.manage.AppTest;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.cer.CerCompliance.Status;
import com.vellerix.manage.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The rules of ActShopCertificate's verdicts: missing licences, expired and expiring certificates. */
public class CerComplianceTest extends AppTest {
	private static final byte CATER = 1, WHOLESALE = 8;
	private final Resources res = RuntimeEnvironment.getApplication().getResources();
	private final int today = MyUtils.getDay(day(0));

	@Test
	public void aMissingLicenceIsARiskAndAMissingIdAViolation() throws Exception {
		BeanCerItemNew chain = item("{type:10, cers:[{type:1}]}");
		assertEquals(Status.RISK, CerCompliance.statusForNav(chain, false, true, CATER, today, res));
		assertEquals(res.getString(R.string.cer_no_license),
				CerCompliance.joinTips(CerCompliance.collectCerLicenseTipIssues(chain, false, true, CATER, res)));

		BeanCerItemNew noId = item("{type:8, cers:[{type:3}]}");
		assertEquals(Status.VIOLATION, CerCompliance.statusForNav(noId, false, true, CATER, today, res));
		assertEquals(res.getString(R.string.cer_no_id),
				CerCompliance.joinTips(CerCompliance.collectCerLicenseTipIssues(noId, false, true, CATER, res)));

		// A catering shop is not asked for its own licences.
		assertEquals(Status.OK, CerCompliance.statusForNav(item("{type:1}"), true, true, CATER, today, res));
	}

	@Test
	public void anExpiredCertificateIsAViolation() throws Exception {
		assertEquals(Status.VIOLATION, CerCompliance.statusForNav(
				item("{type:10, cers:[{type:1}, {type:3, end:" + MyUtils.getDay(day(-1)) + "}]}"), false, true, CATER, today, res));
		// Ending today it is still valid, yet due.
		assertEquals(Status.RISK, CerCompliance.statusForNav(
				item("{type:10, cers:[{type:1}, {type:3, end:" + today + "}]}"), false, true, CATER, today, res));
	}

	@Test
	public void aCertificateCloseToExpiryIsARisk() throws Exception {
		// 14 days from February 20th to March 6th, over a month shorter than the one before it.
		int feb20 = day(2027, Calendar.FEBRUARY, 20);
		assertEquals(Status.RISK, CerCompliance.dateStatus(day(2027, Calendar.MARCH, 6), feb20, 14));
		assertEquals(Status.OK, CerCompliance.dateStatus(day(2027, Calendar.MARCH, 7), feb20, 14));

		// The shop's own certificates are due 60 days ahead, a supplier's of a catering shop 14 days ahead.
		BeanCerItemNew in40 = item("{type:8, cers:[{type:1}, {type:3, end:" + MyUtils.getDay(day(40)) + "}]}");
		assertEquals(Status.RISK, CerCompliance.statusForNav(in40, true, true, WHOLESALE, today, res));
		assertEquals(Status.OK, CerCompliance.statusForNav(in40, false, true, CATER, today, res));
	}

	private static BeanCerItemNew item(String json) throws Exception {
		return new BeanCerItemNew(new JSONObject(json), LogicCertificate.getIns());
	}

	private static int day(int year, int month, int dom) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, dom);
		return MyUtils.getDay(c);
	}
}
