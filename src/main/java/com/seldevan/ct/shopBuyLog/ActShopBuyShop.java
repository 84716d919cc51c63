/*
 * Shows a shop's supply orders as day rows in one of two modes picked by a radio button, by finish
 * or by order. setShop must run before launch, and the shop and mode are static so they outlive
 * the instance. Switching mode saves the shown rows into the ShopDO cache for the mode being left
 * and loads the other mode's rows; onDestroy saves them back. Loading a day fetches its orders,
 * totals them, attaches suppliers and may add the following day's row.
 */
package com.seldevan.ct.shopBuyLog;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.pic.WdPicPreview;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.AppContext;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.MainDO;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActShopBuyShop extends BaseAct {

	/**
	 * Static, so the last chosen mode is reused the next time the screen opens; true starts in
	 * finish mode.
	 */
	private static boolean _rqByFinish = true;

	/**
	 * With no shop set, onCreate restarts the app instead of building the screen.
	 */
	public static void setShop(DpmDO dpmFather, ShopDO shop) {
		ActShopBuyShop._shop = shop;
		_dpmFather = dpmFather;
	}

	private static DpmDO _dpmFather;
	private static ShopDO _shop;

	@InjectView(id = R.id.sboal_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.sboal_lv)
	private ListView lvDay;
	@InjectView(id = R.id.sboal_wpp)
	private WdPicPreview wpp;
	@InjectView(id = R.id.sboal_rb_finish)
	private RadioButton rbTypeGotGoods;

	private AdapterDay _adapter;

	private List<BeanDay> _listDay;
	private String _urlPre;

	private MainDO _main = MainDO.getIns();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_buy_order_act_list);

		if (_shop == null) {
			MyUtils.restart(this);
		} else {
			wtb.setText(_shop.getNameFull());
			wtb.setTextRight(R.string.link, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies a link made of the configured domain, a fixed print path and the shop
					// id.
					MyUtils.copy(ActShopBuyShop.this, new StringBuilder(AppContext.config.getDomainName()).append("/print/supply/index.html?").append(_shop.getId()));
				}
			});

			rbTypeGotGoods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setTypeChanged(isChecked);
				}
			});
			// Checking the button fires the listener, which runs setTypeChanged(true); the other
			// branch calls it directly.
			if (_rqByFinish) {
				rbTypeGotGoods.setChecked(true);
			} else {
				setTypeChanged(false);
			}
		}
	}

	/**
	 * The first call builds the list and adapter. Later calls save the shown rows as the mode
	 * being left (by order when switching to finish) and refill the same list in place, adding a
	 * today row if the new mode has none.
	 */
	private void setTypeChanged(boolean rqByFinish) {
		_rqByFinish = rqByFinish;
		initUrl(rqByFinish ? (byte) 1 : (byte) 0);
		List<BeanDay> listDay = rqByFinish ? _shop.getOrderDaysByFinish() : _shop.getOrderDaysByOrder();
		if (_listDay != null) {
			if (rqByFinish) {
				_shop.replaceOrderDaysByOrder(_listDay);
			} else {
				_shop.replaceOrderDaysByFinish(_listDay);
			}
		}
		if (_listDay == null) {
			initLvDay(listDay);
		} else {
			_listDay.clear();
			if (listDay.isEmpty()) {
				listDay.add(new BeanDay(System.currentTimeMillis()));
			}
			_listDay.addAll(listDay);
			_adapter.setModeGotGoods(rqByFinish);
			_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Works on a copy. With no rows, a today row is shown, and its orders are requested only after
	 * both supplier loads finish so OrderDO rows can get their supplier; iDayNext 1 points just
	 * past today at index 0.
	 */
	private void initLvDay(List<BeanDay> listDay) {
		_listDay = new ArrayList<BeanDay>(listDay);
		if (_listDay.isEmpty()) {
			final BeanDay today = new BeanDay(System.currentTimeMillis());
			_listDay.add(today);
			_shop.rqSupplier(this, new CallbackBbg() {
				@Override
				public void suc(Object jo) {
					_main.rqSupplierIn(new CallbackBbg() {
						@Override
						public void suc(Object rs) {
							rqGetAll(today, 1);
						}
					});
				}
			});
		}
		log("_dpmFather.getId() = " + _dpmFather.getId() + "--" + _dpmFather.getNameFull() + "==_main.getId()=" + _main.getId());
		// The last flag tells the adapter whether the main id equals _dpmFather's id.
		_adapter = new AdapterDay(this, _listDay, rbTypeGotGoods.isChecked(), _main.getId() == _dpmFather.getId());
		lvDay.setAdapter(_adapter);
	}

	private void initUrl(byte statType) {
		// The prefix ends with "&day=" so rqGetAll only appends the packed day; stat is 1 in
		// finish mode and 0 otherwise.
		_urlPre = new StringBuilder().append("shop/getSupplyOrders?a=").append(_shop.getId()).append("&stat=").append(statType).append("&day=").toString();
	}

	@Override
	public void onBackPressed() {
		// Back first hides an open picture preview and leaves the screen only when it is already
		// hidden.
		if (wpp.getVisibility() == View.GONE) {
			super.onBackPressed();
		} else {
			wpp.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_shop == null) {
			return;
		}
		if (_rqByFinish) {
			_shop.replaceOrderDaysByFinish(_listDay);
		} else {
			_shop.replaceOrderDaysByOrder(_listDay);
		}
	}

	/**
	 * Compares the picked date with the row at posi; equal reloads that row. Above 0: rows after
	 * posi are scanned from the end, a row comparing 0 is reloaded, one comparing 1 gets the new
	 * day inserted after it, and with no hit the day goes right after posi. Otherwise rows before
	 * posi are scanned backward the same way, and with no hit the query_later_than_now toast is
	 * shown.
	 */
	void showDialogDayCheck(final BeanDay monthClicked, final int posi) {
		Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(monthClicked.getTime());
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				int compare = monthClicked.compareTo(year, monthOfYear, dayOfMonth);
				if (compare != 0) {
					List<BeanDay> listMonth = _listDay;
					if (compare > 0) {
						int i = listMonth.size() - 1;
						for (; i > posi; i--) {
							BeanDay month = listMonth.get(i);
							switch (month.compareTo(year, monthOfYear, dayOfMonth)) {
							case 0:
								rqGetAll(month, i + 1);
								return;
							case 1:// 向后插入
								addOtherMonth(new BeanDay(year, monthOfYear, dayOfMonth), i + 1);
								return;
							}
						}
						if (i == posi) {
							addOtherMonth(new BeanDay(year, monthOfYear, dayOfMonth), i + 1);
						}
					} else {
						int i = posi - 1;
						for (; i > -1; i--) {
							BeanDay month = listMonth.get(i);
							switch (month.compareTo(year, monthOfYear, dayOfMonth)) {
							case 0:
								rqGetAll(month, i + 1);
								return;
							case 1:// 向后插入
								addOtherMonth(new BeanDay(year, monthOfYear, dayOfMonth), i + 1);
								return;
							}
						}
						if (i < 0) {
							Toast.makeText(ActShopBuyShop.this, R.string.query_later_than_now, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					query(monthClicked, posi + 1);
				}
			}
		}, cld.get(Calendar.YEAR), cld.get(Calendar.MONTH), cld.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Inserts at posi and loads with iDayNext posi + 1, so rqGetAll finds the new row at iDayNext
	 * - 1.
	 */
	private void addOtherMonth(BeanDay month, int posi) {
		_listDay.add(posi, month);
		rqGetAll(month, posi + 1);
	}

	void query(BeanDay day, int iDayNext) {
		rqGetAll(day, iDayNext);
	}

	private void rqGetAll(final BeanDay day, final int iDayNext) {
		Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(day.getTime());
		NetBbg.getBbgUi(new StringBuilder(_urlPre).append(MyUtils.getDay(cld)), false, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONArray ja = BbgJSONUtil.getJSONArray((JSONObject) msg.obj, "data");
					int len = ja.length();
					int total = 0;
					// Each OrderDO is added to total and linked to its supplier from MainDO before
					// day.set stores both.
					List<OrderDO> orders = new ArrayList<OrderDO>(len);
					for (int i = 0; i < len; i++) {
						JSONObject jo = BbgJSONUtil.getJSONObjectAt(ja, i);
						OrderDO orderDO = new OrderDO(jo);
						orders.add(orderDO);
						total += orderDO.getTotal();
						orderDO.setSupply(_main.getSupplier(orderDO.getSupplierId()));
					}
					day.set(orders, total);
					// Appends getNext() after the last row. Before another row, getNext() is
					// inserted when that row compares below the time one day (86,400,000 ms)
					// earlier.
					// Rows are only added while day is still at iDayNext - 1 in the shown list.
					if (iDayNext <= _listDay.size() && _listDay.get(iDayNext - 1) == day) {
						if (iDayNext == _listDay.size()) {
							_listDay.add(day.getNext());
						} else {
							BeanDay dayNext = _listDay.get(iDayNext);
							int compare = dayNext.compareTo(day.getTime() - 86400000);
							if (compare < 0) {
								_listDay.add(iDayNext, day.getNext());
							}
						}
					}
					// Refreshes whenever the request succeeds, even when no row was added.
					_adapter.notifyDataSetChanged();
				}
			}
		});
	}

	void showPicPreview(String pics) {
		wpp.set(new String[] { "ce" }, pics, false);
	}

	void notifyDataSetChanged() {
		_adapter.notifyDataSetChanged();
	}

	final ShopDO getShop() {
		return _shop;
	}

}
