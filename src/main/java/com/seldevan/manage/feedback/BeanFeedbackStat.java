/*
 * Holds per-type feedback counts (suggest, praise, complain) for one node and its direct children,
 * read from a JSON reply for one time span. setChildren must run first, because it creates the
 * per-span cache that updateRs writes and checkCache reads. updateRs parses the reply into an Rs
 * record and hands each child its own record. checkCache restores a stored record and its children
 * without parsing. The getters return 0 when no record is set.
 */
package com.seldevan.manage.feedback;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.BbgTimeSpan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BeanFeedbackStat {
	private long id;
	private String name;
	private Rs rs;
	private BbgTimeSpan timeSpan;
	private BeanFeedbackStat[] children;
	private String childIds;
	/**
	 * Keyed by time span. The stored Rs is the same object whose children array updateRs fills
	 * afterwards, so each cached entry also carries the child counts.
	 */
	private Map<BbgTimeSpan, Rs> mapCache;

	BeanFeedbackStat(long id, String name) {
		this.id = id;
		this.name = name;
	}

	void updateRs(JSONObject jo, BbgTimeSpan timeSpan) {
		JSONArray jaMy = BbgJSONUtil.getJSONArray(jo, "my");
		if (jaMy != null) {
			rs = new Rs(BbgJSONUtil.getJSONArray(jo, "my"));
			mapCache.put(timeSpan, rs);
			this.timeSpan = timeSpan;
		}
		// children is read without a check, so setChildren must have run before this. With no
		// children the method ends here.
		int lenChildren = children.length;
		if (lenChildren > 0) {
			// Without "my", the previous counts are kept in a fresh rs and only its children are rebuilt.
			if (jaMy == null) {
				Rs prev = rs;
				rs = new Rs();
				if (prev != null) {
					rs.praise = prev.praise;
					rs.suggest = prev.suggest;
					rs.complain = prev.complain;
				}
			}
			// When "my" was absent this rs is not cached, so the cache entry of the earlier span
			// keeps its own child records.
			rs.children = new Rs[lenChildren];
			// Each child row is [count, type, childId], and the id at index 2 picks the child.
			// Rows whose id matches no child are skipped, and a later row with the same id and
			// type overwrites the earlier count.
			JSONArray ja = BbgJSONUtil.getJSONArray(jo, "children");
			JSONArray jaChild;
			int i, j, len;
			long idChild;
			i = 0;
			len = ja.length();
			for (; i < len; i++) {
				jaChild = BbgJSONUtil.getJSONArrayAt(ja, i);
				try {
					idChild = jaChild.getLong(2);
					j = 0;
					for (; j < lenChildren; j++) {
						if (idChild == children[j].id) {
							// 该id属于children
							if (rs.children[j] == null) {
								rs.children[j] = new Rs();
							}
							rs.children[j].setNum(jaChild);
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Children that got no row keep a null rs, so their getters return 0.
			for (i = 0; i < lenChildren; i++) {
				children[i].rs = rs.children[i];
			}
		}
	}

	/**
	 * On a hit, restores rs, its span and every child's rs. Returns false before setChildren has run.
	 */
	boolean checkCache(BbgTimeSpan timeSpan) {
		if (mapCache != null) {
			Rs exist = mapCache.get(timeSpan);
			if (exist != null) {
				rs = exist;
				this.timeSpan = timeSpan;
				int len = children.length;
				for (int i = 0; i < len; i++) {
					children[i].rs = rs.children[i];
				}
				return true;
			}
		}
		return false;
	}

	final void copyTimeSpanFromParent(BeanFeedbackStat father) {
		this.timeSpan = father.timeSpan;
	}

	final long getId() {
		return id;
	}

	final String getName() {
		return name;
	}

	final short getPraise() {
		return rs != null ? rs.praise : 0;
	}

	final short getSuggest() {
		return rs != null ? rs.suggest : 0;
	}

	final short getComplain() {
		return rs != null ? rs.complain : 0;
	}

	final BbgTimeSpan getTimeSpan() {
		return timeSpan;
	}

	final BeanFeedbackStat[] getChildren() {
		return children;
	}

	final String getChildIds() {
		return childIds;
	}

	final void setChildren(BeanFeedbackStat[] children, String childIds) {
		this.children = children;
		this.childIds = childIds;
		this.mapCache = new HashMap<BbgTimeSpan, Rs>();
	}

	private class Rs {
		private short suggest;
		private short praise;
		private short complain;
		private Rs[] children;

		Rs(JSONArray ja) {
			int len = ja.length();
			JSONArray jaItem;
			for (int i = 0; i < len; i++) {
				jaItem = BbgJSONUtil.getJSONArrayAt(ja, i);
				setNum(jaItem);
			}
		}

		Rs() {
		}

		/**
		 * Index 0 is the count, narrowed to short, so values above 32767 wrap. Index 1 selects the
		 * field, and any other type code is ignored.
		 */
		private void setNum(JSONArray jaItem) {
			try {
				short num = (short) jaItem.getInt(0);
				switch (jaItem.getInt(1)) {
				case FeedbackDO.FEEDBACK_TYPE_SUGGEST:
					suggest = num;
					break;
				case FeedbackDO.FEEDBACK_TYPE_PRAISE:
					praise = num;
					break;
				case FeedbackDO.FEEDBACK_TYPE_COMPLAIN:
					complain = num;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
