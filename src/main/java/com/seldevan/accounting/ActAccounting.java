/*
 * Shows the units of one organisation and, when any unit is of type 1, their income and outgoing
 * totals for a chosen day range. The static _dpm, set by setDpm before the activity starts, names
 * the organisation whose units rqGetRenters loads. When that list arrives, showDpm picks either a
 * plain list or the statistics view. In the statistics view the day widget calls rqStat, which
 * reuses a cached result or requests shop/statShops, groups the rows by shop id, and passes the
 * totals to the header and AdapterStat. A radio button switches between two stat types, and each
 * type keeps its own cache in the widget.
 */
package com.seldevan.accounting;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.UpdateManager;
import com.seldevan.common.widget.WdQueryDay;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.ct.shopBuyLog.ActShopBuyShop;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.app.AdapterDpm;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.DpmDOInBase;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActAccounting extends BaseAct {
	@InjectView(id = R.id.aa_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.aa_wqd)
	private WdQueryDay wqd;
	@InjectView(id = R.id.aa_lv_dpm)
	private ListView lvDpm;
	@InjectView(id = R.id.aa_rb_finish)
	private RadioButton rbTypeGotGoods;

	static final String INTENT_EXTRA_POSI = "A";
	/**
	 * Org for the next instance to open; it must be set through setDpm before starting this
	 * activity, because the field initialiser and onCreate both read it.
	 */
	private static DpmDO _dpm;
	/** The org of this screen: _dpm moves on when a nested instance opens. */
	private final DpmDO _dpmThis = _dpm;
	/**
	 * Static so the last chosen stat type carries over to new and nested instances; true means
	 * type 1, the finish button.
	 */
	private static boolean _rqByFinish = true;
	/**
	 * Comma-joined ids of the type-1 units, e.g. ids 5 and 9 give "5,9".
	 */
	private String _rqSids;
	private String _urlPre;
	/**
	 * Set after the first successful reply, so a later change of type re-runs the query.
	 */
	private boolean _isQueried;

	public static void setDpm(DpmDO dpm) {
		_dpm = dpm;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A recreated screen reads _dpm again, so it gets this screen's org back from a nested one.
		if (!isFinishing())
			_dpm = _dpmThis;
	}

	/**
	 * Each map caches the widget's results for one stat type and is swapped in and out by
	 * setTypeChanged.
	 */
	private Map<WdQueryDay.BeanTimeRangeQuery, Object> mapRsNew;
	private Map<WdQueryDay.BeanTimeRangeQuery, Object> mapRsFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounting_act);
		if (!_rqByFinish)// 显示上次所选的统计类型
			((RadioButton) findViewById(R.id.aa_rb_order)).setChecked(true);
		// The units load asynchronously, so the list and statistics UI are built only when this
		// callback runs.
		_dpm.rqGetRenters(new CallbackBbg() {

			@SuppressWarnings("unchecked")
			@Override
			public void suc(Object rs) {
				showDpm((List<DpmDOInBase>) rs);
			}

		});
		if (_dpm.isMain()) {// 主机构,执行更新检查
			// An update check and a left link to ActMain replace the back button, but only for the
			// main org and the first-page value 2.
			if (MainDO.getIns().getFirstPage() == 2) {
				new UpdateManager(this).checkNewVersion(false);
				wtb.setGoneBack();
				wtb.setTextLeft(R.string.main, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(ActAccounting.this,
								ActMain.class));
					}
				});
			}
		} else
			wtb.setText(_dpm.getNameFull());
		rbTypeGotGoods
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Stored before setTypeChanged so the choice outlives this screen.
						_rqByFinish = isChecked;
						setTypeChanged(isChecked ? (byte) 1 : (byte) 0);
					}
				});
	}

	/**
	 * Saves the widget's results under the outgoing type and installs the incoming type's map,
	 * creating an empty one the first time. It then rebuilds the URL prefix and, once a query has
	 * succeeded, re-runs it so the figures match the new type.
	 */
	private void setTypeChanged(byte statType) {
		if (statType == 1) {// GOT_GOOD
			mapRsNew = wqd.getAllRs();
			if (mapRsFinish == null)
				mapRsFinish = new HashMap<WdQueryDay.BeanTimeRangeQuery, Object>();
			wqd.replaceAllRs(mapRsFinish);
		} else {// TO_GET_GOOD
			mapRsFinish = wqd.getAllRs();
			if (mapRsNew == null)
				mapRsNew = new HashMap<WdQueryDay.BeanTimeRangeQuery, Object>();
			wqd.replaceAllRs(mapRsNew);
		}
		initUrl(statType);
		if (_isQueried)
			wqd.exeQuery();// 触发事件
	}

	// ****************************************************************租客列表
	private void showDpm(final List<DpmDOInBase> dpms) {
		// Kept for Rs, which builds its copy text in this list's order.
		_listDpm = dpms;
		final List<DpmDOInBase> dpmList = dpms;
		StringBuilder sbSids = new StringBuilder();
		for (DpmDOInBase dpmDO : dpms)
			if (dpmDO.getType() == 1)
				sbSids.append(",").append(dpmDO.getId());
		if (sbSids.length() > 0) {// 需要统计店铺销量
			// substring(1) drops the leading comma.
			_rqSids = sbSids.substring(1).toString();
			showHasShop(dpmList);
			// setTypeChanged is also called directly, since setChecked fires the listener only
			// when the checked state changes.
			if (_rqByFinish) {
				rbTypeGotGoods.setChecked(true);
				setTypeChanged((byte) 1);
			} else
				setTypeChanged((byte) 0);
		} else
			showDpms(dpmList);
	}

	/**
	 * For example, ids "5,9" with type 1 give "shop/statShops?ids=5,9&stat=1&dayBegin=";
	 * urlPathAndData then appends begin, "&dayEnd=" and end.
	 */
	private void initUrl(byte statType) {
		_urlPre = "shop/statShops?ids=" + _rqSids
				+ "&stat=" + (int) statType + "&dayBegin=";
	}

	/*********************************************************** 显示列表 */
	private LayoutInflater _inf;
	@InjectView(id = R.id.aa_v_stat)
	private View vStat;
	@InjectView(id = R.id.asr_tv_total)
	private TextView tvTotal;
	@InjectView(id = R.id.asr_tv_in)
	private TextView tvIn;
	@InjectView(id = R.id.asr_tv_out)
	private TextView tvOut;

	private void showDpms(final List<DpmDOInBase> dpmList) {
		lvDpm.setAdapter(new AdapterDpm(this, dpmList));
		lvDpm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gotoNextAccounting(dpmList.get(position));
			}
		});
	}

	/******************************************************** 有商铺时统计显示 */
	private void showHasShop(final List<DpmDOInBase> dpmList) {
		// The inflater is set only here and is read by AdapterStat.getView, which exists only
		// after this point.
		_inf = LayoutInflater.from(this);
		vStat.setVisibility(View.VISIBLE);
		wtb.setTextRight(com.seldevan.common.R.string.copy, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// _rsStat stays null until the first result is shown.
				MyUtils.copy(ActAccounting.this, _rsStat);
			}
		});
		_adapter = new AdapterStat(dpmList);
		lvDpm.setAdapter(_adapter);
		wqd.setOnQueryListener(new WdQueryDay.OnQueryListener() {

			@Override
			public void query(int begin, int end) {
				rqStat(begin, end);
			}
		});
		lvDpm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DpmDOInBase dpmNext = dpmList.get(position);
				if (dpmNext.getType() == 1) {
					// The shop screen gets this screen's own org, because _dpm may already point
					// to a nested one.
					ActShopBuyShop.setShop(_dpmThis, (ShopDO) dpmNext);
					startActivity(new Intent(ActAccounting.this,
							ActShopBuyShop.class));
				} else
					gotoNextAccounting(dpmNext);
			}
		});
	}

	private void gotoNextAccounting(DpmDOInBase dpmNext) {
		// Must come before startActivity, because the new instance reads _dpm while it is being
		// built.
		setDpm((DpmDO) dpmNext);
		startActivity(new Intent(this, ActAccounting.class));
	}

	private StringBuilder _rsStat;
	private AdapterStat _adapter;
	private List<DpmDOInBase> _listDpm;
	private void rqStat(final int begin, final int end) {
		// The widget returns a result saved earlier by saveQueryRsCur for this range of the
		// current type, or null when it has none.
		Rs rs = (Rs) wqd.getQueryRs(begin, end);
		if (rs != null)
			showRs(rs);
		else// 网络
			NetBbg.getBbgUi(new NetBbg.GetBbg() {

				@Override
				public void response(JSONObject jo) {
					// A failed reply leaves the display and the cache unchanged.
					if (NetBbg.isSuc(jo)) {
						_isQueried = true;
						JSONObject joData = BbgJSONUtil.getJSONObject(jo,
								"data");
						LongSparseArray<RsShop> mapSupplier = new LongSparseArray<RsShop>();
						int numIn = 0;
						int totalIn = 0;
						int numOut = 0;
						int totalOut = 0;
						RsShop rsShop;
						// Each key of data is an order type in decimal, and its array holds one
						// stat row per item.
						for (Iterator<String> itr = joData.keys(); itr
								.hasNext();) {
							String sType = itr.next();
							JSONArray ja = BbgJSONUtil.getJSONArray(joData,
									sType);
							byte stype = Byte.parseByte(sType);
							// Types 8, 10, 11 and 12 count as outgoing, and every other type
							// counts as income.
							switch (stype) {
							case 8:
							case 10:
							case 11:
							case 12:// 支出
								// A malformed row is logged and skipped, and the remaining rows
								// still count.
								for (int i = 0, len = ja.length(); i < len; i++)
									try {
										JSONArray jaItem = ja.getJSONArray(i);
										WdQueryDay.BeanStatRs rsItem = new WdQueryDay.BeanStatRs(
												jaItem);
										numOut += rsItem.getNum();
										totalOut += rsItem.getTotal();
										rsShop = getRsShop(mapSupplier, jaItem);
										rsShop.addOut(rsItem, stype);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								break;
							default:// 收入
								for (int i = 0, len = ja.length(); i < len; i++)
									try {
										JSONArray jaItem = ja.getJSONArray(i);
										WdQueryDay.BeanStatRs rsItem = new WdQueryDay.BeanStatRs(
												jaItem);
										numIn += rsItem.getNum();
										totalIn += rsItem.getTotal();
										rsShop = getRsShop(mapSupplier, jaItem);
										rsShop.addIn(rsItem, stype);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								break;
							}// end switch
						}// end each type
						Rs rs = new Rs(begin, end, numIn, totalIn, numOut,
								totalOut, mapSupplier);
						// Caching under this range lets a repeated query skip the network.
						wqd.saveQueryRsCur(rs);
						showRs(rs);
					}
				}

				@Override
				public StringBuilder urlPathAndData() {
					return new StringBuilder(_urlPre).append(begin)
							.append("&dayEnd=").append(end);
				}

				// 店铺 id 在统计项的第 5 位
				RsShop getRsShop(LongSparseArray<RsShop> mapSupplier, JSONArray jaItem)
						throws JSONException {
					// Rows of different types for the same shop merge into one accumulator.
					long sid = jaItem.getLong(4);
					RsShop rsItemAll = mapSupplier.get(sid);
					if (rsItemAll == null) {
						rsItemAll = new RsShop();
						mapSupplier.put(sid, rsItemAll);
					}
					return rsItemAll;
				}
			});
	}

	/**
	 * One range query's result: overall counts and totals, per-shop accumulators, and conts, the
	 * text the copy button uses.
	 */
	private class Rs {
		Rs(int begin, int end, int numIn, int totalIn, int numOut,
				int totalOut, LongSparseArray<RsShop> mapSupplier) {
			this.numIn = numIn;
			this.numOut = numOut;
			this.totalIn = totalIn;
			this.totalOut = totalOut;
			this.mapSupplier = mapSupplier;
			// conts starts with "begin to end" dates and then gets one line per unit in list
			// order, giving its income, outgoing and their sum.
			this.conts = new StringBuilder(MyUtils.getDayFull(begin)).append(
					getString(com.vellerix.store.R.string.to)).append(MyUtils.getDayFull(end));
			List<DpmDOInBase> dpms = ActAccounting.this._listDpm;
			Resources res = getResources();
			String sIn = res.getString(R.string.accounting_in);
			String sOut = res.getString(R.string.accounting_out);
			String sAll = res.getString(R.string.accounting_total);
			String sColon = res.getString(com.vellerix.store.R.string.colon);
			String sComma = res.getString(com.seldevan.common.R.string.comma);
			RsShop rsShop;
			DpmDOInBase dpm;
			int len = dpms.size();
			for (int i = 0; i < len; i++) {
				dpm = dpms.get(i);
				rsShop = mapSupplier.get(dpm.getId());
				// Units that have no rows in the reply add no line.
				if (rsShop != null)
					this.conts.append("\n").append(dpm.getName()).append(sColon)
							.append(sIn)
							.append(MyUtils.getMoneyWithLabel(rsShop.totalIn))
							.append(sComma).append(sOut)
							.append(MyUtils.getMoneyWithLabel(rsShop.totalOut))
							.append(sComma).append(sAll)
							.append(MyUtils.getMoneyWithLabel(rsShop.totalIn + rsShop.totalOut));
			}
		}

		int numIn, numOut, totalIn, totalOut;
		StringBuilder conts;
		LongSparseArray<RsShop> mapSupplier;
	}

	/**
	 * Updates the header, the per-row figures and the copy text together.
	 */
	private void showRs(Rs rs) {
		showRs(tvIn, rs.totalIn, tvOut, rs.totalOut, tvTotal);
		_adapter.changeMapRs(rs.mapSupplier);
		_rsStat = rs.conts;
	}

	private void showRs(TextView tvIn, int totalIn, TextView tvOut,
			int totalOut, TextView tvAll) {
		// The overall figure is the plain sum, e.g. 500 and 200 give 700.
		tvAll.setText(MyUtils.getMoneyNum(totalIn + totalOut));
		tvIn.setText(MyUtils.getMoneyNum(totalIn));
		tvOut.setText(MyUtils.getMoneyNum(totalOut));
	}

	/**
	 * Accumulates one shop's counts and totals across all order types.
	 */
	private class RsShop {
		/**
		 * @param rs
		 * @param orderType
		 *            订单类型
		 */
		public void addIn(WdQueryDay.BeanStatRs rs, byte orderType) {
			numIn += rs.getNum();
			totalIn += rs.getTotal();
			// rsStData keeps only the last row per order type, while the sums include every row.
			rsStData.put(orderType, rs);
		}

		public void addOut(WdQueryDay.BeanStatRs rs, byte orderType) {
			numOut += rs.getNum();
			totalOut += rs.getTotal();
			rsStData.put(orderType, rs);
		}

		private int numIn, numOut, totalIn, totalOut;
		// 按订单类型存放
		private SparseArray<WdQueryDay.BeanStatRs> rsStData = new SparseArray<WdQueryDay.BeanStatRs>();
	} 

	private class ViewHolder {
		TextView tvTotal, tvIn, tvOut, tvName;
	}

	/**
	 * Shows one row per unit, taking its figures from _mapRs by unit id.
	 */
	private class AdapterStat extends BaseAdapter {

		List<DpmDOInBase> _dpms;
		private LongSparseArray<RsShop> _mapRs;

		public AdapterStat(List<DpmDOInBase> orgs) {
			super();
			// Starts empty, so rows show zeros before any query.
			_mapRs = new LongSparseArray<RsShop>();
			this._dpms = orgs;
		}

		public void changeMapRs(LongSparseArray<RsShop> mapRs) {
			this._mapRs = mapRs;
			// Rebinds the visible rows to the new figures.
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return _dpms.size();
		}

		@Override
		public Object getItem(int position) {
			return _dpms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// A new row view gets a holder, and a recycled row reuses the one in its tag.
			if (v == null) {
				holder = new ViewHolder();
				v = _inf.inflate(R.layout.accounting_stat_item, null);
				v.setTag(holder);
				holder.tvName = (TextView) v.findViewById(R.id.asi_tv_name);
				holder.tvTotal = (TextView) v.findViewById(R.id.asr_tv_total);
				holder.tvIn = (TextView) v.findViewById(R.id.asr_tv_in);
				holder.tvOut = (TextView) v.findViewById(R.id.asr_tv_out);
			} else
				holder = (ViewHolder) v.getTag();
			DpmDOInBase org = _dpms.get(position);
			holder.tvName.setText(org.getName());
			RsShop statRs = _mapRs.get(org.getId());
			if (statRs != null)
				showRs(holder.tvIn, statRs.totalIn, holder.tvOut,
						statRs.totalOut, holder.tvTotal);
			else {
				// Units without stats in the current result show zeros.
				holder.tvTotal.setText("0");
				holder.tvIn.setText("0");
				holder.tvOut.setText("0");
			}
			return v;
		}
	}

}
