/*
 * Lets a manager rent a room, or a whole unit, to a tenant account. initView finds the target
 * through IRoom using position arrays from the intent, then wires the listeners. Leaving the
 * account field, or switching the tenant type, runs searchAccount, which caches server lookups per
 * account and passes them to showRsSearch. That result picks a chain of dialogs that may ask for
 * the account's password, unbind a worker, or rent to an existing organisation through
 * rentToExistShop; the apply button instead validates the form and registers a new tenant through
 * marketterOpenShop. Both rent paths post to org/rentRoom, update the local RoomDO on success and
 * finish with RESULT_OK.
 */
package com.seldevan.manage.room;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.NetBbg.GetBbg;
import com.seldevan.common.util.NetBbg.PostBbg;
import com.seldevan.common.util.SignatureUtil;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.manage.app.DpmDOInBase;
import com.seldevan.manage.app.MainDO;
import com.vellerix.manage.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

public final class ActRentShop1 extends BaseAct {
	/**
	 * Intent extra keys for two int arrays that give the path to the target; the last entries
	 * become _posiFather and _posiRoom, and the earlier ones select the IRoom level.
	 */
	static final String INTENT_EXTRA_POSI_FATHER = "A";
	static final String INTENT_EXTRA_POSI_ROOM = "B";
	/**
	 * _posiRoom is the room's index within the father's room list, or negative to rent the father
	 * unit itself; _posiFather indexes the father within the current level.
	 */
	private int _posiRoom, _posiFather;
	private RoomDO _father;
	private Long _idFather;
	/**
	 * Level of the room tree that holds the target's father; set once in initView and used by
	 * every later lookup.
	 */
	private IRoom _logic;
	@InjectView(id = R.id.aosi_et_name) private EditText etName;
	@InjectView(id = R.id.aosi_et_account) private EditText etAccount;
	@InjectView(id = R.id.aosi_et_tel) private EditText etTel;
	@InjectView(id = R.id.aosi_et_shop_name) private EditText etShopName;
	@InjectView(id = R.id.aosi_tv_room) private TextView tvRoom;
	@InjectView(id = R.id.aosi_tv_descr) private TextView tvRoomDescr;
	@InjectView(id = R.id.aosi_v_account) private View vAccount;
	@InjectView(id = R.id.aosi_v_cap) private View vCap;
	@InjectView(id = R.id.aosi_sp_type) private Spinner spType;
	@InjectView(id = R.id.rar_rb_shop) private RadioButton rbShop;
	@InjectView(id = R.id.rar_rb_company) private RadioButton rbCompany;
	@InjectView(id = R.id.rar_rb_child) private RadioButton rbChild;
	@InjectView(id = R.id.rar_tv_org_name) private TextView tvTitleOrgName;
	@InjectView(click = "onClickCallBack", id = R.id.act_open_shop_info_apply)
	private Button btApply;
	/**
	 * Stays true until the user picks an item in spType, so a shop submitted with the default type
	 * first asks for confirmation.
	 */
	private boolean isTypeUnClicked = true;
	@InjectView(id = R.id.rar_v_shop_type) private View vShopType;
	/**
	 * Search replies keyed by account text, one cache per orgType sent (shop 1, others 0); entries
	 * live as long as the activity, so repeating a search for the same account reuses the stored
	 * reply without a new request.
	 */
	private Map<String, JSONObject> _mapRsSearchShop = new HashMap<String, JSONObject>();
	private Map<String, JSONObject> _mapRsSearchOrg = new HashMap<String, JSONObject>();
	/**
	 * Values sent as "opt" to org/rentRoom when renting to an existing organisation, while
	 * marketterOpenShop sends 1 for a new one; REPLACE also clears that organisation's other rooms
	 * locally on success.
	 */
	private static final byte RENT_SHOP_TO_INTERVAL_REPLACE = 2;
	private static final byte RENT_SHOP_TO_INTERVAL_COMPOSE = 3;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_act_rent_shop);
		initView();
	}

	private void initView() {
		// Both extras are required; posiRoom must be at least as long as posiFather, which needs
		// at least one element.
		int[] posiFather = getIntent().getIntArrayExtra(INTENT_EXTRA_POSI_FATHER);
		int[] posiRoom = getIntent().getIntArrayExtra(INTENT_EXTRA_POSI_ROOM);
		// A one-element path (iMax 0) puts the father on the top level; otherwise the leading iMax
		// positions walk down, e.g. posiFather {3,1} and posiRoom {0,2} give getRoom({3},{0}),
		// _posiFather 1 and _posiRoom 2.
		int iMax = posiFather.length - 1;
		if (iMax == 0) {
			_logic = LogicRoom.getIns();
			_idFather = MainDO.getIns().getId();
		} else {
			_logic = LogicRoom.getIns().getRoom(Arrays.copyOf(posiFather, iMax), Arrays.copyOf(posiRoom, iMax));
		}
		// The father id sent by every request, as "a" for renting and "fk" for searching, comes
		// from the selected level.
		_idFather = _logic.getDid();
		_posiRoom = posiRoom[iMax];
		_posiFather = posiFather[iMax];
		RoomDO fatherDO = getRoomFather();
		_father = fatherDO;
		StringBuilder sbName = new StringBuilder();
		if (fatherDO.getName() != null) {
			sbName.append(fatherDO.getName());
		}
		// A non-negative _posiRoom targets a single room, so its name is appended to the father's
		// and its description is shown; otherwise the father's own description is shown.
		if (_posiRoom > -1) {
			RoomDO roomDO = (RoomDO) fatherDO.getRoomList().get(_posiRoom);
			sbName.append(" ").append(roomDO.getName());
			tvRoomDescr.setText(roomDO.getDescr());
		} else {
			tvRoomDescr.setText(fatherDO.getDescr());
		}
		tvRoom.setText(sbName);
		// The default type is position 1, which getShopType maps to 1; any later pick clears
		// isTypeUnClicked.
		spType.setSelection(1, false);
		spType.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onNothingSelected(AdapterView<?> parent) {}
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				isTypeUnClicked = false;
			}
		});
		// The account is checked only when the field loses focus: empty input is ignored, any
		// character outside ASCII digits and letters gives a toast, and fewer than six characters
		// gives a length toast; otherwise the lookup runs with the orgType that matches the shop
		// radio button.
		etAccount.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String account = MyUtils.getTextTelAndAccountInput(etAccount);
					if (account.length() >= 1) {
						if (isNumAndEnglish(account)) {
							if (account.length() < 6) toast(R.string.t_account_len6);
							else searchAccount(rbShop.isChecked());
						} else {
							toast(R.string.room_t_account_only_num_and_english);
						}
					}
				}
			}
		});
		// Switching the tenant type re-runs the lookup because the server reply depends on
		// orgType; only shop shows the shop-type row, and company and child share orgType 0 and
		// therefore the same cache.
		rbShop.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					vShopType.setVisibility(View.VISIBLE);
					tvTitleOrgName.setText(R.string.shop_name);
					searchAccount(true);
				} else {
					vShopType.setVisibility(View.GONE);
				}
			}
		});
		rbCompany.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tvTitleOrgName.setText(R.string.company_name);
					searchAccount(false);
				}
			}
		});
		rbChild.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tvTitleOrgName.setText(R.string.org_name);
					searchAccount(false);
				}
			}
		});
	}

	/**
	 * Accepts only ASCII digits and letters, e.g. "abc123" passes, while "abc_12" stops at '_' and
	 * returns false; an empty string returns true, but callers check the length first.
	 */
	private boolean isNumAndEnglish(String account) {
		boolean isAsciiOnly = true;
		for (int i = 0, len = account.length(); i < len; i++) {
			char c = account.charAt(i);
			if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
				isAsciiOnly = false;
				break;
			}
		}
		return isAsciiOnly;
	}

	/**
	 * Reads the account at call time, so a radio listener searches whatever is typed even if focus
	 * never left the field; empty input sends nothing.
	 */
	private void searchAccount(boolean isShop) {
		final String account = MyUtils.getTextTelAndAccountInput(etAccount);
		if (account.length() >= 1) {
			Map<String, JSONObject> mapRs;
			final int rqType;
			if (isShop) {
				mapRs = _mapRsSearchShop;
				rqType = 1;
			} else {
				mapRs = _mapRsSearchOrg;
				rqType = 0;
			}
			JSONObject jo = mapRs.get(account);
			if (jo != null) {
				showRsSearch(jo);
			} else {
				// Final copies let the anonymous callback reach the chosen cache and type.
				final Map<String, JSONObject> mapRsCopy = mapRs;
				final int rqTypeCopy = rqType;
				// The reply is cached before it is shown, whatever its code, so a later search for
				// the same account and orgType shows it without asking the server.
				NetBbg.getBbgUi(new GetBbg() {
					@Override public void response(JSONObject jo) {
						mapRsCopy.put(account, jo);
						showRsSearch(jo);
					}
					@Override public StringBuilder urlPathAndData() {
						return new StringBuilder("org/searchAccount")
								.append("?account=").append(account)
								.append("&orgType=").append(rqTypeCopy)
								.append("&fk=").append(_idFather)
								;
					}
				});
			}
		}
	}

	/**
	 * Dispatches on the reply code: 680 does nothing, 663 fills name and tel, and 664 and 665
	 * branch further on data.job, read with a default of 0. Any other code leaves the form
	 * unchanged; e.g. code 665 with job 0 opens showDialogExistShop.
	 */
	private void showRsSearch(JSONObject jo) {
		int code = BbgJSONUtil.getInt(jo, "code", 0);
		if (code == 680) return;
		JSONObject jsonObject = BbgJSONUtil.getJSONObject(jo, "data");
		if (code == 663) {
			showUserBySearchRs(jsonObject);
		} else {
			int job = BbgJSONUtil.getInt(jsonObject, "job", 0);
			if (code == 664) {
				if (job == 0) {
					toast(R.string.room_t_account_used);
				} else {
					// For a child tenant, an account with a nonzero job just fills the form; for
					// shop and company the user must first agree to unbind it.
					if (rbChild.isChecked()) {
						showUserBySearchRs(jsonObject);
					} else {
						showDialogWorkerOfOrgCur(jsonObject);
					}
				}
			} else if (code == 665) {
				if (job == 0) {
					showDialogExistShop(jsonObject);
				} else {
					showDialogIsWorker(jsonObject);
				}
			}
		}
	}

	/**
	 * Each "x" in the message is replaced by fkName, the organisation the account already belongs
	 * to.
	 */
	private void showDialogExistShop(final JSONObject jo) {
		new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(getString(R.string.room_dm_exist_shop)
						.replace("x", BbgJSONUtil.getString(jo, "fkName"))
						)
				.setNegativeButton(R.string.room_dbt_use_other_account, new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						etAccount.setText("");
					}
				})
				.setPositiveButton(com.vellerix.store.R.string.confirm, new OnClickListener() {
					// Confirming decides how to rent the target to the existing organisation fk,
					// based on which radio button is checked.
					@Override public void onClick(DialogInterface dialog, int which) {
						long fk = BbgJSONUtil.getLong(jo, "fk", 0L);
						if (rbShop.isChecked()) {
							List<RoomDO> rooms = _father.getRoomList();
							// A shop that already rents the previous or next room in the same
							// father list is composed with it at once, with no further dialog.
							// When _posiRoom is -1 the previous check is skipped and room 0 is
							// compared as the next one.
							int posiRoom = _posiRoom;
							if (posiRoom > 0) {
								DpmDOInBase orgPre = rooms.get(posiRoom - 1).getOrg();
								if (orgPre != null && orgPre.getId() == fk) {
									rentToExistShop(jo, RENT_SHOP_TO_INTERVAL_COMPOSE, (byte) 1);
									return;
								}
							}
							if (posiRoom < rooms.size() - 1) {
								DpmDOInBase orgNext = rooms.get(posiRoom + 1).getOrg();
								if (orgNext != null && orgNext.getId() == fk) {
									rentToExistShop(jo, RENT_SHOP_TO_INTERVAL_COMPOSE, (byte) 1);
									return;
								}
							}
							// If fk rents anything elsewhere in the tree, the user picks replace,
							// compose or new; otherwise the account's organisation is outside this
							// tree and a password is needed before replacing.
							if (isExist(_logic.getFathers(), fk)) {
								showDialogAddShopInterval(jo);
							} else {
								showDialogRentOtherNow(jo, (byte) 1);
							}
						} else if (rbChild.isChecked() || rbCompany.isChecked()) {
							// Company sends type 2 and child sends type 3; these compose with an
							// organisation already in the tree, or else ask for the password
							// first.
							if (isExist(_logic.getFathers(), fk)) {
								rentToExistShop(jo, RENT_SHOP_TO_INTERVAL_COMPOSE, rbCompany.isChecked() ? (byte) 2 : (byte) 3);
							} else {
								showDialogRentOtherNow(jo, rbCompany.isChecked() ? (byte) 2 : (byte) 3);
							}
						} else {
							// No tenant type is chosen yet, so the user picks one before renting.
							showDialogCheckType(jo);
						}
					}
				})
				.create().show();
	}

	/**
	 * The item order follows the type numbers: which 0 is shop, 1 is company (type 2) and 2 is
	 * child (type 3).
	 */
	private void showDialogCheckType(final JSONObject jo) {
		CharSequence[] items = {
				getString(R.string.lessee_shop),
				getString(R.string.lessee_company),
				getString(R.string.lessee_child)
		};
		new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert)
				.setSingleChoiceItems(items, -1, new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						if (which > 0) {
							rentToExistShop(jo, RENT_SHOP_TO_INTERVAL_COMPOSE, which == 1 ? (byte) 2 : (byte) 3);
						} else {
							// Shop goes back to the lookup with orgType 1 instead of renting at
							// once, because the shop path also checks neighbours and the tree;
							// checking rbShop also fires its listener.
							rbShop.setChecked(true);
							searchAccount(true);
						}
						dialog.dismiss();
					}
				})
				.create().show();
	}

	/**
	 * Three outcomes for a shop account whose organisation already rents elsewhere in the tree:
	 * replace (opt 2) moves it here, compose (opt 3) adds this room, and the third clears the
	 * account and copies name and tel so a new tenant can be registered through the apply button.
	 */
	private void showDialogAddShopInterval(final JSONObject jo) {
		new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(R.string.room_dm_rent_shop_to_interval)
				.setNegativeButton(R.string.room_dbt_rent_shop_to_interval_replace, new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						rentToExistShop(jo, RENT_SHOP_TO_INTERVAL_REPLACE, (byte) 1);
					}
				})
				.setNeutralButton(R.string.room_dbt_rent_shop_to_interval_compose, new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						rentToExistShop(jo, RENT_SHOP_TO_INTERVAL_COMPOSE, (byte) 1);
					}
				})
				.setPositiveButton(R.string.room_dbt_rent_shop_to_interval_new, new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						etAccount.setText("");
						etName.setText(BbgJSONUtil.getString(jo, "name"));
						etTel.setText(BbgJSONUtil.getString(jo, "tel"));
					}
				})
				.create().show();
	}

	/**
	 * Each "x" becomes fkName and each "y" the user name; renting now needs the account's
	 * password, after which the organisation's existing rooms are replaced with this one.
	 */
	private void showDialogRentOtherNow(final JSONObject joSearch, final byte type) {
		new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(getString(R.string.room_dm_rent_other_now)
						.replace("x", BbgJSONUtil.getString(joSearch, "fkName"))
						.replace("y", BbgJSONUtil.getString(joSearch, "name"))
						)
				.setPositiveButton(R.string.room_dbt_rent_other_now_cur, new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						showDialogInputPassword(joSearch, new CallbackBbg() {
							@Override public void suc(Object jo) {
								rentToExistShop(joSearch, RENT_SHOP_TO_INTERVAL_REPLACE, type);//直接替换
							}
						});
					}
				}).setNegativeButton(R.string.room_dbt_rent_other_now_new, new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						etAccount.setText("");
					}
				})
				.create().show();
	}

	/**
	 * Depth-first search for a room rented by organisation fk. A rented node is compared but not
	 * descended into; only unrented nodes with children are searched deeper. For example, a unit
	 * with org 7 that holds a room with org 9 is not found for fk 9.
	 */
	private boolean isExist(List<RoomDO> fathers, long fk) {
		for (int i = 0; i < fathers.size(); i++) {
			RoomDO roomDO = fathers.get(i);
			DpmDOInBase orgDO = roomDO.getOrg();
			if (orgDO != null) {
				if (orgDO.getId() == fk) return true;
			} else {
				List<RoomDO> children = roomDO.getRoomList();
				if (children != null && children.size() > 0 && isExist(children, fk)) return true;
			}
		}
		return false;
	}

	/**
	 * An account that works for another organisation can be used only after its password is
	 * checked; its worker status is then changed.
	 */
	private void showDialogIsWorker(final JSONObject jo) {
		new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(getString(R.string.room_dm_account_on_is_worker)
						.replace("x", BbgJSONUtil.getString(jo, "fkName"))
						)
				.setNegativeButton(R.string.room_dbt_use_other_account, new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						etAccount.setText("");
					}
				}).setPositiveButton(R.string.room_dbt_use_account, new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						showDialogInputPassword(jo, new CallbackBbg() {
							@Override public void suc(Object rs) {
								rqUnbindWorker(jo);
							}
						});
					}
				})
				.create().show();
	}

	/**
	 * Here the worker belongs to the current organisation, so the unbind runs without a password
	 * and the form is filled at once; the unbind reply fills it again.
	 */
	private void showDialogWorkerOfOrgCur(final JSONObject jo) {
		new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(getString(R.string.room_dbt_account_is_worker_org_cur)
						.replace("x", BbgJSONUtil.getString(jo, "name"))
						)
				.setNegativeButton(R.string.room_dbt_use_other_account, new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						etAccount.setText("");
					}
				}).setPositiveButton(R.string.room_dbt_use_account, new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						rqUnbindWorker(jo);
						etName.setText(BbgJSONUtil.getString(jo, "name"));
						etTel.setText(BbgJSONUtil.getString(jo, "tel"));
					}
				})
				.create().show();
	}

	/**
	 * The positive button gets its own listener after show(), because getButton returns it only
	 * once the dialog is shown and a builder listener would always close the dialog. Passwords
	 * under six characters are rejected locally.
	 */
	@TargetApi(16) private void showDialogInputPassword(final JSONObject jo, final CallbackBbg callback) {
		final EditText etPasswd = new EditText(this);
		etPasswd.setInputType(
				InputType.TYPE_TEXT_VARIATION_PASSWORD |
				InputType.TYPE_CLASS_TEXT
				);
		final AlertDialog dialogPasswd = new AlertDialog.Builder(this)
				.setTitle(new StringBuilder(getResources().getString(R.string.room_dt_input_passwd1))
						.append(etAccount.getText())
						.append(getResources().getString(R.string.room_dt_input_passwd2)))
				.setView(etPasswd)
				.setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm, null)
				.create();
		dialogPasswd.show();
		// custom click handler keeps the dialog open on a wrong password
		dialogPasswd.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				String passwd = etPasswd.getText().toString();
				if (passwd.length() > 5) {
					rqCheckPasswd(jo, passwd, dialogPasswd, callback);
				} else {
					toast(com.vellerix.store.R.string.t_passwd_error);
				}
			}
		});
	}

	/**
	 * Sends the searched account's uid and the hash of the typed password as oldPasswd; on success
	 * the callback runs before the dialog is dismissed, and on failure the dialog stays open with
	 * a toast.
	 */
	private void rqCheckPasswd(final JSONObject rsJoSearchAccount, final String passwd, final AlertDialog dialog, final CallbackBbg callback) {
		NetBbg.postBbgUi(new PostBbg() {
			@Override public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					callback.suc(jo);
					dialog.dismiss();
				} else {
					toast(com.vellerix.store.R.string.t_passwd_error);
				}
			}
			@Override public String urlPath() {
				return "user/check_passwd";
			}
			@Override public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", BbgJSONUtil.getLong(rsJoSearchAccount, "uid"));
				map.put("oldPasswd", SignatureUtil.convertMD5(passwd));
				return map;
			}
		});
	}

	/**
	 * Posts status 5 for the worker record given by data.id, with orgType 1 for shop and 0
	 * otherwise. The reply is not inspected: the form is filled from the search result whatever
	 * comes back.
	 */
	private void rqUnbindWorker(final JSONObject rsJoSearchAccount) {
		NetBbg.postBbgUi(new PostBbg() {
			@Override public void response(JSONObject jo) {
				showUserBySearchRs(rsJoSearchAccount);
			}
			@Override public String urlPath() {
				return "org/setWorkerStatus";
			}
			@Override public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("orgType", rbShop.isChecked() ? (byte) 1 : (byte) 0);
				map.put("id", BbgJSONUtil.getLong(rsJoSearchAccount, "id"));
				map.put("status", (byte) 5);
				return map;
			}
		});
	}

	/**
	 * A missing name or tel leaves that field as typed; focus then moves to the shop name, which
	 * is still required.
	 */
	private void showUserBySearchRs(JSONObject rsJoSearchAccount) {
		String name = BbgJSONUtil.getString(rsJoSearchAccount, "name");
		if (name != null) etName.setText(name);
		String tel = BbgJSONUtil.getString(rsJoSearchAccount, "tel");
		if (tel != null) etTel.setText(tel);
		etShopName.requestFocus();
	}

	/**
	 * Bound by name through the click attribute of btApply's InjectView annotation, so renaming
	 * this method breaks the button.
	 */
	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.act_open_shop_info_apply:
			marketterOpenShop();
			break;
		}
	}

	private void marketterOpenShop() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken()
						, 0);
		// Checks run in order and stop at the first failure: an account of at least six
		// characters, a non-empty name and shop name, a tel of exactly 11 characters, and a tenant
		// type.
		final String account = MyUtils.getTextTelAndAccountInput(etAccount);
		if (account.length() < 6) {
			toast(R.string.t_account_length_error);
			return;
		}
		final String name = etName.getText().toString().trim();
		if (name.length() == 0) {
			com.seldevan.manage.app.MyUtils.showToastNull(this, com.vellerix.store.R.string.name);
			return;
		}
		final String sname = etShopName.getText().toString().trim();
		if (sname.length() == 0) {
			toast(R.string.t_shop_name_null);
			return;
		}
		final String tel = MyUtils.getTextTelAndAccountInput(etTel);
		if (tel.length() != 11) {
			toast(com.vellerix.store.R.string.t_tel_illegal);
			return;
		}
		final byte type;
		if (rbShop.isChecked()) {
			// A shop whose type was never picked asks for confirmation; confirming sets the flag
			// and re-enters this method, which repeats all the checks.
			if (isTypeUnClicked) {
				showDialogTypeUnChecked();
				return;
			}
			type = 1;
		} else if (rbCompany.isChecked()) {
			type = 2;
		} else if (rbChild.isChecked()) {
			type = 3;
		} else {
			toast(R.string.room_t_org_type_unchecked);
			return;
		}
		// The button stays disabled while the request is pending so it cannot be sent twice; it is
		// enabled again only on failure, because success finishes the activity.
		btApply.setClickable(false);
		final RoomDO roomDO = getRoom();
		NetBbg.postBbgUi(new PostBbg() {
			@Override public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONObject jsonObject = BbgJSONUtil.getJSONObject(jo, "data");
					// The local room records the new organisation with the id returned in data;
					// the byte marks shop as 1 and every other type as 0, and the last flag tells
					// whether the whole father unit was rented.
					roomDO.rentForAddNew(BbgJSONUtil.getLong(jsonObject, "id", 0L), account, name, sname
							, tel, rbShop.isChecked() ? (byte) 1 : (byte) 0, _posiRoom < 0);
					setResult(RESULT_OK);
					finish();
				} else {
					btApply.setClickable(true);
				}
			}
			@Override public String urlPath() {
				return "org/rentRoom";
			}
			@Override public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", roomDO.getId());
				// "a" is the father id and "id" is the target; "stype" is sent only for shop, and
				// opt 1 marks a new tenant.
				map.put("a", _idFather);
				map.put("editor", MainDO.getIns().getUid());
				map.put("account", account);
				map.put("tel", tel);
				map.put("uname", name);
				map.put("dname", sname);
				if (rbShop.isChecked()) map.put("stype", getShopType());
				map.put("opt", (byte) 1);
				map.put("type", type);
				return map;
			}
		});
	}

	/**
	 * Rents the target to the organisation fk from the search result, with opt REPLACE or COMPOSE
	 * and a type from 1 to 3. The progress dialog is dismissed on any reply; only success changes
	 * the model and finishes.
	 */
	private void rentToExistShop(final JSONObject joSearchAccount, final byte opt, final byte type) {
		final RoomDO roomDO = getRoom();
		final long didB = BbgJSONUtil.getLong(joSearchAccount, "fk", 0L);
		final DialogProgressBbg dialog = new DialogProgressBbg(this, com.vellerix.store.R.string.loading);
		NetBbg.postBbgUi(new PostBbg() {
			@Override public void response(JSONObject jo) {
				dialog.dismiss();
				if (NetBbg.isSuc(jo)) {
					// For REPLACE, the organisation's rooms are unrented across the whole tree
					// before the target is recorded, mirroring the move on the server.
					if (opt == RENT_SHOP_TO_INTERVAL_REPLACE) unrentForReplace(didB, _logic.getFathers());
					roomDO.rentForAddNew(didB, MyUtils.getTextTelAndAccountInput(etAccount)
							, BbgJSONUtil.getString(joSearchAccount, "name")
							, BbgJSONUtil.getString(joSearchAccount, "fkName")
							, BbgJSONUtil.getString(joSearchAccount, "tel")
							, type == 1 ? (byte) 1 : (byte) 0
							, _posiRoom < 0);
					setResult(RESULT_OK);
					finish();
				}
			}
			@Override public String urlPath() {
				return "org/rentRoom";
			}
			@Override public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("opt", opt);
				map.put("id", roomDO.getId());
				map.put("a", _idFather);
				map.put("b", didB);
				map.put("type", type);
				map.put("editor", MainDO.getIns().getUid());
				return map;
			}
			// Unlike isExist, visits every node at every depth, so rooms nested under a rented
			// unit are cleared too.
			private void unrentForReplace(long did, List<RoomDO> list) {
				for (int i = 0, len = list.size(); i < len; i++) {
					RoomDO roomDO = list.get(i);
					if (roomDO.getOrg() != null && roomDO.getOrg().getId() == did) {
						roomDO.unrent();
					}
					if (roomDO.getRoomList() != null) unrentForReplace(did, roomDO.getRoomList());
				}
			}
		});
	}

	/**
	 * When the level's children have children of their own, the fathers are the rooms of its first
	 * father; otherwise the fathers are indexed directly by _posiFather.
	 */
	private RoomDO getRoomFather() {
		return _logic.isChildHasChild() ?
				(RoomDO) ((RoomDO) _logic.getFathers().get(0)).getRoomList().get(_posiFather)
				: (RoomDO) _logic.getFathers().get(_posiFather);
	}

	private RoomDO getRoom() {
		RoomDO fatherDO = getRoomFather();
		// A negative _posiRoom means the father unit itself is the target.
		if (_posiRoom < 0) return fatherDO;
		return (RoomDO) fatherDO.getRoomList().get(_posiRoom);
	}

	private void showDialogTypeUnChecked() {
		StringBuilder sbMsg = new StringBuilder(getResources().getString(R.string.room_dm_type_null))
				.append(getResources().getString(R.string.shop_type_cater));
		// Cancel leaves the form open; confirm keeps the default type and submits again.
		new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(sbMsg)
				.setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm, new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						isTypeUnClicked = false;
						marketterOpenShop();
					}
				}).create().show();
	}

	/**
	 * Maps the spinner position to the stype value: position 0 sends 2, while position 1 and any
	 * other position send 1.
	 */
	private int getShopType() {
		int i = 1;
		switch (spType.getSelectedItemPosition()) {
		case 0:
			i = 2;
			break;
		case 1:
			break;
		}
		return i;
	}

}
