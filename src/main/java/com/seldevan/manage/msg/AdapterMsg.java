/*
 * Binds a list of MsgNewDO messages to ListView rows inflated from one item layout, caching each
 * row's feedback widget in a holder so recycled rows skip the view lookup. The list is held by
 * reference, so the owner must change it and then call notifyDataSetChanged for the change to
 * show.
 */
package com.seldevan.manage.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seldevan.manage.feedback.WdFeedbackItem;
import com.vellerix.manage.R;

import java.util.List;

final class AdapterMsg extends BaseAdapter {

    private LayoutInflater _inf;
    private List<MsgNewDO> _msgs;

    AdapterMsg(Context context,
               List<MsgNewDO> ls) {
        _inf = LayoutInflater.from(context);
        _msgs = ls;
    }

    @Override
    public int getCount() {
        return _msgs.size();
    }

    @Override
    public MsgNewDO getItem(int position) {
        return _msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,
                        View itemView,
                        ViewGroup parent) {
        ViewHolder vh;
        // A null itemView means there is no recycled row, so the layout is inflated and its widget
        // stored in the tag.
        if (itemView == null) {
            vh = new ViewHolder();
            itemView = _inf.inflate(R.layout.msg_item, null);
            itemView.setTag(vh);

            vh.wfi = (WdFeedbackItem) itemView.findViewById(R.id.mi_wfi);
        } else {
            vh = (ViewHolder) itemView.getTag();
        }

        MsgNewDO o = _msgs.get(position);
        // Only feedback-type messages set row content; for any other type the row's widget is left
        // unchanged.
        switch (o.getType()) {
            case MsgNewDO.TYPE_FEEDBACK:
                vh.wfi.setFeedback(o.getFeedbackDO());
                break;

            default:
                break;
        }
        return itemView;
    }

    private class ViewHolder {
        WdFeedbackItem wfi;
    }
}
