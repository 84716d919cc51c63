/*
 * Shows a two-level room list, fathers and the rooms under the selected father, and lets the user
 * add, rename, rent and unrent rooms through server requests. At the top level the data source is
 * the LogicRoom singleton, and loading starts only after MainDO has fetched all orgs. When opened
 * with position paths, the screen looks up one rented room, shows its org's details, and uses that
 * RoomDO as the IRoom source for its own child rooms. Fathers are cached on the source through
 * setFathers, so a request is made only when getFathers returns null. Tapping a rented room that
 * is not a shop opens another ActRoom one level deeper, with the paths extended.
 */
package com.seldevan.manage.room;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.DpmDOInBase;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.hr.ActWorker;
import com.seldevan.manage.hr.BeanWorker;
import com.seldevan.manage.widget.WdDpmTools;
import com.seldevan.shop.ActShopDetail;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActRoom extends BaseAct {

	// 当前
	@InjectView(id = R.id.ra_v_cur)
	private View vCur;
	@InjectView(id = R.id.ra_v_father_info)
	private View vFatherInfo;
	@InjectView(id = R.id.ra_v_father)
	private View vFather;
	@InjectView(id = R.id.ra_line_father)
	private View vLineFather;
	@InjectView(id = R.id.ra_v_opt)
	private View vOpt;
	@InjectView(id = R.id.ra_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.ra_wdt)
	private WdDpmTools wdt;
	@InjectView(id = R.id.rad_tv_descr)
	private TextView tvDescr;
	@InjectView(id = R.id.rad_tv_lessee)
	private TextView tvLessee;
	@InjectView(id = R.id.rad_tv_cap, click = "onClickCallback")
	private TextView tvCap;
	@InjectView(id = R.id.rad_tv_time)
	private TextView tvTime;
	@InjectView(id = R.id.rad_tv_tel)
	private TextView tvTel;
	@InjectView(id = R.id.ra_tv_name)
	private TextView tvName;
	@InjectView(id = R.id.ra_tv_num_used)
	private TextView tvNumUsed;
	@InjectView(id = R.id.ra_tv_num_all)
	private TextView tvNumAll;
	@InjectView(id = R.id.ra_tv_descr)
	private TextView tvDesrc;
	@InjectView(id = R.id.ra_lv_father)
	private ListView lvFather;
	@InjectView(id = R.id.ra_lv_room)
	private ListView lvRoom;
	@InjectView(id = R.id.ra_tv_father)
	private TextView tvFather;
	@InjectView(id = R.id.ra_tv_rent_all, click = "onClickCallback")
	private TextView tvBtRentAll;
	@InjectView(id = R.id.ra_tv_add_room, click = "onClickCallback")
	private TextView tvBtAddRoom;

	// 数据成员
	/** 父级房间集合 */
	private List<RoomDO> _listFather;
	/** 当前房间 */
	private RoomDO _room;
	/** 所选父级房间的位置 */
	private int _posiFather;
	/** 当前显示的房间集合 */
	private List<RoomDO> _listRoom;
	/** 父级别适配器 */
	private AdaFather _adaFather;
	/** 房间适配器 */
	private AdaRoom _adaRoom;

	/** 整租 */
	private final int RQ_RENT_WHOLE = 1;

	// 数据传递相关
	private int[] _cataPosi;
	/**
	 * _cataPosi holds the father index chosen at each level above this screen, and _posi holds the
	 * child index at each level. Both are null at the top level, and they always have equal
	 * length, growing by one for each nested ActRoom.
	 */
	private int[] _posi;
	/**
	 * These intent extra keys are written when a deeper ActRoom is started and read back in
	 * onCreate.
	 */
	private final String INTENT_NAME_POSITION = "c";
	private final String INTENT_NAME_POSITION_CATALOG = "d";
	private final String INTENT_NAME_FID = "e";

	// 其它成员
	private IRoom _logic;
	/**
	 * The father id comes from the intent and is 0 when the extra is missing; getRoomDetail sends
	 * it as its id parameter.
	 */
	private Long _idFather;

	/**
	 * _listRoom is created once here and is only cleared and refilled later, because this same
	 * instance is handed to AdaRoom and ActRentShop.
	 */
	public ActRoom() {
		_room = null;
		_listRoom = new ArrayList<RoomDO>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_act);
		// A missing catalog path marks the top-level screen.
		_cataPosi = getIntent().getIntArrayExtra(INTENT_NAME_POSITION_CATALOG);

		if (_cataPosi == null) {
			final Long rqId = MainDO.getIns().getId();
			_logic = LogicRoom.getIns();
			// Rooms load only after the org list has arrived, so init runs from the success
			// callback alone.
			MainDO.getIns().rqGetAllOrgs(new CallbackBbg() {
				@Override
				public void suc(Object rs) {
					init(rqId);
				}
			});
		} else {
			_posi = getIntent().getIntArrayExtra(INTENT_NAME_POSITION);
			_idFather = getIntent().getLongExtra(INTENT_NAME_FID, 0L);
			// The tapped room is resolved by walking both paths through LogicRoom, so the paths
			// must still match the cached hierarchy.
			_room = LogicRoom.getIns().getRoom(_cataPosi, _posi);
			tvDescr.setText(_room.getDescr());
			tvLessee.setText(_room.getOrg().getName());
			// The room itself acts as the IRoom source, so its fathers, did and child flag are
			// stored on it.
			_logic = _room;
			final Long rqId = _room.getOrg().getId();
			// A null captain means the org detail hasn't been loaded yet; rqGetDetail fills it in
			// and then calls showDetail.
			if (_room.getOrg().getCap() == null) {
				rqGetDetail();
			} else {
				showDetail();
			}
			wtb.setText(_room.getOrg().getNameFull());
			init(rqId);
		}
	}

	private void init(final Long rqId) {
		// Cached fathers are reused, so returning to a level that is already loaded makes no
		// request.
		_listFather = _logic.getFathers();
		if (_listFather == null) {
			rqRoom(rqId);
		} else {
			showRoom();
		}
	}

	// ==================================================================================
	// 详情
	// ==================================================================================
	private void showDetail() {
		vCur.setVisibility(View.VISIBLE);

		final DpmDOInBase orgDO = _room.getOrg();
		// This runs only once the captain is set, either because it was already cached or because
		// rqGetDetail stored the detail.
		BeanWorker worker = orgDO.getCap();
		tvCap.setText(worker.getName());
		tvTel.setText(orgDO.getTel());
		tvTime.setText(MyUtils.getFormatDate(_room.getTime()));

		// Long-pressing the phone number dials it; returning true consumes the press.
		tvTel.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MyUtils.dial(ActRoom.this, orgDO.getTel());
				return true;
			}
		});

		wdt.setVisibility(View.VISIBLE);
		// The cast relies on the org of a nested room being a DpmDO.
		wdt.setDpm((DpmDO) orgDO);

	}

	private void rqGetDetail() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					// The detail is kept on the org object, which is what the null-captain check
					// in onCreate reads.
					_room.getOrg().setDetail(BbgJSONUtil.getJSONObject(jo, "data"));
					showDetail();
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder().append("org/getRoomDetail").append("?id=").append(_idFather)
						.append("&drid=").append(_room.getId());
			}
		});
	}

	// ==================================================================================
	// 展示房间
	// ==================================================================================

	private void showRoom() {
		// With one father, a null name marks an unnamed group whose options are hidden. If any of
		// its children have rooms of their own, the view steps down a level and those children
		// become the father list. An org without rooms shows no room panel.
		if (_listFather.isEmpty()) {
			vFatherInfo.setVisibility(View.GONE);
			vOpt.setVisibility(View.GONE);
			return;
		} else if (_listFather.size() > 1) {
			showLvFather();
		} else {
			RoomDO fatherDO = _listFather.get(0);
			if (fatherDO.getName() == null) {
				vOpt.setVisibility(View.GONE);
			} else if (childHasChild(fatherDO.getRoomList())) {
				tvFather.setVisibility(View.VISIBLE);
				vLineFather.setVisibility(View.VISIBLE);
				tvFather.setText(fatherDO.getName());
				_listFather = fatherDO.getRoomList();
				showLvFather();
			}
		}

		// The room adapter is created only after the father list is settled, and checkFather(0)
		// then fills it with the first father's rooms.
		_adaRoom = new AdaRoom(this, _listRoom);
		lvRoom.setAdapter(_adaRoom);
		checkFather(0);

		lvRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DpmDOInBase orgDO = _listRoom.get(position).getOrg();
				int len;
				int[] posiFather;
				int[] posiChild;
				// This builds position paths one level deeper. For example, at the top level,
				// choosing father 2 and room 5 gives [2] and [5]; from a screen with [2] and [5],
				// choosing father 1 and room 3 gives [2,1] and [5,3].
				if (_cataPosi == null) {
					len = 0;
					posiFather = new int[1];
					posiChild = new int[1];
				} else {
					len = _cataPosi.length;
					posiFather = Arrays.copyOf(_cataPosi, len + 1);
					posiChild = Arrays.copyOf(_posi, len + 1);
				}
				posiFather[len] = _posiFather;
				posiChild[len] = position;

				if (orgDO == null) { // 为空闲房间
					ActRentShop.set(_room != null ? _room.getNameFull() : "", _listRoom, _listRoom.get(position),
							_logic.getDid(), position);
					// Request code 0 differs from RQ_RENT_WHOLE, so a successful result only
					// redraws the current rows.
					Intent intent = new Intent(ActRoom.this, ActRentShop.class);
					startActivityForResult(intent, 0);
				} else if (orgDO.getType() == 1) { // 当为商铺时
					ActShopDetail.setShop((ShopDO) orgDO);
					Intent intent = new Intent(ActRoom.this, ActShopDetail.class);
					startActivity(intent);
				} else { // 当为其它实体时
					Intent intent = new Intent(ActRoom.this, ActRoom.class);
					intent.putExtra(INTENT_NAME_POSITION_CATALOG, posiFather);
					intent.putExtra(INTENT_NAME_POSITION, posiChild);
					// The current source's did becomes the child screen's father id.
					intent.putExtra(INTENT_NAME_FID, _logic.getDid());
					startActivity(intent);
				}
			}
		});
		lvRoom.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final RoomDO roomDO = _listRoom.get(position);

				// Rented rooms get an option menu with rename and unrent, while free rooms go
				// straight to rename.
				if (roomDO.getOrg() != null) {
					showDialogOpt(roomDO);
				} else {
					showDialogModify(roomDO);
				}
				return true;
			}

		});
	}

	private void showLvFather() {
		vFather.setVisibility(View.VISIBLE);
		_adaFather = new AdaFather(this, _listFather);
		lvFather.setAdapter(_adaFather);
		lvFather.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the father that is already selected does nothing, so the room list isn't
				// rebuilt.
				if (_posiFather != position) {
					_adaFather.setItemSelected(position);
					checkFather(position);
				}
			}
		});
	}

	/** 子级房间下是否还有房间，有时做标记 */
	private boolean childHasChild(List<RoomDO> roomDOs) {
		// The loop stops at the first child that has rooms; the flag is set on the source and is
		// never cleared here.
		int len = roomDOs.size();
		for (int i = 0; i < len; i++) {
			if (roomDOs.get(i).getRoomList().size() > 0) {
				_logic.setChildHasChild(true);
				return true;
			}
		}
		return false;
	}

	// ==================================================================================
	// 事件
	// ==================================================================================

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// A whole-rent result re-runs checkFather, because the father's rent state decides
			// which rows and panels show; any other result just redraws the rows.
			if (requestCode != RQ_RENT_WHOLE) {
				_adaRoom.notifyDataSetChanged();
			} else {
				checkFather(_posiFather);
			}
		}
	}

	public void onClickCallback(View v) {
		switch (v.getId()) {
		case R.id.rad_tv_cap:
			ActWorker.setWorker(_room.getOrg().getCap());
			startActivity(new Intent(this, ActWorker.class));
			break;
		case R.id.ra_tv_rent_all:
			// The selected father is passed in place of a row, and -1 in place of a row position.
			ActRentShop.set(_room != null ? _room.getNameFull() : "", _listRoom, _listFather.get(_posiFather),
					_logic.getDid(), -1);
			Intent intent = new Intent(this, ActRentShop.class);
			startActivityForResult(intent, RQ_RENT_WHOLE);
			break;
		case R.id.ra_tv_add_room:
			showDialogAddRoom();
			break;
		}
	}

	private void showDialogAddRoom() {
		View v = LayoutInflater.from(this).inflate(R.layout.room_dg_add_room, null);
		final TextView tvFather = (TextView) v.findViewById(R.id.rdar_tv_father);
		final EditText etRoom = (EditText) v.findViewById(R.id.rdar_et_name);
		final EditText etDescr = (EditText) v.findViewById(R.id.rdar_et_descr);
		tvFather.setText(_listFather.get(_posiFather).getName());
		final AlertDialog dg = new AlertDialog.Builder(this).setTitle(R.string.room_add_room).setView(v)
				.setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm, null).create();

		// The positive listener is attached after show() because getButton returns null before
		// then. A listener set this way also keeps the dialog open when the name is empty.
		dg.show();
		dg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String room = etRoom.getText().toString().trim();
				if (room.length() < 1) {
					MyUtils.showToastNull(ActRoom.this, R.string.room_rent_name);
					return;
				}
				// The dialog closes right away, and the room appears only once the server confirms
				// it.
				rqAddRoom(room, etDescr.getText().toString().trim());
				dg.dismiss();
			}
		});
	}

	private void rqAddRoom(final String room, final String descr) {
		// The father is captured now because the user may select another father before the reply
		// comes back.
		final RoomDO roomFather = _listFather.get(_posiFather);
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					// The new room's id comes from data, or is 0 if data is absent.
					RoomDO roomDO = new RoomDO(BbgJSONUtil.getLong(jo, "data", 0L), roomFather.getNameFull(),
							room, descr);
					// _listRoom is a separate copy of the children, so the new room is appended
					// there only while the same father is still selected, and it is always added
					// to the father itself.
					if (_listFather.get(_posiFather) == roomFather) {
						_listRoom.add(roomDO);
						_adaRoom.notifyDataSetChanged();
					}
					roomFather.addChild(roomDO);
				}
			}

			@Override
			public String urlPath() {
				return "org/addRoom";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("fid", roomFather.getId());
				map.put("name", room);
				// An empty description is left out of the request.
				if (descr.length() > 0) {
					map.put("descr", descr);
				}
				map.put("editor", MainDO.getIns().getUid());
				return map;
			}
		});
	}

	private void showDialogOpt(final RoomDO roomDO) {
		CharSequence[] items = { getString(R.string.modify), getString(R.string.room_dbt_unrent) };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: // 修改
					showDialogModify(roomDO);
					break;
				case 1: // 退租
					showDialogUnrent(roomDO);
					break;
				}
			}

		}).show();
	}

	private void showDialogModify(final RoomDO roomDO) {
		final EditText et = new EditText(this);
		// The cursor is placed after the current name.
		if (roomDO != null) {
			et.setText(roomDO.getName());
			et.setSelection(roomDO.getName().length());
		}
		final AlertDialog dg = new AlertDialog.Builder(this).setTitle(R.string.room_set_room).setView(et)
				.setPositiveButton(com.vellerix.store.R.string.confirm, null)
				.setNegativeButton(com.vellerix.store.R.string.cancel, null).create();
		dg.show();
		dg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = et.getText().toString().trim();
				if (name.length() == 0) {
					MyUtils.showToastNull(ActRoom.this, R.string.room_name);
					return;
				} else if (roomDO != null) {
					// An unchanged name closes the dialog without sending a request.
					if (name.equals(roomDO.getName())) {
						dg.dismiss();
						return;
					} else {
						// The dialog is dismissed only by a successful reply, so a failed rename
						// leaves it open for another try.
						rqSetRooom(dg, roomDO, name);
					}
				}
			}
		});
	}

	private void rqSetRooom(final AlertDialog dg, final RoomDO roomDO, final String name) {
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					roomDO.setName(name);
					_adaRoom.notifyDataSetChanged();
					dg.dismiss();
				}
			}

			@Override
			public String urlPath() {
				return "org/setRoom";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", roomDO.getId());
				map.put("name", name);
				return map;
			}
		});
	}

	private void showDialogUnrent(final RoomDO roomDO) {
		// Every x in the message string is replaced with the tenant org's name.
		new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(getString(R.string.room_dm_unrent).replace("x", roomDO.getOrg().getName()))
				.setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						rqUnrent(roomDO);
					}
				}).create().show();
	}

	private void rqUnrent(final RoomDO roomDO) {
		final DialogProgressBbg dialog = new DialogProgressBbg(this, com.vellerix.store.R.string.loading);

		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					roomDO.unrent();
					_adaRoom.notifyDataSetChanged();
				}
				// The progress dialog is dismissed whatever the result.
				dialog.dismiss();
			}

			@Override
			public String urlPath() {
				return "org/rentRoom";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", roomDO.getId());
				// opt -1 is the value sent on the shared rentRoom endpoint when unrenting; a and b
				// carry the source's did and the tenant org's id.
				map.put("opt", (byte) -1);
				map.put("a", _logic.getDid());
				map.put("b", roomDO.getOrg().getId());
				map.put("type", roomDO.getOrg().getType());
				map.put("editor", MainDO.getIns().getUid());
				return map;
			}
		});
	}

	// ==================================================================================
	// 其他
	// ==================================================================================

	/** 选中父级房间，显示其房间 */
	private void checkFather(int posiFather) {
		_posiFather = posiFather;
		// _listRoom is refilled from the father's children as a separate list, so any later
		// additions must update both lists.
		_listRoom.clear();
		RoomDO roomFather = _listFather.get(posiFather);
		_listRoom.addAll(roomFather.getRoomList());
		_adaRoom.notifyDataSetChanged();
		// An unnamed father hides the info panel and description but leaves vOpt as it is.
		if (roomFather.getName() == null) {
			vFatherInfo.setVisibility(View.GONE);
			tvDesrc.setVisibility(View.GONE);
		} else {
			int visiblity;
			if (roomFather.isRentWhole()) {
				visiblity = View.GONE;
				tvDesrc.setVisibility(visiblity);
				// A whole-rented father with no children is shown as the single row itself, so it
				// can still be tapped or long-pressed.
				if (roomFather.getRoomList().isEmpty()) {
					_listRoom.add(roomFather);
					_adaRoom.notifyDataSetChanged();
				}
			} else { // 可展示房间详情
				visiblity = View.VISIBLE;
				if (roomFather.getDescr() != null) {
					tvDesrc.setText(roomFather.getDescr());
					tvDesrc.setVisibility(View.VISIBLE);
				} else {
					tvDesrc.setVisibility(View.GONE);
				}
				tvName.setText(roomFather.getName());
				// The total count comes from the father's byte num, and the used count is the
				// number of listed children; for example, num 8 with 3 children shows 3 of 8.
				tvNumAll.setText(Byte.toString(roomFather.getNum()));
				tvNumUsed.setText(Integer.toString(_listRoom.size()));
			}
			vFatherInfo.setVisibility(visiblity);
			vOpt.setVisibility(visiblity);
		}
	}

	private void rqRoom(final Long rqId) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
					int len = ja.length();
					MainDO mainDO = MainDO.getIns();
					// Each father is built with MainDO and the current source, then cached through
					// setFathers before drawing. On a failed reply nothing is drawn.
					_listFather = new ArrayList<RoomDO>(len);
					for (int i = 0; i < len; i++) {
						_listFather.add(new RoomDO(mainDO, _logic, BbgJSONUtil.getJSONObjectAt(ja, i)));
					}
					_logic.setFathers(_listFather);
					showRoom();
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder().append("org/getRoomList").append("?id=").append(rqId);
			}
		});

	}

}
