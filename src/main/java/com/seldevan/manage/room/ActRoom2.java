/*
 * Runs one level of a room hierarchy screen: the top level starts from the MainDO id with
 * LogicRoom as the IRoom holder, while a nested level finds its RoomDO through LogicRoom.getRoom
 * using the position arrays in the intent and uses that room as its holder. The father list comes
 * from the holder's cache or from rqRoom, then showRoom builds the room adapter and checkFather
 * fills _listRoom for the selected father. Clicking a room adds one level to the position paths
 * and opens the rent screen, the shop detail or another ActRoom2. Long presses open rename and
 * unrent dialogs that post to the server, then change the shared RoomDO objects in place and
 * redraw.
 */
package com.seldevan.manage.room;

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

public final class ActRoom2 extends BaseAct {
	@InjectView(id = R.id.ra_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.ra_lv_father)
	private ListView lvFather;
	@InjectView(id = R.id.ra_v_father)
	private View vFather;
	@InjectView(id = R.id.ra_tv_father)
	private TextView tvFather;
	@InjectView(id = R.id.ra_tv_descr)
	private TextView tvDesrc;
	@InjectView(id = R.id.ra_v_father_info)
	private View vFatherInfo;
	@InjectView(id = R.id.ra_tv_name)
	private TextView tvName;
	@InjectView(id = R.id.ra_tv_num_all)
	private TextView tvNumAll;
	@InjectView(id = R.id.ra_tv_num_used)
	private TextView tvNumUsed;
	@InjectView(id = R.id.ra_wdt)
	private WdDpmTools wdt;
	@InjectView(id = R.id.ra_line_father)
	private View vLineFather;
	@InjectView(id = R.id.ra_lv_room)
	private ListView lvRoom;
	@InjectView(id = R.id.ra_v_opt)
	private View vOpt;
	@InjectView(id = R.id.ra_tv_rent_all, click = "onClickCallback")
	private TextView tvBtRentAll;
	@InjectView(id = R.id.ra_tv_add_room, click = "onClickCallback")
	private TextView tvBtAddRoom;
	@InjectView(id = R.id.rad_tv_descr)
	private TextView tvDescr;
	@InjectView(id = R.id.ra_v_cur)
	private View vCur;
	@InjectView(id = R.id.rad_tv_lessee)
	private TextView tvLessee;
	@InjectView(id = R.id.rad_tv_cap, click = "onClickCallback")
	private TextView tvCap;
	@InjectView(id = R.id.rad_tv_tel)
	private TextView tvTel;
	@InjectView(id = R.id.rad_tv_time)
	private TextView tvTime;
	/**
	 * Request code for the rent-whole screen; onActivityResult uses it to tell a whole-father
	 * rental from a single-room rental, which is started with code 0.
	 */
	private final int RQ_RENT_WHOLE = 1;
	/**
	 * Intent keys for the room path, the father path and the father id; this activity writes them
	 * when it opens itself for a nested level and reads them back in onCreate.
	 */
	private final String INTENT_NAME_POSITION = "c";
	private final String INTENT_NAME_POSITION_CATALOG = "d";
	private final String INTENT_NAME_FID = "e";
	private AdaFather _adaFather;
	private AdaRoom _adaRoom;
	private RoomDO _room = null;
	/**
	 * Either the LogicRoom singleton at the top level or the RoomDO being shown; it caches the
	 * father list through getFathers/setFathers, so reopening a level with a filled cache skips
	 * the request.
	 */
	private IRoom _logic;
	private List<RoomDO> _listFather;
	private Long _idFather;
	/**
	 * The same list instance is handed to AdaRoom, so checkFather clears and refills it rather
	 * than replacing it.
	 */
	private List<RoomDO> _listRoom = new ArrayList<RoomDO>();
	/**
	 * Index of the selected father in _listFather; it becomes the last entry of the father path
	 * and picks the parent in rqAddRoom.
	 */
	private int _posiFather;
	/**
	 * Father and room paths with one entry per level, both null at the top level; entry k holds
	 * the father index and the room index chosen at depth k.
	 */
	private int[] _cataPosi;
	private int[] _posi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_act);

		// A missing father path means the screen was opened without a path, so it shows the top
		// level.
		_cataPosi = getIntent().getIntArrayExtra(INTENT_NAME_POSITION_CATALOG);
		Long rqId;
		if (_cataPosi == null) {
			MainDO mainDO = MainDO.getIns();
			rqId = mainDO.getId();
			_logic=LogicRoom.getIns();
		} else {
			_posi = getIntent().getIntArrayExtra(INTENT_NAME_POSITION);
			_idFather = getIntent().getLongExtra(INTENT_NAME_FID, 0L);
			RoomDO roomDO = LogicRoom.getIns().getRoom(_cataPosi, _posi);
			_room = roomDO;
			tvDescr.setText(roomDO.getDescr());
			tvLessee.setText(roomDO.getOrg().getName());
			_logic = roomDO;
			rqId = roomDO.getOrg().getId();
			// A null cap means the detail was never loaded for this org, so it is fetched;
			// otherwise the cached detail is shown at once.
			if (roomDO.getOrg().getCap() == null) {
				rqGetDetail();
			} else {
				showDetail();
			}
			wtb.setText(roomDO.getOrg().getNameFull());
		}

		// A null result means the fathers of this level were never cached, so they are requested,
		// and showRoom runs from the response.
		_listFather = _logic.getFathers();
		if (_listFather == null) {
			rqRoom(rqId);
		} else {
			showRoom();
		}
	}

	/**
	 * Needs the org detail to be loaded, because getCap is dereferenced; the cast to DpmDO throws
	 * if the org is of another type.
	 */
	private void showDetail() {
		vCur.setVisibility(View.VISIBLE);
		final DpmDOInBase orgDO = _room.getOrg();
		BeanWorker worker = orgDO.getCap();
		tvCap.setText(worker.getName());
		tvTel.setText(orgDO.getTel());
		tvTime.setText(MyUtils.getFormatDate(_room.getTime()));
		tvTel.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				MyUtils.dial(ActRoom2.this, orgDO.getTel());
				return true;
			}
		});
		wdt.setVisibility(View.VISIBLE);
		wdt.setDpm((DpmDO) orgDO);
	}

	/**
	 * GETs org/getRoomDetail with the father id from the intent and the room id; on success the
	 * "data" object is stored on the org, so later visits take the showDetail branch in onCreate.
	 */
	private void rqGetDetail() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					_room.getOrg().setDetail(BbgJSONUtil.getJSONObject(jo, "data"));
					showDetail();
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				StringBuilder sb = new StringBuilder("org/getRoomDetail");
				sb.append("?id=").append(_idFather).append("&drid=").append(_room.getId());
				return sb;
			}

		});
	}

	/**
	 * With several fathers the father list is used; a single unnamed father is a plain container
	 * and hides the option bar; a single named father whose children have children of their own
	 * becomes the title, and its children become the father list.
	 */
	private void showRoom() {
		if (_listFather.size() > 1) {
			showLvFather();
		} else {
			RoomDO fatherDO = _listFather.get(0);
			if (fatherDO.getName() == null) {
				vOpt.setVisibility(View.GONE);
			} else {
				if (childHasChild(fatherDO.getRoomList())) {
					tvFather.setVisibility(View.VISIBLE);
					vLineFather.setVisibility(View.VISIBLE);
					tvFather.setText(fatherDO.getName());
					_listFather = fatherDO.getRoomList();
					showLvFather();
				}
			}
		}

		// The adapter must exist before checkFather(0), which calls notifyDataSetChanged on it.
		_adaRoom = new AdaRoom(this, _listRoom);
		lvRoom.setAdapter(_adaRoom);

		checkFather(0);
		lvRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DpmDOInBase orgDO = _listRoom.get(position).getOrg();
				int len;
				int[] cataPosi;
				int[] posi;

				// Builds the child paths by appending one level: at the top level with father 2
				// and row 5 the paths are {2} and {5}; one level further down, father 0 and row 3
				// give {2,0} and {5,3}. Copying leaves this screen's own arrays unchanged.
				if (_cataPosi == null) {
					len = 0;
					cataPosi = new int[1];
					posi = new int[1];
				} else {
					len = _cataPosi.length;
					cataPosi = Arrays.copyOf(_cataPosi, len + 1);
					posi = Arrays.copyOf(_posi, len + 1);
				}
				cataPosi[len] = _posiFather;
				posi[len] = position;

				// A room with no org is unrented and opens the rent screen for a result;
				// onActivityResult then redraws the list.
				if (orgDO == null) {
					Intent intent = new Intent(ActRoom2.this, ActRentShop1.class);
					intent.putExtra("A", cataPosi);
					intent.putExtra("B", posi);
					startActivityForResult(intent, 0);
				} else {
					Intent intent;
					// Type 1 is a shop, handed over through a static setter instead of the intent.
					if (orgDO.getType() == 1) {
						ActShopDetail.setShop((ShopDO) orgDO);
						intent = new Intent(ActRoom2.this, ActShopDetail.class);
						startActivity(intent);
						return;
					} else {
						intent = new Intent(ActRoom2.this, ActRoom2.class);
						intent.putExtra(INTENT_NAME_POSITION_CATALOG, cataPosi);
						intent.putExtra(INTENT_NAME_POSITION, posi);
						// The current holder's id becomes the father id that the child screen
						// sends in rqGetDetail.
						intent.putExtra(INTENT_NAME_FID, _logic.getDid());
						startActivity(intent);
					}
				}
			}
		});

		lvRoom.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				RoomDO roomDO = _listRoom.get(position);
				// Rented rooms get a menu with rename and unrent; unrented rooms go straight to
				// rename.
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
	}

	/**
	 * Returns true at the first child that has rooms and records that on the holder; an empty list
	 * or one without grandchildren returns false and leaves the flag as it was.
	 */
	private boolean childHasChild(List<RoomDO> listChild) {
		boolean result = false;
		for (int i = 0, len = listChild.size(); i < len; i++) {
			if (listChild.get(i).getRoomList().size() > 0) {
				result = true;
				_logic.setChildHasChild(true);
				break;
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing. A single-room rental only needs a redraw, but a
		// whole-father rental reruns checkFather, because it can change the father's rent state
		// and the rows shown.
		if (resultCode == RESULT_OK) {
			if (requestCode != RQ_RENT_WHOLE) {
				_adaRoom.notifyDataSetChanged();
			} else {// 包租整间
				checkFather(_posiFather);
			}
		}
	}

	public void onClickCallback(View v) {
		switch (v.getId()) {
			case R.id.ra_tv_rent_all:
				int len;
				int[] cataPosi;
				int[] posi;

				// Same path building as a room click, but the room index is 0, since the whole
				// father is rented rather than one row.
				if (_cataPosi == null) {
					len = 0;
					cataPosi = new int[1];
					posi = new int[1];
				} else {
					len = _cataPosi.length;
					cataPosi = Arrays.copyOf(_cataPosi, len + 1);
					posi = Arrays.copyOf(_posi, len + 1);
				}
				cataPosi[len] = _posiFather;
				posi[len] = 0;

				Intent intent = new Intent(ActRoom2.this, ActRentShop.class);
				// The father path and room path are passed so the father can be found in the tree.
				intent.putExtra("A", cataPosi);
				intent.putExtra("B", posi);
				startActivityForResult(intent, RQ_RENT_WHOLE);
				break;
			case R.id.ra_tv_add_room:
				showDialogAddRoom();
				break;
			case R.id.rad_tv_cap:
				// Uses _room, which is set only on nested levels opened with a path.
				ActWorker.setWorker(_room.getOrg().getCap());
				intent = new Intent(ActRoom2.this, ActWorker.class);
				startActivity(intent);
				break;
		}
	}

	private void showDialogAddRoom() {
		View v = LayoutInflater.from(this).inflate(R.layout.room_dg_add_room, null);
		TextView tvFather = (TextView) v.findViewById(R.id.rdar_tv_father);
		final EditText etRoom = (EditText) v.findViewById(R.id.rdar_et_name);
		final EditText etDescr = (EditText) v.findViewById(R.id.rdar_et_descr);
		tvFather.setText(_listFather.get(_posiFather).getName());
		// The positive listener is attached after show(), because getButton returns null before
		// the dialog is shown; replacing it keeps the dialog open when the name is empty.
		final AlertDialog dg = new AlertDialog.Builder(this).setTitle(R.string.room_add_room).setView(v).setNegativeButton(com.vellerix.store.R.string.cancel, null).setPositiveButton(com.vellerix.store.R.string.confirm, null)
				.create();
		dg.show();
		dg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String room = etRoom.getText().toString().trim();
				if (room.length() < 1) {
					MyUtils.showToastNull(ActRoom2.this, R.string.room_rent_name);
				} else {
					String descr = etDescr.getText().toString().trim();
					rqAddRoom(room, descr);
					dg.dismiss();
				}
			}
		});
	}

	private void rqAddRoom(final String room, final String descr) {
		// The parent is captured when the request is made; the response builds the new room with
		// the server id from "data", or 0 if that is absent, and adds it both to the visible list
		// and to the father's children.
		final RoomDO roomFather = _listFather.get(_posiFather);
		NetBbg.postBbgUi(new NetBbg.PostBbg() {

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					RoomDO roomDO = new RoomDO(BbgJSONUtil.getLong(jo, "data", 0L), roomFather.getNameFull(), room, descr);
					_listRoom.add(roomDO);
					_adaRoom.notifyDataSetChanged();
					_listFather.get(_posiFather).addChild(roomDO);
				}
			}

			@Override
			public String urlPath() {
				return "org/addRoom";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("fid", _listFather.get(_posiFather).getId());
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
				// Item 0 renames and item 1 unrents, matching the order of items.
				switch (which) {
					case 0:
						showDialogModify(roomDO);
						break;
					case 1:
						showDialogUnrent(roomDO);
						break;
				}
			}
		}).show();
	}

	private void showDialogModify(final RoomDO room) {
		final EditText et = new EditText(this);
		if (room != null) {
			et.setText(room.getName());
			et.setSelection(room.getName().length());
		}
		final AlertDialog dg = new AlertDialog.Builder(this).setTitle(R.string.room_set_room).setView(et).setPositiveButton(com.vellerix.store.R.string.confirm, null).setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.create();
		dg.show();
		dg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = et.getText().toString().trim();
				if (name.length() == 0) {
					MyUtils.showToastNull(ActRoom2.this, R.string.room_name);
				} else {
					if (room != null) {
						// An unchanged name closes the dialog without a request; otherwise the
						// dialog stays open until the server reports success.
						if (name.equals(room.getName())) {
							dg.dismiss();
						} else {
							rqSetRooom(dg, room, name);
						}
					}
				}
			}
		});
	}

	private void rqSetRooom(final AlertDialog dg, final RoomDO room, final String name) {
		NetBbg.postBbgUi(new NetBbg.PostBbg() {

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					room.setName(name);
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
				map.put("id", room.getId());
				map.put("name", name);
				return map;
			}
		});
	}

	private void showDialogUnrent(final RoomDO room) {
		// Puts the renting org's name in place of "x" in the confirm message.
		AlertDialog dg = new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert).setMessage(getString(R.string.room_dm_unrent).replace("x", room.getOrg().getName())).setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						rqUnrent(room);
					}
				}).create();
		dg.show();
	}

	private void rqUnrent(final RoomDO room) {
		final DialogProgressBbg dialog = new DialogProgressBbg(this, com.vellerix.store.R.string.loading);
		NetBbg.postBbgUi(new NetBbg.PostBbg() {

			@Override
			public void response(JSONObject jo) {
				// On success the room is marked unrented in memory and the progress dialog is
				// closed.
				if (NetBbg.isSuc(jo)) {
					room.unrent();
					_adaRoom.notifyDataSetChanged();
					dialog.dismiss();
				}
			}

			@Override
			public String urlPath() {
				return "org/rentRoom";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", room.getId());
				// opt -1 marks the call to org/rentRoom as an unrent; a and b carry the holder id
				// and the org id.
				map.put("opt", (byte) -1);
				map.put("a", _logic.getDid());
				map.put("b", room.getOrg().getId());
				map.put("type", room.getOrg().getType());
				map.put("editor", MainDO.getIns().getUid());
				return map;
			}
		});
	}

	/**
	 * Selects a father and rebuilds the visible rows from its room list; an unnamed father hides
	 * its info and description but leaves the option bar as it is.
	 */
	private void checkFather(int posiFather) {
		_posiFather = posiFather;
		_listRoom.clear();
		RoomDO roomFather = _listFather.get(posiFather);
		_listRoom.addAll(roomFather.getRoomList());
		_adaRoom.notifyDataSetChanged();

		if (roomFather.getName() == null) {
			vFatherInfo.setVisibility(View.GONE);
			tvDesrc.setVisibility(View.GONE);
		} else {
			int visiblity;
			if (roomFather.isRentWhole()) {
				visiblity = View.GONE;
				tvDesrc.setVisibility(View.GONE);
				// A father rented whole with no rooms shows itself as its only row, so it can
				// still be clicked and unrented.
				if (roomFather.getRoomList().isEmpty()) {
					_listRoom.add(roomFather);
					_adaRoom.notifyDataSetChanged();
				}
			} else {
				if (roomFather.getDescr() != null) {
					tvDesrc.setText(roomFather.getDescr());
					tvDesrc.setVisibility(View.VISIBLE);
				} else {
					tvDesrc.setVisibility(View.GONE);
				}
				visiblity = View.VISIBLE;
				tvName.setText(roomFather.getName());
				// The total is the father's byte count and the used figure is the number of rows,
				// for example 8 and 3.
				tvNumAll.setText(Byte.toString(roomFather.getNum()));
				tvNumUsed.setText(Integer.toString(_listRoom.size()));
			}
			vFatherInfo.setVisibility(visiblity);
			vOpt.setVisibility(visiblity);
		}
	}

	/**
	 * Turns each element of "data" into a father RoomDO bound to MainDO and the current holder,
	 * caches the list on the holder, then draws it.
	 */
	private void rqRoom(final Long rqId) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
					int len = ja.length();
					MainDO mainDO = MainDO.getIns();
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
				return new StringBuilder("org/getRoomList").append("?id=").append(rqId);
			}

		});
	}
}
