/*
 * Binds one day's orders into list rows and handles the actions those rows offer. Each row shows
 * the supplier, a status line with who acted, an optional annex or meat-certificate link, the
 * order time, the total, and a nested list of the order's goods. Canteen users can confirm or
 * reject goods from outside suppliers, which posts a status change and redraws the list on
 * success. Each goods row opens a check dialog that posts a bitmask of ticked problems. User names
 * come from static caches shared by every instance, filled by deduplicated lookups that trigger a
 * redraw when a name arrives.
 */
package com.seldevan.ct.shopBuyLog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.ct.safety.check.CheckProblems;
import com.seldevan.ct.shopBuyLog.OrderDO.OgDO;
import com.seldevan.ct.supply.GoodsDO;
import com.seldevan.ct.supply.SupplierBaseDO;
import com.seldevan.ct.supply.out.ActSupplierOutDetail;
import com.seldevan.ct.supply.out.ActSupplierOutGoodsDetail;
import com.seldevan.ct.supply.out.SupplierOutDO;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

final class AdapterOrder extends BaseAdapter {
	/**
	 * Singleton that supplies the current user's uid and name, both in the constructor and when
	 * the got-goods button is offered.
	 */
	private final MainDO _mainDO = MainDO.getIns();
	
	/**
	 * Sent as "subject" with every check posted by rqAddCheck.
	 */
	private static final byte SUBJECT_INGREDIENT = 1;
	
	private List<OrderDO> mData;
	private LayoutInflater _inflater;
	private ActShopBuyShop _actShopBuyShop;
	private String _gotGoods, _statusCheck, _statusReject, _sOrderTime;
	private boolean _isModeOrderTime, _isNotToday;
	private final boolean _isCanteen;
	/**
	 * Static, so all adapter instances share these. userRequesting holds uids whose lookup is in
	 * flight, so the same uid is not requested twice at once.
	 */
	private static Set<Long> userRequesting;
	/**
	 * Name cache keyed by uid. A reply without a name stores null here, which appendUser treats
	 * the same as a missing entry.
	 */
	private static LongSparseArray<String> mapUser;
	private static LongSparseArray<String> mapUserTel;
	private BeanDay _day;
	
	/**
	 * Rows are read from whatever day.getOrders() returns at construction. The day itself is kept
	 * for its day value, which the meat-certificate lookup uses.
	 */
	AdapterOrder(final ActShopBuyShop mContext, BeanDay day, boolean isModeOrderTime, boolean isNotToday, boolean isCanteen) {
		mData = day.getOrders();
		_day = day;
		_inflater = LayoutInflater.from(mContext);
		_actShopBuyShop = mContext;
		
		_gotGoods = mContext.getString(R.string.order_opt_got_goods);
		_statusCheck = mContext.getString(R.string.order_opt_got_goods2);
		_statusReject = mContext.getString(R.string.order_status_reject);
		
		// The static maps are created only by the first construction. Later instances reuse them,
		// so cached names carry over to new adapters.
		if(mapUser == null) {
			userRequesting = new HashSet<Long>();
			mapUser = new LongSparseArray<String>();
			mapUserTel = new LongSparseArray<String>();
		}
		
		// The assignment stores isCanteen. When it is true, it also seeds the cache with the
		// current user's name, so that user's own actions never start a lookup.
		if(_isCanteen = isCanteen) mapUser.put(_mainDO.getUid(), _mainDO.getMyName());
		
		_isModeOrderTime = isModeOrderTime;
		_isNotToday = isNotToday;
		
		_sOrderTime = mContext.getString(R.string.order_text);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final OrderDO bean = mData.get(position);
		
		ViewHolder holder;
		if(v == null) {
			holder = new ViewHolder();
			v = _inflater.inflate(R.layout.shop_buy_order_item, null);
			holder.tvSupply = (TextView)v.findViewById(R.id.sboi_tv_supply);
			holder.tvStatus = (TextView)v.findViewById(R.id.sboi_tv_status);
			holder.tvStatus2 = (TextView)v.findViewById(R.id.sboi_tv_status2);
			holder.tvAnnex = (TextView)v.findViewById(R.id.sboi_tv_annex);
			holder.tvTotal = (TextView)v.findViewById(R.id.sboi_tv_total);
			holder.tvOrderTime = (TextView)v.findViewById(R.id.sboi_tv_order_time);
			holder.tvGotGoods = (TextView)v.findViewById(R.id.sboi_tv_got_goods);
			holder.lvOgs = (ListView)v.findViewById(R.id.sboi_lv_ogs);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder)v.getTag();
		}
		
		holder.tvSupply.setText(bean.getSupplyName());
		
		//订单状态
		holder.tvStatus2.setVisibility(View.GONE);
		// Statuses of 70 and above come with a finishing user, including 71 from the confirm
		// button and 88 from reject.
		if(bean.getStatus() >= 70) {
			appendUser(bean.getUidFinish(), _gotGoods, holder.tvStatus);
			
			// A second actor switches the row to check or reject mode. The listener is cleared in
			// the check branch because a recycled row may still carry the reject listener.
			if(bean.getUidFinish2() > 0) {
				holder.tvStatus2.setVisibility(View.VISIBLE);
				
				if(bean.getStatus() != 88) {
					appendUser(bean.getUidFinish2(), _statusCheck, holder.tvStatus2);
					holder.tvStatus2.setOnClickListener(null);
				}
				else {
					appendUser(bean.getUidFinish2(), _statusReject, holder.tvStatus2);
					holder.tvStatus2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(_actShopBuyShop)
							.setMessage(bean.getReason() == null ? "未填写原因" : bean.getReason())
							.setPositiveButton(com.vellerix.store.R.string.known, null)
							.create().show();
						}
					});
				}
				
				holder.tvGotGoods.setVisibility(View.GONE);
			} else if(_isCanteen && bean.isSupplyOut()) {
				holder.tvGotGoods.setVisibility(View.VISIBLE);
				holder.tvGotGoods.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialogGotGoods(bean);
					}
				});
			} else {
				holder.tvGotGoods.setVisibility(View.GONE);
			}
			
			// Appended after the name and label that appendUser already set, e.g. name + got-goods
			// label + finish day.
			if(_isModeOrderTime)
				holder.tvStatus.append(MyUtils.getDayNoYear(bean.getDayFinish()));
		} else {
			holder.tvStatus.setText(bean.getStatusResid());
			
			holder.tvGotGoods.setVisibility(View.GONE);
		}
		
		// Pictures take priority: an order with pics and tag bit 4 shows only the annex link.
		if(bean.getPics() != null) {
			holder.tvAnnex.setText(R.string.annex);
			holder.tvAnnex.setVisibility(View.VISIBLE);
			holder.tvAnnex.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_actShopBuyShop.showPicPreview(bean.getPics());
				}
			});
		} else if(bean.getStatus() > 9 && MyUtils.and(bean.getTag(), 4)) {//标记位4：需要肉类证明
			holder.tvAnnex.setText(R.string.meat_cer);
			holder.tvAnnex.setVisibility(View.VISIBLE);
			holder.tvAnnex.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickShowMeatCer(bean.getSupply());
				}
			});
		} else {
			holder.tvAnnex.setVisibility(View.GONE);
		}
		
		// Order-time mode always shows the order time. Otherwise past days show the order's day
		// and today shows the time. The order-time label follows in each case.
		StringBuilder sbOrderTime = new StringBuilder();
		if(_isModeOrderTime)
			sbOrderTime.append(MyUtils.getFormatTime(bean.getOrderTime()));
		else
			if(_isNotToday)
				sbOrderTime.append(MyUtils.getDayNoYear(bean.getDay()));
			else
				sbOrderTime.append(MyUtils.getFormatTime(bean.getOrderTime()));
		holder.tvOrderTime.setText(sbOrderTime.append(_sOrderTime));
		
		holder.tvTotal.setText(MyUtils.getMoneyWithLabel(bean.getTotal()));

		// A new goods adapter is built on every bind, so the nested list always matches the bound
		// order.
		holder.lvOgs.setAdapter(new AdapterOg(bean));
		
		holder.tvSupply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSupply(bean);
			}
		});
		
		return v;
	}
	
	/**
	 * If the name is cached, the status text becomes name followed by the status label. If not,
	 * the status label alone is shown and a lookup starts. A successful reply refreshes the list, so the
	 * next bind finds the name.
	 */
	private void appendUser(long uid, String status, TextView tvStatus) {
		String name = mapUser.get(uid);
		if(name != null) {
			tvStatus.setText(new StringBuilder(name).append(status));
		} else {
			tvStatus.setText(status);
			rqGetUser(uid);
		}
	}
	
	/**
	 * Only outside suppliers have a detail screen. The supplier is handed over through a static
	 * setter before the activity starts, so the order of these two calls matters.
	 */
	private void gotoSupply(OrderDO order) {
		SupplierBaseDO supplier = order.getSupply();
		if(supplier != null && supplier instanceof SupplierOutDO) {
			ActSupplierOutDetail.setSupplyOut(((SupplierOutDO)supplier), true);
			_actShopBuyShop.startActivity(new Intent(_actShopBuyShop, ActSupplierOutDetail.class));
		}
	}
	
	/**
	 * Uses the adapter's day, not the order's. The certificate is cached on the supplier per day.
	 * On a cache miss it is fetched: data is cached and previewed, an empty reply shows a
	 * not-uploaded notice, and a failure shows an error with a button that dials a fixed number.
	 */
	private void clickShowMeatCer(final SupplierBaseDO supply) {
		final int day = _day.getDayValue();
		String meatCer = supply.getMeatCer(day);
		if(meatCer == null) {
			NetBbg.getBbgUi(new StringBuilder("shop/getMeatCers").append("?id=").append(supply.getId())
					.append("&day=").append(day), false, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if(NetBbg.isSuc(msg)) {
								String meatCer = BbgJSONUtil.getString((JSONObject)msg.obj, "data");
								if(meatCer != null) {
									supply.setMeatCers(day, meatCer);
									_actShopBuyShop.showPicPreview(meatCer);
								} else {
									new AlertDialog.Builder(_actShopBuyShop)
									.setTitle(com.vellerix.store.R.string.dialog_alert)
									.setMessage(R.string.unupload_now)
									.setPositiveButton(com.vellerix.store.R.string.known, null)
									.create().show();
								}
							} else {
								new AlertDialog.Builder(_actShopBuyShop)
								.setTitle(com.vellerix.store.R.string.dialog_alert)
								.setMessage(com.vellerix.store.R.string.dm_exception)
								.setNegativeButton(com.vellerix.store.R.string.cancel, null)
								.setPositiveButton(com.vellerix.store.R.string.lg_dbt_bbg, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										MyUtils.call(_actShopBuyShop, "13800000000");
									}
								})
								.create().show();
							}
						}
			});
		} else {
			_actShopBuyShop.showPicPreview(meatCer);
		}
	}
	
	/**
	 * "Later" just closes the dialog. Reject opens the reason dialog, and confirm posts status 71
	 * with no reason.
	 */
	private void showDialogGotGoods(final OrderDO order) {
		new AlertDialog.Builder(_actShopBuyShop)
		.setTitle(com.vellerix.store.R.string.dialog_alert)
		.setMessage(R.string.buy_log_dt_got_goods)
		.setNeutralButton(R.string.opt_later, null)
		.setNegativeButton(R.string.order_status_reject, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialogRejectReason(order);
			}
		})
		.setPositiveButton(com.vellerix.store.R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//71：确认收货
				rqSetStatus(order, (byte)71, null);
			}
		})
		.create().show();
	}
	
	/**
	 * The trimmed reason may be empty, and it is still posted with status 88.
	 */
	private void showDialogRejectReason(final OrderDO order) {
		final EditText et = new EditText(_actShopBuyShop);
		
		new AlertDialog.Builder(_actShopBuyShop)
		.setTitle(R.string.buy_log_dm_reject)
		.setView(et)
		.setNegativeButton(R.string.opt_later, null)
		.setPositiveButton(com.vellerix.store.R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String reason = et.getText().toString().trim();
				
				//88：拒收
				rqSetStatus(order, (byte)88, reason);
			}
		}).create().show();
	}
	
	/**
	 * Sends the order's current status together with the target status. The local order changes
	 * only after the server reports success, followed by a redraw. A failed request leaves the row
	 * as it was, with no message. The order's supplier must be non-null.
	 */
	private void rqSetStatus(final OrderDO order, final byte statusEnd, final String reason) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", order.getId());
		map.put("statusPre", order.getStatus());
		map.put("status", statusEnd);
			
		final SupplierBaseDO supplier = order.getSupply();
		final long uid = MainDO.getIns().getUid();
		map.put("fk", supplier.getId());
		map.put("editor", uid);
		map.put("rqT", supplier.getType());
		map.put("reason", reason);
		
		NetBbg.postBbgUi("shop/setSupplyOrderStatus", map, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(NetBbg.isSuc(msg)) {
					order.setStatus(statusEnd, uid, reason);
					notifyDataSetChanged();
				}
			}
		});
	}
	
	private void showDialogCheck(final OrderDO order, final OgDO goods) {
		LinearLayout ll = new LinearLayout(_actShopBuyShop);
		ll.setOrientation(LinearLayout.VERTICAL);
		final ListView lv = new ListView(_actShopBuyShop);
		lv.setAdapter(new ArrayAdapter(_actShopBuyShop, android.R.layout.simple_list_item_multiple_choice, CheckProblems.CHECK_PROBLEMS));
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		final EditText etReason = new EditText(_actShopBuyShop);
		etReason.setHint("问题说明，非必填");
		// The problem list takes the remaining height with weight 1, and the note field wraps its
		// content below it.
		ll.addView(lv, new LinearLayout.LayoutParams(-1, 0, 1));
		ll.addView(etReason, new LinearLayout.LayoutParams(-1, -2));
		
		final AlertDialog dg = new AlertDialog.Builder(_actShopBuyShop)
			.setTitle(goods.getName())
			.setView(ll)
			.setNegativeButton(com.vellerix.store.R.string.cancel, null)
			.setNeutralButton(R.string.qualified, null)
			.setPositiveButton(com.vellerix.store.R.string.confirm, null)
			.create();
		// getButton returns null until the dialog is shown, so the button listeners can only be
		// replaced after show().
		dg.show();
		
		//按钮监听在show之后设置，以便校验失败时不关闭对话框
		dg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SparseBooleanArray checked = lv.getCheckedItemPositions();
				int code = 0;//勾选问题的位组合
				// getCheckedItemPositions can also hold unticked rows mapped to false, hence the
				// valueAt test. For example, if rows 0 and 2 are ticked and their codes are 1 and
				// 4, code becomes 5.
				for(int i = 0, size = checked.size(); i < size; i++) {
					if(checked.valueAt(i)) code |= CheckProblems.CHECK_CODES[checked.keyAt(i)];
				}
				
				if(code == 0) Toast.makeText(_actShopBuyShop, "请选择检查发现的问题", Toast.LENGTH_SHORT).show();
				else {
					dg.dismiss();
					
					rqAddCheck(order, goods, code, etReason.getText().toString().trim());
				}
			}
		});

		dg.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SparseBooleanArray checked = lv.getCheckedItemPositions();
				int code = 0;//勾选问题的位组合
				for(int i = 0, size = checked.size(); i < size; i++) {
					if(checked.valueAt(i)) code |= CheckProblems.CHECK_CODES[checked.keyAt(i)];
				}
				// Qualified with nothing ticked submits code 0 at once. If problems are ticked,
				// the user must decide which answer is meant before anything is sent.
				if(code == 0) {
					dg.dismiss();
					rqAddCheck(order, goods, 0, etReason.getText().toString().trim());
				} else {
					showDialogQualifiedConfirm(dg, order, goods, code, etReason.getText().toString().trim());
				}
			}
		});
	}
	
	/**
	 * Resolves "qualified" pressed while problems are ticked. Qualified sends code 0 but keeps the
	 * note. Has-problem sends the ticked code. Cancel leaves the check dialog open for editing.
	 */
	private void showDialogQualifiedConfirm(final AlertDialog dgCheck, final OrderDO order, final OgDO goods, final int code, final String reason) {
		new AlertDialog.Builder(_actShopBuyShop)
		.setTitle(goods.getName())
		.setMessage("已勾选检查发现的问题，请确认商品是合格还是有问题")
		.setPositiveButton(R.string.qualified, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dgCheck.dismiss();
				rqAddCheck(order, goods, 0, reason);
			}
		})
		.setNegativeButton(R.string.check_has_problem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dgCheck.dismiss();
				rqAddCheck(order, goods, code, reason);
			}
		})
		.setNeutralButton(com.vellerix.store.R.string.cancel, null)
		.create().show();
	}
	
	/**
	 * Posts the check with a nested ingredient map. The reason key is omitted when the note is
	 * empty. Success shows a toast, and a failure is silent with no retry.
	 */
	private void rqAddCheck(final OrderDO order, final OgDO goods, final int code, final String reason) {
		final MainDO mainDO = MainDO.getIns();
		
		Map<String, Object> map = new HashMap<String, Object>(8);
		
		map.put("uid", mainDO.getUid());		
		map.put("udid", mainDO.getUdid());
		map.put("a", mainDO.getId());
		map.put("b", _actShopBuyShop.getShop().getId());
		map.put("subject", SUBJECT_INGREDIENT);
		map.put("rqT", order.getSupply().getType());
		
		Map<String, Object> ingredient = new HashMap<String, Object>(8);
		ingredient.put("code", code);
		if(reason.length() > 0) ingredient.put("reason", reason);
		ingredient.put("orderid", order.getId());
		ingredient.put("supplier", order.getSupplierId());
		ingredient.put("gid", goods.getGid());
		ingredient.put("name", goods.getName());
		map.put("ingredient", ingredient);
		
		NetBbg.postBbgUi("manageCheck/addCheck", map, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(NetBbg.isSuc(msg)) {
					Toast.makeText(_actShopBuyShop, "检查结果已提交", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * A uid is removed from the in-flight set after any reply, so a failed or nameless lookup is
	 * tried again on a later bind. The whole list is refreshed through the activity, and only when
	 * a name actually arrived.
	 */
	private void rqGetUser(final long uid) {
		if(!userRequesting.contains(uid)) {
			userRequesting.add(uid);
			
			NetBbg.getBbgUi(new StringBuilder("user/user_base_info").append("?uid=").append(uid), false, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(NetBbg.isSuc(msg)) {
						JSONObject jo = BbgJSONUtil.getJSONObject((JSONObject)msg.obj, "data");
						String name = BbgJSONUtil.getString(jo, "name");
		
						mapUser.put(uid, name);
						mapUserTel.put(uid, BbgJSONUtil.getString(jo, "tel"));
						if(name != null) _actShopBuyShop.notifyDataSetChanged();
					}
					userRequesting.remove(uid);
				}
			});
		}
	}
	
	private class ViewHolder {
		TextView tvSupply;
		TextView tvStatus;
		TextView tvStatus2;
		TextView tvAnnex;
		TextView tvTotal;
		TextView tvOrderTime;
		TextView tvGotGoods;
		ListView lvOgs;
	}
	
	/**
	 * Lists the goods of one order. Each row shows amount, price, unit and name, plus a check
	 * button and an optional sub-list of production days or handout time.
	 */
	private class AdapterOg extends BaseAdapter {
		private OgDO[] _ogs;
		private ArrayAdapter<StringBuilder> adapterTimeHandleOut;
		private OrderDO _order;
		
		AdapterOg(OrderDO bean) {
			_order = bean;
			_ogs = bean.getOgs();
			// The handout entry is built only when a handout time exists, and it is shared by all
			// goods rows of this order. It is a single line: the date, the prod label, then the
			// keep-length label with "1" and the day label.
			if(bean.getTimeHandout() > 0) {
				Resources res = _actShopBuyShop.getResources();
				StringBuilder[] sbTimeHandout = {new StringBuilder(MyUtils.getFormatDateNoTime(bean.getTimeHandout()))
					.append(res.getString(R.string.prod)).append(", ").append(res.getString(R.string.keep_len)).append("1").append(res.getString(R.string.day))
				};
				adapterTimeHandleOut = new ArrayAdapter<StringBuilder>(_actShopBuyShop, android.R.layout.simple_spinner_dropdown_item, sbTimeHandout);
			}
		}

		@Override
		public int getCount() {
			return _ogs.length;
		}

		@Override
		public Object getItem(int position) {
			return _ogs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if(v == null) {
				v = _inflater.inflate(R.layout.order_item_goods_detail, null);
				holder = new ViewHolder();
				holder.tvAmount = (TextView)v.findViewById(R.id.oigd_tv_amount);
				holder.tvPrice = (TextView)v.findViewById(R.id.oigd_tv_price);
				holder.tvUnit = (TextView)v.findViewById(R.id.oigd_tv_unit);
				holder.tvName = (TextView)v.findViewById(R.id.oigd_tv_name);
				holder.tvCheck = (TextView)v.findViewById(R.id.oigd_tv_check);
				holder.lvComp = (ListView)v.findViewById(R.id.oigd_lv_comp);
				
				// Set once at inflation, because no bind path ever hides the check button.
				holder.tvCheck.setVisibility(View.VISIBLE);
				
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}
			
			final OgDO goods = _ogs[position];
			holder.tvUnit.setText(goods.getUnitText());
			holder.tvName.setText(goods.getName());
			holder.tvAmount.setText(Integer.toString(goods.getNum()));
			holder.tvPrice.setText(MyUtils.getMoneyWithLabel(goods.getPrice()));
			
			//标记位32：已检查
			if(MyUtils.and(goods.getTag(), 32)) holder.tvCheck.setText(R.string.order_opt_checked);
			else holder.tvCheck.setText(R.string.order_opt_check);
			
			// A production-day list takes precedence over the handout entry. If tag bit 2 is set
			// but the order has no handout time, the adapter field is null and the sub-list is
			// cleared.
			if(goods.getProdDays() != null) {
				holder.lvComp.setAdapter(new ArrayAdapter(_actShopBuyShop, android.R.layout.simple_expandable_list_item_1, goods.getProdDays()));
			} else {
				//标记位2：显示分发时间
				if(MyUtils.and(goods.getTag(), 2)) holder.lvComp.setAdapter(adapterTimeHandleOut);
				else holder.lvComp.setAdapter(null);
			}
			
			// Opening goods detail works only for outside suppliers. The supplier and goods are
			// passed through a static setter before the activity starts.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final SupplierBaseDO supplier = _order.getSupply();
					if(supplier instanceof SupplierOutDO) {
						ActSupplierOutGoodsDetail.setGoods((SupplierOutDO)supplier, new GoodsDO(goods.getGid(), goods.getName()));
						_actShopBuyShop.startActivity(new Intent(_actShopBuyShop, ActSupplierOutGoodsDetail.class));
					}
				}
			});
			// Stays clickable even when the goods are marked checked, so a further check can be
			// submitted.
			holder.tvCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialogCheck(_order, goods);
				}
			});
			
			return v;
		}
		
		private class ViewHolder {
			TextView tvUnit;
			TextView tvAmount;
			TextView tvPrice;
			TextView tvName;
			TextView tvCheck;

			ListView lvComp;
		}
	}
}
