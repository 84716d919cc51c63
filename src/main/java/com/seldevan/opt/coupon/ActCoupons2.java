/*
 * Coupon management screen: it loads coupon data through LogicCoupons2, then fills the limit,
 * total and count fields and a list of rules. The tools button offers three dialogs, to add a
 * rule, change the daily limit and charge, and a long press on a rule offers toggling its status
 * or editing it. Each dialog posts a request through NetBbg.postBbgUi and, on success, updates the
 * local rule list or the shared logic object and redraws only the affected views. The rule list
 * and its adapter exist only after the first load, which later handlers check for.
 */
package com.seldevan.opt.coupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

/**
 * 优惠券管理
 * @see LogicCoupons2
 */
public final class ActCoupons2 extends BaseAct {
	private MainDO _mall = MainDO.getIns();
	private LogicCoupons2 _logic = LogicCoupons2.getIns();

	@InjectView(id = R.id.ca_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.ca_tv_today)
	private TextView tvToday;
	@InjectView(id = R.id.ca_tv_tomorrow)
	private TextView tvTomorrow;
	@InjectView(id = R.id.ca_tv_total_got)
	private TextView tvTotalGot;
	@InjectView(id = R.id.ca_tv_total_used)
	private TextView tvTotalUsed;
	@InjectView(id = R.id.ca_tv_compensation)
	private TextView tvCompensation;
	@InjectView(id = R.id.ca_tv_num_used)
	private TextView tvNumUsed;
	@InjectView(id = R.id.ca_tv_num_got)
	private TextView tvNumGot;
	@InjectView(id = R.id.ca_lv_rules)
	private ListView lvRules;

	/**
	 * Set only in showCoupons, so both stay null until the first load succeeds.
	 */
	private List<CouponsRuleDO2> _rules;
	private BaseAdapter _adapterRule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_act);
		init();
	}

	private void init() {
		wtb.setText(R.string.coupon);
		wtb.setTextRight(R.string.tools, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogOpt();
			}
		});

		// The screen is filled only in the success callback; until then the fields keep their
		// layout defaults.
		_logic.rqGetCoupons(new CallbackBbg() {
			@Override
			public void suc(Object rs) {
				showCoupons();
			}
		});
	}

	private void showDialogOpt() {
		final CharSequence[] items = new CharSequence[] {
				getString(R.string.coupons_dt_add),
				getString(R.string.coupons_limit_modify),
				getString(R.string.charge) };
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Indices follow the order of items above.
						switch (which) {
						case 0:
							showDialogCouponsRule(null);
							break;
						case 1:
							showDialogSetLimit();
							break;
						case 2:
							showDialogCharge();
							break;
						}
					}
				}).create().show();
	}

	/**
	 * refresh view by {@link #_logic}
	 */
	private void showCoupons() {
		final LogicCoupons2 logic = _logic;
		final String unitOrder = getString(R.string.unit_order);

		showLimit(logic);
		tvTotalGot.setText(MyUtils.getMoneyWithLabel(logic.getTotalGot()));
		tvTotalUsed.setText(MyUtils.getMoneyWithLabel(logic.getTotalUsed()));
		tvNumUsed.setText(new StringBuilder().append(logic.getNumUsed()).append(
				unitOrder));
		tvNumGot.setText(new StringBuilder().append(logic.getNumGot()).append(
				unitOrder));
		tvCompensation.setText(MyUtils.getMoneyWithLabel(logic
				.getCompensation()));

		_rules = logic.getRules();
		// ArrayAdapter draws each rule through its toString and reads from _rules, so rules added
		// to _rules later appear after notifyDataSetChanged.
		_adapterRule = new ArrayAdapter<CouponsRuleDO2>(this,
				android.R.layout.simple_list_item_1, _rules);
		lvRules.setAdapter(_adapterRule);
		lvRules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		lvRules.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDialogRuleOpt(position);
				// Returning true consumes the long press so it is not also handled as a click.
				return true;
			}
		});
	}

	/**
	 * Integer.MAX_VALUE stands for no limit.
	 */
	private void showLimit(final LogicCoupons2 logic) {
		int limitTmp = logic.getLimitTomorrow();
		if (limitTmp < Integer.MAX_VALUE) {
			tvTomorrow.setText(MyUtils.getMoneyWithLabel(limitTmp));
		} else {
			tvTomorrow.setText(R.string.coupons_unlimited);
		}
		limitTmp = logic.getLimitToday();
		if (limitTmp < Integer.MAX_VALUE) {
			tvToday.setText(MyUtils.getMoneyWithLabel(limitTmp));
		} else {
			tvToday.setText(R.string.coupons_unlimited);
		}
	}

	private void showDialogRuleOpt(int position) {
		final CouponsRuleDO2 ruleDO = _rules.get(position);
		// Status 0 is normal, so the negative button offers taking the rule offline; any other
		// status offers restoring it.
		boolean isNormal = ruleDO.getStatus() == 0;
		new AlertDialog.Builder(this).setNegativeButton(
				isNormal ? R.string.set_status_offline : R.string.set_status_normal,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rqSetStatus(ruleDO);
					}
				}).setPositiveButton(R.string.modify, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialogCouponsRule(ruleDO);
			}
		}).create().show();
	}

	private void rqSetStatus(final CouponsRuleDO2 ruleDO) {
		// Toggles the status: normal goes to offline (2), and any other status goes back to normal
		// (0).
		final int statusNew = ruleDO.getStatus() == 0 ? CouponsRuleDO2.STATUS_OFFLINE
				: CouponsRuleDO2.STATUS_NORMAL;
		final MainDO mainDO = MainDO.getIns();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", ruleDO.getId());
		// fk carries the shop id from MainDO and editor the user id, as in the other rule
		// requests.
		map.put("fk", mainDO.getId());
		map.put("status", (byte) statusNew);
		map.put("editor", mainDO.getUid());
		NetBbg.postBbgUi("coupon/setCouponRuleStatus", map, false, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONObject obj = (JSONObject) msg.obj;
					// The local rule changes only after the server reports success; the redraw
					// updates its row text, which marks offline rules.
					ruleDO.setStatus((byte) statusNew);
					_adapterRule.notifyDataSetChanged();
				}
			}
		});
	}

	private void showDialogCouponsRule(final CouponsRuleDO2 ruleDO) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.coupons_d_add2, null);
		final EditText etFull = (EditText) v.findViewById(R.id.cda_et_full);
		final EditText etSub = (EditText) v.findViewById(R.id.cda_et_sub);
		final EditText etValid = (EditText) v.findViewById(R.id.cda_et_valid);
		final RadioButton rbDay = (RadioButton) v.findViewById(R.id.cda_rb_day);
		RadioButton rbHour = (RadioButton) v.findViewById(R.id.cda_rb_hour);
		int titleId;
		// A null rule means add mode; otherwise the fields are prefilled from the rule and confirm
		// sends an edit.
		if (ruleDO == null) {
			titleId = R.string.coupons_dt_add;
		} else {
			titleId = R.string.coupons_dt_set;
			etFull.setText(MyUtils.getMoneyNum(ruleDO.getFull()));
			etSub.setText(MyUtils.getMoneyNum(ruleDO.getMoney()));
			etValid.setText(Integer.toString(ruleDO.getValid()));
		}
		// Both buttons are created without a listener and confirm is rewired after show(), because
		// getButton returns null before the dialog is shown and a listener given here would close
		// the dialog even on invalid input.
		final AlertDialog dg = new AlertDialog.Builder(this).setTitle(
				titleId).setView(v).setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm, null).create();
		dg.show();
		dg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getIntMoney yields null for unusable input, which ends in the params
						// error toast with the dialog left open.
						Integer moneyFull = MyUtils.getIntMoney(etFull);
						Integer moneyOne = MyUtils.getIntMoney(etSub);
						if (moneyFull != null && moneyOne != null) {
							String sValidity = etValid.getText().toString().trim();
							if (sValidity.length() < 1) {
								MyUtils.showToastNull(ActCoupons2.this,
										R.string.coupons_valid);
							} else {
								// The rule keeps its validity in hours: days are sent as 24 each.
								int validity = Integer.parseInt(sValidity) * (rbDay.isChecked() ? 24 : 1);
								// With 3 entered and days selected, 72 hours are sent.
								if (ruleDO == null) {
									rqAddRule(dg, moneyFull, moneyOne,
											validity);
								} else {
									rqSetRule(dg, ruleDO, moneyFull, moneyOne,
											validity);
								}
							}
						} else {
							MyUtils.showToastNull(ActCoupons2.this,
									com.seldevan.common.R.string.params_error);
						}
					}
				});
	}

	private void rqAddRule(final AlertDialog dg, final int moneyFull,
			final int moneyOne, final int deadline) {
		Map<String, Object> rqMap = getRqMap(moneyFull, moneyOne, deadline);
		rqMap.put("fk", _mall.getId());
		NetBbg.postBbgUi("coupon/addCouponRule", rqMap, false, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONObject jo = (JSONObject) msg.obj;
					// The list exists only after the first load; before that a successful add is
					// not shown in the list.
					if (_rules != null && _adapterRule != null) {
						// The server returns the new rule's id in data, taken as 0 when absent;
						// used and status start at 0, the normal state.
						_rules.add(new CouponsRuleDO2(BbgJSONUtil.getLong(
								jo, "data", 0L), moneyFull, moneyOne, deadline));
						_adapterRule.notifyDataSetChanged();
					}
					// The dialog closes only on success, so a failed add leaves the entered values
					// in place.
					dg.dismiss();
				}
			}
		});
	}

	private void rqSetRule(final AlertDialog dg, final CouponsRuleDO2 ruleDO,
			final int moneyFull, final int moneyOne, final int deadline) {
		Map<String, Object> rqMap = getRqMap(moneyFull, moneyOne, deadline);
		rqMap.put("id", ruleDO.getId());
		NetBbg.postBbgUi("coupon/setCouponRule", rqMap, false, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Unlike the add request, this checks the transport code and the body separately
				// and shows the server's msg when the body reports failure.
				if (NetBbg.isCode200(msg)) {
					JSONObject jo = (JSONObject) msg.obj;
					if (NetBbg.isSuc(jo)) {
						BbgJSONUtil.getJSONObject(jo, "data");
						// Changing the rule in place is enough, because it is the same object the
						// adapter reads from _rules.
						ruleDO.set(moneyFull, moneyOne, deadline);
						_adapterRule.notifyDataSetChanged();
					} else {
						Toast.makeText(
								ActCoupons2.this,
								BbgJSONUtil.getString(jo, "msg"),
								Toast.LENGTH_SHORT).show();
					}
				}
				// Dismissed for every response, including non-200 ones, so a failed edit has to be
				// entered again.
				dg.dismiss();
			}
		});
	}

	private Map<String, Object> getRqMap(final int moneyFull,
			final int moneyOne, final int deadline) {
		Map<String, Object> rqMap = new HashMap<String, Object>(4);
		// Validity is in hours, and money and compensation both carry the discount amount.
		rqMap.put("validity", deadline);
		rqMap.put("money", moneyOne);
		rqMap.put("compensation", moneyOne);
		rqMap.put("full", moneyFull);
		rqMap.put("editor", _mall.getUid());
		return rqMap;
	}

	private void showDialogSetLimit() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.coupon_v_limit, null);
		final EditText etLimit = (EditText) v.findViewById(R.id.cvl_et_money);
		final CheckBox cbUnlimit = (CheckBox) v.findViewById(R.id.cvl_cb_unlimit);
		cbUnlimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				etLimit.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});
		final RadioButton rbToday = (RadioButton) v.findViewById(R.id.cvl_rb_today);
		// A negative stored limit leaves the field empty; the cap checks the unlimited box, which
		// hides the field through the listener above.
		if (_logic.getLimitTomorrow() >= 0) {
			if (_logic.getLimitTomorrow() < Integer.MAX_VALUE) {
				etLimit.setText(MyUtils.getMoneyNum(_logic.getLimitTomorrow()));
			} else {
				cbUnlimit.setChecked(true);
			}
		}
		final AlertDialog dg = new AlertDialog.Builder(this).setTitle(
				R.string.coupons_limit_modify).setView(v)
				.setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm, null).create();
		dg.show();
		dg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int limit;
						// Unlimited is sent as Integer.MAX_VALUE, the same cap showLimit treats as
						// no limit.
						if (cbUnlimit.isChecked()) {
							limit = Integer.MAX_VALUE;
						} else {
							String sLimit = etLimit.getText().toString().trim();
							if (sLimit.length() == 0) {
								MyUtils.showToastNull(ActCoupons2.this,
										R.string.coupons_limit_day);
								// Returning keeps the dialog open on an empty limit.
								return;
							}
							limit = MyUtils.getIntMoney(sLimit);
						}
						// A request goes out only when something changes: tomorrow's limit
						// differs, or today is selected and today's differs. With tomorrow 5000,
						// today 3000 and 5000 entered for today, only the second test holds and
						// the request is sent.
						if (limit != _logic.getLimitTomorrow()
								|| (rbToday.isChecked() && limit != _logic
										.getLimitToday())) {
							rqSetLimit(limit, rbToday.isChecked());
						}
						// Closes before the response arrives; the local limits change only in the
						// success handler.
						dg.dismiss();
					}
				});
	}

	private void rqSetLimit(final int limit, final boolean isToday) {
		Map<String, Object> rqMap = new HashMap<String, Object>();
		// Unlike the other requests, this one sends the shop id under id and no editor.
		rqMap.put("id", MainDO.getIns().getId());
		rqMap.put("apex", limit);
		rqMap.put("today", isToday);
		NetBbg.postBbgUi("coupon/setCouponLimit", rqMap, false, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONObject obj = (JSONObject) msg.obj;
					// Tomorrow's limit is always set and today's only when the request named
					// today, so choosing today changes both.
					_logic.setLimitTomorrow(limit);
					if (isToday) {
						_logic.setLimitToday(limit);
					}
					showLimit(_logic);
				}
			}
		});
	}

	private void showDialogCharge() {
		final EditText etCharge = new EditText(this);
		// The signed flag allows a minus sign, so a negative charge can be entered.
		etCharge.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
		final AlertDialog dg = new AlertDialog.Builder(this).setTitle(
				R.string.coupon_dt_charge).setView(etCharge)
				.setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm, null).create();
		dg.show();
		dg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String charge = etCharge.getText().toString();
						// An empty entry keeps the dialog open; otherwise it closes without
						// waiting for the response.
						if (charge.length() == 0) {
							MyUtils.showToastNull(ActCoupons2.this,
									R.string.charge_value);
						} else {
							rqCharge(MyUtils.getIntMoney(charge));
							dg.dismiss();
						}
					}
				});
	}

	private void rqCharge(final int charge) {
		MainDO main = MainDO.getIns();
		Map<String, Object> rqMap = new HashMap<String, Object>();
		rqMap.put("fk", main.getId());
		rqMap.put("num", charge);
		rqMap.put("editor", main.getUid());
		NetBbg.postBbgUi("coupon/charge", rqMap, false, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONObject obj = (JSONObject) msg.obj;
					// chargeSuc returns the new compensation, which is shown directly without
					// reloading the screen.
					int compensatinNew = _logic.chargeSuc(charge);
					tvCompensation.setText(MyUtils
							.getMoneyWithLabel(compensatinNew));
				}
			}
		});
	}
}
