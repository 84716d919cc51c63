/*
 * Shows how much each participant received in withdrawals over a chosen day range, together with
 * the range total. A query from the WdQueryDay widget goes to rqQuery, which either reuses a
 * stored result for the same range or requests org/getDrawLog. Ids in that reply that are not yet
 * in _parsesAll are fetched through rqGetParsesInfo before showRs displays the result. _parsesAll
 * grows across queries and is kept sorted by id. The adapter lists every entry in it and looks up
 * each amount in the map of the result currently shown.
 */
package com.seldevan.opt.draw;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdQueryDay;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActDrawLog extends BaseAct {

	@InjectView(id = R.id.dal_wqd)
	private WdQueryDay wqd; // 查询
	@InjectView(id = R.id.dal_tv_total)
	private TextView tvTotal;

	@InjectView(id = R.id.dal_lv)
	private ListView lvLog;

	/**
	 * Shared by all queries and only added to, never cleared; addToList inserts new entries in
	 * ascending id order.
	 */
	private List<Parse> _parsesAll = new ArrayList<Parse>(); // 所有的提现Parse
	/** 所有的提现人收到的金额 */
	private Map<WdQueryDay.BeanTimeRangeQuery, Rs> _mapAllRs = new HashMap<WdQueryDay.BeanTimeRangeQuery, Rs>();
	/** 当前显示的提现人收到的金额 */
	private LongSparseArray<Integer> _mapRs;
	private AdapterRs _adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.draw_act_log);

		wqd.setOnQueryListener(new WdQueryDay.OnQueryListener() {
			@Override
			public void query(int timeBegin, int timeEnd) {
				rqQuery(timeBegin, timeEnd);
			}
		});

		_adapter = new AdapterRs();
		lvLog.setAdapter(_adapter);
	}

	/** 收到查询的查询请求 */
	private void rqQuery(int timeBegin, int timeEnd) {
		// The key uses the raw begin and end values; they are widened to day bounds only for the
		// URL.
		final WdQueryDay.BeanTimeRangeQuery key = wqd.new BeanTimeRangeQuery(timeBegin, timeEnd);

		Rs rs = _mapAllRs.get(key);
		if (rs != null) {
			showRs(rs);
			return;
		}
		
		StringBuilder sbUrl = new StringBuilder("org/getDrawLog").append("?id=").append(MainDO.getIns().getFid())
				.append("&timeBegin=").append(MyUtils.getTimeDayBegin(timeBegin)).append("&timeEnd=")
				.append(MyUtils.getTimeDayEnd(timeEnd));
		NetBbg.getBbgUi(sbUrl, new Handler() {
			public void handleMessage(final Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONObject job = (JSONObject) msg.obj;
					JSONArray ja = BbgJSONUtil.getJSONArray(job, "data");
					
					StringBuilder idsUnexist = new StringBuilder(); // 不存在的ids
					List<Parse> parses = _parsesAll;
					int len = ja.length();
					LongSparseArray<Integer> mapRs = new LongSparseArray<Integer>(len);
					int total = 0;

					for (int i = 0; i < len; i++) {
						try {
							// 每项为 [id, 数额]
							JSONArray jaItem = ja.getJSONArray(i);
							long ppid = jaItem.getLong(0);
							// The server amount is negated for display: item [12, -500] stores 500
							// for id 12 and adds 500 to total.
							int num = 0 - jaItem.getInt(1);
							mapRs.put(ppid, num);
							total += num;
							isExist(parses, idsUnexist, ppid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					Rs rs = new Rs();
					rs.total = MyUtils.getMoneyWithLabel(total);
					rs.mapNum = mapRs;
					// When some ids are unknown, display waits for the participant-info reply;
					// otherwise it happens at once.
					if (idsUnexist.length() > 0) {
						rqGetParsesInfo(rs, idsUnexist);
					} else {
						showRs(rs);
					}
					// The result is stored right away, before any info request started above
					// returns.
					_mapAllRs.put(key, rs);
				}
			}
			
			/** 获取参与人信息列表中是否存在该对象，不存在添加ID */
			private void isExist(List<Parse> parses, StringBuilder idsUnexist, long ppid) {
				int len = parses.size();
				for (int i = 0; i < len; i++) {
					if (parses.get(i).getId() == ppid) {
						return;
					}
				}
				// Each missing id gets a leading comma, so ids 12 and 15 give ",12,15".
				idsUnexist.append(",").append(ppid);
			}
		});
	}
	
	/** 获取参与人帐号信息 */
	private void rqGetParsesInfo(final Rs rs, StringBuilder idsUnexist) {
		// Removes the leading comma that isExist adds, so ",12,15" becomes "12,15". The caller
		// passes a builder only when it is non-empty.
		idsUnexist.deleteCharAt(0);
		StringBuilder sbUrl = new StringBuilder("org/getParsesInfo").append("?ids=").append(idsUnexist);
		NetBbg.getBbgUi(sbUrl, new Handler() {
			public void handleMessage(final Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONArray ja = BbgJSONUtil.getJSONArray((JSONObject) msg.obj, "data");
					
					List<Parse> parses = _parsesAll;
					int len = ja.length();

					for (int i = 0; i < len; i++) {
						addToList(parses, new Parse(BbgJSONUtil.getJSONObjectAt(ja, i)));
					}

					// Runs after the new participants have been inserted, so the adapter refresh
					// includes them.
					showRs(rs);
				}
			};

			/** 按ID大小顺序加入 */
			void addToList(List<Parse> parses, Parse parse) {
				long id = parse.getId();
				int len = parses.size();
				for (int i = 0; i < len; i++) {
					// Inserts before the first strictly larger id, so ids 3 and 9 plus 5 give 3,
					// 5, 9. An equal id goes after the existing ones.
					if (parses.get(i).getId() > id) {
						parses.add(i, parse);
						return;
					}
				}
				parses.add(parse);
			}
		});
	}

	/** 进入显示提现列表状态 */
	private void showRs(Rs rs) {
		tvTotal.setText(rs.total);
		_mapRs = rs.mapNum;
		_adapter.notifyDataSetChanged();
	}
	
	/** 参与人数及总额结果集 */
	private class Rs {
		String total;
		LongSparseArray<Integer> mapNum;
	}

	/** 参与人信息 */
	private class Parse {
		long id, uid;
		byte ut;
		String name;

		Parse(JSONObject job) {
			id = BbgJSONUtil.getLong(job, "id", 0L);
			uid = BbgJSONUtil.getLong(job, "uid", 0L);
			ut = BbgJSONUtil.getByte(job, "ut", (byte) 0);
			name = BbgJSONUtil.getString(job, "name");
		}

		public final long getId() {
			return id;
		}

		public final long getUid() {
			return uid;
		}

		public final byte getUt() {
			return ut;
		}

		public final String getName() {
			return name;
		}
	}

	private class AdapterRs extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count covers every loaded participant, not only those in the current result.
			return _parsesAll.size();
		}

		@Override
		public Object getItem(int position) {
			return _parsesAll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// New rows store their ViewHolder as the tag, so recycled rows skip findViewById.
			if (v == null) {
				v = LayoutInflater.from(ActDrawLog.this).inflate(R.layout.draw_log_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) v.findViewById(R.id.dli_tv_name);
				holder.tvNum = (TextView) v.findViewById(R.id.dli_tv_num);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			Parse parse = _parsesAll.get(position);
			holder.tvName.setText(parse.getName());
			
			// The amount comes from the map of the result most recently passed to showRs.
			Integer num = _mapRs.get(parse.getId());
			holder.tvNum.setText(MyUtils.getMoneyWithLabel(num));

			return v;
		}
	}
	
	private class ViewHolder {
		TextView tvName;
		TextView tvNum;
	}
}
