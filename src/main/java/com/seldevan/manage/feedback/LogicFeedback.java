/*
 * Keeps the state of the feedback screens in one process-wide instance, created on the first
 * getIns call. That state covers the current config, the loaded feedback list, the month cursor
 * for paging back, the link tree and the cached statistics.
 */
package com.seldevan.manage.feedback;

import com.seldevan.common.util.MainDOBase;
import com.seldevan.manage.app.MainDO;

import java.util.ArrayList;
import java.util.List;

public final class LogicFeedback {
	private static LogicFeedback ins;
	private long id;
	private String name;
	private int qrTempl;
	private List<FeedbackDO> feedbackList = new ArrayList<FeedbackDO>();
	private int month;
	private long time;
	private Long lidMain;
	private FeedbackLinkDO[] links;
	private AdapterFeedback adapterFeedback;
	private BeanFeedbackStat stat;

	/**
	 * Each login drops the cached statistics so they are loaded again.
	 */
	private LogicFeedback() {
		MainDO.getIns().addLoginWatcher(new MainDOBase.LoginWatcher() {
			@Override
			public void login() {
				stat = null;
			}
		});
	}

	/**
	 * Resets paging and links for a new config, but keeps stat and the bound adapter.
	 */
	public void setConfig(long id, String name, long time, int qrTempl) {
		this.id = id;
		this.name = name;
		this.qrTempl = qrTempl;
		this.time = time;
		month = 0;
		feedbackList.clear();
		lidMain = null;
		links = null;
	}

	public final long getId() {
		return id;
	}

	final String getName() {
		return name;
	}

	final int getQrTempl() {
		return qrTempl;
	}

	List<FeedbackDO> getFeedbackList() {
		return feedbackList;
	}

	void addNewMonthData(List<FeedbackDO> feedbackListNew) {
		feedbackList.addAll(feedbackListNew);
	}

	/**
	 * Steps the month value back by one. Nonzero last two digits are decremented, so 202405
	 * becomes 202404, while 00 drops by 89, so 202400 becomes 202311.
	 */
	int subMonth() {
		int monthTmp = month % 100;
		if (monthTmp > 0) {
			month--;
		} else {
			month -= 89;
		}
		return month;
	}

	int getMonth() {
		return month;
	}

	void setMonth(int month) {
		this.month = month;
	}

	final long getTime() {
		return time;
	}

	void bindAdapterFeedback(AdapterFeedback adapterFeedback) {
		this.adapterFeedback = adapterFeedback;
	}

	void notifyMsgDataChanged() {
		if (adapterFeedback != null) {
			adapterFeedback.notifyDataSetChanged();
		}
	}

	boolean isLinkInited() {
		return lidMain != null || links != null;
	}

	final Long getLidMain() {
		return lidMain;
	}

	final FeedbackLinkDO[] getLinks() {
		return links;
	}

	final void setLidMain(Long lidMain) {
		this.lidMain = lidMain;
	}

	final void setLinks(FeedbackLinkDO[] links) {
		this.links = links;
	}

	final BeanFeedbackStat getStat() {
		return stat;
	}

	final void setStat(BeanFeedbackStat stat) {
		this.stat = stat;
	}

	public static LogicFeedback getIns() {
		if (ins == null) {
			ins = new LogicFeedback();
		}
		return ins;
	}
}
