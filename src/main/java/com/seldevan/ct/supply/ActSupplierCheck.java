/*
 * Shows the goods counted in one stock check of a supplier, each with its current count and its
 * previous count. The previous count is green when the two match and red when they differ. Callers
 * must call setSupplier before starting the activity, because init, the BaseActLv hook, reads both
 * static fields. It uses the goods the supplier already holds for that check id, or else requests
 * store/getCheckDetail and stores the parsed array back on the supplier.
 */
package com.seldevan.ct.supply;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.common.R;
import com.seldevan.common.activity.BaseActLv;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.manage.app.MyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActSupplierCheck extends BaseActLv {

	/**
	 * Static state filled by setSupplier; init dereferences both without a null check.
	 */
	private static SupplierInDO _supplier;
	private static CheckDO _check;

	static void setSupplier(SupplierInDO supplier, CheckDO checkDO) {
		_supplier = supplier;
		_check = checkDO;
	}

	private LayoutInflater _inf;
	/**
	 * Null until loaded; the adapter is created only after this is set, so getCount never sees
	 * null.
	 */
	private CheckGoodsDO[] _goodses;

	private int _ctGreen, _ctRed;

	@Override
	protected void init() {
		// The time text and store name are joined with no separator.
		wtb.setText(new StringBuilder(MyUtils.getTimeText(_check.getTime())).append(_check.getStore().getName()));
		_inf = LayoutInflater.from(this);
		_goodses = _supplier.getCheckGoodses(_check.getId());
		Resources res = getResources();
		// Colors are looked up once here instead of on every row bind; green comes from the common
		// R and red from the manage R.
		_ctGreen = res.getColor(R.color.green_wx);
		_ctRed = res.getColor(com.vellerix.manage.R.color.red_dark);

		if (_goodses != null) {
			lv.setAdapter(new AdapterGoods());
		} else {
			rqGetCheckDetail();
		}
	}

	private void rqGetCheckDetail() {
		NetBbg.getBbgUi(new StringBuilder("store/getCheckDetail").append("?st=").append(_supplier.getType()).append("&id=").append(_check.getId()), false,
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (NetBbg.isSuc(msg)) {
							JSONArray ja = BbgJSONUtil.getJSONArray((JSONObject) msg.obj, "data");
							int len = ja.length();
							// Assigned to the field before the adapter is set, since AdapterGoods
							// reads _goodses.
							CheckGoodsDO goodses[] = _goodses = new CheckGoodsDO[len];
							for (int i = 0; i < len; i++) {
								goodses[i] = new CheckGoodsDO(BbgJSONUtil.getJSONObjectAt(ja, i));
							}
							lv.setAdapter(new AdapterGoods());

							// Stored on the supplier under the check id, so reopening the same
							// check takes the cached branch in init.
							_supplier.addCheckGoodses(_check.getId(), goodses);
						}
					}
				});
	}

	private final class AdapterGoods extends BaseAdapter {

		@Override
		public int getCount() {
			return _goodses.length;
		}

		@Override
		public CheckGoodsDO getItem(int position) {
			return _goodses[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int posi, View v, ViewGroup parent) {
			ViewHolder h;
			if (v == null) {
				v = _inf.inflate(com.vellerix.manage.R.layout.supplier_item_goods, null);
				h = new ViewHolder();
				v.setTag(h);

				h.tvName = (TextView) v.findViewById(com.vellerix.manage.R.id.sig_tv_name);
				h.tvStock = (TextView) v.findViewById(com.vellerix.manage.R.id.sig_tv_stock);
				h.tvLabel = (TextView) v.findViewById(com.vellerix.manage.R.id.sig_tv_label);
				h.tvUnit = (TextView) v.findViewById(com.vellerix.manage.R.id.sig_tv_unit);

				h.tvCheckPre = (TextView) v.findViewById(com.vellerix.manage.R.id.sig_tv_check_pre);
				h.tvStockPre = (TextView) v.findViewById(com.vellerix.manage.R.id.sig_tv_stock_pre);
				h.tvUnitPre = (TextView) v.findViewById(com.vellerix.manage.R.id.sig_tv_unit_pre);
				// These labels are the same for every row, so they are set once when the row is
				// inflated.
				h.tvLabel.setText(v.getResources().getString(com.vellerix.manage.R.string.check_log));
				h.tvCheckPre.setText(v.getResources().getString(com.vellerix.manage.R.string.check_pre));

			} else {
				h = (ViewHolder) v.getTag();
			}

			CheckGoodsDO goodsDO = getItem(posi);
			h.tvName.setText(goodsDO.getName());
			h.tvStock.setText(Integer.toString(goodsDO.getNum()));// 修改之后
			h.tvUnit.setText(goodsDO.getUnit());

			h.tvUnitPre.setText(goodsDO.getUnit());
			h.tvStockPre.setText(Integer.toString(goodsDO.getNumPre()));
			// Set on every bind so recycled rows are recolored: num 12 with numPre 12 shows green,
			// while num 12 with numPre 10 shows red.
			h.tvStockPre.setTextColor(goodsDO.getNum() == goodsDO.getNumPre() ? _ctGreen : _ctRed);

			return v;
		}

	}

	private class ViewHolder {
		TextView tvName, tvStock, tvLabel, tvUnit, tvCheckPre, tvStockPre, tvUnitPre;
	}

}
