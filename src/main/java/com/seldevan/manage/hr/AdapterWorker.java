package com.seldevan.manage.hr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.manage.R;

import java.util.List;

/**
 * 功能：员工列表. Row i is worker i of the list it was given (the same list, not a copy: callers
 * change it and call notifyDataSetChanged). A row shows the name (with the mark when it is above
 * 0), the job and the phone number.
 */
public final class AdapterWorker extends BaseAdapter {
    private final LayoutInflater inf;
    private final List<BeanWorker> workers;

    public AdapterWorker(Context context, List<BeanWorker> workers) {
        this.inf = LayoutInflater.from(context);
        this.workers = workers;
    }

    @Override
    public int getCount() {
        return workers.size();
    }

    @Override
    public BeanWorker getItem(int position) {
        return workers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder h;
        if (v == null) {
            v = inf.inflate(R.layout.hr_item_worker, parent, false);
            h = new ViewHolder();
            h.tvName = (TextView) v.findViewById(R.id.hiw_tv_name);
            h.tvJob = (TextView) v.findViewById(R.id.hiw_tv_job);
            h.tvTel = (TextView) v.findViewById(R.id.hiw_tv_tel);
            v.setTag(h);
        } else {
            h = (ViewHolder) v.getTag();
        }
        BeanWorker worker = workers.get(position);
        StringBuilder name = new StringBuilder();
        if (worker.getName() != null) {
            name.append(worker.getName());
        }
        if (worker.getMark() > 0) {
            name.append(worker.getMark());
        }
        h.tvName.setText(name);
        h.tvJob.setText(BeanWorker.getJobResid(worker.getJob()));
        h.tvTel.setText(worker.getTel());
        return v;
    }

    private static final class ViewHolder {
        TextView tvName, tvJob, tvTel;
    }
}
