/*
 * Binds one day's check records into rows showing shop, time, inspector name, material name,
 * problems, factory and supplier. Inspector names come from process-wide static caches keyed by
 * uid. A missing name renders as empty text and starts a single lookup request. On success the
 * activity's right list is redrawn, so a new AdapterCheck reads the cached name.
 */
package com.seldevan.ct.safety.check;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

final class AdapterCheck extends BaseAdapter {
	private final MainDO _mainDO = MainDO.getIns();
	private List<CheckLogDO> mData;
	private LayoutInflater _inflater;
	private ActCheckLog _actCheckLog;

	private String _sFactory;
	private String _sSupplier;

	/**
	 * Uids whose lookup is in flight. Like the two maps below, it is created once and shared by
	 * every instance for the life of the process.
	 */
	private static Set<Long> userRequesting;
	/** uid,name */
	private static LongSparseArray<String> mapUser;
	/** uid,tel */
	private static LongSparseArray<String> mapUserTel;

	AdapterCheck(ActCheckLog mContext, BeanDayCheck day) {
		mData = day.getChecks();
		_inflater = LayoutInflater.from(mContext);
		_actCheckLog = mContext;

		// Only mapUser is tested, which works because all three collections are created together
		// here.
		if (mapUser == null) {
			userRequesting = new HashSet<Long>();
			mapUser = new LongSparseArray<String>();
			mapUserTel = new LongSparseArray<String>();
		}
		// The current user's name is seeded on every construction, so their own checks never need
		// a request.
		mapUser.put(_mainDO.getUid(), _mainDO.getMyName());

		final Resources res = mContext.getResources();
		_sFactory = new StringBuilder(res.getString(R.string.supplier_factory))
				.append(": ").toString();
		_sSupplier = new StringBuilder(res.getString(R.string.supplier))
				.append(": ").toString();
	}

	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the position itself, not the record.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		CheckLogDO bean = mData.get(position);
		if (v == null) {
			holder = new ViewHolder();
			v = _inflater.inflate(R.layout.check_item_log, null);
			holder.tvShop = (TextView) v.findViewById(R.id.cil_tv_shop);
			holder.tvTime = (TextView) v.findViewById(R.id.cil_tv_time);
			holder.tvSubject = (TextView) v.findViewById(R.id.cil_tv_subject);
			holder.tvChecker = (TextView) v.findViewById(R.id.cil_tv_checker);
			holder.tvName = (TextView) v.findViewById(R.id.cil_tv_name);
			holder.tvProblems = (TextView) v.findViewById(R.id.cil_tv_problems);
			holder.tvFactory = (TextView) v.findViewById(R.id.cil_tv_factory);
			holder.tvSupplier = (TextView) v.findViewById(R.id.cil_tv_supplier);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		holder.tvShop.setText(bean.getShopName());
		holder.tvTime.setText(MyUtils.getFormatTime(bean.getTime()));
		holder.tvSubject.setText(R.string.check_subject_ingredient);
		holder.tvChecker.setText(getUserName(bean.getUid()));
		holder.tvName.setText(bean.getName());

		// The problem text is the decoded code followed directly by the failure reason, with no
		// separator, when the reason is non-empty.
		final StringBuilder sbProblems = new StringBuilder(CheckProblems
				.decode(bean.getCode()));
		if (bean.getReason() != null && bean.getReason().length() > 0) // 不合格原因
			sbProblems.append(bean.getReason());
		holder.tvProblems.setText(sbProblems);

		// The factory line falls back to the numeric factory id when no name is present. The line
		// is hidden entirely when the record has no factory.
		if (bean.hasFactory()) {
			holder.tvFactory.setVisibility(View.VISIBLE);
			holder.tvFactory.setText(new StringBuilder(_sFactory)
					.append(bean.getFactoryName() != null ? bean
							.getFactoryName() : Long.toString(bean
							.getFactoryId())));
		} else
			holder.tvFactory.setVisibility(View.GONE);

		holder.tvSupplier.setText(new StringBuilder(_sSupplier).append(bean
				.getSupplierName()));

		return v;
	}

	/** 获取用户名称 */
	private String getUserName(long uid) {
		// A cache miss returns an empty string and starts a request; the real name appears on a
		// later redraw.
		String name = mapUser.get(uid);
		if (name == null) {
			rqGetUser(uid);
			name = "";
		}
		return name;
	}

	private void rqGetUser(final long uid) {
		// Drops repeat requests for a uid that is already in flight, across all instances.
		if (userRequesting.contains(uid))
			return;

		userRequesting.add(uid);
		NetBbg.getBbgUi(new StringBuilder("user/user_base_info").append("?uid=")
				.append(uid), false, new Handler() {
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONObject jo = BbgJSONUtil.getJSONObject(
							(JSONObject) msg.obj, "data");
					mapUser.put(uid, BbgJSONUtil.getString(jo, "name"));
					mapUserTel.put(uid, BbgJSONUtil.getString(jo, "tel"));
					_actCheckLog.notifyDataSetChanged();
				}
				// The uid leaves the in-flight set on failure too, so the next bind of that row
				// retries the lookup.
				userRequesting.remove(uid);
			}
		});
	}

	private class ViewHolder {
		TextView tvShop; // 门店
		TextView tvTime;
		TextView tvSubject; // 对象
		TextView tvChecker; // 验货人
		TextView tvName; // 原料名称
		TextView tvProblems; // 问题
		TextView tvFactory; // 工厂
		TextView tvSupplier; // 供应商
	}
}
