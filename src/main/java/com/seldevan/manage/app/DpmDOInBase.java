/*
 * Extends the entry base with a full display name, a time value, a captain (cap) and a worker
 * request. The full name is the parent's full name or a given prefix joined directly to the
 * entry's name; the id-only constructor leaves it empty. setDetail fills tel, time and cap from a
 * detail response, and hasDetail then reports true. rqGetWorkers asks the server for workers by
 * this entry's id and type.
 */
package com.seldevan.manage.app;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.manage.hr.BeanWorker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DpmDOInBase extends DpmDOBase {
	private long time;
	private BeanWorker cap;
	private String nameFull;
	private List<BeanWorker> workers;

	protected DpmDOInBase(long id) {
		super(id);
		nameFull = "";
	}

	protected DpmDOInBase(long id, String namePre, String name) {
		super(id, name);
		nameFull = new StringBuilder(namePre).append(name).toString();
	}

	protected DpmDOInBase(long id, String namePre, String name, String tel) {
		this(id, namePre, name);
		setTel(tel);
	}

	protected DpmDOInBase(DpmDO dpmFather, JSONObject jo) {
		super(BbgJSONUtil.getLong(jo, "id", 0), BbgJSONUtil.getString(jo,
				"name"), BbgJSONUtil.getString(jo, "tel"));
		// The parts are joined with no separator; for example, a parent full name "North" and name
		// "Hall" give "NorthHall".
		nameFull = new StringBuilder(dpmFather.getNameFull()).append(getName())
				.toString();
		// Defaults to 0 when "time" is absent.
		time = BbgJSONUtil.getLong(jo, "time", 0);
	}

	public void setDetail(JSONObject jo) {
		setTel(BbgJSONUtil.getString(jo, "tel"));
		time = BbgJSONUtil.getLong(jo, "time", 0);
		// The captain is built from the same JSON and receives the phone number just set.
		setCap(BeanWorker.getInsCap(jo, getTel()));
	}

	public final String getNameFull() {
		return nameFull;
	}

	public final long getTime() {
		return time;
	}

	protected final void setCap(BeanWorker cap) {
		this.cap = cap;
	}

	public final BeanWorker getCap() {
		return cap;
	}

	/**
	 * Detail counts as loaded once a captain exists, whether setDetail or a constructor set it.
	 */
	public boolean hasDetail() {
		return cap != null;
	}

	/**
	 * When a cached list exists, the callback runs with it and the request is still sent, so the
	 * callback can fire twice. The freshly parsed list goes only to the callback.
	 */
	public void rqGetWorkers(final CallbackBbg callback) {
		if (workers != null) {
			callback.suc(workers);
		}
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
					int length = ja.length();
					List<BeanWorker> list = new ArrayList<BeanWorker>(length);
					for (int i = 0; i < length; i++) {
						list.add(new BeanWorker(BbgJSONUtil.getJSONObjectAt(
								ja, i)));
					}
					callback.suc(list);
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("org/getWorkerList")
						.append("?fk=")
						.append(getId())
						.append("&orgType=")
						.append(getType());
			}
		});
	}

	@Override
	public String toString() {
		return getName();
	}
	
	@Override
	public abstract byte getType() ;
}
