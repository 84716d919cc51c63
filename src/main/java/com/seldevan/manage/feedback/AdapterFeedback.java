/*
 * Adapts a list of FeedbackDO to msg_item rows, each rendered by the WdFeedbackItem inside the
 * row. The list is held by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.seldevan.manage.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellerix.manage.R;

import java.util.List;

final class AdapterFeedback extends BaseAdapter {
	private List<FeedbackDO> _feedbackList;
	private LayoutInflater _inf;


	
	AdapterFeedback(Context mContext, List<FeedbackDO> fbList) {
		_feedbackList = fbList;
		_inf = LayoutInflater.from(mContext);
	}

	
	@Override
	public int getCount() {
		return _feedbackList.size();
	}

	@Override
	public FeedbackDO getItem(int position) {
		return _feedbackList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		WdFeedbackItem wfi;
		
		if (v == null) {
			v = _inf.inflate(R.layout.msg_item, null);
			// The WdFeedbackItem is stored as the row's tag, so recycled rows reach it without
			// another lookup.
			wfi = (WdFeedbackItem) v.findViewById(R.id.mi_wfi);
			v.setTag(wfi);
		} else {
			wfi = (WdFeedbackItem) v.getTag();
		}
		
		wfi.setFeedback(_feedbackList.get(position));
		
		return v;
	}

}
