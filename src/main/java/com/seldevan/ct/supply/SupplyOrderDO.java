/*
 * Holds one supply order for list and detail screens. getInsStat builds the summary form from list
 * JSON, which carries the goods only as a names string. setDetailFromStat later fills the parsed
 * goods lines, certificate text, tag and status, and marks the order as detailed. addOgs and
 * showOgText read the goods list, so that detail step must come first. showOgText renders the
 * goods into two views, one for all lines and one for lines whose handout quantity changed.
 */
package com.seldevan.ct.supply;

import android.view.View;
import android.widget.TextView;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单列表view的datas
 */
public class SupplyOrderDO {
    public static final byte TAG_CHECK_MEAT_CER = 4;
    private long id;
    private long uid;
    private long time;
    private int  day;
    private int  total;

    private long    orderTime;
    private byte    type;
    private byte    status;
    private List<SupplyOgDO> ogs;
    private String          pics;
    private int     sn;

    private int tag;
    private String cers;
    private boolean hasDetail;
    private String  ogNames;

    byte getRqT() {
        return type;
    }

    /**
     * @param id 订单ID
     * @param total 总额
     * @param status 状态
     * @param type 类型
     * @param day 日期
     * @param orderTime 下单时刻
     * @param time 操作时间
     */
    protected SupplyOrderDO(long id, int total, byte status, byte type, int day, Time orderTime, long time) {
        this.id = id;
        this.total = total;
        this.status = status;
        this.type = type;
        this.day = day;
        // Must follow the day assignment, since parseOrderTime builds the timestamp on the
        // calendar for this.day.
        parseOrderTime(orderTime);
        this.time = time;
    }

    /**
     * Missing numeric keys read as 0. uid, pics, cers and the goods list are left unset. Here the
     * ogs key is read as a plain string into ogNames, not parsed into lines.
     */
    public static SupplyOrderDO getInsStat(JSONObject jo, byte type) {
        // 订单ID
        long id = BbgJSONUtil.getLong(jo, "id", 0);
        // 总金额
        int amt = BbgJSONUtil.getInt(jo, "total", 0);
        // 当前状态
        byte status = BbgJSONUtil.getByte(jo, "status", (byte) 0);

        // 日期
        int day = BbgJSONUtil.getInt(jo, "day", 0);
        Time orderTimeTmp = new Time(BbgJSONUtil.getLong(jo, "orderTime", 0));
        // 修改时间
        long time = BbgJSONUtil.getLong(jo, "time", 0);

        SupplyOrderDO sodo = new SupplyOrderDO(id, amt, status, type, day, orderTimeTmp, time);
        sodo.sn = BbgJSONUtil.getInt(jo, "sn", 0);
        sodo.ogNames = BbgJSONUtil.getString(jo, "ogs");
        return sodo;
    }

    /**
     * Takes the date from day through MyUtils.getCalendar and only the hour, minute and second
     * from the Time value, so the Time's own date part is ignored.
     */
    private void parseOrderTime(Time orderTimeTmp) {
        Calendar cld = MyUtils.getCalendar(day);
        cld.set(Calendar.HOUR_OF_DAY, orderTimeTmp.getHours());
        cld.set(Calendar.MINUTE, orderTimeTmp.getMinutes());
        cld.set(Calendar.SECOND, orderTimeTmp.getSeconds());
        orderTime = cld.getTimeInMillis();
    }

    protected void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public final long getId() {
        return id;
    }

    public final long getUid() {
        return uid;
    }

    public final int getDay() {
        return day;
    }

    /**
     * 增加商品
     * @param totalChanged 变更的总额
     * @param ogsNew 变更的商品
     */
    public void addOgs(int totalChanged, List<SupplyOgDO> ogsNew) {
        // Adjusts the total by the given delta, which may be negative, and then merges each new
        // line by name.
        total += totalChanged;
        for (int i = 0, leni = ogsNew.size(); i < leni; i++) {
            addToOgs(ogsNew.get(i));
        }
    }

    /**
     * Merges by exact name. A matching line gets the new quantity added, so Rice 5 plus Rice 2
     * becomes Rice 7, and the new object is dropped; otherwise the new line is appended. Requires
     * ogs from setDetailFromStat.
     */
    private void addToOgs(SupplyOgDO ogDONew) {
        String nameNew = ogDONew.getName();
        for (int j = 0, lenj = ogs.size(); j < lenj; j++) {
            if (nameNew.equals(ogs.get(j).getName())) {
                ogs.get(j).addNum(ogDONew.getNum());
                return;
            }
        }
        ogs.add(ogDONew);
    }

    /**
     * Base values. showOgText puts this text in front of the changed-lines text, so an override
     * supplies that prefix.
     */
    CharSequence getTotalChangedText() {
        return "";
    }

    int getTotalChanged() {
        return 0;
    }

	/**
	 * Items are separated by ", ", and each reads name, quantity and unit with nothing between
	 * them. For a line with a change, the main view shows getMoneyNum of num*100 plus the change,
	 * and the change itself goes to the second view, signed + when positive. For example, Rice, 3,
	 * kg with change 50 shows getMoneyNum(350)kg and Rice+getMoneyNum(50)kg.
	 */
	void showOgText(TextView tvOgs, TextView tvOgsChanged) {
        StringBuilder sbOgs = new StringBuilder();
        StringBuilder sbOgsChanged = new StringBuilder();

        List<SupplyOgDO> ogs = this.ogs;
        for (int i = 0, len = ogs.size(); i < len; i++) {
            SupplyOgDO og = ogs.get(i);
            sbOgs.append(", ").append(og.getName());

            if (og.getNumChangedHandout() == 0) {
                sbOgs.append(og.getNum());
            } else {
                sbOgsChanged.append(", ").append(og.getName());

                if (og.getNumChangedHandout() > 0) {
                    sbOgsChanged.append("+");
                }

                sbOgsChanged.append(MyUtils.getMoneyNum(og.getNumChangedHandout())).append(og.getUnit());
                sbOgs.append(MyUtils.getMoneyNum(og.getNum() * 100 + og.getNumChangedHandout()));
            }

            sbOgs.append(og.getUnit());
        }

        // Drops the leading separator written before the first item.
        tvOgs.setText(sbOgs.substring(2));

        // The second view is hidden when no line has a change.
        if (sbOgsChanged.length() == 0) {
            tvOgsChanged.setVisibility(View.GONE);
        } else {
            tvOgsChanged.setText(sbOgsChanged.insert(0, getTotalChangedText().toString()));
            tvOgsChanged.setVisibility(View.VISIBLE);
        }
    }

	public final int getTotal() {
		return total;
	}

	public final long getOrderTime() {
		return orderTime;
	}

    public final byte getStatus() {
        return status;
    }

    /**
     * Maps each status code handled below to its label resource; any other code gets the shared
     * empty string.
     */
    int getStatusResid() {
        int resid;

        switch (status) {
            case 4:
                resid = R.string.order_status_new;
                break;
            case 91:
                resid = R.string.order_status_cancel_suc;
                break;
            case 6:
                resid = R.string.order_status_saw;
                break;
            case 14:
                resid = R.string.order_status_handout;
                break;
            case 60:
                resid = R.string.order_status_cour_arrive;
                break;
            case 70:
                resid = R.string.order_status_got_goods;
                break;
            case 9:
                resid = R.string.order_status_accept;
                break;
            default:
                resid = com.seldevan.common.R.string.empty;
                break;
        }
        return resid;
    }

	/**
	 * Changing the status also stamps time with the current clock.
	 */
	public final void setStatus(byte status) {
		this.status = status;
		time = System.currentTimeMillis();
	}

	public final long getTime() {
		return time;
	}

	final String getPics() {
		return pics;
	}

	final List<SupplyOgDO> getOgs() {
		return ogs;
	}

	/**
	 * @return 状态是否有变化
	 */
	final boolean setDetailFromStat(JSONObject jo) {
        boolean isStatusChanged = false;
		time = BbgJSONUtil.getLong(jo, "time", 0);
		// Order time is parsed only when still unset, so a value from the constructor or
		// setOrderTime is kept.
		if (orderTime == 0) {
			Time orderTime = new Time(BbgJSONUtil.getLong(jo, "orderTime", 0));
			parseOrderTime(orderTime);
		}

		cers = BbgJSONUtil.getString(jo, "cers");
		tag = BbgJSONUtil.getInt(jo, "tag", 0);

        // Defaults to the current status, so a missing status key never counts as a change.
        byte statusNew = BbgJSONUtil.getByte(jo, "status", status);
		if (statusNew != status) {
			isStatusChanged = true;
		}
		status = statusNew;

		// Replaces the goods lines wholesale rather than merging them.
		JSONArray jaOgs = BbgJSONUtil.getJSONArray(jo, "ogs");
		int len = jaOgs.length();
		List<SupplyOgDO> ogsTmp = new ArrayList<>(len);
		ogs = ogsTmp;

		for (int i = 0; i < len; i++) {
			JSONObject joOg = BbgJSONUtil.getJSONObjectAt(jaOgs, i);
			ogsTmp.add(new SupplyOgDO(joOg));
		}

		// Marks the order as detailed, which is what hasDetail reports.
		hasDetail = true;
        return isStatusChanged;
	}

	final String getCers() {
		return cers;
	}

    final int getTag() {
        return tag;
    }

	boolean hasDetail() {
		return hasDetail;
	}

	final int getSn() {
		return sn;
	}

	final String getOgNames() {
		return ogNames;
	}
}
