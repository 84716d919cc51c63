/*
 * Local SQLite storage for this app, built on DBAccountBase. Login hooks fill the extra user and
 * merchant columns. After a main row is added or updated, they record its feedback configuration
 * in feedback_config and link it through main.feedback_id. initMainSuc later reads that link back
 * into LogicFeedback. The class also reads and writes per-type QR codes on the current main row
 * and saves the chosen first page on the user row.
 */
package com.seldevan.manage.app;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.DBAccountBase;
import com.seldevan.manage.feedback.LogicFeedback;

import org.json.JSONObject;

/**
 * 数据库数方法
 */
public final class DBAccount extends DBAccountBase {

	/**
	 * Set by initDBAccount; getIns returns null until that has run.
	 */
	private static DBAccount _db;

	protected DBAccount(Context context) {
		super(context);
	} 

	static DBAccount initDBAccount(Application mContext) {
		_db = new DBAccount(mContext);
		return _db;
	}

	public static DBAccount getIns() {
		return _db;
	}

	/**
	 * 取二维码
	 * 
	 * @return src
	 */
	public String getQrCode(char typeQrCode) {
		// The column is picked by the character (for example 'a' reads qrcodea) from the main row
		// of MainDO's current idloc. Returns null when no row matches.
		Cursor mCursor = dbm.rawQuery("select qrcode" + typeQrCode
				+ " from main where idloc = " + MainDO.getIns().getIdloc(),
				new String[] {});
		final String qrCode = mCursor.moveToNext() ? mCursor.getString(0) : null;
		mCursor.close();
		return qrCode;
	}

	/**
	 * 更新二维码
	 * 
	 * @param qrcodec
	 */
	public void setQrCode(String qrcodec, char typeQrCode) {
		final ContentValues values = new ContentValues();
		values.put("qrcode" + typeQrCode, qrcodec);
		dbm.update("main", values, "idloc=?",
				new String[] { Long.toString(MainDO.getIns().getIdloc()) });
	}

	@Override
	protected void addMainFinish(long idloc, JSONObject jo) {
		addOrUpdateFeedback(idloc, jo);
	}

	@Override
	protected void updateMainFinish(long idloc, JSONObject jo) {
		addOrUpdateFeedback(idloc, jo);
	}

	private void addOrUpdateFeedback(long idloc, JSONObject jo) {
		final long idlocFeedback;
		// A missing "feedback" object stores -1 in main.feedback_id, which initMainSuc treats as
		// having no configuration.
		final JSONObject joFeedback = BbgJSONUtil.getJSONObject(jo, "feedback");
		if (joFeedback == null) {
			idlocFeedback = -1;
		} else {
			Cursor cur;
			ContentValues values = new ContentValues();
			long id = BbgJSONUtil.getInt(joFeedback, "id", 0);
			final short hostId = AppContext.config.getHostId();
			values.put("name", BbgJSONUtil.getString(joFeedback, "name"));
			values.put("qrtempl", BbgJSONUtil.getInt(joFeedback, "qrTempl", 0));
			values.put("time",
					BbgJSONUtil.getLong(joFeedback, "time", System.currentTimeMillis()));
			// feedback_config rows are keyed by server id plus host id, so the same id from
			// another host gets its own row. Example: id 5 on host 2 is inserted once; later
			// logins with id 5 on host 2 update that row and reuse its idloc.
			cur = dbm.rawQuery(
					"select idloc from feedback_config where id = ? and host_id = ?",
					new String[] { Long.toString(id), Short.toString(hostId) });
			if (cur.moveToNext()) {
				idlocFeedback = cur.getLong(0);
				dbm.update("feedback_config", values, "idloc = ?",
						new String[] { Long.toString(idlocFeedback) });
			} else {
				values.put("id", id);
				values.put("host_id", hostId);
				// The new row's local id becomes the link stored in main.
				idlocFeedback = dbm.insert("feedback_config", null, values);
			}
			cur.close();
		}
		ContentValues valuesMain = new ContentValues();
		valuesMain.put("feedback_id", idlocFeedback);
		dbm.update("main", valuesMain, "idloc = ?",
				new String[] { Long.toString(idloc) });
	}

	@Override
	protected void addUserFinish(long uidloc, JSONObject jo) {
	}

	@Override
	protected void updateUserFinish(long uidloc, JSONObject jo) {
	}

	/**
	 * 保存新的首页
	 * 
	 * @param firstPage
	 */
	void saveFirstPage(byte firstPage) {
		final ContentValues values = new ContentValues();
		values.put("first_page", firstPage);
		// Updates the user row that belongs to MainDO's widloc.
		dbm.update("user", values, "idloc=?", new String[] { Long.toString(MainDO.getIns().getWidloc()) });
	}

	@Override
	protected void fillDpmOfLoginSuc(ContentValues values, JSONObject jo) {
		values.put("type", BbgJSONUtil.getInt(jo, "type", 0));
		JSONObject subJo = BbgJSONUtil.getJSONObject(jo, "money");
		// Without a "money" object, fid is set to 0 and the settle columns are left unset.
		if (subJo != null) {
			values.put("fid", BbgJSONUtil.getInt(subJo, "id", 0));
			values.put("day_settle", BbgJSONUtil.getInt(subJo, "daySettle", 0));
			values.put("type_settle", BbgJSONUtil.getInt(subJo, "typeSettle", 0));
		} else {
			values.put("fid", 0);
		}
	}

	@Override
	protected void fillUserOfLoginSuc(ContentValues values, JSONObject jo) {
		values.put("name", BbgJSONUtil.getString(jo, "uname"));
		values.put("first_page", BbgJSONUtil.getString(jo, "firstPage"));
	}

	/**
	 * 登录时保存用户的参数
	 * 
	 * @return 保存用户参数字段
	 */
	@Override
	public String getInitUserParams() {
		// Each column name ends with a comma; the names match the keys that fillUserOfLoginSuc
		// puts.
		return "name,first_page,";
	}

	/**
	 * 登录时保存商户的参数
	 * 
	 * @return 保存商户参数字段
	 */
	@Override
	public String getInitDpmParams() {
		// feedback_id is written by addOrUpdateFeedback, not by fillDpmOfLoginSuc. initMainSuc
		// reads column 4 of curDpm as feedback_id, the fifth name here, so this order has to stay
		// in step with that index.
		return "type,fid,day_settle,type_settle,feedback_id,";
	}

	@Override
	public void initMainSuc(Cursor curUser, long uidloc,
			Cursor curDpm, long didloc) {
		final long idlocFeedback = curDpm.getLong(4);
		// -1 means no feedback configuration. When the linked row is missing, LogicFeedback is
		// left unchanged.
		if (idlocFeedback > -1) {
			final Cursor curFeedback = dbm
					.rawQuery(
							"select id,name,time,qrtempl from feedback_config where idloc = ?",
							new String[] { Long.toString(idlocFeedback) });
			if (curFeedback.moveToNext()) {
				LogicFeedback
						.getIns()
						.setConfig(curFeedback.getLong(0),
								curFeedback.getString(1),
								curFeedback.getLong(2), curFeedback.getInt(3));
			}
			curFeedback.close();
		}
	}

	@Override
	protected boolean hasMyName() {
		return true;
	}
}
