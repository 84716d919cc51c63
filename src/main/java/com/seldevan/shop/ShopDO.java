/*
 * Holds a shop's detail fields, two lazily created lists of day records, a certificate list and a
 * supplier list. setDetail runs the parent's parsing first and then reads the shop fields from the
 * nested "shop" object. rqSupplier answers from the cached supplier list when there is one.
 * Otherwise it sends a request and builds supplier objects through the shared MainDO registry, so
 * a supplier id MainDO already knows reuses the object it returns. It then passes the list to the
 * callback, and drops the cache again when the reply is not successful so that the next call asks
 * the server again.
 */
package com.seldevan.shop;

import android.content.Context;
import android.widget.Toast;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.ct.shopBuyLog.BeanDay;
import com.seldevan.ct.supply.SupplierBaseDO;
import com.seldevan.ct.supply.SupplierInDO;
import com.seldevan.ct.supply.out.SupplierOutDO;
import com.seldevan.manage.app.AppContext;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.DpmDOInBase;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.cer.CertificateDO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店
 */
public final class ShopDO extends DpmDOInBase {
	private String addr;
	private int st;
	private int mode;
	private int courMode;
	private String pic;
	private int score;
	private int scoreAll;
	private int scoreNum;// 打分人数
	private int orderType;

	private List<BeanDay> orderDaysByOrder;//订货足迹
	private List<BeanDay> orderDaysByFinish;//清货足迹
	private List<CertificateDO> cers;
	private List<SupplierBaseDO> suppliers;//供应商列表

	public ShopDO(long id, String namePre, String name, String tel) {
		super(id, namePre, name, tel);
	}

	public ShopDO(DpmDO dpmFather, JSONObject jo) {
		super(dpmFather, jo);
	}

	@Override
	public void setDetail(JSONObject jo) {
		super.setDetail(jo);
		// Shop-specific values sit under "shop": st is read from key "type" and courMode from
		// "courMethod", and each int defaults to 0 when absent. score and pic are not read here
		// and keep whatever value they already had.
		JSONObject joChild = BbgJSONUtil.getJSONObject(jo, "shop");

		addr = BbgJSONUtil.getString(joChild, "addr");
		st = BbgJSONUtil.getInt(joChild, "type", 0);
		mode = BbgJSONUtil.getInt(joChild, "mode", 0);
		courMode = BbgJSONUtil.getInt(joChild, "courMethod", 0);
		orderType = BbgJSONUtil.getInt(joChild, "orderType", 0);
		scoreNum = BbgJSONUtil.getInt(joChild, "scoreNum", 0);
		scoreAll = BbgJSONUtil.getInt(joChild, "scoreAll", 0);
	}

	public int getOrderType() {
		return orderType;
	}

	public String getAddr() {
		return addr;
	}

	public int getSt() {
		return st;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getCourMode() {
		return courMode;
	}

	public void setCourMode(int courMode) {
		this.courMode = courMode;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getScoreAll() {
		return scoreAll;
	}

	public void setScoreAll(int scoreAll) {
		this.scoreAll = scoreAll;
	}

	public int getScoreNum() {
		return scoreNum;
	}

	public void setScoreNum(int scoreNum) {
		this.scoreNum = scoreNum;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	@Override
	public byte getType() {
		return 1;
	}
	
	/**
	 * 获得订货足迹
	 */
	public final List<BeanDay> getOrderDaysByOrder(){
		// Created on first access, so this getter never returns null and callers can add to the
		// result directly.
		if(orderDaysByOrder == null){
			orderDaysByOrder = new ArrayList<>();
		}
		return orderDaysByOrder;
	}
	
	/**
	 * 获得清单足迹
	 */
	public final List<BeanDay> getOrderDaysByFinish(){
		if(orderDaysByFinish == null){
			orderDaysByFinish = new ArrayList<>();
		}
		return orderDaysByFinish;
	}
	
	/**
	 * 替换订货足迹数据
	 */
	public final void replaceOrderDaysByOrder(List<BeanDay> listDay){
		// Calling the getter first guarantees the list exists before addAll uses the field. addAll
		// copies the entries' references, so later changes to listDay itself do not reach the held
		// list.
		getOrderDaysByOrder().clear();
		orderDaysByOrder.addAll(listDay);
	}
	
	/**
	 * 替换清单足迹数据
	 */
	public final void replaceOrderDaysByFinish(final List<BeanDay> listDay){
		getOrderDaysByFinish().clear();
		orderDaysByFinish.addAll(listDay);
	}
	
	/**
	 * Stays null until setCers is called, unlike the two day lists.
	 */
	public final List<CertificateDO> getCers() {
		return cers;
	}

	public final void setCers(List<CertificateDO> cers) {
		this.cers = cers;
	}
	
	/** 申请供应商 */
	public void rqSupplier(final Context mContext,final CallbackBbg callback) {
		// On a cache hit the callback runs right away with the same list instance that later calls
		// will also receive.
		if (suppliers != null) {
			callback.suc(suppliers);
		} else {
			NetBbg.getBbgUi(new NetBbg.GetBbg() {

				@Override
				public void response(JSONObject jo){
					// The list is created before the success check, so a failed reply still
					// reaches the callback as an empty list rather than null.
					suppliers = new ArrayList<SupplierBaseDO>();
					if (NetBbg.isSuc(jo)) {
						JSONObject joData = BbgJSONUtil.getJSONObject(jo, "data");
						final MainDO mainDO = MainDO.getIns();
						JSONArray jArr;
						int i;
						int len;
						//本家
						jArr = BbgJSONUtil.getJSONArray(joData, Byte.toString((byte) 2));
						if (jArr != null) {
							for (i = 0, len = jArr.length(); i < len; i++) {
								JSONObject joSupplier = BbgJSONUtil
										.getJSONObjectAt(jArr, i);
								long sid = BbgJSONUtil.getLong(joSupplier, "id", 0L);
								SupplierInDO supplier = mainDO
										.getSupplierIn(sid);
								if (supplier == null) {
									supplier = new SupplierInDO(joSupplier,
											false);
									mainDO.addSupplierIn(supplier);
								}
								suppliers.add(supplier);
							}
						}
						
						//外卖家
						String sidsCur = Long.toString(ShopDO.this.getId());
						jArr = BbgJSONUtil.getJSONArray(joData, Byte.toString((byte) 4));
						if (jArr != null) {
							for (i = 0, len = jArr.length(); i < len; i++) {
								suppliers.add(getSupplierOut(mainDO,BbgJSONUtil
										.getJSONObjectAt(jArr, i),sidsCur));
							}
						}

						//外卖家-镇菜单
						jArr = BbgJSONUtil.getJSONArray(joData, Byte.toString((byte) 1));
						if (jArr != null) {
							for (i = 0, len = jArr.length(); i < len; i++) {
								suppliers.add(getSupplierOut(mainDO,BbgJSONUtil
										.getJSONObjectAt(jArr, i),sidsCur));
							}
						}
					} else {
						// Error code 13 goes to a MyUtils dialog that receives the whole reply.
						// Any other failure shows the reply's "msg" text as a short toast.
						if(BbgJSONUtil.getInt(jo, "code", 0) == 13){
							MyUtils.showDialogRsNoCodeBbg(mContext, jo);
						}else{
							Toast.makeText(mContext, BbgJSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT).show();
						}
					}
					
					// The callback gets the list before it is cleared. On failure the field is
					// reset to null, so the next rqSupplier call requests again, while on success
					// the list stays cached for all later calls.
					callback.suc(suppliers);
					if (!NetBbg.isSuc(jo)) {
						suppliers = null;
					}
				}
				
				@Override
				public StringBuilder urlPathAndData() {
					// For a shop with id 15 this builds
					// "org/getSuppliersShop?id=15&buyFrom=7&host=" followed by the configured host
					// id.
					return new StringBuilder()
					.append("org/getSuppliersShop")
					.append("?")
					.append("id")
					.append("=")
					.append(ShopDO.this.getId())
					.append("&")
					.append("buyFrom")
					.append("=")
					.append(7)
					.append("&")
					.append("host")
					.append("=")
					.append(AppContext.config.getHostId());
				}
				// Reuses the SupplierOutDO that MainDO holds for this id when there is one.
				// setSids then overwrites its value with the current shop id even on a reused
				// object, so the last shop to load it wins.
				private SupplierOutDO getSupplierOut(MainDO mainDO,JSONObject joSupplier,String sidCur){
					long sid = BbgJSONUtil.getLong(joSupplier, "id", 0L);
					SupplierOutDO supplier = mainDO.getSupplierOut(sid);
					if (supplier == null) {
						supplier = new SupplierOutDO(joSupplier);
						mainDO.addSupplierOut(supplier);
					}
					supplier.setSids(sidCur);
					
					return supplier;
				}
			});
		}
	}
}
