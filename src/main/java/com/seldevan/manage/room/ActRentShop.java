/*
 * Collects a lessee's account, name, phone and shop name for one room and submits a rent request.
 * The request either registers a new organisation or attaches an organisation that an account
 * search has found. Static fields hold the room context: set() fills them before the screen
 * starts, and initView, the dialogs and the request builders read them. Leaving the account field
 * with a valid value, or checking a lessee-type radio button, runs searchAccount; showRsSearch
 * turns its cached or fetched result into filled fields or a chain of confirmation dialogs ending
 * in rentToExistShop or rqUnbindWorker. The Apply button runs marketterOpenShop instead, and a
 * successful rent on either path updates the shared RoomDO through rentForAddNew, sets RESULT_OK
 * and finishes.
 */
package com.seldevan.manage.room;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.SignatureUtil;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.manage.app.DpmDOInBase;
import com.seldevan.manage.app.MainDO;
import com.vellerix.manage.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

/**
 * 申请预定租赁
 */
public final class ActRentShop extends BaseAct {
	static final String INTENT_EXTRA_POSI_FATHER = "A";
	static final String INTENT_EXTRA_POSI_ROOM = "B";
	/**
	 * Shared room context, written only by set() and cleared by onDestroy when finishing; being
	 * static, every instance reads the same values, and set() must run before onCreate because
	 * initView dereferences _nameFatherFull and _roomDO directly.
	 */
	private static CharSequence _nameFatherFull;
	private static List<RoomDO> _rooms;
	private static RoomDO _roomDO;
	/**
	 * Index of the target room inside _rooms; showDialogExistShop inspects the rooms at this index
	 * minus and plus one, and a negative value makes both rent paths pass true as the last
	 * argument of rentForAddNew.
	 */
	private static int _posiRoom;
	private static Long _idFather;
	// 申请预定
	@InjectView(id = R.id.aosi_et_account)
	private EditText etAccount;
	@InjectView(id = R.id.aosi_et_name)
	private EditText etName;
	@InjectView(id = R.id.aosi_et_tel)
	private EditText etTel;
	/** 租赁的铺位 */
	@InjectView(id = R.id.aosi_tv_room)
	private TextView tvRoom;
	/** 租赁的铺位附加描述 */
	@InjectView(id = R.id.aosi_tv_descr)
	private TextView tvRoomDescr;
	// 铺位
	@InjectView(id = R.id.aosi_v_account)
	private View vAccount;
	@InjectView(id = R.id.aosi_et_shop_name)
	private EditText etShopName;
	@InjectView(id = R.id.aosi_v_cap)
	private View vCap;
	@InjectView(id = R.id.aosi_sp_type)
	private Spinner spType;
	@InjectView(id = R.id.rar_rb_shop)
	private RadioButton rbShop;
	@InjectView(id = R.id.rar_rb_company)
	private RadioButton rbCompany;
	@InjectView(id = R.id.rar_rb_child)
	private RadioButton rbChild;
	@InjectView(id = R.id.rar_tv_org_name)
	private TextView tvTitleOrgName;
	// 非商铺时隐藏该layout
	@InjectView(id = R.id.rar_v_shop_type)
	private View vShopType;
	/**
	 * The annotation routes this button's clicks to onClickCallBack; marketterOpenShop makes it
	 * unclickable while its request is pending and clickable again when the server reports
	 * failure.
	 */
	@InjectView(id = R.id.act_open_shop_info_apply, click = "onClickCallBack")
	private Button btApply;
	// 控制spinner的OnItemSelectedListener 初始选择引起调用的问题。
	private boolean isTypeUnClicked = true;

	/**
	 * 查账号
	 */
	private Map<String, JSONObject> _mapRsSearchShop = new HashMap<String, JSONObject>();
	/**
	 * 查账号
	 */
	private Map<String, JSONObject> _mapRsSearchOrg = new HashMap<String, JSONObject>();

	/**
	 * Stores the references as given, so the RoomDO objects in rooms and roomDO are the same ones
	 * that rentForAddNew and unrent later change in place when a rent succeeds.
	 */
	static void set(CharSequence mNameFatherFull, List<RoomDO> rooms,
			RoomDO roomDO, Long idFather, int posiRoom) {
		_nameFatherFull = mNameFatherFull;
		_rooms = rooms;
		_roomDO = roomDO;
		_posiRoom = posiRoom;
		_idFather = idFather;
	}

	/**
	 * The static context survives a configuration recreation but is dropped once the user really
	 * leaves, so each new launch needs a fresh set() call.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Kept for a recreated screen, which reads them again.
		if (isFinishing()) {
			_nameFatherFull = null;
			_rooms = null;
			_roomDO = null;
			_posiRoom = 0;
			_idFather = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_act_rent_shop);
		initView();
	}

	/**
	 * Shows the room label as the parent's full name, a space and the room name, preselects
	 * spinner position 1 (which getShopType maps to stype 1), then wires the focus and radio
	 * listeners that start account searches.
	 */
	private void initView() {
		StringBuilder sbName = new StringBuilder(_nameFatherFull);
		final RoomDO roomDO = _roomDO;
		sbName.append(" ").append(roomDO.getName());
		tvRoomDescr.setText(roomDO.getDescr());
		tvRoom.setText(sbName);

		spType.setSelection(1, false);
		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Any reported selection, including one the framework delivers on its own, marks
				// the type as chosen so marketterOpenShop stops asking for confirmation.
				isTypeUnClicked = false;
			}
		});

		etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks run only on focus loss and only for non-empty input: "ab12" has length 4
				// and gets the length toast, "abc123" is searched with the current
				// shop/organisation mode, and input with a non-ASCII character gets the other
				// toast.
				if (!hasFocus) {
					String account = MyUtils.getTextTelAndAccountInput(etAccount);
					int len = account.length();
					if (len >= 1) {
						if (isNumAndEnglish(account)) {
							if (len < 6) {
								toast(R.string.t_account_len6);
							} else {
								searchAccount(rbShop.isChecked());
							}
						} else {
							toast(R.string.room_t_account_only_num_and_english);
						}
					}
				}

			}
		});
		// Checking the shop button shows the shop-type section and searches in shop mode; the
		// company and child buttons below search in organisation mode, so the same account is
		// looked up and cached separately per mode.
		rbShop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					vShopType.setVisibility(View.VISIBLE);
					tvTitleOrgName.setText(R.string.shop_name);
					searchAccount(true);
				} else {
					vShopType.setVisibility(View.GONE);
				}
			}
		});
		rbCompany.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tvTitleOrgName.setText(R.string.company_name);
					searchAccount(false);
				}
			}
		});
		rbChild.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tvTitleOrgName.setText(R.string.org_name);
					searchAccount(false);
				}
			}
		});
	}

	/**
	 * Returns false at the first character whose code is above 127, so every ASCII character,
	 * including digits, letters, punctuation and spaces, passes.
	 */
	private boolean isNumAndEnglish(String account) {
		int len = account.length();
		for (int i = 0; i < len; i++) {
			if (account.charAt(i) > 127) {// 非ascii码
				return false;
			}
		}
		return true;
	}

	/**
	 * Shop mode sends orgType 1 and uses _mapRsSearchShop; the other modes send 0 and use
	 * _mapRsSearchOrg. An empty account returns at once, a cached entry is replayed without a
	 * request, and otherwise a GET to org/searchAccount carries account, orgType and the parent
	 * id.
	 */
	private void searchAccount(final boolean isShop) {
		final String account = MyUtils.getTextTelAndAccountInput(etAccount);
		if (account.length() < 1) {
			return;
		}
		Map<String, JSONObject> mapRs =null;
		int rqType;
		if (isShop) {
			mapRs = _mapRsSearchShop;
			rqType = 1;
		} else {
			mapRs = _mapRsSearchOrg;
			rqType = 0;
		}
		JSONObject jo = mapRs.get(account);
		if (jo != null) {
			// 搜索过且有结果,直接使用历史结果
			showRsSearch(jo);
			return;
		}
		final Map<String, JSONObject> mapRsSearch = mapRs;
		final int orgType =rqType;
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public void response(JSONObject jo) {
				// Every response is cached under its account, whatever its code, so searching that
				// account again in the same mode never reaches the network while this screen
				// lives.
				mapRsSearch.put(account, jo);
				showRsSearch(jo);
			}

			@Override
			public StringBuilder urlPathAndData() {
				StringBuilder urlBuilder = new StringBuilder(
						"org/searchAccount");
				urlBuilder.append("?account=").append(account)
						.append("&orgType=").append(orgType).append("&fk=")
						.append(_idFather);
				return urlBuilder;
			}
		});
	}

	/**
	 * Dispatches on the response code: 680 does nothing, 663 fills name and phone, 664 and 665
	 * branch on the data's job value (0 when absent), and any other code, including a missing one
	 * read as 0, is ignored.
	 */
	private void showRsSearch(JSONObject jo) {
		int code = BbgJSONUtil.getInt(jo, "code", 0);
		if (code == 680) {
			return;
		}
		JSONObject data = BbgJSONUtil.getJSONObject(jo, "data");
		if (code == 663) {
			showUserBySearchRs(data);
			return;
		}
		int job = BbgJSONUtil.getInt(data, "job", 0);
		switch (code) {
		// With a non-zero job, the child lessee type fills the fields straight away, while shop
		// and company types first ask whether to take the account over.
		case 664:
			if (job == 0) {
				toast(R.string.room_t_account_used);
			} else {
				if (rbChild.isChecked()) {
					showUserBySearchRs(data);
					return;
				}
				showDialogWorkerOfOrgCur(data);
			}
			break;
		case 665:
			if (job == 0) {
				showDialogExistShop(data);
				break;
			}
			showDialogIsWorker(data);
			break;
		default:
			break;
		}
	}

	/**
	 * The message template has every "x" replaced by the result's fkName; declining clears the
	 * account so the user can enter another one, and confirming chooses how the existing
	 * organisation is attached to this room.
	 */
	private void showDialogExistShop(final JSONObject jo) {
		new AlertDialog.Builder(ActRentShop.this)
				.setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(
						getString(R.string.room_dm_exist_shop).replace("x",
								BbgJSONUtil.getString(jo, "fkName")))
				.setNegativeButton(R.string.room_dbt_use_other_account,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								etAccount.setText("");
							}
						})
				.setPositiveButton(com.vellerix.store.R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The found organisation id, or 0 when the result has no fk value.
								final long fk = BbgJSONUtil.getLong(jo, "fk", 0L);
								int posiB;
								final List<RoomDO> rooms = _rooms;
								// 判断是否属于租赁当前发起申请的parent下的shop
								if (rbShop.isChecked()) {
									// For a shop lessee, a neighbouring room already rented to the
									// same organisation leads directly to opt 3 with type 1. For
									// example, _posiRoom 4 checks rooms 3 and 5, while _posiRoom 0
									// checks only room 1.
									posiB = _posiRoom;
									if (posiB > 0) {
										posiB--;
										DpmDOInBase org = rooms.get(posiB)
												.getOrg();
										if (org != null && org.getId() == fk) {
											rentToExistShop(jo, (byte) 3,
													(byte) 1);
											return;
										}
									}
									if (_posiRoom < rooms.size() - 1) {
										posiB = _posiRoom + 1;
										DpmDOInBase org = rooms.get(posiB)
												.getOrg();
										if (org != null && org.getId() == fk) {
											rentToExistShop(jo, (byte) 3,
													(byte) 1);
											return;
										}
									}
									// 租赁人存在于大区间内
									if (isExist(rooms, fk)) {
										showDialogAddShopInterval(jo);
									} else {
										// 租赁人不在当前大区间内
										showDialogRentOtherNow(jo, (byte) 1);
									}
								} else if (rbChild.isChecked()
										|| rbCompany.isChecked()) {
									// Company and child lessees skip the neighbour check: a match
									// anywhere in the tree rents with opt 3, otherwise the user is
									// asked whether to move the organisation here; type is 2 for
									// company and 3 for child.
									if (isExist(rooms, fk)) {
										rentToExistShop(jo, (byte) 3,
												rbCompany.isChecked() ? (byte) 2
														: (byte) 3);
									} else {
										showDialogRentOtherNow(jo,
												rbCompany.isChecked() ? (byte) 2
														: (byte) 3);
									}
								} else {
									// Reached when no lessee type is checked, so the user has to
									// pick one first.
									showDialogCheckType(jo);
								}
							}
						}).create().show();
	}

	/**
	 * The list starts with no choice selected (-1). Choosing company (1) or child (2) rents with
	 * opt 3 and type 2 or 3. Choosing shop (0) checks rbShop, whose listener searches in shop
	 * mode, and then searches again explicitly.
	 */
	private void showDialogCheckType(final JSONObject jo) {
		CharSequence[] items = {
				getString(R.string.lessee_shop),
				getString(R.string.lessee_company),
				getString(R.string.lessee_child) };
		new AlertDialog.Builder(ActRentShop.this)
				.setTitle(com.vellerix.store.R.string.dialog_alert)
				.setSingleChoiceItems(items, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which > 0) {
									rentToExistShop(jo, (byte) 3,
											which == 1 ? (byte) 2 : (byte) 3);
								} else {
									rbShop.setChecked(true);
									searchAccount(true);
								}
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Offers three ways to use an organisation found elsewhere in the parent's tree: negative
	 * rents with opt 2, which makes the success handler unrent its other rooms; neutral rents with
	 * opt 3 and keeps them; positive clears the account and copies name and phone for a new
	 * registration.
	 */
	private void showDialogAddShopInterval(final JSONObject jo) {
		new AlertDialog.Builder(ActRentShop.this)
				.setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(R.string.room_dm_rent_shop_to_interval)
				.setNegativeButton(
						R.string.room_dbt_rent_shop_to_interval_replace,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								rentToExistShop(jo, (byte) 2, (byte) 1);
							}
						})
				.setNeutralButton(
						R.string.room_dbt_rent_shop_to_interval_compose,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								rentToExistShop(jo, (byte) 3, (byte) 1);
							}
						})
				.setPositiveButton(R.string.room_dbt_rent_shop_to_interval_new,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								etAccount.setText("");
								etName.setText(BbgJSONUtil.getString(jo,
										"name"));
								etTel.setText(BbgJSONUtil.getString(jo, "tel"));
							}
						}).create().show();
	}

	/**
	 * @param joSearch
	 * @param type
	 *            by orgType
	 */
	private void showDialogRentOtherNow(final JSONObject joSearch,
			final byte type) {
		// Replaces "x" with the organisation name and "y" with the person's name. Choosing to rent
		// now requires the account's password before rentToExistShop runs with opt 2 and the type
		// given by the caller.
		new AlertDialog.Builder(ActRentShop.this)
				.setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(
						getString(R.string.room_dm_rent_other_now)
								.replace("x",
										BbgJSONUtil.getString(joSearch, "fkName"))
								.replace("y",
										BbgJSONUtil.getString(joSearch, "name")))
				.setPositiveButton(R.string.room_dbt_rent_other_now_cur,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showDialogInputPassword(joSearch,
										new CallbackBbg() {

											@Override
											public void suc(Object jo) {
												rentToExistShop(joSearch,
														(byte) 2, type);
											}
										});
							}
						})
				.setNegativeButton(R.string.room_dbt_rent_other_now_new,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								etAccount.setText("");
							}
						}).create().show();
	}

	/**
	 * Depth-first search over the room tree. A room that has an organisation counts as a leaf: it
	 * either matches fk or is skipped without visiting its children. For example, a parent rented
	 * to org 7 whose child is rented to org 9 yields false for fk 9.
	 */
	private boolean isExist(List<RoomDO> fathers, long fk) {
		final int size = fathers.size();
		for (int i = 0; i < size; i++) {
			RoomDO father = fathers.get(i);
			DpmDOInBase org = father.getOrg();
			if (org != null) {
				if (org.getId() == fk) {
					return true;
				} else {
					continue;
				}
			}
			List<RoomDO> children = father.getRoomList();
			if (children != null && children.size() > 0) {
				if (isExist(children, fk)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Taking the account over requires its password; after a successful check, rqUnbindWorker
	 * changes its worker status and then fills in its details.
	 */
	private void showDialogIsWorker(final JSONObject jo) {
		new AlertDialog.Builder(ActRentShop.this)
				.setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(
						getString(R.string.room_dm_account_on_is_worker)
								.replace("x",
										BbgJSONUtil.getString(jo, "fkName")))
				.setNegativeButton(R.string.room_dbt_use_other_account,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								etAccount.setText("");
							}
						})
				.setPositiveButton(R.string.room_dbt_use_account,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showDialogInputPassword(jo,
										new CallbackBbg() {

											@Override
											public void suc(Object paramObject) {
												rqUnbindWorker(jo);
											}
										});
							}
						}).create().show();
	}

	/**
	 * Unlike showDialogIsWorker, no password is asked here. The fields are filled at once from the
	 * search result, and the unbind response fills them again through showUserBySearchRs.
	 */
	private void showDialogWorkerOfOrgCur(final JSONObject jo) {
		new AlertDialog.Builder(ActRentShop.this)
				.setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(
						getString(R.string.room_dbt_account_is_worker_org_cur)
								.replace("x", BbgJSONUtil.getString(jo, "name")))
				.setNegativeButton(R.string.room_dbt_use_other_account,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								etAccount.setText("");
							}
						})
				.setPositiveButton(R.string.room_dbt_use_account,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								rqUnbindWorker(jo);
								etName.setText(BbgJSONUtil.getString(jo, "name"));
								etTel.setText(BbgJSONUtil.getString(jo, "tel"));
							}
						}).create().show();
	}

	/**
	 * The positive listener is attached after show(), because AlertDialog only creates its buttons
	 * then. Replacing it also removes the automatic dismiss, so the dialog stays open on a
	 * password of five or fewer characters or on a server rejection.
	 */
	@TargetApi(16)
	private void showDialogInputPassword(final JSONObject jo,
			final CallbackBbg callback) {
		final EditText etPasswd = new EditText(this);
		etPasswd.setInputType(
				InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		final AlertDialog dialogPasswd = new AlertDialog.Builder(this)
				.setTitle(
						new StringBuilder(getResources().getString(R.string.room_dt_input_passwd1))
								.append(etAccount.getText())
								.append(getResources().getString(R.string.room_dt_input_passwd2)))
				.setView(etPasswd)
				.setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm, null).create();
		dialogPasswd.show();
		dialogPasswd.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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
	 * Posts the searched account's uid and the password converted by SignatureUtil.convertMD5. On
	 * success it runs the callback before dismissing the dialog, and on failure it shows a toast
	 * while the dialog stays open for another try.
	 */
	private void rqCheckPasswd(final JSONObject rsJoSearchAccount,
			final String passwd, final AlertDialog dialog,
			final CallbackBbg callback) {
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					callback.suc(jo);
					dialog.dismiss();
				} else {
					toast(com.vellerix.store.R.string.t_passwd_error);
				}
			}

			@Override
			public String urlPath() {
				return "user/check_passwd";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid",
						BbgJSONUtil.getLong(rsJoSearchAccount, "uid"));
				map.put("oldPasswd", SignatureUtil.convertMD5(passwd));
				return map;
			}
		});
	}

	/**
	 * 解除账号的工作人员身份后显示其信息
	 */
	private void rqUnbindWorker(final JSONObject rsJoSearchAccount) {
		// Sends orgType 1 in shop mode and 0 otherwise, the id from the search result and status
		// 5. The response handler fills the fields from the original search result, whatever the
		// response says.
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				showUserBySearchRs(rsJoSearchAccount);
			}

			@Override
			public String urlPath() {
				return "org/setWorkerStatus";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("orgType", (byte) (rbShop.isChecked() ? 1 : 0));
				map.put("id", BbgJSONUtil.getLong(rsJoSearchAccount, "id"));
				map.put("status", (byte) 5);
				return map;
			}
		});
	}

	/**
	 * Overwrites name and phone only when the result has them, so values already typed in survive
	 * a partial result; focus then moves to the shop name, the next field to fill.
	 */
	private void showUserBySearchRs(JSONObject rsJoSearchAccount) {
		String name = BbgJSONUtil.getString(rsJoSearchAccount, "name");
		if (name != null) {
			etName.setText(name);
		}
		String tel = BbgJSONUtil.getString(rsJoSearchAccount, "tel");
		if (tel != null) {
			etTel.setText(tel);
		}
		etShopName.requestFocus();
	}

	/**
	 * Only the apply button's id triggers an action; other ids are ignored.
	 */
	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.act_open_shop_info_apply:
			marketterOpenShop();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard, then validates in order: account of at least 6 characters, non-empty
	 * name, non-empty shop name, and a phone of exactly 11 characters (a 10-digit number is
	 * rejected). Then it resolves the lessee type and posts org/rentRoom with opt 1. The first
	 * failing check shows its message and stops.
	 */
	private void marketterOpenShop() {
		// acquire and verify user info
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);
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

		byte type; // 类别
		if (rbShop.isChecked()) {
			// A shop submission before any spinner selection is held back until the user confirms
			// the preselected type in showDialogTypeUnChecked.
			if (isTypeUnClicked) {
				showDialogTypeUnChecked();
				return;
			}
			type = (byte) 1;
		} else if (rbCompany.isChecked()) {
			type = (byte) 2;
		} else if (rbChild.isChecked()) {
			type = 3;
		} else {
			toast(R.string.room_t_org_type_unchecked);
			return;
		}

		btApply.setClickable(false);// 防止重复
		final byte rentType = type;
		final RoomDO roomDO = _roomDO;
		// Held here too, as onDestroy clears the static fields when the screen closes first.
		final int posiRoom = _posiRoom;
		NetBbg.postBbgUi(new NetBbg.PostBbg() {

			@Override
			public void response(JSONObject jo) {
				// The type given to rentForAddNew is read from rbShop when the response arrives,
				// as 1 for shop and 0 otherwise; a failed response only re-enables the button.
				if (NetBbg.isSuc(jo)) {
					JSONObject data = BbgJSONUtil.getJSONObject(jo, "data");
					byte type;
					if (rbShop.isChecked()) {
						type = 1;
					} else {
						type = 0;
					}
					roomDO.rentForAddNew(BbgJSONUtil.getLong(data, "id", 0L),
							account, name, sname, tel, type,
							posiRoom >= 0 ? false : true);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					btApply.setClickable(true);// 释放
				}
			}

			@Override
			public String urlPath() {
				return "org/rentRoom";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", roomDO.getId());
				map.put("a", _idFather);
				map.put("editor", MainDO.getIns().getUid());
				map.put("account", account);
				map.put("tel", tel);
				map.put("uname", name);
				map.put("dname", sname);
				// The shop type is sent only for shop lessees, taken from the spinner through
				// getShopType.
				if (rbShop.isChecked()) {
					map.put("stype", getShopType());
				}
				map.put("opt", (byte) 1);
				map.put("type", rentType);
				return map;
			}
		});
	}

	/**
	 * Attaches the organisation found by the search (its fk) to this room with the given opt and
	 * type, reusing org/rentRoom without account or contact data. The room list and position are
	 * taken before the request, so the response handler does not rely on the static fields.
	 */
	private void rentToExistShop(final JSONObject joSearchAccount,
			final byte opt, final byte type) {
		final RoomDO roomDO = _roomDO;
		// Held here too, as onDestroy clears the static fields when the screen closes first.
		final List<RoomDO> rooms = _rooms;
		final int posiRoom = _posiRoom;
		final long didB = BbgJSONUtil.getLong(joSearchAccount, "fk", 0L);
		final DialogProgressBbg dialog = new DialogProgressBbg(this,
				com.vellerix.store.R.string.loading);
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					dialog.dismiss();
					// With opt 2, the organisation's other rooms are unrented first. The sweep
					// runs before rentForAddNew, so whatever that call records on roomDO is left
					// untouched by it.
					if (opt == 2) {
						unrentForReplace(didB, rooms);
					}
					// The account is re-read from the field with every space removed, while the
					// name, the organisation name (from fkName) and the phone come from the search
					// result; type 1 stays 1 and the company and child types become 0.
					roomDO
							.rentForAddNew(
									didB,
									etAccount.getText().toString().trim()
											.replace(" ", ""),
									BbgJSONUtil.getString(joSearchAccount,
											"name"),
									BbgJSONUtil.getString(joSearchAccount,
											"fkName"),
									BbgJSONUtil.getString(joSearchAccount,
											"tel"), type == (byte) 1 ? (byte) 1
											: (byte) 0, posiRoom < 0 ? true
											: false);
					setResult(Activity.RESULT_OK);
					finish();
				}
			}

			@Override
			public String urlPath() {
				return "org/rentRoom";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("opt", opt);
				map.put("id", roomDO.getId());
				map.put("a", _idFather);
				map.put("b", didB);
				map.put("type", type);
				map.put("editor", MainDO.getIns().getUid());
				return map;
			}

			// Walks the whole tree and unrents every room rented to did. Unlike isExist, it keeps
			// descending into the children of rooms it matched.
			private void unrentForReplace(long did, List<RoomDO> list) {
				int len = list.size();
				for (int i = 0; i < len; i++) {
					RoomDO roomDO = list.get(i);
					if (roomDO.getOrg() != null
							&& roomDO.getOrg().getId() == did) {
						roomDO.unrent();
					}
					if (roomDO.getRoomList() != null) {
						unrentForReplace(did, roomDO.getRoomList());
					}
				}
			}
		});
	}

	/**
	 * The message is the missing-type text followed by the catering type's name. Confirming marks
	 * the type as chosen and resubmits, so the validation passes this time; cancelling leaves the
	 * spinner for the user to set.
	 */
	private void showDialogTypeUnChecked() {
		StringBuilder sbMsg = new StringBuilder(getResources().getString(
				R.string.room_dm_type_null));
		sbMsg.append(getResources().getString(R.string.shop_type_cater));
		new AlertDialog.Builder(this)
				.setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(sbMsg)
				.setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isTypeUnClicked = false;
						marketterOpenShop();
					}
				}).create().show();
	}

	/**
	 * Maps spinner position 0 to stype 2; position 1, and any other value such as -1 when nothing
	 * is selected, maps to 1.
	 */
	private int getShopType() {
		int stype;
		switch (spType.getSelectedItemPosition()) {
		case 0:
			stype = 2;
			break;
		case 1:
		default:
			stype = 1;
			break;
		}
		return stype;
	}
}
