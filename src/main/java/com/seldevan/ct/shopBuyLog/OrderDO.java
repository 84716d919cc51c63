/*
 * Parses one order from a server JSON object, together with its goods lines and their production
 * batches, and exposes the values to the shop buy log. The status byte decides which completion
 * fields are read at parse time and which text resource getStatusResid picks. setStatus later
 * overwrites status, operator and reason in place. The supplier object is not in the JSON: it is
 * matched by getSupplierId and attached through setSupply, so supply-related getters return
 * defaults until then.
 */
package com.seldevan.ct.shopBuyLog;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MyUtils;
import com.seldevan.ct.supply.SupplierBaseDO;
import com.seldevan.ct.supply.out.SupplierOutDO;
import com.vellerix.manage.R;

import org.json.JSONArray;
import org.json.JSONObject;

final class OrderDO {
	final static byte TAG_CHECK_MEAT_CER = 4;

	private long id;
	private byte status;
	private String pics;

	private int total;
	private OgDO[] ogs;

	private long orderTime;

	/** 完成时第 n 天分发 */
	private int dayFinish;
	private long uidFinish;

	// 由 setStatus 更新
	/** 操作人 id */
	private long uidFinish2;
	/** 操作原因 */
	private String reason;

	private int day;
	private long timeHandout;
	private long supplierId;
	/** 供货商信息 {@link #getSupplierId()} */
	private SupplierBaseDO supply;
	/** 状态 标记信息 */
	private int tag;

	public OrderDO(final JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id", 0);
		status = (byte) BbgJSONUtil.getInt(jo, "status", 4);
		total = BbgJSONUtil.getInt(jo, "total", 0);
		pics = BbgJSONUtil.getString(jo, "pics");
		day = BbgJSONUtil.getInt(jo, "day", 0);
		orderTime = BbgJSONUtil.getLong(jo, "orderTime", 0);

		// Below this threshold dayFinish, uidFinish and uidFinish2 stay 0 and reason stays null
		// until setStatus is called.
		if (status > 65) { // 已完成
			dayFinish = BbgJSONUtil.getInt(jo, "dayFinish", 0);
			uidFinish = BbgJSONUtil.getLong(jo, "uidFinish", 0);

			uidFinish2 = BbgJSONUtil.getLong(jo, "uidFinish2", 0);
			reason = BbgJSONUtil.getString(jo, "reason");
		}
		timeHandout = BbgJSONUtil.getLong(jo, "timeHandout", 0);
		supplierId = BbgJSONUtil.getLong(jo, "supplier", 0);

		tag = BbgJSONUtil.getInt(jo, "tag", 0);

		final JSONArray jaOg = BbgJSONUtil.getJSONArray(jo, "ogs");
		final int len = jaOg.length();
		ogs = new OgDO[len];
		for (int i = 0; i < len; i++) {
			ogs[i] = new OgDO(BbgJSONUtil.getJSONObjectAt(jaOg, i));
		}
	}

	/**
	 * Does not touch dayFinish or uidFinish, so those keep the values parsed from JSON.
	 */
	void setStatus(byte status, long uid, String reason) {
		this.status = status;

		uidFinish2 = uid;
		this.reason = reason;
	}

	public final long getId() {
		return id;
	}

	CharSequence getMealText() {
		return "";
	}

	CharSequence getMealTextWithYear() {
		return "";
	}

	/**
	 * @return 状态值是否大于 6
	 */
	boolean checkDeadlineForCourFinish() {
		return status > 6;
	}

	final int getTotal() {
		return total;
	}

	/** 本单状态 */
	final byte getStatus() {
		return status;
	}

	/** 完成第 n 天分发 */
	final int getDayFinish() {
		return dayFinish;
	}

	final long getUidFinish() {
		return uidFinish;
	}

	/** 操作人 id */
	final long getUidFinish2() {
		return uidFinish2;
	}

	final long getTimeHandout() {
		return timeHandout;
	}

	/** 订单创建时间 */
	final long getOrderTime() {
		return orderTime;
	}

	final int getDay() {
		return day;
	}

	/** 订单状态 文字描述 */
	final int getStatusResid() {
		// Maps the status byte to a string resource. Statuses 4 and 6 share the same text, and any
		// unlisted status, such as 66, yields the common empty string.
		int dImg;
		switch (status) {
		case 14:
			dImg = R.string.order_status_handout;
			break;
		case 9:
			dImg = R.string.order_status_accept;
			break;
		case 60:
			dImg = R.string.order_status_cour_arrive;
			break;
		case 70:
			dImg = R.string.order_status_got_goods;
			break;
		case 6:
		case 4: {
			dImg = R.string.order_status_new;
			break;
		}
		default:
			dImg = com.seldevan.common.R.string.empty;
			break;
		}
		return dImg;
	}

	final String getPics() {
		return pics;
	}

	final OgDO[] getOgs() {
		return ogs;
	}

	/** 供应商 id */
	final long getSupplierId() {
		return supplierId;
	}

	/** 供应商 名称 */
	final String getSupplyName() {
		// Returns an empty string while no supplier has been attached.
		return supply != null ? supply.getName() : "";
	}

	/** 是否为{@link SupplierOutDO}, 无供应商时为 true */
	final boolean isSupplyOut() {
		return supply != null ? (supply instanceof SupplierOutDO) : true;
	}

	final SupplierBaseDO getSupply() {
		return supply;
	}

	final void setSupply(SupplierBaseDO supply) {
		this.supply = supply;
	}

	final int getTag() {
		return tag;
	}

	final String getReason() {
		return reason;
	}

	/** 订单 商品bean */
	final class OgDO {
		public final byte TAG_IMM_MAKE = 2;
		/** 已核对检疫证明 */
		final static byte TAG_INSPECTION_BY_MANAGE = 0x20;

		private OgProdDayDO[] prodDays;

		private long gid;
		private String name;
		private String unit;
		private String unitDescr;
		private int price;

		private int num;
		private byte tag;

		/**
		 * prodDays stays null when the key is absent, so callers of getProdDays must allow for
		 * null.
		 */
		OgDO(final JSONObject jo) {
			gid = BbgJSONUtil.getLong(jo, "gid", 0);
			name = BbgJSONUtil.getString(jo, "name");
			unit = BbgJSONUtil.getString(jo, "unit");
			unitDescr = BbgJSONUtil.getString(jo, "norms");

			num = BbgJSONUtil.getInt(jo, "num", 0);
			price = BbgJSONUtil.getInt(jo, "price", 0);
			tag = (byte) BbgJSONUtil.getInt(jo, "tag", 0);

			final JSONArray jaProdDays = BbgJSONUtil
					.getJSONArray(jo, "prodDays");
			if (jaProdDays != null) {
				final int len = jaProdDays.length();
				prodDays = new OgProdDayDO[len];
				for (int i = 0; i < len; i++) {
					prodDays[i] = new OgProdDayDO(
							BbgJSONUtil.getJSONObjectAt(jaProdDays, i));
				}
			}
		}

		final long getGid() {
			return gid;
		}

		final String getName() {
			return name;
		}

		int getNum() {
			return num;
		}

		/**
		 * Returns the bare unit when the description is null or empty. Otherwise it returns a
		 * StringBuilder, such as "box(12)" for unit "box" and norms "12".
		 */
		CharSequence getUnitText() {
			return (unitDescr != null && unitDescr.length() != 0) ? new StringBuilder(
					unit).append("(").append(unitDescr).append(")") : unit;
		}

		final int getPrice() {
			return price;
		}

		final byte getTag() {
			return tag;
		}

		final String getUnitDescr() {
			return unitDescr;
		}

		final OgProdDayDO[] getProdDays() {
			return prodDays;
		}

		/**
		 * One production batch of the enclosing goods line; as an inner class it reads that line's
		 * prodDays and unit when formatting.
		 */
		class OgProdDayDO {
			private short num;
			private byte keepUnit;// 保质期单位
			private byte keepLen;// 保质期长度
			private int prodDay;

			OgProdDayDO(final JSONObject jo) {
				num = BbgJSONUtil.getShort(jo, "num", (short) 0);
				keepUnit = BbgJSONUtil.getByte(jo, "keepUnit", (byte) 0);
				keepLen = BbgJSONUtil.getByte(jo, "keepLen", (byte) 0);
				prodDay = BbgJSONUtil.getInt(jo, "prodDay", 0);
			}

			@Override
			public String toString() {
				// Appends the production date, the prod label, the shelf-life label and its
				// length, then a unit word for keepUnit 1, 2 or 5; other codes add no unit word.
				final StringBuilder sb = new StringBuilder(MyUtils.getDayFull(prodDay))
						.append(MyUtils.getString(R.string.prod)).append(", ")
						.append(MyUtils.getString(R.string.keep_len))
						.append(keepLen);
				switch (keepUnit) {
				case 1:
					sb.append(MyUtils.getString(R.string.year));
					break;
				case 2:
					sb.append(MyUtils.getString(R.string.month));
					break;
				case 5:
					sb.append(MyUtils.getString(R.string.day));
					break;
				}

				// Quantity and unit are added only when the goods line has more than one batch, so
				// a single-batch line shows only the date and shelf life.
				if (prodDays.length > 1) {
					sb.append(", ").append(num).append(unit);
				}

				return sb.toString();
			}
		}
	}
}
