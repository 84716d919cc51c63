/*
 * Activity form that creates a supplier record on the server. The cooperation radio group shows
 * the licence-number and outer-supplier sections only for an outer supplier, and the maker choice
 * shows the brand field. Scanning a code can fill the licence number and start a name lookup.
 * Saving validates the fields in clickSave, then rqAddSupplier posts them one request at a time,
 * guarded by _isClickAdd. On success it adds inner suppliers to the shared LogicSupply cache and
 * offers to continue adding or leave.
 */
package com.seldevan.ct.supply;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.manage.app.AppContext;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

import scan.ActScan;

public final class ActAddSupplier extends BaseAct {
	@InjectView(id = R.id.saa_et_no)
	private EditText etNo;
	@InjectView(id = R.id.saa_et_name)
	private EditText etName;
	@InjectView(id = R.id.saa_et_account)
	private EditText etAccount;
	@InjectView(id = R.id.saa_et_liaison)
	private EditText etLiaison;
	@InjectView(id = R.id.saa_et_tel)
	private EditText etTel;
	@InjectView(id = R.id.saa_et_addr)
	private EditText etAddr;
	@InjectView(id = R.id.saa_et_brand)
	private EditText etBrand;

	/** 内部供应商 */
	@InjectView(id = R.id.sda_rb_inner)
	private RadioButton rbIn;
	/** 外部供应商 */
	@InjectView(id = R.id.sda_rb_out)
	private RadioButton rbOut;

	@InjectView(id = R.id.sda_rb_store)
	private RadioButton rbStore;

	@InjectView(id = R.id.saa_rb_maker)
	private RadioButton rbFactory;
	@InjectView(id = R.id.saa_rb_workshop)
	private RadioButton rbWorkshop;

	@InjectView(id = R.id.saa_v_out)
	private View vOuter;
	@InjectView(id = R.id.saa_v_no)
	private View vNo;
	@InjectView(id = R.id.saa_v_brand)
	private View vBrand;
	@InjectView(id = R.id.saa_v_cata)
	private WdSupplyCtg wdCtg;

	@InjectView(id = R.id.sda_rg_coop)
	private RadioGroup rgInOut;
	@InjectView(id = R.id.saa_rg_type)
	private RadioGroup rgType;

	@InjectView(click = "onClickCallback", id = R.id.saa_tv_scan)
	private TextView tvScan;
	@InjectView(id = R.id.saa_bt_save, click = "onClickCallback")
	private Button btSave;

	/**
	 * Shared supplier cache; after a successful save, only inner suppliers are added to it.
	 */
	private LogicSupply _logic = LogicSupply.getIns();
	/**
	 * Set when a request starts and cleared in its response, whether or not it succeeded.
	 */
	private boolean _isClickAdd; // 防止多次点击 添加

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supplier_act_add);

		initView();
	}

	private void initView() {
		// Brand is entered only for a maker-type outer supplier, so its row follows the maker
		// radio button.
		rbFactory
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						vBrand.setVisibility(isChecked ? View.VISIBLE
								: View.GONE);
					}
				});

		// Hidden values are not cleared, and clickSave still reads the number and the address
		// whatever the choice.
		rgInOut.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.sda_rb_out:
					vOuter.setVisibility(View.VISIBLE);
					vNo.setVisibility(View.VISIBLE);
					break;
				default: {
					vOuter.setVisibility(View.GONE);
					vNo.setVisibility(View.GONE);
				}
					break;
				}
			}
		});
	}

	public void onClickCallback(View v) {
		switch (v.getId()) {
		case R.id.saa_tv_scan:
			openScan();
			break;
		case R.id.saa_bt_save:
			this.clickSave();
			break;
		}
	}

	private void openScan() {
		startActivityForResult(new Intent(this, ActScan.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The scanned text arrives in the codedContent extra. Text containing .gov.cn is split on
		// "=", and the second piece becomes the licence number, so a=b=c gives b. Plain http links
		// are offered for opening in a browser. Anything else, including .gov.cn text without "=",
		// ends in the scan-error toast.
		if (resultCode == RESULT_OK) {
			final String cont = data
					.getCharSequenceExtra("codedContent")
					.toString();
			this.log(cont);
			if (cont.contains(".gov.cn")) {
				final String[] tmp = cont.split("=");
				if (tmp.length > 1) {
					etNo.setText(tmp[1]);
					etNo.clearFocus();
					// When it succeeds, the lookup below replaces any name already typed.
					etName.performClick();
					// 按营业执照号查询名称
					rqSearchByNo(etNo.getText().toString());
					return;
				}
			} else if (cont.startsWith("http:")) {
				new AlertDialog.Builder(this)
						.setTitle(com.vellerix.store.R.string.dialog_alert)
						.setMessage(R.string.department_no_dm_web)
						.setPositiveButton(com.vellerix.store.R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										final Uri uri = Uri.parse(cont);
										final Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(intent);
									}
								}).create().show();
				return;
			}
			this.toast(R.string.department_no_t_san_error);
		}
	}

	/**
	 * 按营业执照号查询并填入名称, 仅 15 或 18 位时请求
	 * 
	 * @param idNo
	 *            营业执照号
	 */
	private void rqSearchByNo(String idNo) {
		if (idNo.length() == 18 || idNo.length() == 15) {
			NetBbg.getBbgUi(new StringBuilder("org/searchByNo").append("?idNo=")
					.append(idNo), false, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Failures are ignored, leaving the name field as it was.
					if (NetBbg.isSuc(msg)) {
						final JSONObject jo = BbgJSONUtil.getJSONObject(
								((JSONObject) msg.obj), "data");

						etName.setText(BbgJSONUtil.getString(jo, "name"));
					}
				}
			});
		}
	}

	/**
	 * Validates in order and stops at the first problem with a toast or dialog. The type code is
	 * 15 when neither store nor outer is chosen, and 13 or 14 for a store depending on
	 * MainDO.isTop. An outer supplier takes 8, 11 or 12 from the type group.
	 */
	private void clickSave() {
		String departmentNo = etNo.getText().toString().trim();
		String brand = null;
		int cata = 0;
		final String addr = etAddr.getText().toString().trim();

		byte type = 15;
		if (rbStore.isChecked()) {
			if (MainDO.getIns().isTop()) {
				type = 13;
			} else {
				type = 14;
			}
		} else if (rbOut.isChecked()) {
			final int lenNo = departmentNo.length();
			// Only outer suppliers must have a 15- or 18-character number; other types may leave
			// it blank, and a blank number is later sent as null.
			if (!(lenNo == 18 || lenNo == 15)) {
				this.toast(R.string.supply_t_idno_error);
				MyUtils.showDialogRsNoCodeBbg(this,
						this.getString(R.string.supply_idno_len_error));
				return;
			}

			switch (rgType.getCheckedRadioButtonId()) {
			case R.id.saa_rb_wholesale:
				type = 8;
				break;
			case R.id.saa_rb_maker: {
				type = 11;
				brand = etBrand.getText().toString().trim();
				if (brand.length() == 0) {
					brand = null;
				}
				break;
			}
			case R.id.saa_rb_workshop:
				type = 12;
				break;
			default: {
				toast(R.string.supply_t_type_null);
				return;
			}
			}

			// A category is required only while the category widget is shown; otherwise cata stays
			// 0.
			if (wdCtg.getVisibility() == View.VISIBLE) {
				cata = this.wdCtg.getCtg();
				if (cata == 0) {
					this.toast(R.string.supply_t_ctg_null);
					return;
				}
			}

			// Address is required only for outer suppliers but is sent for every type.
			if (addr.length() < 1) {
				MyUtils.showToastNull(ActAddSupplier.this, R.string.addr);
				return;
			}
		}

		// Name, account, liaison and phone are required for every type and are checked in this
		// order.
		final String name = etName.getText().toString().trim();
		if (name.length() < 1) {
			MyUtils.showToastNull(ActAddSupplier.this, R.string.department_name);
			return;
		}
		final String account = etAccount.getText().toString().trim();
		if (account.length() < 1) {
			MyUtils.showToastNull(ActAddSupplier.this, com.vellerix.store.R.string.account);
			return;
		}
		final String liaison = etLiaison.getText().toString().trim();
		if (liaison.length() < 1) {
			MyUtils.showToastNull(ActAddSupplier.this, R.string.liaison);
			return;
		}

		final String tel = etTel.getText().toString().trim();
		if (tel.length() < 1) {
			MyUtils.showToastNull(ActAddSupplier.this, com.seldevan.common.R.string.tel);
			return;
		}

		if (departmentNo.length() == 0) {
			departmentNo = null;
		}

		this.rqAddSupplier(account, type, name, departmentNo, liaison, tel,
				addr, brand, cata);
	}

	/**
	 * 向服务器 添加供应商
	 * 
	 * @param departmentNo
	 *            可为 null
	 */
	private void rqAddSupplier(final String account, byte type,
			final String departmentName, final String departmentNo,
			final String liaison, final String tel, final String addr,
			final String brand, final int cata) {
		// A second tap while a request is in flight is dropped silently, because the flag is only
		// cleared inside response.
		if (!_isClickAdd) {
			_isClickAdd = true;

			NetBbg.postBbgUi(new NetBbg.PostBbg() {
				@Override
				public void response(JSONObject jo) {
					if (NetBbg.isSuc(jo)) {
						final JSONObject jsonObject = BbgJSONUtil
								.getJSONObject(jo, "data");
						// The radio state is read when the response arrives, not when save was
						// tapped, and the new record carries the id returned by the server.
						if (rbIn.isChecked()) { // 内部供应商
							SupplierInDO supplierNew = new SupplierInDO(
									BbgJSONUtil.getLong(jsonObject, "id", 0),
									account, type, departmentName, departmentNo,
									liaison, tel);
							_logic.addSupplier(supplierNew);
						}

						showDialogAddSuc();
						// RESULT_OK is set now but reaches the caller only when the activity
						// finishes.
						setResult(RESULT_OK);
					} else {
						int code = BbgJSONUtil.getInt(jo, "code", 0);
						// Code 7 shows the server message as a short toast, code 13 shows a dialog
						// built from the response, and any other code shows a generic error.
						switch (code) {
						case 7: {
							Toast.makeText(ActAddSupplier.this,
									BbgJSONUtil.getString(jo, "msg"), 0).show();
							break;
						}
						case 13: {
							MyUtils.showDialogRsNoCodeBbg(ActAddSupplier.this, jo);
							break;
						}
						default:
							ActAddSupplier.this
							.toast(com.vellerix.store.R.string.dm_exception);
							break;
						}
					}
					_isClickAdd = false;
				}

				@Override
				public String urlPath() {
					return "org/addOrg";
				}

				@Override
				public Map<String, Object> request() {
					// Builds the request body. The top-level type is always 1 and rqT is 56, while
					// the chosen type code and the address go in a nested shop2025 map. An outer
					// supplier gets a further supplier map with the current MainDO id, category,
					// host id and brand; every other type sends that id as fid instead.
					final MainDO mainDO = MainDO.getIns();

					Map<String, Object> rqMap = new HashMap<String, Object>();
					rqMap.put("account", account);
					rqMap.put("tel", tel);
					rqMap.put("orgName", departmentName);
					rqMap.put("name", liaison);
					rqMap.put("no", departmentNo);
					rqMap.put("type", (byte) 1);
					rqMap.put("editor", mainDO.getUid());

					Map<String, Object> rqMapShop = new HashMap<String, Object>();
					rqMap.put("shop2025", rqMapShop);
					rqMapShop.put("type", type);
					rqMapShop.put("addr", addr);

					rqMap.put("rqT", 56);

					if (rbOut.isChecked()) {
						Map<String, Object> rqMapSupplier = new HashMap<String, Object>();
						rqMapShop.put("supplier", rqMapSupplier);
						rqMapSupplier.put("idFrom", mainDO.getId());
						rqMapSupplier.put("cata", cata);
						rqMapSupplier.put("hostId",
								AppContext.config.getHostId());
						rqMapSupplier.put("payMethod", 1);
						rqMapSupplier.put("brand", brand);
					} else {
						rqMap.put("fid", mainDO.getId());
					}

					return rqMap;
				}
			});
		}
	}

	/** 显示 添加成功 2个按钮 继续添加 或 回上一页 */
	private void showDialogAddSuc() {
		// Continue clears every text field but keeps the radio choices and the category selection;
		// the other button closes the form.
		new AlertDialog.Builder(ActAddSupplier.this)
				.setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(R.string.dbt_add_suc)
				.setNegativeButton(com.vellerix.store.R.string.dt_add_continue,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								etAccount.setText("");
								etAddr.setText("");
								etBrand.setText("");
								etLiaison.setText("");
								etName.setText("");
								etNo.setText("");
								etTel.setText("");
							}
						})
				.setPositiveButton(com.vellerix.store.R.string.dt_add_neg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActAddSupplier.this.finish();
					}
				}).create().show();
	}
}
