/*
 * Shows inspection records for an organisation one day at a time. The left list is a nested
 * organisation tree, and the right list holds day buckets ordered newest first. Once the
 * organisation list loads, initView builds both adapters and selects the top organisation
 * (_dpmMain). Any change of organisation rebuilds the day list with just today and queries that
 * day. Each finished query fills its day and adds a placeholder for the previous day, which that
 * row's buttons can query or replace with a picked date. _listDay is shared with AdapterDayCheck,
 * and _dpmCur decides which organisation every request is for.
 */
package com.seldevan.ct.safety.check;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.pic.WdPicPreview;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.DpmDOInBase;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史记录:时间,商品,供应商,工厂,处理人员,验货单操作人
 */
public final class ActCheckLog extends BaseAct {
	@InjectView(id = R.id.acl_wpp)
	private WdPicPreview wpp;
	@InjectView(id = R.id.acl_wtb)
	private WdTopBar wtb;

	@InjectView(click = "onClickCallback", id = R.id.acl_tv_self)
	private TextView tvSelf;
	@InjectView(id = R.id.acl_tv_path)
	private TextView tvPath;

	@InjectView(id = R.id.acl_lv_left)
	private ListView lvLeft;
	@InjectView(id = R.id.acl_lv_right)
	private ListView lvRight;

	private LayoutInflater _inf;
	private AdapterOrgLeft _adaLeft;
	private AdapterDayCheck _adaRight;
	/**
	 * Organisation whose records the right list shows. It stays null until selectSelf runs, and it
	 * is compared by reference so the same node is not reloaded.
	 */
	private DpmDOInBase _dpmCur;

	private final MainDO _main = MainDO.getIns();
	private DpmDO _dpmMain = MainDO.getIns().getDpm();
	private String _sSelf;
	/**
	 * Day buckets, newest first. Index 0 is always the bucket onNodeSelected created from the
	 * current time, because every other insert lands at index 1 or later.
	 */
	private List<BeanDayCheck> _listDay;
	/**
	 * Resolved colours for selected and unselected text, read once in initView.
	 */
	private int _ctApp;
	private int _ctWhite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_act_log);
		wtb.setText(R.string.review_title);

		_sSelf = getString(R.string.check_org_self);

		// 获取全部供应商
		_dpmMain.rqSupplier(false, new CallbackBbg() {
			public void suc(Object rs) {
				_main.rqSupplierIn(new CallbackBbg() {
					public void suc(Object rs) {
					}
				});
			}
		});

		// The dialog is dismissed only in the success callback of rqGetAllOrgs, so initView runs
		// only after the organisations arrive.
		final DialogProgressBbg dg = new DialogProgressBbg(this,
				com.vellerix.store.R.string.loading);
		MainDO.getIns().rqGetAllOrgs(new CallbackBbg() {
			public void suc(Object rs) {
				initView(_main.getDpm().getDpms());
				dg.dismiss();
			}
		});
	}

	/** 初始化左侧组织架构 */
	private void initView(List<DpmDOInBase> dpms) {
		_inf = LayoutInflater.from(this);
		_ctApp = getResources()
				.getColor(com.vellerix.store.R.color.app_style);
		_ctWhite = getResources().getColor(com.seldevan.common.R.color.white);
		_listDay = new ArrayList<BeanDayCheck>(8);

		// The right adapter shares _listDay by reference, so every change made to the list below
		// shows up after notifyDataSetChanged.
		_adaRight = new AdapterDayCheck(this, _listDay);
		lvRight.setAdapter(_adaRight);

		_adaLeft = new AdapterOrgLeft(dpms);
		lvLeft.setAdapter(_adaLeft);

		// selectSelf needs _adaRight and _listDay in place because it may call onNodeSelected.
		selectSelf();
	}

	public void onClickCallback(View v) {
		switch (v.getId()) {
		case R.id.acl_tv_self:
			selectSelf();
			break;
		default:
			break;
		}
	}

	/** 选择自己所属的组织 */
	private void selectSelf() {
		setSelfStyle(true);
		// Passing -1 also cascades into the nested child adapters, so no tree node stays
		// highlighted.
		if (_adaLeft != null)
			_adaLeft.setSelected(-1);
		// The reference check avoids reloading the days when the top organisation is already
		// current.
		if (_dpmCur != _dpmMain) {
			_dpmCur = _dpmMain;
			onNodeSelected(_dpmMain);
		}
		tvPath.setText(_sSelf);
	}

	/** 设置是否选中自己所属组织的风格 */
	private void setSelfStyle(boolean selected) {
		tvSelf
				.setBackgroundResource(selected ? com.seldevan.common.R.color.white
						: R.color.brown1);
		tvSelf.setTextColor(selected ? _ctApp : _ctWhite);
	}

	/** 选中组织架构节点时 */
	private void onNodeSelected(DpmDOInBase dpm) {
		// Starting over with a single bucket for now drops the previous organisation's days. Its
		// pending responses are then discarded by the check in rqGetAll's handler.
		_listDay.clear();
		BeanDayCheck day = new BeanDayCheck(System.currentTimeMillis());
		_listDay.add(day);
		_adaRight.notifyDataSetChanged();
		// 1 is this bucket's 1-based position in _listDay.
		rqGetAll(day, 1);
	}

	void query(BeanDayCheck day, int iDayNext) {
		rqGetAll(day, iDayNext);
	}

	/**
	 * iDayNext is the 1-based position of day in _listDay, so _listDay.get(iDayNext - 1) must be
	 * day and _listDay.get(iDayNext) is the next older bucket. Nothing is requested while no
	 * organisation is selected.
	 */
	private void rqGetAll(final BeanDayCheck day, final int iDayNext) {
		if (_dpmCur == null)
			return;

		// The day parameter is built from the local calendar date of the bucket's timestamp.
		Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(day.getTime());
		NetBbg.getBbgUi(
				new StringBuilder("manageCheck/getCheckList")
						.append("?id=").append(_dpmCur.getId())
						.append("&dt=").append(_dpmCur.getType())
						.append("&day=").append(MyUtils.getDay(cld)), false,
				new Handler() {
					public void handleMessage(Message msg) {
						if (!NetBbg.isSuc(msg))
							return;
						// The list may have been rebuilt for another organisation meanwhile.
						if (iDayNext > _listDay.size() || _listDay.get(iDayNext - 1) != day)
							return;

						// 当天订单
						JSONArray ja = BbgJSONUtil.getJSONArray(
								(JSONObject) msg.obj, "data");
						// A missing data array counts as zero records. The day is still marked as
						// queried, because checks becomes a non-null empty list.
						final int len = ja == null ? 0 : ja.length();
						final List<CheckLogDO> checks = new ArrayList<CheckLogDO>(
								len);
						for (int i = 0; i < len; i++)
							checks.add(new CheckLogDO(BbgJSONUtil
									.getJSONObjectAt(ja, i)));

						day.set(checks, len);

						// Example: with only today in the list, iDayNext 1 equals size 1, so
						// yesterday is appended as an unqueried placeholder.
						if (iDayNext == _listDay.size()) // 最后一个
							_listDay.add(day.getNext());
						else { // 前面有数据,+1天的数据
							// Otherwise a placeholder for the previous day is inserted only when
							// the following entry is older than that day. Example: with buckets
							// for day 10 and day 5, querying day 10 compares day 5 with day 9,
							// gets -1 and inserts day 9 at index 1. If day 9 already followed,
							// compare is 0 and nothing is added.
							final BeanDayCheck dayNext = _listDay
									.get(iDayNext);
							final int compare = dayNext.compareTo(day.getTime()
									- 86400000L);
							if (compare < 0) { // 查询到的数据的+1天的数据不存在
								_listDay.add(iDayNext, day.getNext());
							}
						}
						_adaRight.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Opens a date picker on the clicked bucket's date and places the picked date in the
	 * newest-first list. The same day is queried again, an older date is searched for below posi,
	 * and a newer one above it. A matching bucket is queried; otherwise a new bucket is inserted
	 * right after the first entry newer than the picked date.
	 */
	void showDialogDayCheck(final BeanDayCheck dayClicked, final int posi) {
		final Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(dayClicked.getTime());

		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				final int compare = dayClicked.compareTo(year, monthOfYear,
						dayOfMonth);
				if (compare == 0) // 已经存在该日期数据
					query(dayClicked, posi + 1);
				else if (compare > 0) { // 之前数据
					int i;
					// Walks from the oldest entry upward, where case -1 means that entry is older
					// than the picked date. Example: with [day 10, day 9, day 5], clicking day 9
					// (posi 1) and picking day 7, day 5 gives -1. The loop then stops at posi and
					// day 7 is inserted at index 2.
					for (i = _listDay.size() - 1; i > posi; i--) {
						final BeanDayCheck day = _listDay.get(i);
						switch (day
								.compareTo(year, monthOfYear, dayOfMonth)) {
						case -1: // 比i+1新,继续找后面的
							break;
						case 0: // 找到了
							rqGetAll(day, i + 1);
							return;
						case 1: // 找到第1个比此大的,则当前天新建在其后面
							addOtherDay(new BeanDayCheck(year, monthOfYear,
									dayOfMonth), i + 1);
							return;
						}
					}
					// 最新的一个也比此新
					if (i == posi) {
						// Every entry after posi is older than the picked date while the clicked
						// day is newer, so the new bucket goes right after posi.
						final BeanDayCheck day = new BeanDayCheck(year,
								monthOfYear, dayOfMonth);
						addOtherDay(day, i + 1);
					}
				} else { // 之后数据
					int i;
					// Walks from posi toward index 0, the newest bucket, using the same three
					// cases. If even index 0 is older than the picked date, the
					// query_later_than_now toast is shown instead of inserting anything.
					for (i = posi - 1; i > -1; i--) {
						final BeanDayCheck day = _listDay.get(i);
						switch (day
								.compareTo(year, monthOfYear, dayOfMonth)) {
						case -1: // 比i+1新,继续找后面的
							break;
						case 0: // 找到了
							rqGetAll(day, i + 1);
							return;
						case 1: // 找到第1个比此大的,则当前天新建在其后面
							addOtherDay(new BeanDayCheck(year, monthOfYear,
									dayOfMonth), i + 1);
							return;
						}
					}
					// 未来的数据
					if (i < 0)
						Toast.makeText(ActCheckLog.this,
								R.string.query_later_than_now, Toast.LENGTH_SHORT).show();
				}
			}
		}, cld.get(Calendar.YEAR), cld.get(Calendar.MONTH), cld
				.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Inserts an unqueried bucket at the 0-based posi and requests it right away; posi + 1
	 * converts to rqGetAll's 1-based index.
	 */
	private void addOtherDay(BeanDayCheck day, int posi) {
		_listDay.add(posi, day);
		rqGetAll(day, posi + 1);
	}

	@Override
	public void onBackPressed() {
		// The activity closes only when wpp.onBackPressed() returns true.
		if (wpp.onBackPressed())
			super.onBackPressed();
	}

	/**
	 * Called by AdapterCheck once a user name arrives. Rebinding the right list rebuilds each
	 * visible day's AdapterCheck, so the new name is read from the cache.
	 */
	void notifyDataSetChanged() {
		_adaRight.notifyDataSetChanged();
	}

	/**
	 * Adapter for one level of the organisation tree. The checked row of a DpmDO expands a
	 * ListView backed by a child AdapterOrgLeft over that node's children, giving one adapter per
	 * level.
	 */
	private final class AdapterOrgLeft extends BaseAdapter {
		/**
		 * Child adapter for the expanded row. It is kept while the checked node's children list is
		 * the same reference, so the child's selection survives rebinding.
		 */
		AdapterOrgLeft _adapter;
		List<DpmDOInBase> _leftNodes;

		/** 当前选中的记录的位置 */
		private int _posiChecked = -1;

		AdapterOrgLeft(List<DpmDOInBase> leftNodes) {
			_leftNodes = leftNodes;
		}

		@Override
		public int getCount() {
			return _leftNodes.size();
		}

		@Override
		public DpmDOInBase getItem(int position) {
			return _leftNodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			final ViewHolder holder;
			if (v == null) {
				v = _inf.inflate(R.layout.item_left, parent, false);
				holder = new ViewHolder();
				holder.tvName = (TextView) v.findViewById(R.id.il_tv_name);
				holder.vAll = v.findViewById(R.id.il_v);
				holder.vLineBottom = v.findViewById(R.id.il_line_bottom);
				holder.lvDpm = (ListView) v.findViewById(R.id.il_lv_child);
				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();

			final DpmDOInBase item = getItem(position);
			final boolean checked = position == _posiChecked;

			// A recycled row may carry a previous child list, so the list is hidden and detached
			// before deciding again.
			holder.lvDpm.setVisibility(View.GONE);
			holder.lvDpm.setAdapter(null); // 清空

			if (checked) {
				holder.tvName.setTextColor(_ctApp);
				holder.vAll.setBackgroundResource(com.seldevan.common.R.color.white);

				if (item instanceof DpmDO) {
					holder.lvDpm.setVisibility(View.VISIBLE);
					final List<DpmDOInBase> children = ((DpmDO) item)
							.getDpms();
					if (_adapter == null || children != _adapter._leftNodes) // 列表数据改变时重新赋值,否则保持之前的
						_adapter = new AdapterOrgLeft(children);
					holder.lvDpm.setAdapter(_adapter);
				}
			} else {
				holder.vAll.setBackgroundResource(R.color.brown1);
				holder.tvName.setTextColor(_ctWhite);
			}

			// The bottom divider is hidden on the last row and on the row just above the checked
			// one. Example: with row 3 checked, row 2 hides its line.
			holder.vLineBottom
					.setVisibility(position == _leftNodes.size() - 1
							|| position + 1 == _posiChecked ? View.GONE
							: View.VISIBLE);
			holder.tvName.setText(item.getName());
			// A new listener on each bind captures this row's position.
			holder.tvName.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setSelected(position);
				}
			});
			return v;
		}

		/** 选中指定位置的记录 */
		private void setSelected(int position) {
			// -1 clears the selection without touching _dpmCur or the path. A real position
			// switches the self label to its unselected style, reloads the days only when the node
			// differs, and shows the node's full name.
			_posiChecked = position;
			if (position > -1) {
				setSelfStyle(false);
				final DpmDOInBase dpmNew = _leftNodes.get(position);
				if (dpmNew != _dpmCur) { // 组织发生改变
					_dpmCur = dpmNew;
					onNodeSelected(_dpmCur);
				}
				tvPath.setText(dpmNew.getNameFull());
			}
			// Clearing is recursive, since the child's own setSelected(-1) clears its child in
			// turn.
			if (_adapter != null) {
				_adapter.setSelected(-1); // 选第1级时,清空之前选择的第2级的选中位置
				_adapter.notifyDataSetChanged();
			}
			// This resolves to this adapter's inherited BaseAdapter method, not the activity's, so
			// only this level is redrawn.
			notifyDataSetChanged();
		}

		private final class ViewHolder {
			TextView tvName;
			View vAll;
			ListView lvDpm;
			View vLineBottom;
		}
	}
}
