/*
 * Lists every supplier from the LogicSupply singleton in one list: stores, then inner, outer and
 * store-low. On create it shows the lists LogicSupply already holds, or else requests
 * org/getSuppliersManage with MainDO's id, stores the four parsed lists in LogicSupply and shows
 * them. Tapping a row hands that supplier to ActSupplierInDetail through a static setter. The add
 * button opens ActAddSupplier, and on RESULT_OK the list is rebuilt from LogicSupply.
 */
package com.seldevan.ct.supply;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.MainDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActSupplier extends BaseAct {

	@InjectView(id = R.id.sa_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.sa_lv_supply)
	private ListView lvSuppliers;
	/**
	 * A shared singleton, so supplier lists loaded here outlive this activity and let later visits
	 * skip the request.
	 */
	private LogicSupply _logic = LogicSupply.getIns();
	private ArrayAdapter<SupplierInDO> _adapterSupplier;
	/**
	 * Backing list of _adapterSupplier; it must stay the same instance, which is why showSupplier
	 * clears and refills it.
	 */
	private List<SupplierInDO> _suppliers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_act);
		wtb.setText(R.string.supply_title);
		wtb.setTextRight(R.string.add1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ActSupplier.this, ActAddSupplier.class), 0);
			}
		});

		_suppliers = new ArrayList<SupplierInDO>();
		// ArrayAdapter with simple_list_item_1 shows each SupplierInDO through its toString.
		_adapterSupplier = new ArrayAdapter<SupplierInDO>(this, android.R.layout.simple_list_item_1, _suppliers);
		lvSuppliers.setAdapter(_adapterSupplier);

		lvSuppliers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
				ActSupplierInDetail.setSupplier(_suppliers.get(posi));

				Intent intent = new Intent(ActSupplier.this, ActSupplierInDetail.class);
				startActivity(intent);
			}
		});

		if (_logic.isSuppliersInited()) {
			showSupplier();
		} else {
			rqSupplier();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Rebuilds only from LogicSupply and sends no new request.
			showSupplier();
		}
	}

	private void rqSupplier() {

		NetBbg.getBbgUi(new StringBuilder("org/getSuppliersManage").append("?id=").append(MainDO.getIns().getId()), false, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONObject jo = BbgJSONUtil.getJSONObject((JSONObject) msg.obj, "data");
					JSONArray jaOut, jaIn;
					// Whether "inner" and "outer" are present decides both the source array and
					// the has_per flag; if "inner" is absent, "innerUp" is parsed with has_per
					// false, while "store" and "storeLow" are always parsed with true.
					jaIn = BbgJSONUtil.getJSONArray(jo, "inner");
					jaOut = BbgJSONUtil.getJSONArray(jo, "outer");

					// without "inner"/"outer" fall back to the "Up" lists, which carry no permission
					_logic.setSuppliers(getRs(BbgJSONUtil.getJSONArray(jo, "store"), true), getRs(jaIn != null ? jaIn : BbgJSONUtil.getJSONArray(jo, "innerUp"),
							jaIn != null), getRs(jaOut != null ? jaOut : BbgJSONUtil.getJSONArray(jo, "outerUp"), jaOut != null),
							getRs(BbgJSONUtil.getJSONArray(jo, "storeLow"), true));

					showSupplier();
				}
			}

			// A missing array yields an empty list, so setSuppliers gets a list for all four
			// groups.
			private List<SupplierInDO> getRs(JSONArray ja, boolean has_per) {
				List<SupplierInDO> ds;
				if (ja == null) {
					ds = new ArrayList<SupplierInDO>();
				} else {
					int len = ja.length();
					ds = new ArrayList<SupplierInDO>(len);
					for (int i = 0; i < len; i++) {
						ds.add(new SupplierInDO(BbgJSONUtil.getJSONObjectAt(ja, i), has_per));
					}
				}
				return ds;
			}
		});
	}

	/**
	 * The order of these addAll calls is the order the groups appear on screen.
	 */
	private void showSupplier() {
		_suppliers.clear();
		_suppliers.addAll(_logic.getStores());
		_suppliers.addAll(_logic.getInners());
		_suppliers.addAll(_logic.getOuters());
		_suppliers.addAll(_logic.getStoreLows());
		_adapterSupplier.notifyDataSetChanged();
	}
}
