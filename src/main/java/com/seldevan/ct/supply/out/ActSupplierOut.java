/*
 * Shows a department's outbound suppliers as a list, with two modes: a text search over names and
 * a check mode that filters on supplier type, category, certificates, factory, inspection, goods
 * count and recent orders. The department comes from the static _dpm, which setDpm must set before
 * launch. showSupplier keeps the full list in _suppliersAll and the visible subset in _suppliers,
 * and both list adapters wrap _suppliers, so each filter refills it in place and then notifies.
 * Check mode first merges per-supplier data from org/checkSupplier into the supplier objects, then
 * showSuppliersCheck runs the error or right filters and then the shared ones.
 */
package com.seldevan.ct.supply.out;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.ct.supply.WdSupplyCtg;
import com.seldevan.manage.app.AppContext;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.DpmDOInBase;
import com.seldevan.manage.app.LogicCerType;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.SharedPref;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActSupplierOut extends BaseAct {
	/**
	 * Static, so it is shared by every instance; onCreate requests suppliers only when it is
	 * non-null, yet the sort, check and refresh paths dereference it without a check.
	 */
	private static DpmDO _dpm;
	/**
	 * True while the check panel is shown; it decides how sorting, refreshing and the option
	 * toggle treat _suppliers.
	 */
	private boolean _checkMode;
	/**
	 * Whether the title shows the supplier count instead of the fixed title; the title click saves
	 * it to SharedPref.
	 */
	private boolean _showSuppliersNum;
	/**
	 * Unit suffix for the count title, loaded in showSupplier before the first showTitle call that
	 * uses it.
	 */
	private String _unitJia;

	/**
	 * The list object handed over by the DpmDO callback; sorting and every check filter start from
	 * it, and check filters only ever work on a clone of it.
	 */
	private ArrayList<SupplierOutDO> _suppliersAll;
	/**
	 * Created once in showSupplier and never reassigned afterwards, because _adapterSupplier and
	 * the check adapter both hold this same object.
	 */
	private ArrayList<SupplierOutDO> _suppliers;
	private ArrayAdapter<SupplierOutDO> _adapterSupplier;
	@InjectView(id = R.id.sa_wtb)
	private WdTopBar wtb;

	@InjectView(id = R.id.sa_et_search)
	private EditText etSearch;

	@InjectView(id = R.id.sa_cb_name)
	private CheckBox cbName;
	@InjectView(id = R.id.sa_cb_addr)
	private CheckBox cbAddr;
	@InjectView(id = R.id.sa_rg_sort)
	private RadioGroup rgSort;
	@InjectView(id = R.id.sa_rb_sort_customer_num)
	private RadioButton rbOrderByCustomerNum;
	@InjectView(id = R.id.sa_rb_sort_time_begin)
	private RadioButton rbOrderByTimeBegin;
	@InjectView(id = R.id.sa_rb_sort_time_sold)
	private RadioButton rbOrderByTimeSold;// 交易时间

	@InjectView(id = R.id.sa_wsc)
	private WdSupplyCtg wdCtg;

	@InjectView(id = R.id.sa_cb_wholesale)
	private CheckBox cbWholesale;
	@InjectView(id = R.id.sa_cb_chain)
	private CheckBox cbChain;
	@InjectView(id = R.id.sa_cb_factory)
	private CheckBox cbFactory;
	@InjectView(id = R.id.sa_cb_workshow)
	private CheckBox cbWorkshop;

	@InjectView(id = R.id.sa_lv_supply)
	private ListView lvSuppliers;

	// check mode
	private AdapterCheck _adapterSupplerCheckMode;
	@InjectView(id = R.id.sa_bt_check)
	private Button btCheck;
	@InjectView(id = R.id.sa_rb_perfact)
	private RadioButton rbPerfact;
	@InjectView(id = R.id.sa_rb_error)
	private RadioButton rbHasError;
	@InjectView(id = R.id.sa_cb_cer_id)
	private CheckBox cbCerId;
	@InjectView(id = R.id.sa_rg_id)
	private RadioGroup rgId;
	@InjectView(id = R.id.sa_rb_id_unupload)
	private RadioButton rbIdUnupload;
	@InjectView(id = R.id.sa_rb_id_upload)
	private RadioButton rbIdUpload;

	/**
	 * 证书类型列表
	 */
	private LogicCerType _logicCerType;

	@InjectView(id = R.id.sa_lv_cer)
	private ListView lvCer;
	/**
	 * 已选中的证书类型
	 */
	private byte[] _cerTypesChecked;
	@InjectView(id = R.id.sa_rg_cer)
	private RadioGroup rgCer;
	@InjectView(id = R.id.sa_rb_cer_no)
	private RadioButton rbCerNo;
	@InjectView(id = R.id.sa_rb_cer_one)
	private RadioButton rbCerOne;
	@InjectView(id = R.id.sa_rb_cer_all)
	private RadioButton rbCerAll;

	@InjectView(id = R.id.sa_cb_check_factory)
	private CheckBox cbCheckFactory;
	@InjectView(id = R.id.sa_rg_factory)
	private RadioGroup rgFactory;
	@InjectView(id = R.id.sa_rb_factory_no)
	private RadioButton rbFactoryNo;
	@InjectView(id = R.id.sa_rb_factory_has)
	private RadioButton rbFactoryHas;

	@InjectView(id = R.id.sa_cb_inspection)
	private CheckBox cbInspection;
	@InjectView(id = R.id.sa_rg_inspection)
	private RadioGroup rgInspection;
	@InjectView(id = R.id.sa_rb_inspection_no)
	private RadioButton rbInspctionNo;
	@InjectView(id = R.id.sa_rb_inspection_all)
	private RadioButton rbInspectionAll;

	@InjectView(id = R.id.sa_cb_check_goods)
	private CheckBox cbGoods;
	@InjectView(id = R.id.sa_rg_goods)
	private RadioGroup rgGoods;
	@InjectView(id = R.id.sa_rb_goods_no)
	private RadioButton rbGoodsNo;
	@InjectView(id = R.id.sa_rb_goods_has)
	private RadioButton rbGoodsHas;

	@InjectView(id = R.id.sa_rg_sold)
	private RadioGroup rgSold;

	@InjectView(id = R.id.sa_sv)
	private ScrollView sv;

	@InjectView(id = R.id.sa_v_check)
	private View vCheck;
	@InjectView(id = R.id.sa_v_search)
	private View vSearch;

	/**
	 * Cutoff from getDayHalfYear cached in showSupplier, so checkSold splits suppliers at the same
	 * boundary the first list used.
	 */
	private int _dayHalfYear;

	/**
	 * Must run before the activity starts, since onCreate reads the field at once.
	 */
	public static void setDpm(DpmDO dpm) {
		ActSupplierOut._dpm = dpm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_act);

		// Without the saved preference the fixed title is shown; with it, the count title appears
		// once suppliers arrive.
		if (SharedPref.getIns().isShowSupplierNum())
			_showSuppliersNum = true;
		else
			wtb.setText(R.string.supply_title_out);

		if (_dpm != null) {
			// The callback result is cast to ArrayList<SupplierOutDO>; refresh makes the same call
			// with true instead of false.
			_dpm.rqSupplier(false, new CallbackBbg() {
				@Override
				public void suc(Object jo) {
					showSupplier((ArrayList<SupplierOutDO>) jo);
				}
			});
		}
		// Tapping the title toggles count display; turning it on shows the size of the current
		// _suppliers.
		wtb.setOnClickListenerTitle(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_showSuppliersNum = !_showSuppliersNum;
				if (_showSuppliersNum)
					showTitle(_suppliers);
				else
					wtb.setText(R.string.supply_title_out);

				SharedPref.getIns().saveShowSupplierNum(_showSuppliersNum);
			}
		});

		// onClickCallback also sends the same button id to clickCheck.
		btCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCheck();
			}
		});
	}

	/**
	 * Subtracts 15768000000 ms (182.5 days) from now and turns it into a day value with
	 * MyUtils.getDay; suppliers whose last-order day is strictly greater count as ordering within
	 * half a year.
	 */
	private int getDayHalfYear() {
		// 获取当前时间半年前的日期
		Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(cld.getTimeInMillis() - 15768000000L);
		return MyUtils.getDay(cld);
	}

	@SuppressWarnings("unchecked")
	private void showSupplier(ArrayList<SupplierOutDO> suppliers) {
		_unitJia = getString(R.string.unit_jia);
		showTitle(suppliers);
		wtb.setTextRight(R.string.tools, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogOpt();
			}
		});

		_suppliersAll = suppliers;
		_suppliers = new ArrayList<SupplierOutDO>();

		// Alias for _suppliers, so the loop fills the displayed list; with cutoff D, a supplier
		// last ordering on day D is left out.
		ArrayList<SupplierOutDO> suppliersHalfYear = _suppliers;
		// 半年内有订单的供货商显示在列表中
		int dayHalfYear = getDayHalfYear();
		_dayHalfYear = dayHalfYear;
		int len = suppliers.size();
		for (int i = 0; i < len; i++) {
			if (suppliers.get(i).getDayLastOrder() > dayHalfYear)
				suppliersHalfYear.add(suppliers.get(i));
		}
		// Overwrites the count shown by the first showTitle, so the title counts only the
		// half-year subset.
		showTitle(suppliersHalfYear);

		// The adapter wraps _suppliers itself, so later in-place changes appear after
		// notifyDataSetChanged.
		_adapterSupplier = new ArrayAdapter<SupplierOutDO>(this, android.R.layout.simple_list_item_1,
				(List<SupplierOutDO>) _suppliers);
		lvSuppliers.setAdapter(_adapterSupplier);

		lvSuppliers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked supplier is handed over statically before the detail screen starts;
				// position indexes _suppliers, which backs whichever adapter is current.
				ActSupplierOutDetail.setSupplyOut(_suppliers.get(position), true);
				Intent intent = new Intent(ActSupplierOut.this, ActSupplierOutDetail.class);
				startActivity(intent);
			}
		});

		// Every text change refilters at once from the full list.
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				search(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling the name box refilters only while the address box is checked; the
				// address box refilters when the department already has address data and otherwise
				// shows a notice.
				switch (buttonView.getId()) {
				case R.id.sa_cb_name:
					if (cbAddr.isChecked())
						search(etSearch.getText());
					break;
				case R.id.sa_cb_addr:
					if (_dpm.hasRqSupplierAddr()) {
						search(etSearch.getText());
					} else
						rqGetAddr();
					break;
				}
			}
		};
		cbName.setOnCheckedChangeListener(checkedChangeListener);
		cbAddr.setOnCheckedChangeListener(checkedChangeListener);

		// The check state is restored from SupplierOutDO's static criterion, which then drives the
		// Comparable sort of the suppliers.
		rgSort.check(SupplierOutDO.getSortCriteria());
		rgSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SupplierOutDO.setSortCriteria(checkedId);
				Collections.sort(_suppliersAll);

				// In check mode the filtered list is sorted in place; otherwise _suppliers is
				// refilled with the whole sorted list, so the half-year subset and any search text
				// no longer limit it.
				if (_checkMode) {
					Collections.sort(_suppliers);
					if (_adapterSupplerCheckMode != null)
						_adapterSupplerCheckMode.notifyDataSetChanged();
					else
						_adapterSupplier.notifyDataSetChanged();
				} else {
					_suppliers.clear();
					_suppliers.addAll(_suppliersAll);
					_adapterSupplier.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 只能在显示搜索列表状态下进行调用
	 * 
	 * @param s
	 */
	private void search(CharSequence s) {
		// Documented to run only while the search list is shown, because it notifies
		// _adapterSupplier. Matching uses String.contains, so it is case-sensitive: "ab" matches
		// "cabin" but not "AB". Empty text restores every supplier.
		ArrayList<SupplierOutDO> suppliers = _suppliers;
		suppliers.clear();

		ArrayList<SupplierOutDO> suppliersAll = _suppliersAll;
		if (s.length() != 0) {
			if (cbAddr.isChecked())
				if (cbName.isChecked()) {
					// TODO 检索地址
				} else {
					// TODO 仅检索地址
				}
			int len = suppliersAll.size();
			for (int i = 0; i < len; i++) {
				if (suppliersAll.get(i).getName().contains(s))
					suppliers.add(suppliersAll.get(i));
			}
			_adapterSupplier.notifyDataSetChanged();
		} else {
			suppliers.addAll(suppliersAll);
			_adapterSupplier.notifyDataSetChanged();
		}
	}

	private void rqGetAddr() {
		// Only shows a dialog; no request is made.
		MyUtils.showDialogRsNoCodeBbg(this,
				"暂时只支持按供货商名称搜索，如需要按地址搜索，请联系示例商城开通");
	}

	/**
	 * The index of each entry in opts is the which value handled below: 0 link, 1 check mode
	 * toggle, 2 refresh.
	 */
	private void showDialogOpt() {
		Resources res = getResources();
		String[] opts = { res.getString(R.string.link),
				res.getString(R.string.supply_check), res.getString(R.string.refresh) };
		new AlertDialog.Builder(this).setItems(opts, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Builds a link from the configured server address and the MainDO id and copies
				// it.
				case 0:
					// 复制pc版供货商页面链接
					MyUtils.copy(ActSupplierOut.this,
							new StringBuilder(AppContext.config.getIp())
									.append("/pc/supply/index.html?")
									.append(MainDO.getIns().getId()));
					break;
				case 1:
					// Leaving check mode drops the check adapter so the next check builds a new
					// one, restores the plain adapter and refills _suppliers from the search box.
					if (_checkMode) {
						_checkMode = false;
						vCheck.setVisibility(View.GONE);
						vSearch.setVisibility(View.VISIBLE);
						// 恢复普通列表
						_adapterSupplerCheckMode = null;
						lvSuppliers.setAdapter(_adapterSupplier);
						search(etSearch.getText());
						showTitle(_suppliers);
					} else {
						// Entering check mode only shows the panel and wires listeners; the list
						// changes when a check runs.
						_checkMode = true;
						vCheck.setVisibility(View.VISIBLE);
						vSearch.setVisibility(View.GONE);
						showAsCheckMode();
					}
					break;
				case 2:
					refresh();
					break;
				}
			}
		}).create().show();
	}

	/**
	 * The dialog is dismissed only in the success callback. In check mode the check is rerun;
	 * otherwise _suppliers is refilled with the whole result.
	 */
	private void refresh() {
		final DialogProgressBbg dg = new DialogProgressBbg(ActSupplierOut.this, R.string.refresh);
		_dpm.rqSupplier(true, new CallbackBbg() {
			@Override
			public void suc(Object rs) {
				if (_checkMode) {
					clickCheck();
				} else {
					_suppliers.clear();
					_suppliers.addAll((ArrayList<SupplierOutDO>) rs);
					lvSuppliers.setAdapter(_adapterSupplier);
					_adapterSupplier.notifyDataSetChanged();
				}
				dg.dismiss();
			}
		});
	}

	/**
	 * _cerTypesChecked stays null until AdapterCer is built after the certificate types load, so
	 * each entry before then reloads the types and resets the listeners.
	 */
	private void showAsCheckMode() {
		if (_cerTypesChecked == null) {
			// 加载证书类型
			_logicCerType = LogicCerType.getIns();
			_logicCerType.getCerType(new CallbackBbg() {
				@Override
				public void suc(Object rs) {
					lvCer.setAdapter(new AdapterCer());
				}
			});

			// 加载供货商对应实体信息
			MainDO.getIns().rqGetAllOrgs(new CallbackBbg() {
				@Override
				public void suc(Object rs) {
				}
			});

			// Each option checkbox shows or hides its own radio group.
			CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					switch (buttonView.getId()) {
					case R.id.sa_cb_cer_id:
						rgId.setVisibility(isChecked ? View.VISIBLE : View.GONE);
						break;
					case R.id.sa_cb_check_factory:
						rgFactory.setVisibility(isChecked ? View.VISIBLE : View.GONE);
						break;
					case R.id.sa_cb_inspection:
						rgInspection.setVisibility(isChecked ? View.VISIBLE : View.GONE);
						break;
					case R.id.sa_cb_check_goods:
						rgGoods.setVisibility(isChecked ? View.VISIBLE : View.GONE);
						break;
					}
				}
			};
			cbCerId.setOnCheckedChangeListener(checkedChangeListener);
			cbCheckFactory.setOnCheckedChangeListener(checkedChangeListener);
			cbInspection.setOnCheckedChangeListener(checkedChangeListener);
			cbGoods.setOnCheckedChangeListener(checkedChangeListener);

			rbHasError.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Moves every group to the option that belongs to the chosen mode and hides
					// the other one. Error mode offers only "no certificate". When leaving error
					// mode, a selection on the now-hidden rbCerNo is moved to rbCerOne. The list
					// is filtered again afterwards, once a check has collected the customers.
					if (isChecked) {
						// id
						changeVisible(rbIdUnupload, rbIdUpload);
						// factory
						changeVisible(rbFactoryNo, rbFactoryHas);
						// inspection
						changeVisible(rbInspctionNo, rbInspectionAll);
						// goods num
						changeVisible(rbGoodsNo, rbGoodsHas);
						// cer
						rbCerNo.setVisibility(View.VISIBLE);
						rbCerNo.setChecked(true);
						rbCerOne.setVisibility(View.GONE);
						rbCerAll.setVisibility(View.GONE);
					} else {
						// id
						changeVisible(rbIdUpload, rbIdUnupload);
						// factory
						changeVisible(rbFactoryHas, rbFactoryNo);
						// inspection
						changeVisible(rbInspectionAll, rbInspctionNo);
						// goods num
						changeVisible(rbGoodsHas, rbGoodsNo);
						// cer
						rbCerNo.setVisibility(View.GONE);
						if (rbCerNo.isChecked())
							rbCerOne.setChecked(true);
						rbCerOne.setVisibility(View.VISIBLE);
						rbCerAll.setVisibility(View.VISIBLE);
					}
					// Refiltering is possible only after the first check has built the check
					// adapter.
					if (_adapterSupplerCheckMode != null)
						showSuppliersCheck();
				}

				// Checking rbVisible inside its RadioGroup also unchecks the partner being hidden.
				void changeVisible(RadioButton rbVisible, RadioButton rbGone) {
					rbVisible.setVisibility(View.VISIBLE);
					rbVisible.setChecked(true);
					rbGone.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Only the check button id is handled; it runs clickCheck like the listener set in onCreate.
	 */
	public void onClickCallback(View v) {
		switch (v.getId()) {
		case R.id.sa_bt_check:
			clickCheck();
			break;
		}
	}

	/**
	 * 检查供货商基本信息，
	 * <ul>
	 * 基本信息全则为正常
	 * <li>实名证书</li>
	 * <li>厂房（批发、连锁至少一个）</li>
	 * <li>品控</li>
	 * <li>商品上架数</li>
	 * <li>经营品种或证书</li>
	 * </ul>
	 * 
	 */
	private void clickCheck() {
		// With check data already loaded, only this department's customers are collected again
		// before filtering. Otherwise the main organisation requests at once, while any other
		// department loads its orgs first. rqGetSupplyAllInfo's handler dismisses the dialog.
		if (_dpm.hasRqSupplierCheck()) {
			// 上级部门已检查过时，仍需归集本部门的客户
			for (SupplierOutDO supplier : _suppliersAll)
				supplier.addCustomersForCheck(_dpm.getId(), _dpm.getDpms());
			showSuppliersCheck();
		} else {
			final DialogProgressBbg dg = new DialogProgressBbg(ActSupplierOut.this,
					com.vellerix.store.R.string.loading);
			if (_dpm.getId() == MainDO.getIns().getId())
				rqGetSupplyAllInfo(dg);
			else {
				_dpm.rqGetAllOrgs(new CallbackBbg() {
					@Override
					public void suc(Object rs) {
						rqGetSupplyAllInfo(dg);
					}
				});
			}
		}
	}

	/**
	 * Sorts supplier ids by type into four comma lists, e.g. ids 5 and 9 of type 10 give chains
	 * ",5,9", sent as "5,9" after substring(1). Any type other than 10, 11 and 12 goes to ws,
	 * together with 8. Empty groups are not sent. Customers are collected per supplier along the
	 * way.
	 */
	private void rqGetSupplyAllInfo(final DialogProgressBbg dg) {
		Map<String, Object> rqMap = new HashMap<String, Object>();

		final StringBuilder ws = new StringBuilder();
		final StringBuilder chains = new StringBuilder();
		final StringBuilder factories = new StringBuilder();
		final StringBuilder workshops = new StringBuilder();
		final ArrayList<SupplierOutDO> suppliers = _suppliersAll;
		final List<DpmDOInBase> dpmChildren = _dpm.getDpms();
		long did = _dpm.getId();
		int len = suppliers.size();
		for (int i = 0; i < len; i++) {
			SupplierOutDO supplier = suppliers.get(i);
			StringBuilder sb;
			switch (supplier.getType()) {
			case 8:
				sb = ws;
				break;
			case 10:
				sb = chains;
				break;
			case 11:
				sb = factories;
				break;
			case 12:
				sb = workshops;
				break;
			default:
				sb = ws;
				break;
			}
			sb.append(",").append(supplier.getId());

			// 同时添加子客户信息
			supplier.addCustomersForCheck(did, dpmChildren);
		}
		if (ws.length() > 0)
			rqMap.put("ws", ws.substring(1));
		if (chains.length() > 0)
			rqMap.put("chains", chains.substring(1));
		if (factories.length() > 0)
			rqMap.put("factories", factories.substring(1));
		if (workshops.length() > 0)
			rqMap.put("workshops", workshops.substring(1));

		// On success the department is marked as checked, so the next clickCheck skips this
		// request. Each response row is [supplierId, value] and is merged into the matching
		// supplier. The dialog is dismissed whether or not the call succeeds.
		NetBbg.postBbgUi("org/checkSupplier", rqMap, false, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONObject jo = BbgJSONUtil.getJSONObject((JSONObject) msg.obj, "data");
					_dpm.setRqSupplierCheck();
					// ctg
					ArrayList<SupplierOutDO> suppliers = _suppliersAll;
					JSONObject joCtg = BbgJSONUtil.getJSONObject(jo, "ctg");
					parseCtg(suppliers, BbgJSONUtil.getJSONArray(joCtg, "ws"));
					parseCtg(suppliers, BbgJSONUtil.getJSONArray(joCtg, "chains"));
					parseCtg(suppliers, BbgJSONUtil.getJSONArray(joCtg, "factories"));
					parseCtg(suppliers, BbgJSONUtil.getJSONArray(joCtg, "workshops"));
					// cer
					parseCers(suppliers, BbgJSONUtil.getJSONArray(jo, "cers"));

					// factory
					JSONObject joFactory = BbgJSONUtil.getJSONObject(jo, "factory");
					// Factory data covers only the ws and chains groups, and the factory filters
					// judge only types 8 and 10.
					parseFactory(suppliers, BbgJSONUtil.getJSONArray(joFactory, "ws"));
					parseFactory(suppliers, BbgJSONUtil.getJSONArray(joFactory, "chains"));
					// inspection
					JSONObject joInspection = BbgJSONUtil.getJSONObject(jo, "inspection");
					parseInspection(suppliers, BbgJSONUtil.getJSONArray(joInspection, "ws"));
					parseInspection(suppliers, BbgJSONUtil.getJSONArray(joInspection, "chains"));
					parseInspection(suppliers, BbgJSONUtil.getJSONArray(joInspection, "factories"));
					parseInspection(suppliers, BbgJSONUtil.getJSONArray(joInspection, "workshops"));
					// goods num
					JSONObject joGoodsNum = BbgJSONUtil.getJSONObject(jo, "goodsNum");
					parseGoods(suppliers, BbgJSONUtil.getJSONArray(joGoodsNum, "ws"));
					parseGoods(suppliers, BbgJSONUtil.getJSONArray(joGoodsNum, "chains"));
					parseGoods(suppliers, BbgJSONUtil.getJSONArray(joGoodsNum, "factories"));
					parseGoods(suppliers, BbgJSONUtil.getJSONArray(joGoodsNum, "workshops"));

					showSuppliersCheck();
				}
				dg.dismiss();
			}

			// Sets each listed supplier's category from the row's second element; rows that fail
			// to parse are printed and skipped.
			void parseCtg(ArrayList<SupplierOutDO> suppliers, JSONArray ja) {
				if (ja != null) {
					int len = ja.length();
					for (int i = 0; i < len; i++) {
						try {
							JSONArray jaTmp = ja.getJSONArray(i);
							SupplierOutDO supplier = getSupplier(suppliers, jaTmp.getLong(0));
							supplier.setCtg(jaTmp.getInt(1));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Maps the certificate byte id through _logicCerType, which showAsCheckMode assigns,
			// and appends the result to the supplier's certificates.
			void parseCers(ArrayList<SupplierOutDO> suppliers, JSONArray ja) {
				if (ja != null) {
					LogicCerType logicCerType = _logicCerType;
					int len = ja.length();
					for (int i = 0; i < len; i++) {
						try {
							JSONArray jaTmp = ja.getJSONArray(i);
							SupplierOutDO supplier = getSupplier(suppliers, jaTmp.getLong(0));
							supplier.addCer(logicCerType.getType((byte) jaTmp.getInt(1)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Stores the factory count, narrowed to short.
			void parseFactory(ArrayList<SupplierOutDO> suppliers, JSONArray ja) {
				if (ja != null) {
					int len = ja.length();
					for (int i = 0; i < len; i++) {
						try {
							JSONArray jaTmp = ja.getJSONArray(i);
							SupplierOutDO supplier = getSupplier(suppliers, jaTmp.getLong(0));
							supplier.setFactoryNum((short) jaTmp.getInt(1));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Stores the number of missing inspections; a value above zero fails the inspection
			// filters.
			void parseInspection(ArrayList<SupplierOutDO> suppliers, JSONArray ja) {
				if (ja != null) {
					int len = ja.length();
					for (int i = 0; i < len; i++) {
						try {
							JSONArray jaTmp = ja.getJSONArray(i);
							SupplierOutDO supplier = getSupplier(suppliers, jaTmp.getLong(0));
							supplier.setInspectionLackNum((short) jaTmp.getInt(1));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Stores the goods count; a value below one fails the goods filters.
			void parseGoods(ArrayList<SupplierOutDO> suppliers, JSONArray ja) {
				if (ja != null) {
					int len = ja.length();
					for (int i = 0; i < len; i++) {
						try {
							JSONArray jaTmp = ja.getJSONArray(i);
							SupplierOutDO supplier = getSupplier(suppliers, jaTmp.getLong(0));
							supplier.setGoodsNum((short) jaTmp.getInt(1));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Linear search by id; returns null when no supplier has that id.
			SupplierOutDO getSupplier(ArrayList<SupplierOutDO> suppliers, long id) {
				int len = suppliers.size();
				for (int i = 0; i < len; i++) {
					if (suppliers.get(i).getId() == id)
						return suppliers.get(i);
				}
				return null;
			}
		});
	}

	/**
	 * Works on a shallow clone of _suppliersAll, so removals never shrink the full list. In error
	 * mode each error filter moves failing suppliers out of the clone into rs, giving a union with
	 * no repeats: goods and inspection checks on A (no goods), B (missing inspection) and C give
	 * rs [A, B]. In right mode the filters narrow the clone itself. Type, category and sold
	 * filters then narrow rs in both modes.
	 */
	private void showSuppliersCheck() {
		if (_adapterSupplerCheckMode == null) {
			_adapterSupplerCheckMode = new AdapterCheck(ActSupplierOut.this, _suppliers, _dpm
					.getId());
			lvSuppliers.setAdapter(_adapterSupplerCheckMode);
		}

		ArrayList<SupplierOutDO> suppliers = (ArrayList<SupplierOutDO>) _suppliersAll.clone();
		ArrayList<SupplierOutDO> rs;
		boolean checked = false;

		if (rbHasError.isChecked()) {
			rs = new ArrayList<SupplierOutDO>(suppliers.size());

			if (errorGoodsNum(rs, suppliers))
				checked = true;
			if (errorInspection(rs, suppliers))
				checked = true;
			if (errorFactory(rs, suppliers))
				checked = true;

			if (errorCerId(rs, suppliers))
				checked = true;
			if (errorCer(rs, suppliers))
				checked = true;

			// With no error filter active, everyone is kept so the shared filters below still have
			// a list to narrow.
			if (!checked) {
				rs.addAll(suppliers);
				checked = true;
			}
		} else {
			rs = suppliers;

			if (rightGoodsNum(rs))
				checked = true;
			if (rightInspection(rs))
				checked = true;
			if (rightFactory(rs))
				checked = true;

			if (rightCerId(rs))
				checked = true;
			if (rightCer(rs))
				checked = true;
		}

		if (rightType(rs))
			checked = true;

		if (rightCtg(rs))
			checked = true;

		if (checkSold(rs))
			checked = true;

		if (!checked)
			rs = suppliers;

		updateSupplierList(rs);
		// Scrolls the outer ScrollView by the list's top so the results come into view.
		sv.smoothScrollBy(0, lvSuppliers.getTop());
	}

	/**
	 * Collects the checked type codes; wholesale and factory give [8, 11], with i ending at 1 and
	 * a copy of length 2. Suppliers with other types are removed, iterating backwards so removals
	 * don't shift unvisited items. With no box checked nothing is filtered and false is returned.
	 */
	private boolean rightType(ArrayList<SupplierOutDO> rs) {
		byte[] types = new byte[4];
		int i = -1;
		if (cbWholesale.isChecked())
			types[++i] = 8;
		if (cbChain.isChecked())
			types[++i] = 10;
		if (cbFactory.isChecked())
			types[++i] = 11;
		if (cbWorkshop.isChecked())
			types[++i] = 12;

		if (i >= 0) {
			types = Arrays.copyOf(types, ++i);
			for (int j = rs.size() - 1; j >= 0; j--)
				if (unexist(types, rs.get(j).getType()))
					rs.remove(j);
			return true;
		}
		return false;
	}

	private boolean unexist(byte[] types, byte type) {
		int len = types.length;
		for (int i = 0; i < len; i++) {
			if (types[i] == type)
				return false;
		}
		return true;
	}

	/**
	 * The category value is used as a bit mask: with 6 chosen, a supplier with 4 stays and one
	 * with 8 is removed. A value of zero or below means no filter.
	 */
	private boolean rightCtg(ArrayList<SupplierOutDO> rs) {
		int ctgCheck = wdCtg.getCtg();

		if (ctgCheck > 0) {
			for (int i = rs.size() - 1; i >= 0; i--)
				if ((rs.get(i).getCtg() & ctgCheck) == 0) {
					rs.remove(i);
				}

			return true;
		}
		return false;
	}

	/**
	 * The two options split at the cutoff: half-year keeps last-order days above _dayHalfYear, the
	 * other keeps days at or below it. Any other selection filters nothing.
	 */
	private boolean checkSold(ArrayList<SupplierOutDO> rs) {
		int dayHalfYear = _dayHalfYear;
		switch (rgSold.getCheckedRadioButtonId()) {
		case R.id.sa_rb_sold_half_year:
			for (int i = rs.size() - 1; i > -1; i--) {
				if (rs.get(i).getDayLastOrder() <= dayHalfYear)
					rs.remove(i);
			}
			return true;
		case R.id.sa_rb_no_half_year:
			for (int i = rs.size() - 1; i > -1; i--) {
				if (rs.get(i).getDayLastOrder() > dayHalfYear)
					rs.remove(i);
			}
			return true;
		}
		return false;
	}

	/**
	 * Moves suppliers whose first certificate does not have id 1, or who have none, into rs. After
	 * a removal the index stays put, since the next item shifts into it, and len shrinks to match.
	 */
	private boolean errorCerId(ArrayList<SupplierOutDO> rs, ArrayList<SupplierOutDO> suppliers) {
		if (cbCerId.isChecked()) {
			switch (rgId.getCheckedRadioButtonId()) {
			case R.id.sa_rb_id_unupload:
				int i = 0;
				int len = suppliers.size();
				while (i < len) {
					List<LogicCerType.TypeDO> cers = suppliers.get(i).getCers();
					if (!cers.isEmpty() && cers.get(0).getId() == 1)
						i++;
					else {
						rs.add(suppliers.remove(i));
						len--;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps only suppliers whose first certificate has id 1; later certificates are not looked at.
	 */
	private boolean rightCerId(ArrayList<SupplierOutDO> rs) {
		if (cbCerId.isChecked()) {
			switch (rgId.getCheckedRadioButtonId()) {
			case R.id.sa_rb_id_upload:
				for (int i = rs.size() - 1; i >= 0; i--) {
					List<LogicCerType.TypeDO> cers = rs.get(i).getCers();
					if (cers.size() == 0 || cers.get(0).getId() != 1)
						rs.remove(i);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 查找不符合要求的供货商，并将其从供货商列表中移除
	 * 
	 * @param rs
	 * @param suppliers
	 */
	private boolean errorCer(ArrayList<SupplierOutDO> rs,
			ArrayList<SupplierOutDO> suppliers) {
		// _cerTypesChecked is non-null only after AdapterCer has been built, once certificate
		// types have loaded. Until then the certificate filters are skipped.
		byte[] cersChecked = _cerTypesChecked;
		if (cersChecked != null && cersChecked.length > 0) {
			switch (rgCer.getCheckedRadioButtonId()) {
			// Moves suppliers that hold none of the selected certificate types into rs.
			case R.id.sa_rb_cer_no:
				int len = suppliers.size();
				for (int i = 0; i < len;)
					if (noCer(cersChecked, suppliers.get(i))) {
						rs.add(suppliers.remove(i));
						len--;
					} else
						i++;
				return true;
			}
		}
		return false;
	}

	/**
	 * 从列表中移除不满足证书条件的供货商
	 * 
	 * @param rs
	 */
	private boolean rightCer(ArrayList<SupplierOutDO> rs) {
		byte[] cersChecked = _cerTypesChecked;
		if (cersChecked != null && cersChecked.length > 0) {
			switch (rgCer.getCheckedRadioButtonId()) {
			// The "one" option needs at least one selected type, while the "all" option needs
			// every selected type.
			case R.id.sa_rb_cer_one:
				for (int i = rs.size() - 1; i >= 0; i--)
					if (noCer(cersChecked, rs.get(i)))
						rs.remove(i);
				return true;
			case R.id.sa_rb_cer_all:
				for (int i = rs.size() - 1; i >= 0; i--)
					if (notAllCer(cersChecked, rs.get(i)))
						rs.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Only types 8 and 10 with a factory count of zero fail; other types never fail this filter.
	 */
	private boolean errorFactory(ArrayList<SupplierOutDO> rs,
			ArrayList<SupplierOutDO> suppliers) {
		if (cbCheckFactory.isChecked()) {
			switch (rgFactory.getCheckedRadioButtonId()) {
			case R.id.sa_rb_factory_no:
				int i = 0;
				int len = suppliers.size();
				while (i < len) {
					SupplierOutDO supplier = suppliers.get(i);
					if (supplier.getFactoryNum() == 0
							&& (supplier.getType() == 8 || supplier
									.getType() == 10)) {
						rs.add(suppliers.remove(i));
						len--;
					} else
						i++;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Mirror of errorFactory: removes types 8 and 10 that have no factory and keeps all other
	 * types.
	 */
	private boolean rightFactory(ArrayList<SupplierOutDO> rs) {
		if (cbCheckFactory.isChecked()) {
			switch (rgFactory.getCheckedRadioButtonId()) {
			case R.id.sa_rb_factory_has:
				for (int i = rs.size() - 1; i >= 0; i--) {
					SupplierOutDO supplier = rs.get(i);
					if (supplier.getFactoryNum() == 0
							&& (supplier.getType() == 8 || supplier
									.getType() == 10))
						rs.remove(i);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Any supplier missing at least one inspection is moved into rs.
	 */
	private boolean errorInspection(ArrayList<SupplierOutDO> rs,
			ArrayList<SupplierOutDO> suppliers) {
		if (cbInspection.isChecked()) {
			switch (rgInspection.getCheckedRadioButtonId()) {
			case R.id.sa_rb_inspection_no:
				int i = 0;
				int len = suppliers.size();
				while (i < len) {
					if (suppliers.get(i).getInspectionLackNum() > 0) {
						rs.add(suppliers.remove(i));
						len--;
					} else
						i++;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps only suppliers with no missing inspections.
	 */
	private boolean rightInspection(ArrayList<SupplierOutDO> rs) {
		if (cbInspection.isChecked()) {
			switch (rgInspection.getCheckedRadioButtonId()) {
			case R.id.sa_rb_inspection_all:
				for (int i = rs.size() - 1; i >= 0; i--)
					if (rs.get(i).getInspectionLackNum() > 0)
						rs.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Suppliers with fewer than one listed good are moved into rs.
	 */
	private boolean errorGoodsNum(ArrayList<SupplierOutDO> rs,
			ArrayList<SupplierOutDO> suppliers) {
		if (cbGoods.isChecked()) {
			switch (rgGoods.getCheckedRadioButtonId()) {
			case R.id.sa_rb_goods_no:
				int i = 0;
				int len = suppliers.size();
				while (i < len) {
					if (suppliers.get(i).getGoodsNum() < 1) {
						rs.add(suppliers.remove(i));
						len--;
					} else
						i++;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps only suppliers with at least one listed good.
	 */
	private boolean rightGoodsNum(ArrayList<SupplierOutDO> rs) {
		if (cbGoods.isChecked()) {
			switch (rgGoods.getCheckedRadioButtonId()) {
			case R.id.sa_rb_goods_has:
				for (int i = rs.size() - 1; i >= 0; i--)
					if (rs.get(i).getGoodsNum() < 1)
						rs.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据证书类型验证供货商
	 * 
	 * @param cersChecked
	 *            手机端筛选的证书类型
	 * @param supplier
	 * @return 是否不符合条件
	 */
	private boolean noCer(byte[] cersChecked, SupplierOutDO supplier) {
		// Returns true when none of the supplier's certificates appears in cersChecked; relies on
		// hasCer, which needs cersChecked in ascending order.
		List<LogicCerType.TypeDO> cersSupplier = supplier.getCers();
		int len = cersSupplier.size();
		for (int i = 0; i < len; i++)
			if (hasCer(cersChecked, cersSupplier.get(i).getId()))
				return false;
		return true;
	}

	/**
	 * 是否已拥有该类型证书
	 * 
	 * @param types
	 * @param type
	 * @return
	 */
	private boolean hasCer(byte[] types, byte type) {
		// Stops at the first entry not below type: with [3, 5, 9], type 5 matches, and type 4
		// returns false at 5 without reading 9. An empty array gives false. addType keeps the
		// array sorted, and AdapterCer.getView uses this too.
		int len = types.length;
		for (int i = 0; i < len; i++) {
			// 升序，跳过小于该类型的项
			if (types[i] < type)
				continue;

			if (types[i] == type)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * 根据证书类型验证供货商
	 * 
	 * @param cersChecked
	 *            手机端筛选的证书类型
	 * @param supplier
	 * @return 是否不符合条件
	 */
	private boolean notAllCer(byte[] cersChecked, SupplierOutDO supplier) {
		// A supplier with fewer certificates than selected types fails at once; otherwise each
		// selected type must appear among its certificates.
		List<LogicCerType.TypeDO> cersSupplier = supplier.getCers();
		int lens = cersSupplier.size();
		int lenc = cersChecked.length;
		if (lens < lenc)
			return true;

		for (int j = 0; j < lenc; j++)
			if (unhasCer(cersChecked[j], cersSupplier))
				return true;
		return false;
	}

	/**
	 * 是否未拥有该类型证书
	 * 
	 * @param cer
	 * @param cersSupplier
	 * @return
	 */
	private boolean unhasCer(byte cer, List<LogicCerType.TypeDO> cersSupplier) {
		int len = cersSupplier.size();
		for (int i = 0; i < len; i++)
			if (cersSupplier.get(i).getId() == cer)
				return false;
		return true;
	}

	/**
	 * Needs the check adapter, which showSuppliersCheck creates before calling this.
	 */
	private void updateSupplierList(ArrayList<SupplierOutDO> suppliers) {
		_suppliers.clear();
		_suppliers.addAll(suppliers);
		_adapterSupplerCheckMode.notifyDataSetChanged();

		showTitle(suppliers);
	}

	/**
	 * For 12 suppliers the title becomes "12" followed by _unitJia. Nothing changes when count
	 * display is off or the list is null.
	 */
	private void showTitle(ArrayList<SupplierOutDO> suppliers) {
		if (_showSuppliersNum && suppliers != null)
			wtb.setText(new StringBuilder().append(suppliers.size()).append(_unitJia));
	}

	/**
	 * 按升序插入指定证书类型，并返回添加前已选中的类型数
	 * 
	 * @param type
	 * @return
	 */
	private int addType(byte type) {
		// One insertion-sort step: adding 5 to [2, 7] grows it to [2, 7, 0], shifts 7 right,
		// places 5 to give [2, 5, 7] and returns 2. An equal value goes after the existing ones. A
		// return of 0 means this is the first selection.
		int len = _cerTypesChecked.length;
		byte[] rs = Arrays.copyOf(_cerTypesChecked, len + 1);
		_cerTypesChecked = rs;
		int idx = len;
		while (idx > 0)
			if (type >= rs[idx - 1]) {
				rs[idx] = type;
				return len;
			} else {
				rs[idx] = rs[idx - 1];
				idx--;
			}
		rs[idx] = type;
		return len;
	}

	/**
	 * 移除指定的证书类型，并返回移除后剩余的类型数
	 * 
	 * @param type
	 * @return
	 */
	private int removeType(byte type) {
		// Finds the type, shifts later entries left and drops the last slot: removing 5 from [2,
		// 5, 7] gives [2, 7, 7], then [2, 7], and returns 2. Without a match the search stops at
		// the last index.
		byte[] rs = _cerTypesChecked;
		int i = 0;
		int len = rs.length - 1;
		for (; i < len; i++) {
			if (rs[i] == type)
				break;
		}
		while (i < len) {
			rs[i] = rs[i + 1];
			i++;
		}
		_cerTypesChecked = Arrays.copyOf(rs, len);
		return len;
	}

	/**
	 * Lists the certificate types for the filter. Building it resets _cerTypesChecked to an empty
	 * array, which also ends the setup repeats in showAsCheckMode.
	 */
	private class AdapterCer extends BaseAdapter {
		LayoutInflater _inf;
		List<LogicCerType.TypeDO> _types;

		AdapterCer() {
			_inf = LayoutInflater.from(ActSupplierOut.this);
			List<LogicCerType.TypeDO> types = _logicCerType.getTypes();
			// subList returns a view backed by the loaded type list, not a copy.
			_types = types.subList(2, types.size());// 排除前两种类型
			_cerTypesChecked = new byte[0];
		}

		@Override
		public int getCount() {
			return _types.size();
		}

		@Override
		public LogicCerType.TypeDO getItem(int position) {
			return _types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Reuses recycled rows; item_cb's root is cast to CheckBox.
			if (v == null)
				v = _inf.inflate(R.layout.item_cb, null);

			CheckBox cb = (CheckBox) v;
			final LogicCerType.TypeDO typeDO = _types.get(position);
			cb.setText(typeDO.getName());
			// The old listener is cleared first, so restoring a recycled row's state doesn't add
			// or remove the previous row's type.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(hasCer(_cerTypesChecked, typeDO.getId()));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The certificate mode group appears with the first selection and hides once
					// the last one is removed.
					if (isChecked) {
						// 若为首个待检索证书
						if (addType(typeDO.getId()) == 0)
							rgCer.setVisibility(View.VISIBLE);
					} else {
						if (removeType(typeDO.getId()) == 0)
							rgCer.setVisibility(View.GONE);
					}
				}
			});
			return v;
		}
	}
}
