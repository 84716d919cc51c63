/*
 * Lists the sub-units of a department and, for the main department with shops, shows a two-tab
 * pager of food-sample boxes that can be reassigned to another meal or marked destroyed. The
 * department comes from the static field set by setDpm before the activity starts; onCreate
 * requests its renters, and showDpm splits them into shops and departments. rqSamples fills
 * _listSampleBox and _adapter from the server. The long-press dialog and rqSetStatus read that
 * shared state, so they only work after a successful load. Tapping a department reopens this
 * activity for it, so users drill down through nested departments.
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

public final class ActSampleDpmScale extends BaseAct{
	//-----------------变量-----------------
	@InjectView(id=R.id.sad_wtb)		private WdTopBar wtb;
	@InjectView(id=R.id.sad_lv_dpm)		private ListView lvDpm;
	@InjectView(id=R.id.sad_tab)		private TabLayout tab;
	@InjectView(id=R.id.sad_vp)			private ViewPager vp;
	private TextView tvNumTaken;
	private LayoutInflater _inf;
	private boolean _hasOptClear;
	private LogicSample _logic;
	private List<BeanSampleBox> _listSampleBox;
	private AdapterBox _adapter;
	/**
	 * Static so the caller can hand the department over before startActivity; onCreate
	 * dereferences it, so setDpm must be called first.
	 */
	private static DpmDO _dpm;
	/**
	 * STATUS_NEW is sent as the status filter when loading boxes; STATUS_CLEARED is posted to mark
	 * a box destroyed.
	 */
	private final byte STATUS_NEW=0,STATUS_CLEARED=9;
	//------------------方法-----------------
	public static void setDpm(DpmDO dpm) {_dpm=dpm;}
	public ActSampleDpmScale(){_logic=LogicSample.getIns();}
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_act_dpm);
		// The renter list arrives asynchronously, so showDpm runs after the layout set above and
		// after the title logic below.
		_dpm.rqGetRenters(new CallbackBbg() {
			@SuppressWarnings("unchecked")
			@Override public void suc(Object obj) {showDpm((List<DpmDOInBase>) obj);                
			}
		});
		if(_dpm.isMain()){
			// When this screen is the app's first page, it also checks for a new version and
			// replaces the back button with a link to ActMain.
			if(MainDO.getIns().getFirstPage()==1) {
				UpdateManager um = new UpdateManager(this);
				um.checkNewVersion(false);
				wtb.setGoneBack();
				wtb.setTextLeft(R.string.main,new View.OnClickListener() {
					@Override public void onClick(View v) {
						startActivity(new Intent(ActSampleDpmScale.this,ActMain.class));
					}
				});
			}
			wtb.setText(R.string.sample_title);
		}else	wtb.setText(_dpm.getNameFull());
	}
	/**
	 * 加载部门列表
	 */
	private void showDpm(List<DpmDOInBase> dpms) {
		List<DpmDOInBase> dpmList;
		// Items with type 1 are shops; all other items are sub-departments.
		if(_dpm.isMain()){//拆分成商店和部门
			dpmList=new ArrayList<DpmDOInBase>();
			final List<DpmDOInBase> shopList=new ArrayList<DpmDOInBase>();
			for(int i=0,len=dpms.size();i<len;++i) {
				DpmDOInBase dpmDO = dpms.get(i);
				if(dpmDO.getType() == 1) shopList.add(dpmDO);
				else dpmList.add(dpmDO);
			}
			// The tab pager is only built when the main department has at least one shop;
			// otherwise only lvDpm is used.
			if(shopList.size()>0){//加载pageView
				_inf = LayoutInflater.from(this);
				tab.setVisibility(View.VISIBLE);
				vp.setVisibility(View.VISIBLE);
				//----listView
				final ListView lvNew=new ListView(this),lvCleared=new ListView(this);
				View[] viewList={lvNew,lvCleared};
				AdapterPagerView mOrderPageViewAdapter=new AdapterPagerView(viewList
						,getResources().getStringArray(R.array.sample_status));
				tab.setTabsFromPagerAdapter(mOrderPageViewAdapter);
				vp.setAdapter(mOrderPageViewAdapter);	// 将Adapter与ViewPager及TabLayout绑定
				tab.setTabGravity(TabLayout.GRAVITY_FILL);	//Gravity属性的设置和TabLayout的Mode属性的设置一样，要在绑定之前设置
				tab.setupWithViewPager(vp);
				vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override public void onPageScrolled(int i, float v, int i1) {
					}
					@Override public void onPageSelected(int position) {
						// The second tab is filled lazily with the shop list the first time it is
						// selected; the null-adapter check stops it being rebuilt on later swipes.
						if(position==1&&lvCleared.getAdapter()==null)//初始化已领取 
							showDpms(lvCleared,shopList);
					}
					@Override public void onPageScrollStateChanged(int i) {
					}
				});
				//-----显示商店列表
				if(_logic.getOrdersNew()==null)
					rqSamples(lvNew,shopList,STATUS_NEW);
				wtb.setTextRight(R.string.refresh, new View.OnClickListener() {
					@Override public void onClick(View v) {
						rqSamples(lvNew,shopList,STATUS_NEW);
					}
				});
				final DpmDO dpmTitle=_dpm;
				// Tapping the title copies a print-page address made from the configured domain
				// plus this department's id.
				wtb.setOnClickListenerTitle(new View.OnClickListener() {
					@Override public void onClick(View v) {
						MyUtils.copy(ActSampleDpmScale.this,new StringBuilder
								(AppContext.config.getDomainName())
								.append("/print/sample/index.html?id=")
								.append(dpmTitle.getId()));
					}
				});
			}
			lvDpm.setBackgroundColor(getResources().getColor(R.color.gray_bg_light));
		}
		else{
			dpmList=dpms;
			wtb.setText(_dpm.getNameFull());
		}
		// An empty department list leaves lvDpm without an adapter.
		if(dpmList.size()>0) showDpms(lvDpm,dpmList);
	}
	private void showDpms(ListView lv,final List<DpmDOInBase> dpmList){
		lv.setAdapter(new AdapterDpm(this, dpmList));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				DpmDOInBase dpmNext=dpmList.get(position);
				Intent intent=new Intent(ActSampleDpmScale.this,
						dpmNext.getType()==1?ActSampleShop.class:ActSampleDpmScale.class);
				// Shops open ActSampleShop through its static setter; other entries reopen this
				// activity for the chosen sub-department.
				if(dpmNext.getType()==1){
					ActSampleShop.setShop((ShopDO)dpmNext);
					intent = new Intent(ActSampleDpmScale.this, ActSampleShop.class);
				}
				else { 
					ActSampleDpmScale.setDpm((DpmDO)dpmNext);
					intent = new Intent(ActSampleDpmScale.this, ActSampleDpmScale.class);
				}
				startActivity(intent);
			}
		});
	}
	/**
	 * 得到留样列表
	 */
	private void rqSamples(final ListView lv,final List<DpmDOInBase> shops,final byte status){
		final DialogProgressBbg dialog=new DialogProgressBbg(this, com.vellerix.store.R.string.loading);
		// Builds a GET path such as "sample/getOrdersDpm?id=<main id>&status=0".
		NetBbg.getBbgUi(new StringBuilder("sample/getOrdersDpm").append("?id=")
				.append(MainDO.getIns().getId()).append("&status=").append(status)
				,true,new Handler() { @Override public void handleMessage(Message msg) {
			if(NetBbg.isSuc(msg)){
				JSONObject jo=BbgJSONUtil.getJSONObject((JSONObject)msg.obj,"data");
				// The data object maps day keys to meal objects, plus one "idSpan" entry. Removing
				// it first means the day loop only sees numeric keys; it is kept for the
				// long-press meal dialog.
				final JSONArray jaSpanMinMax=(JSONArray)jo.remove("idSpan");
				// Assigned to both the local and the field, because showDialogSetMeal and
				// rqSetStatus index into the field by list position.
				List<BeanSampleBox> listSample=_listSampleBox=new ArrayList<BeanSampleBox>();
				for(Iterator<String> itrDay=jo.keys();itrDay.hasNext();){
					String day=itrDay.next();
					int dayNum=Integer.parseInt(day);
					JSONObject joMeal=BbgJSONUtil.getJSONObject(jo,day);
					for(Iterator<String> itrMeal=joMeal.keys();itrMeal.hasNext();){
						String meal=itrMeal.next();
						BeanSampleBox sampleBox=new BeanSampleBox(dayNum,Byte.parseByte(meal)
								,BbgJSONUtil.getJSONObject(joMeal,meal),shops);
						addToList(listSample,sampleBox);
					}
				}
				// After sorting, the largest box is rotated to the front. For example, [A,B,C]
				// becomes [C,A,B], so position 1 holds the smallest box, which the clear button
				// and isMin single out.
				if(listSample.size()>1){//最后一项移到最前
					BeanSampleBox sampleBox=listSample.remove(listSample.size()-1);
					listSample.add(0,sampleBox);
				}
				_adapter=new AdapterBox(listSample);
				lv.setAdapter(_adapter);
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
						showDialogSetMeal(lv,jaSpanMinMax,shops,position);
						return true;
					}
				});
			}
			// Dismissed whether or not the request succeeded.
			dialog.dismiss();
		}
		// Inserts before the first strictly greater item, so boxes that compare equal keep their
		// arrival order.
		void addToList(List<BeanSampleBox> listSample,BeanSampleBox sampleBox){//顺序插入
			for(int i=0,len=listSample.size();i<len;++i)
				if (listSample.get(i).compareTo(sampleBox) > 0) {//插入到第一个比它大的项之前
					listSample.add(i, sampleBox);
					return;
				}
			listSample.add(sampleBox);
		}
		});
	}
	private void showDialogSetMeal(final ListView lv,final JSONArray jaSpanMinMax,final List<DpmDOInBase> shops,int position){
		try {
			// Only the row at position 1, the smallest box after rotation, counts as the minimum
			// side.
			boolean isMin=position==1?true:false;
			JSONArray jaSet=null;
			// idSpan holds [id, shopId] pairs. With one pair it is used directly. With two pairs,
			// the pair with the smaller id is chosen for isMin, and the larger otherwise. Example:
			// [5,12] and [9,30] give shop 12 for isMin and shop 30 otherwise. Equal ids always
			// pick the second pair. An empty idSpan makes getJSONArray throw, and the exception is
			// caught below.
			if(jaSpanMinMax.length()==1)
				jaSet=jaSpanMinMax.getJSONArray(0);
			else{
				JSONArray ja0=jaSpanMinMax.getJSONArray(0),ja1=jaSpanMinMax.getJSONArray(1);
				long id0=ja0.getLong(0),id1=ja1.getLong(0);
				if(isMin&&id0<id1 || (!isMin)&&id0>id1) jaSet=ja0;
				else jaSet=ja1;
			}
			final long sid=jaSet.getLong(1);
			// The dialog opens once for each shop whose id matches sid; if none matches, nothing
			// is shown.
			for(int i=0,len=shops.size();i<len;++i)
				if(shops.get(i).getId()==sid){
					final Resources res=getResources();
					final JSONArray array=jaSet;
					final boolean isMinCopy=isMin;
					// The title comes from the box at the same list position that was
					// long-pressed; the "?" in the message is replaced with the shop name.
					new AlertDialog.Builder(this).setTitle(_listSampleBox.get(position).getMealText())
							.setMessage(res.getString(R.string.sample_dm_meal_error)
									.replace("?",shops.get(i).getName()))
							.setNegativeButton(com.vellerix.store.R.string.cancel, null)
							.setPositiveButton(R.string.sample_dbt_set_meal, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CharSequence[] meals={res.getString(R.string.breakfast)
											,res.getString(R.string.lunch),res.getString(R.string.dinner)};
									new AlertDialog.Builder(ActSampleDpmScale.this)
											.setTitle(res.getString(R.string.sample_dt_right_meal))
											.setItems(meals, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Map<String,Object> rqMap=new HashMap<String,Object>(5);
											try {
												rqMap.put("id", array.get(0));
												rqMap.put("isMin",isMinCopy);
												// Meals are sent as bit flags: breakfast 1, lunch 2,
												// dinner 4.
												rqMap.put("meal", 1<<which);
												MainDO mainDO=MainDO.getIns();
												rqMap.put("did", mainDO.getId());
												rqMap.put("udid", mainDO.getUdid());
												NetBbg.postBbgUi("sample/setOrderMeal",rqMap,true, new Handler() {
													public void handleMessage(Message msg) {
														// On success the first-tab list is reloaded so the
														// moved order appears under its new meal.
														if(NetBbg.isSuc(msg)) rqSamples(lv,shops,STATUS_NEW);
													}});
											} catch (JSONException e) {e.printStackTrace();}
										}}).create().show();
								}
							}).create().show();
				}
		} catch (JSONException e) {e.printStackTrace();}
	}
	//留样列表
	private class AdapterBox extends BaseAdapter {
		List<BeanSampleBox> _listSample;
		AdapterBox(List<BeanSampleBox> listSain){_listSample=listSain;}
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BeanSampleBox sample=_listSample.get(position);
			ViewHolderShop holder;
			View v;
			if(convertView==null){
				// Inflated with a null parent; the holder is tagged so recycled rows skip the
				// findViewById calls.
				v = _inf.inflate(R.layout.sample_item_box, null);
				holder=new ViewHolderShop();
				v.setTag(holder);
				holder.tvMeal=(TextView)v.findViewById(R.id.sib_tv_meal);
				holder.tvNum=(TextView)v.findViewById(R.id.sib_tv_num);
				holder.tvClear=(TextView)v.findViewById(R.id.sib_tv_clear);
				holder.tvGoodses=(TextView)v.findViewById(R.id.sib_lv_shops);
				holder.tvNoSample=(TextView)v.findViewById(R.id.sib_tv_no_sample);
				holder.vNoSample=v.findViewById(R.id.sib_v_no_sample);
			}else{
				v=convertView;
				holder=(ViewHolderShop)v.getTag();
			}
			holder.tvMeal.setText(sample.getMealText());
			holder.tvNum.setText(Integer.toString(sample.getTotal()));
			holder.tvGoodses.setText(sample.getShops());
			//------填充销毁按钮,按钮的显示有两种情况，1. 当前为列表第二项。
			//2. 列表只有一项，且其日期与当前日期不一致
			if(showClear(sample,position)){//显示销毁按钮
				holder.tvClear.setVisibility(View.VISIBLE);
				holder.vNoSample.setVisibility(View.GONE);
				holder.tvClear.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						showDialogDestroy(sample);
					}
				});
			}else{
				holder.tvClear.setVisibility(View.GONE);
				if(position>0) holder.vNoSample.setVisibility(View.GONE);
				else{
					holder.vNoSample.setVisibility(View.VISIBLE);
					holder.tvNoSample.setText(sample.getUnSample());
				}
			}
			return v;
		}
		private boolean showClear(BeanSampleBox sample,int position){
			// After one successful destroy in this activity instance, every clear button stays
			// hidden.
			if(_hasOptClear) return false;
			else if(position==1) return true;
			else if(_listSample.size()==1){
				Calendar cld = Calendar.getInstance();
				// Compares only the last two digits of the day value with today's day of month. A
				// day ending in 15 shows the button on every day except the 15th.
				if(sample.getDay() % 100 != cld.get(Calendar.DAY_OF_MONTH)) return true;// 日期与当前不一致
			}
			return false;
		}
	}
	//销毁分时段
	private void showDialogDestroy(final BeanSampleBox sample){
		new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert)
				.setMessage(new StringBuilder("您是否确认将“").append(sample.getMealText()).append("”的留样销毁？").toString())
				.setNegativeButton(com.vellerix.store.R.string.cancel, null)
				.setPositiveButton(com.vellerix.store.R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				rqSetStatus(sample);
			}}).create().show();
	}
	/**
	 * Posts the cleared status for one box, identified by its day and meal, along with the
	 * editor's id and name.
	 */
	private void rqSetStatus(final BeanSampleBox sample){
		Map<String,Object> map=new HashMap<String,Object>();
		MainDO mainDO=MainDO.getIns();
		map.put("did", mainDO.getId());
		map.put("status", STATUS_CLEARED);
		map.put("day", sample.getDay());
		map.put("meal", sample.getMeal());
		MainDO main=MainDO.getIns();
		map.put("editor", main.getUid());
		map.put("name", main.getMyName());
		NetBbg.postBbgUi("sample/setOrderStatus",map, new Handler(){
			@Override public void handleMessage(Message msg) {
				if(NetBbg.isSuc(msg)){
					_hasOptClear=true;
					// Removes the row that showClear could have offered: index 1 normally, or
					// index 0 when only one box is left. This keeps the list in step with the
					// server before the adapter refreshes.
					_listSampleBox.remove(_listSampleBox.size()<=1?0:1);
					_adapter.notifyDataSetChanged();
				}
			}
		});
	}
	//---------------显示类成员------------------
	private class ViewHolderShop{//页面项
		TextView tvNum,tvClear,tvGoodses,tvMeal,tvNoSample;
		View vNoSample;
	}
}
