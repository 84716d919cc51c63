/*
 * Holds the fields common to dated certificate records: id, picture, begin and end as packed days,
 * editor id and edit time. Values come either from JSON, with 0 as the default for missing
 * numbers, or from direct begin and end values. An end of 0 means no expiry. The compliance checks
 * treat such a record as OK, and getTimeSpan shows it as permanent.
 */
package com.seldevan.manage.cer;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import org.json.JSONObject;

public abstract class CertificateDOBase {
	private long id, time, editor;
	private int begin;
	private String pic;
	private int end;

	protected CertificateDOBase(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id", 0);
		pic = BbgJSONUtil.getString(jo, "pic");
		begin = BbgJSONUtil.getInt(jo, "begin", 0);
		end = BbgJSONUtil.getInt(jo, "end", 0);
		editor = BbgJSONUtil.getLong(jo, "editor", 0);
		time = BbgJSONUtil.getLong(jo, "time", 0);
	}

	protected CertificateDOBase(int begin, int end) {
		this.begin = begin;
		this.end = end;
	}

	/**
	 * Copies the dates and edit fields from t but keeps this record's id and picture.
	 */
	void update(CertificateDOBase t) {
		this.begin = t.begin;
		this.end = t.end;
		this.editor = t.editor;
		this.time = t.time;
	}

	public abstract String getName();

	public final long getId() {
		return id;
	}

	final void setId(long id) {
		this.id = id;
	}

	public final String getPic() {
		return pic;
	}

	final void setPic(String pic) {
		this.pic = pic;
	}

	public final int getEnd() {
		return end;
	}

	protected final void setEnd(int value) {
		this.end = value;
	}

	public final int getBegin() {
		return begin;
	}

	public final long getEditor() {
		return editor;
	}

	/**
	 * Setting the editor also stamps time with the current epoch milliseconds.
	 */
	final void setEditor(long editor) {
		this.editor = editor;
		time = System.currentTimeMillis();
	}

	final long getTime() {
		return time;
	}

	/**
	 * Produces "begin~end", using the permanent label when end is not positive.
	 */
	final StringBuilder getTimeSpan() {
		StringBuilder sb = new StringBuilder(MyUtils.getDayFull(begin));
		sb.append("~");
		if (end > 0) {
			sb.append(MyUtils.getDayFull(end));
		} else {
			sb.append(MyUtils.getString(R.string.permanent));
		}
		return sb;
	}
}
