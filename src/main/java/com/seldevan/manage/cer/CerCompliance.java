/*
 * Turns the certificate, contract, worker and goods records of a supply item into OK, RISK or
 * VIOLATION findings, with optional user-facing tips. The collect and append methods gather Issue
 * objects for one item. Date problems carry no tip, while missing-document problems carry a
 * localized string. statusOfIssues folds the findings to the worst severity, and joinTips merges
 * the distinct tips. aggregate walks the item's factory and supplier lists recursively, so a
 * node's status is the worst found anywhere below it. Dates are packed yyyymmdd integers with a
 * zero-based month, compared by value and measured in UTC days.
 */
package com.seldevan.manage.cer;

import android.content.res.Resources;

import com.seldevan.cons.ShopType;
import com.seldevan.ct.supply.out.ContractDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds only static members; it implements the constant interfaces so their codes can be used
 * unqualified.
 */
final class CerCompliance implements NoticeDay, CerType, CerTypeUser, ShopType {
	/**
	 * Severity ranks OK below RISK below VIOLATION by the severity number, and worse() is the
	 * comparison used by every fold in this class.
	 */
	enum Status {
		OK(0), RISK(1), VIOLATION(2);

		final int severity;

		Status(int severity) {
			this.severity = severity;
		}

		/**
		 * Returns the more severe of the two. A tie or a null argument keeps this, so a fold that
		 * starts from OK never yields null.
		 */
		Status worse(Status other) {
			return other == null || other.severity <= this.severity ? this : other;
		}
	}

	/**
	 * A single finding. tip is null for date findings, which statusOfIssues counts but
	 * dedupeTipIssues drops.
	 */
	static final class Issue {
		final Status status;
		final String tip;

		Issue(Status status, String tip) {
			this.status = status;
			this.tip = tip;
		}
	}

	static boolean isWholesaleLike(byte type) {
		return type == 8 || type == 11
				|| type == 10 || type == 12;
	}

	static boolean isStoreLike(byte type) {
		return type == 13 || type == 14
				|| type == 15;
	}

	static boolean isCater(byte type) {
		return type == 1;
	}

	/**
	 * Owner items viewed by a store-like or cater login skip the organization certificate and
	 * contract checks; skipOwnerGoodsCheck below applies the identical test to goods.
	 */
	static boolean skipOwnerOrgCerCheck(boolean owner, byte loginShopType) {
		return owner && (isStoreLike(loginShopType) || isCater(loginShopType));
	}

	static boolean skipOwnerGoodsCheck(boolean owner, byte loginShopType) {
		return owner && (isStoreLike(loginShopType) || isCater(loginShopType));
	}

	/**
	 * Warning windows in days are 60 for the owner, 30 when the login shop type is wholesale-like,
	 * and 14 otherwise; goods use 24, 18 and 14 in the same order.
	 */
	static int noticeDaysCer(boolean owner, byte loginShopType) {
		if (owner) {
			return 60;
		} else if (isWholesaleLike(loginShopType)) {
			return 30;
		}
		return 14;
	}

	static int noticeDaysGoods(boolean owner, byte loginShopType) {
		if (owner) {
			return 24;
		} else if (isWholesaleLike(loginShopType)) {
			return 18;
		}
		return 14;
	}

	static int noticeDaysWorker() {
		return 24;
	}

	/**
	 * An end of zero or less means no expiry and is OK. Packed values keep year, month, day order,
	 * so end < today compares dates correctly. Example: an end 20 days after today gives RISK with
	 * noticeDays 30 and OK with 14. An end equal to today is 0 days away and so is RISK, and any
	 * earlier end is VIOLATION.
	 */
	static Status dateStatus(int end, int today, int noticeDays) {
		if (end <= 0) {
			return Status.OK;
		} else if (end < today) {
			return Status.VIOLATION;
		}
		return daysBetween(today, end) <= noticeDays ? Status.RISK : Status.OK;
	}

	static Status statusOfCer(CertificateDOBase c, int today, int noticeDays) {
		return dateStatus(c.getEnd(), today, noticeDays);
	}

	/**
	 * A null inspection day reports OK here; appendGoodsTipIssues flags the missing day itself
	 * according to the goods type.
	 */
	static Status statusOfGoodsDate(BeanCerItemGoods g, int today, int noticeDays) {
		Integer cerDay = g.getCerDay();
		if (cerDay == null) {
			return Status.OK;
		}
		// yyyymmdd + 10000: one year after the inspection day
		return dateStatus(cerDay + 10000, today, noticeDays);
	}

	/**
	 * Starts from OK, so an empty list yields OK.
	 */
	static Status statusOfIssues(List<Issue> issues) {
		Status s = Status.OK;
		for (int i = 0, len = issues.size(); i < len; i++) {
			s = s.worse(issues.get(i).status);
		}
		return s;
	}

	/**
	 * Drops issues with a null or empty tip, then keeps one issue per distinct tip at the position
	 * where it first occurs. A later duplicate replaces it when its status is at least as severe.
	 * Example: RISK "x", VIOLATION "x", RISK "y" gives VIOLATION "x", RISK "y".
	 */
	static List<Issue> dedupeTipIssues(List<Issue> issues) {
		List<Issue> out = new ArrayList<Issue>();
		for (int i = 0, len = issues.size(); i < len; i++) {
			Issue issue = issues.get(i);
			String tip = issue.tip;
			if (tip == null || tip.length() == 0) {
				continue;
			}
			int found = -1;
			for (int j = 0, olen = out.size(); j < olen; j++) {
				if (tip.equals(out.get(j).tip)) {
					found = j;
					break;
				}
			}
			if (found < 0) {
				out.add(issue);
			} else if (issue.status.worse(out.get(found).status) == issue.status) {
				out.set(found, issue);
			}
		}
		return out;
	}

	/**
	 * Tips are joined with a full-width semicolon in first-seen order; an empty or tip-less list
	 * gives an empty string.
	 */
	static String joinTips(List<Issue> issues) {
		List<Issue> unique = dedupeTipIssues(issues);
		StringBuilder sb = new StringBuilder();
		for (int i = 0, len = unique.size(); i < len; i++) {
			if (sb.length() > 0) {
				sb.append('；');
			}
			sb.append(unique.get(i).tip);
		}
		return sb.toString();
	}

	/**
	 * An owner is judged on its own issues only; any other item also takes the worst status of its
	 * whole factory and supplier tree.
	 */
	static Status statusForNav(BeanCerItemNew item, boolean owner, boolean isLevel0,
			byte loginShopType, int today, Resources res) {
		if (owner) {
			return statusOfIssues(collectSelfIssues(item, true, isLevel0, loginShopType, today, res));
		}
		return aggregate(item, false, isLevel0, loginShopType, today, res);
	}

	/**
	 * Each child is evaluated with owner false, so children never skip organization checks, always
	 * use non-owner notice windows and get no worker checks. Recursion stops at items whose
	 * factory and supplier lists are empty.
	 */
	static Status aggregate(BeanCerItemNew item, boolean owner, boolean isLevel0,
			byte loginShopType, int today, Resources res) {
		Status s = statusOfIssues(collectSelfIssues(item, owner, isLevel0, loginShopType, today, res));
		List<BeanCerItemNew> factories = item.getGoodsesFactory();
		for (int i = 0, len = factories.size(); i < len; i++) {
			s = s.worse(aggregate(factories.get(i), false, owner, loginShopType, today, res));
		}
		List<BeanCerItemNew> suppliers = item.getGoodsesSupplier();
		for (int i = 0, len = suppliers.size(); i < len; i++) {
			s = s.worse(aggregate(suppliers.get(i), false, owner, loginShopType, today, res));
		}
		return s;
	}

	/**
	 * The order is dates, worker health, entity tips, then goods. joinTips keeps this order for
	 * the first occurrence of each tip.
	 */
	static List<Issue> collectSelfIssues(BeanCerItemNew item, boolean owner, boolean isLevel0,
			byte loginShopType, int today, Resources res) {
		List<Issue> issues = new ArrayList<Issue>();
		appendDateIssues(issues, item, owner, loginShopType, today);
		appendWorkerHealthIssues(issues, item, owner, loginShopType, res);
		appendEntityTipIssues(issues, item, owner, isLevel0, loginShopType, res);
		if (!skipOwnerGoodsCheck(owner, loginShopType)) {
			List<BeanCerItemGoods> goodsList = item.getGoodsesSelf();
			for (int i = 0, len = goodsList.size(); i < len; i++) {
				appendGoodsTipIssues(issues, goodsList.get(i), noticeDaysGoods(owner, loginShopType),
						today, res);
			}
		}
		return issues;
	}

	/**
	 * Applies the same health rule as appendWorkerHealthIssues to a single worker; a null worker
	 * counts as lacking a health certificate.
	 */
	static List<Issue> collectWorkerTipIssues(BeanCerItemWorker worker, byte loginShopType, Resources res) {
		List<Issue> issues = new ArrayList<Issue>();
		if (!hasWorkerHealth(worker)) {
			issues.add(new Issue(Status.RISK, res.getString(R.string.cer_no_health)));
		}
		return issues;
	}

	static boolean hasWorkerHealth(BeanCerItemWorker worker) {
		return worker != null && hasCerType(worker.getCers(), CerTypeUser.CER_USER_HEALTH);
	}

	/**
	 * Returns only the fresh-meat part of appendEntityTipIssues; collectCerLicenseTipIssues below
	 * returns the required and optional licence parts, each behind the same skip test.
	 */
	static List<Issue> collectEntityTipIssues(BeanCerItemNew item, boolean owner, boolean isLevel0,
			byte loginShopType, Resources res) {
		List<Issue> issues = new ArrayList<Issue>();
		if (!skipOwnerOrgCerCheck(owner, loginShopType)) {
			appendFreshMeatIssues(issues, item, res);
		}
		return issues;
	}

	static List<Issue> collectCerLicenseTipIssues(BeanCerItemNew item, boolean owner, boolean isLevel0,
			byte loginShopType, Resources res) {
		List<Issue> issues = new ArrayList<Issue>();
		if (!skipOwnerOrgCerCheck(owner, loginShopType)) {
			appendRequiredCerIssues(issues, item, res);
			appendOptionalCerIssues(issues, item, isLevel0, res);
		}
		return issues;
	}

	static List<Issue> collectGoodsTipIssues(BeanCerItemGoods goods, boolean owner, byte loginShopType,
			int today, Resources res) {
		List<Issue> issues = new ArrayList<Issue>();
		appendGoodsTipIssues(issues, goods, noticeDaysGoods(owner, loginShopType), today, res);
		return issues;
	}

	/**
	 * Organization certificates and contracts share one notice window, and each document that is
	 * not OK adds one tip-less Issue.
	 */
	private static void appendDateIssues(List<Issue> out, BeanCerItemNew item, boolean owner,
			byte loginShopType, int today) {
		if (!skipOwnerOrgCerCheck(owner, loginShopType)) {
			int cerNotice = noticeDaysCer(owner, loginShopType);
			List<CertificateDO> cers = item.getCers();
			for (int i = 0, len = cers.size(); i < len; i++) {
				Status st = statusOfCer(cers.get(i), today, cerNotice);
				if (st != Status.OK) {
					out.add(new Issue(st, null));
				}
			}
			List<ContractDO> contracts = item.getContracts();
			for (int i = 0, len = contracts.size(); i < len; i++) {
				Status st = statusOfCer(contracts.get(i), today, cerNotice);
				if (st != Status.OK) {
					out.add(new Issue(st, null));
				}
			}
		}
		// Worker certificate dates are checked only for owners, with the fixed worker window, and
		// skipOwnerOrgCerCheck does not gate them, so store-like and cater owners still get them.
		if (owner) {
			int workerNotice = noticeDaysWorker();
			List<BeanCerItemWorker> workers = item.getWorkers();
			for (int i = 0, wlen = workers.size(); i < wlen; i++) {
				List<CertificateDO> wCers = workers.get(i).getCers();
				for (int j = 0, clen = wCers.size(); j < clen; j++) {
					Status st = statusOfCer(wCers.get(j), today, workerNotice);
					if (st != Status.OK) {
						out.add(new Issue(st, null));
					}
				}
			}
		}
	}

	/**
	 * Adds one RISK per worker lacking a health certificate; joinTips later collapses the
	 * identical tips.
	 */
	private static void appendWorkerHealthIssues(List<Issue> out, BeanCerItemNew item, boolean owner,
			byte loginShopType, Resources res) {
		if (owner) {
			List<BeanCerItemWorker> workers = item.getWorkers();
			for (int i = 0, wlen = workers.size(); i < wlen; i++) {
				if (!hasWorkerHealth(workers.get(i))) {
					out.add(new Issue(Status.RISK, res.getString(R.string.cer_no_health)));
				}
			}
		}
	}

	private static void appendEntityTipIssues(List<Issue> out, BeanCerItemNew item, boolean owner,
			boolean isLevel0, byte loginShopType, Resources res) {
		if (!skipOwnerOrgCerCheck(owner, loginShopType)) {
			appendRequiredCerIssues(out, item, res);
			appendOptionalCerIssues(out, item, isLevel0, res);
			appendFreshMeatIssues(out, item, res);
		}
	}

	/**
	 * Only types 8, 10, 11 and 12 are checked, and all four need an ID certificate. Type 11 needs
	 * one of three production or epidemic certificates, but only when its ctg shares a bit with
	 * 0x400001. Type 12 needs a workshop, factory or small catering certificate.
	 */
	private static void appendRequiredCerIssues(List<Issue> out, BeanCerItemNew item, Resources res) {
		byte type = item.getType();
		if (!isWholesaleLike(type)) {
			return;
		}
		List<CertificateDO> cers = item.getCers();
		if (!hasCerType(cers, CER_ID)) {
			out.add(new Issue(Status.VIOLATION, res.getString(R.string.cer_no_id)));
		}
		if (type == 11) {
			if (!hasCerType(cers, CER_FOOD_FACTORY) && !hasCerType(cers, CER_FACTORY)
					&& !hasCerType(cers, CER_ANIMAL_EPIDEMIC_PREVENTION)
					&& (item.getCtg() & 0x400001) > 0) {
				out.add(new Issue(Status.VIOLATION, res.getString(R.string.cer_no_prod_license)));
			}
		} else if (type == 12) {
			if (!hasCerType(cers, CER_FOOD_WORKSHOP) && !hasCerType(cers, CER_FOOD_FACTORY)
					&& !hasCerType(cers, CER_CATER_SMALL)) {
				out.add(new Issue(Status.VIOLATION, res.getString(R.string.cer_no_prod_license)));
			}
		}
	}

	/**
	 * Types other than 11 and 12 need a certificate whose code is numerically at least
	 * CER_FOOD_SELL. The else branch runs when that test passes. A level-0 item of type 8 or 10
	 * with type-1 goods then needs exactly the fill-in or food-sell code. Example: such an item
	 * holding only CER_FOOD_FACTORY passes the first test but still gets the RISK.
	 */
	private static void appendOptionalCerIssues(List<Issue> out, BeanCerItemNew item, boolean isLevel0, Resources res) {
		byte type = item.getType();
		List<CertificateDO> cers = item.getCers();
		if (type != 11 && type != 12 && !hasCerTypeAtLeast(cers, CER_FOOD_SELL)) {
			out.add(new Issue(Status.RISK, res.getString(R.string.cer_no_license)));
		} else if (isLevel0 && (type == 8 || type == 10)
				&& hasGoodsType(item.getGoodsesSelf(), (byte) 1)) {
			if (!hasCerType(cers, CER_PREPACKAGED_FOOD_SALES_FILLIN) && !hasCerType(cers, CER_FOOD_SELL)) {
				out.add(new Issue(Status.RISK, res.getString(R.string.cer_no_license)));
			}
		}
	}

	/**
	 * Applies only when the item's own goods include type 4 and the item is not type 11. Without
	 * factories, only the item's ctg is checked. Otherwise the first factory holding both the
	 * epidemic and slaughter certificates qualifies. If none does, each certificate absent from
	 * every factory is a VIOLATION. So one factory with each certificate raises no violation yet
	 * still leaves no qualified factory.
	 */
	private static void appendFreshMeatIssues(List<Issue> out, BeanCerItemNew item, Resources res) {
		if (!hasGoodsType(item.getGoodsesSelf(), (byte) 4) || item.getType() == 11) {
			return;
		}
		List<BeanCerItemNew> factories = item.getGoodsesFactory();
		if (factories == null || factories.isEmpty()) {
			if (!hasFreshMeatCtg(item.getCtg())) {
				out.add(new Issue(Status.RISK, res.getString(R.string.cer_ctg_no_fresh_meat)));
			}
			return;
		}
		BeanCerItemNew qualified = null;
		boolean anyEpidemic = false;
		boolean anySlaughter = false;
		for (int i = 0, len = factories.size(); i < len; i++) {
			BeanCerItemNew factory = factories.get(i);
			List<CertificateDO> cers = factory.getCers();
			boolean epidemic = hasCerType(cers, CER_ANIMAL_EPIDEMIC_PREVENTION);
			boolean slaughter = hasCerType(cers, CER_ANIMAL_SLAUGHTER);
			if (epidemic) {
				anyEpidemic = true;
			}
			if (slaughter) {
				anySlaughter = true;
			}
			if (epidemic && slaughter) {
				qualified = factory;
				break;
			}
		}
		// Without a qualified factory, the ctg check covers the item and every factory.
		if (qualified == null) {
			if (!anyEpidemic) {
				out.add(new Issue(Status.VIOLATION, res.getString(R.string.cer_no_animal_epidemic)));
			}
			if (!anySlaughter) {
				out.add(new Issue(Status.VIOLATION, res.getString(R.string.cer_no_animal_slaughter)));
			}
			appendFreshMeatCtgRisk(out, item, factories, null, res);
			return;
		}
		appendFreshMeatCtgRisk(out, item, null, qualified, res);
	}

	/**
	 * Each call passes exactly one of factories and qualified as non-null. The item's ctg is
	 * checked first. A single RISK is added if the item or any checked factory lacks a fresh-meat
	 * bit.
	 */
	private static void appendFreshMeatCtgRisk(
			List<Issue> out,
			BeanCerItemNew item,
			List<BeanCerItemNew> factories,
			BeanCerItemNew qualified,
			Resources res) {
		boolean need = !hasFreshMeatCtg(item.getCtg());
		if (!need && qualified != null) {
			need = !hasFreshMeatCtg(qualified.getCtg());
		}
		if (!need && factories != null) {
			for (int i = 0, len = factories.size(); i < len; i++) {
				if (!hasFreshMeatCtg(factories.get(i).getCtg())) {
					need = true;
					break;
				}
			}
		}
		if (need) {
			out.add(new Issue(Status.RISK, res.getString(R.string.cer_ctg_no_fresh_meat)));
		}
	}

	/**
	 * Type 1 without an inspection day is a VIOLATION, and types 8 and 16 without one are a RISK.
	 * The date check returns OK for a missing day, so a record gets either a date finding or a
	 * missing-day finding, never both.
	 */
	private static void appendGoodsTipIssues(
			List<Issue> out,
			BeanCerItemGoods g,
			int goodsNoticeDays,
			int today,
			Resources res) {
		Status dateSt = statusOfGoodsDate(g, today, goodsNoticeDays);
		if (dateSt != Status.OK) {
			out.add(new Issue(dateSt, null));
		}
		byte gType = g.getType();
		if (gType == 1 && g.getCerDay() == null) {
			out.add(new Issue(Status.VIOLATION, res.getString(R.string.supply_check_no_inspection_sim)));
		}
		if ((gType == 8 || gType == 16)
				&& g.getCerDay() == null) {
			out.add(new Issue(Status.RISK, res.getString(R.string.supply_check_no_inspection_sim)));
		}
		if (needsPatchUnitNorm(g)) {
			out.add(new Issue(Status.RISK, res.getString(R.string.supply_check_no_unit_base)));
		}
		if (gType == 1 && g.getBarcode() <= 0) {
			out.add(new Issue(Status.RISK, res.getString(R.string.supply_check_no_barcode)));
		}
	}

	/**
	 * Types 16 and 64 are exempt from the unit base requirement, and null goods returns false.
	 */
	static boolean needsPatchUnitNorm(BeanCerItemGoods g) {
		return g != null && g.getUnitBase() == null
				&& g.getType() != 16
				&& g.getType() != 64;
	}

	/**
	 * True when bit 8 or bit 0x800000 is set; either bit alone is enough.
	 */
	static boolean hasFreshMeatCtg(int ctg) {
		return (ctg & 8) == 8
				|| (ctg & 0x800000) == 0x800000;
	}

	static boolean hasCerType(List<CertificateDO> cers, byte type) {
		for (int i = 0, len = cers.size(); i < len; i++) {
			if (cers.get(i).getType() == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares codes as signed bytes, so with CER_FOOD_SELL as the minimum any code from 3 upward
	 * matches, while ID, health and unset codes do not.
	 */
	static boolean hasCerTypeAtLeast(List<CertificateDO> cers, byte minType) {
		for (int i = 0, len = cers.size(); i < len; i++) {
			if (cers.get(i).getType() >= minType) {
				return true;
			}
		}
		return false;
	}

	static boolean hasGoodsType(List<BeanCerItemGoods> list, byte type) {
		for (int i = 0, len = list.size(); i < len; i++) {
			if (list.get(i).getType() == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * In UTC no daylight-saving hour is added or lost, so midnight to midnight is a whole multiple
	 * of a day and the division is exact. A to earlier than from gives a negative count.
	 */
	static int daysBetween(int from, int to) {
		Calendar cFrom = ymdToCalendar(from);
		Calendar cTo = ymdToCalendar(to);
		return (int) ((cTo.getTimeInMillis() - cFrom.getTimeInMillis()) / (24 * 3600 * 1000L));
	}

	/**
	 * clear() zeroes the time fields so the instant is midnight; Calendar's default lenient mode
	 * rolls an out-of-range day into the next month.
	 */
	private static Calendar ymdToCalendar(int ymd) {
		int year = ymd / 10000;
		int monthDay = ymd % 10000;
		Calendar cld = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cld.clear();
		// The packed month is zero-based, as Calendar's.
		cld.set(year, monthDay / 100, monthDay % 100);
		return cld;
	}
}
