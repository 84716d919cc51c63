/*
 * Shows the child units of a department and, for the main department when it has shops, a two-tab
 * pager of meal sample boxes fetched from the server. The department comes in through the static
 * setDpm before the activity starts. onCreate requests its renters, and showDpm splits them into
 * shops (type 1) and other units. Tapping a row sets the static target on ActSampleDpm or
 * ActSampleShop and opens it. For shops, rqSamples loads boxes keyed by day and meal and sorts
 * them for AdapterBox; the row buttons post status changes through rqSetStatus, and a long press
 * reassigns a meal through showDialogSetMeal and then reloads.
 */
package com.seldevan.ct.sample;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.AdapterPagerView;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.UpdateManager;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.app.AdapterDpm;
import com.seldevan.manage.app.AppContext;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.DpmDOInBase;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.app.UtilsLocal;
import com.seldevan.manage.app.UtilsXiyi;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActSampleDpm extends BaseAct {

	/**
	 * Must be set before this activity starts, because onCreate dereferences it straight away.
	 */
	private static DpmDO _dpm;

	public static void setDpm(DpmDO dpm) {
		_dpm = dpm;
	}

	@InjectView(id = R.id.sad_wtb)
	private WdTopBar wtb;
	private AdapterBox _adapter;
	@InjectView(id = R.id.sad_tab)
	private TabLayout tab;
	@InjectView(id = R.id.sad_vp)
	private ViewPager vp;
	@InjectView(id = R.id.sad_lv_dpm)
	private ListView lvDpm;
	private List<BeanSampleBox> _listSampleBox;
	private LayoutInflater _inf;
	private TextView tvNumTaken;

	/**
	 * Status codes sent to the server as "status": NEW is used when loading the first tab, BOX by
	 * the finish confirmation and CLEARED by the destroy confirmation.
	 */
	final private byte STATUS_NEW = 0;
	final private byte STATUS_TAKEN = 4;
	final private byte STATUS_BOX = 7;
	final private byte STATUS_CLEARED = 9;

	/**
	 * Shared singleton; its cached new orders decide whether showDpm loads the first tab at once.
	 */
	private LogicSample _logic = LogicSample.getIns();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_act_dpm);
		// The request is asynchronous, so showDpm runs after the title below has already been set.
		_dpm.rqGetRenters(new CallbackBbg() {
			@Override
			public void suc(Object rs) {
				showDpm((List<DpmDOInBase>) rs);
			}
		});
		if (_dpm.isMain()) {
			// When MainDO reports first page 1, an update check runs and the back arrow is
			// replaced with a button that opens ActMain.
			if (MainDO.getIns().getFirstPage() == 1) {
				new UpdateManager(this).checkNewVersion(false);
				wtb.setGoneBack();
				wtb.setTextLeft(R.string.main, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(ActSampleDpm.this, ActMain.class));
					}
				});
			}
			wtb.setText(R.string.sample_title);
		} else {
			wtb.setText(_dpm.getNameFull());
		}
	}

	/**
	 * Shops (type 1) go to the pager tabs, and everything else goes to lvDpm. For a non-main
	 * department the whole list goes to lvDpm unsplit.
	 */
	private void showDpm(List<DpmDOInBase> dpms) {
		List<DpmDOInBase> dpmList;
		if (_dpm.isMain()) {
			dpmList = new ArrayList<DpmDOInBase>();
			final List<DpmDOInBase> shopList = new ArrayList<DpmDOInBase>();
			for (int i = 0, len = dpms.size(); i < len; i++) {
				DpmDOInBase dpm = dpms.get(i);
				if (dpm.getType() == 1) {
					shopList.add(dpm);
				} else {
					dpmList.add(dpm);
				}
			}
			if (shopList.size() > 0) {
				// The finish-today option starts enabled only for these two configs; rqSetStatus
				// turns it off after a successful finish.
				if (AppContext.config instanceof UtilsXiyi || AppContext.config instanceof UtilsLocal) {
					_hasOptFinishToday = true;
				}
				_inf = LayoutInflater.from(this);
				tab.setVisibility(View.VISIBLE);
				vp.setVisibility(View.VISIBLE);
				final ListView lvNew = new ListView(this);
				final ListView lvCleared = new ListView(this);
				// Page 0 lists new sample boxes and page 1 lists the shops. The titles come from
				// sample_status, so the array order must match this order.
				View[] viewList = new View[] { lvNew, lvCleared };
				AdapterPagerView mOrderPageViewAdapter = new AdapterPagerView(viewList,
						getResources().getStringArray(R.array.sample_status));
				tab.setTabsFromPagerAdapter(mOrderPageViewAdapter);
				vp.setAdapter(mOrderPageViewAdapter);
				tab.setTabGravity(TabLayout.GRAVITY_FILL);
				tab.setupWithViewPager(vp);
				vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						// The second page is filled on its first selection only; the null-adapter
						// check stops it from being rebuilt on later swipes.
						if (arg0 == 1) {
							if (lvCleared.getAdapter() == null) {
								showDpms(lvCleared, shopList);
							}
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
				// The first tab is loaded here only when the shared logic holds no new orders;
				// otherwise it waits for the refresh button.
				if (_logic.getOrdersNew() == null) {
					rqSamples(lvNew, shopList, STATUS_NEW);
				}
				wtb.setTextRight(R.string.refresh, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rqSamples(lvNew, shopList, STATUS_NEW);
					}
				});
				final DpmDO dpmTitle = _dpm;
				wtb.setOnClickListenerTitle(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds the domain plus "/print/sample/index.html?" plus the department
						// id, e.g. id 12 gives "<domain>/print/sample/index.html?12", and hands it
						// to MyUtils.copy.
						MyUtils.copy(ActSampleDpm.this, new StringBuilder(AppContext.config.getDomainName())
								.append("/print/sample/index.html?").append(dpmTitle.getId()));
					}
				});
			}
			lvDpm.setBackgroundColor(getResources().getColor(R.color.gray_bg_light));
		} else {
			dpmList = dpms;
			wtb.setText(_dpm.getNameFull());
		}
		// An empty list leaves lvDpm with no adapter.
		if (dpmList.size() > 0) {
			showDpms(lvDpm, dpmList);
		}
	}

	private void showDpms(ListView lv, final List<DpmDOInBase> dpmList) {
		lv.setAdapter(new AdapterDpm(this, dpmList));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DpmDOInBase dpmNext = dpmList.get(position);
				// The intent built here is replaced in both branches below. The static setter has
				// to run before startActivity because the target reads it in onCreate.
				Intent intent = new Intent(ActSampleDpm.this, dpmNext.getType() == 1 ? ActSampleShop.class
						: ActSampleDpm.class);
				if (dpmNext.getType() == 1) {
					ActSampleShop.setShop((ShopDO) dpmNext);
					intent = new Intent(ActSampleDpm.this, ActSampleShop.class);
				} else {
					ActSampleDpm.setDpm((DpmDO) dpmNext);
					intent = new Intent(ActSampleDpm.this, ActSampleDpm.class);
				}
				startActivity(intent);
			}
		});

	}

	/**
	 * Sends a GET such as "sample/getOrdersDpm?id=5&status=0". The reply's data object maps day
	 * keys to objects keyed by meal, plus an "idSpan" array. The progress dialog is dismissed
	 * whether or not the call succeeds.
	 */
	private void rqSamples(final ListView lv, final List<DpmDOInBase> shops, final byte status) {
		final DialogProgressBbg dialog = new DialogProgressBbg(this, com.vellerix.store.R.string.loading);
		NetBbg.getBbgUi(new StringBuilder("sample/getOrdersDpm").append("?id=").append(MainDO.getIns().getId())
				.append("&status=").append(status), true, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONObject jo = BbgJSONUtil.getJSONObject((JSONObject) msg.obj, "data");
					// "idSpan" is removed first so that the key loop below sees only numeric day
					// keys; otherwise Integer.parseInt would throw on it.
					final JSONArray jaSpanMinMax = (JSONArray) jo.remove("idSpan");
					_listSampleBox = new ArrayList<>();
					Iterator<String> itrDay = jo.keys();
					while (itrDay.hasNext()) {
						String day = itrDay.next();
						int dayNum = Integer.parseInt(day);
						JSONObject joMeal = BbgJSONUtil.getJSONObject(jo, day);
						Iterator<String> itrMeal = joMeal.keys();
						while (itrMeal.hasNext()) {
							String meal = itrMeal.next();
							BeanSampleBox sampleBox = new BeanSampleBox(dayNum, Byte.parseByte(meal),
									BbgJSONUtil.getJSONObject(joMeal, meal), shops);
							addToList(_listSampleBox, sampleBox);
						}
					}
					// Moves the greatest box to the front, e.g. sorted [A, B, C] becomes [C, A,
					// B]. Position 0 then holds the greatest box and position 1 the smallest,
					// which showClear, showDialogSetMeal and rqSetStatus rely on.
					if (_listSampleBox.size() > 1) {
						BeanSampleBox sampleBox = _listSampleBox.remove(_listSampleBox.size() - 1);
						_listSampleBox.add(0, sampleBox);
					}
					_adapter = new AdapterBox(_listSampleBox);
					lv.setAdapter(_adapter);
					lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
							showDialogSetMeal(lv, jaSpanMinMax, shops, position);
							return true;
						}
					});
				}
				dialog.dismiss();
			}

			// Insertion sort: the box goes before the first element that compares greater. Equal
			// boxes keep their arrival order, and an empty list just gets it appended.
			void addToList(List<BeanSampleBox> listSample, BeanSampleBox sampleBox) {
				for (int i = 0, len = listSample.size(); i < len; i++) {
					if (listSample.get(i).compareTo(sampleBox) > 0) {
						listSample.add(i, sampleBox);
						return;
					}
				}
				listSample.add(sampleBox);
			}
		});
	}

	/**
	 * idSpan holds one or two arrays, each with an order id first and a shop id second. With two
	 * arrays, position 1 (the smallest box) takes the lower order id and any other position the
	 * higher one; e.g. [100,7] and [90,8] at position 1 pick [90,8], so shop 8. The dialog opens
	 * only if a shop in the list has that id.
	 */
	private void showDialogSetMeal(final ListView lv, JSONArray jaSpanMinMax, final List<DpmDOInBase> shops,
			int position) {
		try {
			boolean isMin = position == 1 ? true : false;
			JSONArray jaSet;
			if (jaSpanMinMax.length() == 1) {
				jaSet = jaSpanMinMax.getJSONArray(0);
			} else {
				JSONArray ja0 = jaSpanMinMax.getJSONArray(0);
				JSONArray ja1 = jaSpanMinMax.getJSONArray(1);
				long id0 = ja0.getLong(0);
				long id1 = ja1.getLong(0);
				if (isMin) {
					jaSet = id0 < id1 ? ja0 : ja1;
				} else {
					jaSet = id0 > id1 ? ja0 : ja1;
				}
			}
			long sid = jaSet.getLong(1);
			for (int i = 0, len = shops.size(); i < len; i++) {
				if (shops.get(i).getId() == sid) {
					final Resources res = getResources();
					final JSONArray setArray = jaSet;
					final boolean isMinCopy = isMin;
					new AlertDialog.Builder(this).setTitle(_listSampleBox.get(position).getMealText())
							.setMessage(res.getString(R.string.sample_dm_meal_error).replace("?", shops.get(i).getName()))
							.setNegativeButton(com.vellerix.store.R.string.cancel, null)
							.setPositiveButton(R.string.sample_dbt_set_meal, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CharSequence[] meals = { res.getString(R.string.breakfast), res.getString(R.string.lunch),
									res.getString(R.string.dinner) };
							new AlertDialog.Builder(ActSampleDpm.this)
									.setTitle(res.getString(R.string.sample_dt_right_meal))
									.setItems(meals, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Map<String, Object> rqMap = new HashMap<String, Object>(5);
									try {
										rqMap.put("id", setArray.get(0));
										rqMap.put("isMin", isMinCopy);
										// The chosen index 0, 1 or 2 (breakfast, lunch, dinner) is
										// sent as bit value 1, 2 or 4.
										rqMap.put("meal", 1 << which);
										MainDO mainDO = MainDO.getIns();
										rqMap.put("did", mainDO.getId());
										rqMap.put("udid", mainDO.getUdid());
										NetBbg.postBbgUi("sample/setOrderMeal", rqMap, true, new Handler() {
											@Override
											public void handleMessage(Message msg) {
												if (NetBbg.isSuc(msg)) {
													// On success the first tab is reloaded so the box
													// moves to its new meal.
													rqSamples(lv, shops, STATUS_NEW);
												}
											}
										});
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).create().show();
						}
					}).create().show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once a destroy succeeds, showClear returns false for every row for the rest of this
	 * activity's life.
	 */
	private boolean _hasOptClear;
	private boolean _hasOptFinishToday;

	/**
	 * Posts the new status for the box's day and meal. On CLEARED it removes index 1 when the list
	 * has more than one entry, otherwise index 0, which is the row showClear offers for
	 * destroying. The removal goes by index, not by the passed box.
	 */
	private void rqSetStatus(final BeanSampleBox sample, final byte statusEnd) {
		Map<String, Object> map = new HashMap<>();
		map.put("did", MainDO.getIns().getId());
		map.put("status", statusEnd);
		map.put("day", sample.getDay());
		map.put("meal", sample.getMeal());
		map.put("editor", MainDO.getIns().getUid());
		map.put("name", MainDO.getIns().getMyName());
		NetBbg.postBbgUi("sample/setOrderStatus", map, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					if (statusEnd == STATUS_CLEARED) {
						_hasOptClear = true;
						_listSampleBox.remove(_listSampleBox.size() <= 1 ? 0 : 1);
					} else if (statusEnd == STATUS_BOX) {
						_hasOptFinishToday = false;
					}
					_adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Asks the user to confirm destroying the retained sample of this meal.
	 */
	private void showDialogDestroy(final BeanSampleBox sample) {
		new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage("您是否确认将“" + sample.getMealText() + "”的留样销毁？")
				.setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				rqSetStatus(sample, STATUS_CLEARED);
			}
		}).create().show();
	}

	/**
	 * Asks the user to confirm that sampling for this meal is complete.
	 */
	private void showDialogFinish(final BeanSampleBox sample) {
		new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage("您是否确认“" + sample.getMealText() + "”的已全部留样完成？")
				.setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				rqSetStatus(sample, STATUS_BOX);
			}
		}).create().show();
	}

	/**
	 * Reads the same list object as _listSampleBox, so removals in rqSetStatus show up after
	 * notifyDataSetChanged.
	 */
	private class AdapterBox extends BaseAdapter {

		List<BeanSampleBox> _listSample;

		AdapterBox(List<BeanSampleBox> listSample) {
			_listSample = listSample;
		}

		@Override
		public int getCount() {
			return _listSample.size();
		}

		@Override
		public Object getItem(int position) {
			return _listSample.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled row and its tagged holder; only a new row is inflated and has its
		 * views looked up.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final BeanSampleBox sample = _listSample.get(position);
			ViewHolderShop holder;
			if (v == null) {
				v = _inf.inflate(R.layout.sample_item_box, null);
				holder = new ViewHolderShop();
				v.setTag(holder);
				holder.tvMeal = (TextView) v.findViewById(R.id.sib_tv_meal);
				holder.tvNum = (TextView) v.findViewById(R.id.sib_tv_num);
				holder.tvClear = (TextView) v.findViewById(R.id.sib_tv_clear);
				holder.tvGoodses = (TextView) v.findViewById(R.id.sib_lv_shops);
				holder.tvNoSample = (TextView) v.findViewById(R.id.sib_tv_no_sample);
				holder.vNoSample = v.findViewById(R.id.sib_v_no_sample);
			} else {
				holder = (ViewHolderShop) v.getTag();
			}
			holder.tvMeal.setText(sample.getMealText());
			holder.tvNum.setText(Integer.toString(sample.getTotal()));
			holder.tvGoodses.setText(sample.getShops());
			// A destroy row shows the destroy button and hides the unsampled panel. Other rows get
			// the finish button when that option is on, and only row 0 shows the unsampled text.
			if (showClear(sample, position)) {
				holder.tvClear.setVisibility(View.VISIBLE);
				holder.tvClear.setText(R.string.sample_destroy);
				holder.vNoSample.setVisibility(View.GONE);
				holder.tvClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialogDestroy(sample);
					}
				});
			} else {
				if (_hasOptFinishToday) {
					holder.tvClear.setText(R.string.sample_finish);
					holder.tvClear.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDialogFinish(sample);
						}
					});
				} else {
					holder.tvClear.setVisibility(View.GONE);
				}
				if (position > 0) {
					holder.vNoSample.setVisibility(View.GONE);
				} else {
					holder.vNoSample.setVisibility(View.VISIBLE);
					holder.tvNoSample.setText(sample.getUnSample());
				}
			}
			return v;
		}

		/**
		 * Returns false after any destroy. Otherwise position 1 is always destroyable, and a lone
		 * box is destroyable only when its day's last two digits differ from today's day of month.
		 * For example, a day of 1208 gives 8, so on the 8th it is not destroyable.
		 */
		private boolean showClear(final BeanSampleBox sample, int position) {
			boolean result;
			if (_hasOptClear) {
				result = false;
			} else {
				if (position == 1) {
					result = true;
				} else {
					if (_listSample.size() == 1) {
						Calendar cld = Calendar.getInstance();
						if (sample.getDay() % 100 != cld.get(Calendar.DAY_OF_MONTH)) {
							result = true;
						} else {
							result = false;
						}
					} else {
						result = false;
					}
				}
			}
			return result;
		}

	}

	/**
	 * Row views looked up once per inflated row and kept in its tag.
	 */
	private class ViewHolderShop {
		TextView tvMeal;
		TextView tvNum;
		TextView tvClear;
		TextView tvGoodses;
		TextView tvNoSample;
		View vNoSample;
	}

}
