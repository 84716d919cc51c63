/*
 * Parses a tree of link nodes, each with an id, a name and child nodes read recursively from
 * "dpms". dpms stays null when that key is absent and is empty for an empty array.
 */
package com.seldevan.manage.feedback;

import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

final class FeedbackLinkDO {
	private long lid;
	private String name;
	private FeedbackLinkDO[] dpms;

	FeedbackLinkDO(JSONObject jo) {
		lid = BbgJSONUtil.getLong(jo, "lid", 0);
		name = BbgJSONUtil.getString(jo, "name");
		JSONArray ja = BbgJSONUtil.getJSONArray(jo, "dpms");
		if (ja != null) {
			int len = ja.length();
			dpms = new FeedbackLinkDO[len];
			for (int i = 0; i < len; i++) {
				dpms[i] = new FeedbackLinkDO(BbgJSONUtil.getJSONObjectAt(ja, i));
			}
		}
	}

	final long getLid() {
		return lid;
	}

	final String getName() {
		return name;
	}

	final FeedbackLinkDO[] getDpms() {
		return dpms;
	}
}
