/*
 * Holds one internal supplier and caches the data screens load for it: stores, goods categories,
 * workers, related suppliers, customers, and check, purchase and sales statistics per time range.
 * Most caches follow a get-then-add order. The getter returns the cached value or null, and on its
 * first miss it creates the backing map. The matching add method then stores a result fetched
 * elsewhere. Stores can also be requested from the server through getStores(callback), and
 * setSuppliers resolves every listed supplier through the MainDO registry by id.
 */
package com.seldevan.ct.supply;

import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdQueryDay;
import com.seldevan.ct.supply.out.SupplierOutDO;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.hr.BeanWorker;
import com.seldevan.shop.ShopDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供应商
 */
public final class SupplierInDO extends SupplierBaseDO {
    /**是否有权限*/
    private boolean hasPerm;
	/**类型*/
	private byte type;
	/**负责人*/
	private BeanWorker cap;
	/**门店*/
	private List<StoreDO> stores;
	/**客户*/
	private List<ShopDO> customers;
	/**分类*/
	private List<GoodsCtgDO> ctgs;
	/**盘点记录*/
	private Map<WdQueryDay.BeanTimeRangeQuery, List<CheckDO>> mapCheckStatRs;
	/**采购记录*/
	private Map<WdQueryDay.BeanTimeRangeQuery, StatRs> mapBuyStatRs;
	/**销售记录*/
	private Map<BeanDayRangeQueryStat, StatRs> mapSellStatRs;
	/**盘点详细列表*/
	private LongSparseArray<CheckGoodsDO[]> mapCheckGoodses;
	/**员工*/
	private List<BeanWorker> workers;
    /**    供应商*/
    private List<SupplierBaseDO> suppliers;

    /**
     * Builds from supplier JSON. The type comes from key st with default 0, and hasPerm is stored
     * as given; setSuppliers always passes false here.
     */
    public SupplierInDO(JSONObject jo, boolean hasPerm) {
        super(jo);
        type = (byte) BbgJSONUtil.getInt(jo, "st", 0);
        this.hasPerm = hasPerm;
    }

    /**
     * Builds from loose values. The id, shop name and tel go to the base class, while account,
     * name and tel form the responsible worker returned by getCap; hasPerm stays false.
     */
    SupplierInDO(long id, String account, byte type, String shopName, String shopNo, String name, String tel) {
        super(id, shopName, tel);
        this.type = type;
        cap = new BeanWorker(account, name, tel);
    }

    /**
     * Hands the stores to callback.suc. It uses the cache if setStores or an earlier success
     * filled it, and otherwise requests store/getStores with this supplier's type as st and its id
     * as fk. The callback runs only on a successful response; after a failure nothing is cached,
     * so the next call asks again.
     */
    void getStores(final CallbackBbg callback) {
        if (stores != null) {
            callback.suc(stores);
        } else {
            NetBbg.getBbgUi(new StringBuilder("store/getStores")
                    .append("?st=").append(type)
                    .append("&fk=").append(getId()), false, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (NetBbg.isSuc(msg)) {
                        JSONObject respDataJSON = (JSONObject) msg.obj;
                        JSONArray dataStores = BbgJSONUtil.getJSONArray(respDataJSON, "data");
                        int len = dataStores.length();
                        List<StoreDO> storesTmp = new ArrayList<>(len);
                        stores = storesTmp;
                        for (int i = 0; i < len; i++) {
                            storesTmp.add(new StoreDO(BbgJSONUtil.getJSONObjectAt(dataStores, i)));
                        }
                        callback.suc(storesTmp);
                    }
                }
            });
        }
    }

    @Override
    public final byte getType() {
        return type;
    }

    public final boolean hasPerm() {
        return hasPerm;
    }

    public final BeanWorker getCap() {
        return cap;
    }

    /**
     * Writes into mapCheckStatRs, which only getCheckRs creates, so getCheckRs must have run once
     * on this instance before the first add.
     */
    void addCheckRs(WdQueryDay.BeanTimeRangeQuery day, List<CheckDO> checks) {
        mapCheckStatRs.put(day, checks);
    }

    /**
     * @return 该供应商的盘点历史
     */
    List<CheckDO> getCheckRs(WdQueryDay.BeanTimeRangeQuery day) {
        // Returns null both when this range is not cached and on the very first call, which also
        // creates the empty map that addCheckRs writes into.
        List<CheckDO> checks;
        if (mapCheckStatRs != null) {
            checks = mapCheckStatRs.get(day);
        } else {
            checks = null;
            mapCheckStatRs = new HashMap<>();
        }
        return checks;
    }

    /**
     * Same order as the check cache: getBuyStatRs must have run once so the map exists.
     */
    void addBuyStatRs(WdQueryDay.BeanTimeRangeQuery day, StatRs statRs) {
        mapBuyStatRs.put(day, statRs);
    }

    /**
     * A cache hit depends on the equals and hashCode of the time-range key, since the lookup goes
     * through a HashMap.
     */
    StatRs getBuyStatRs(WdQueryDay.BeanTimeRangeQuery day) {
        StatRs statRs;
        if (mapBuyStatRs != null) {
            statRs = mapBuyStatRs.get(day);
        } else {
            statRs = null;
            mapBuyStatRs = new HashMap<>();
        }
        return statRs;
    }

    /**
     * Needs a prior getSellStatRs call to create the map; keys here are BeanDayRangeQueryStat
     * rather than the time-range type used for checks and purchases.
     */
    void addSellStatRs(BeanDayRangeQueryStat day, StatRs statRs) {
        mapSellStatRs.put(day, statRs);
    }

    StatRs getSellStatRs(BeanDayRangeQueryStat day) {
        StatRs statRs;
        if (mapSellStatRs != null) {
            statRs = mapSellStatRs.get(day);
        } else {
            statRs = null;
            mapSellStatRs = new HashMap<>();
        }
        return statRs;
    }

    /**
     * A null array yields an empty list, so getCtgs is non-null after any setCtgs call. Otherwise
     * each element becomes a category through GoodsCtgDO.getInsIn.
     */
    void setCtgs(JSONArray ctgs) {
        if (ctgs != null) {
            int len = ctgs.length();
            List<GoodsCtgDO> cdos = new ArrayList<>(len);
            this.ctgs = cdos;
            for (int i = 0; i < len; i++) {
                JSONObject joCtg = BbgJSONUtil.getJSONObjectAt(ctgs, i);
                cdos.add(GoodsCtgDO.getInsIn(joCtg));
            }
        } else {
            this.ctgs = new ArrayList<>();
        }
    }

    List<GoodsCtgDO> getCtgs() {
        return ctgs;
    }

	/**
	 * Returns null until setStores or a successful getStores(callback) has filled the cache.
	 */
	final List<StoreDO> getStores() {
			return stores;
	}

	/**
	 * Replaces the store cache from a JSON array without a server call, so a later
	 * getStores(callback) answers from this list.
	 */
	final void setStores(JSONArray joStoresSrc) {
		int len = joStoresSrc.length();
		List<StoreDO> storesTmp = new ArrayList<>(len);
		stores = storesTmp;
		for (int i = 0; i < len; i++) {
			JSONObject jo = BbgJSONUtil.getJSONObjectAt(joStoresSrc, i);
			storesTmp.add(new StoreDO(jo));
		}
	}

	/**
	 * Keyed by check id in a LongSparseArray. Like the other caches, the first call creates the
	 * container and returns null, and addCheckGoodses relies on that.
	 */
	final CheckGoodsDO[] getCheckGoodses(long checkId) {
		CheckGoodsDO[] cgdos;
		if (mapCheckGoodses != null) {
			cgdos = mapCheckGoodses.get(checkId);
		} else {
			cgdos = null;
			mapCheckGoodses = new LongSparseArray<>();
		}
		return cgdos;
	}

	final void addCheckGoodses(long id, CheckGoodsDO[] checkGoodses) {
		mapCheckGoodses.put(id, checkGoodses);
	}

	final List<BeanWorker> getWorkers() {
		return workers;
	}

	/**
	 * Replaces the worker list with one BeanWorker per JSON element, in array order.
	 */
	final void setWorkers(JSONArray ja) {
        int len = ja.length();
        List<BeanWorker> workersTmp = new ArrayList<>(len);
        workers = workersTmp;
        for(int i = 0; i < len; i++) {
            JSONObject jo = BbgJSONUtil.getJSONObjectAt(ja, i);
            workersTmp.add(new BeanWorker(jo));
        }
	}

    final List<SupplierBaseDO> getSuppliers() {
        return suppliers;
    }

    /**
     * Rebuilds the list from two arrays: internal suppliers under key "2" come first, then
     * external ones under key "1". Either key may be absent, which leaves only the other group or
     * an empty list.
     */
    final void setSuppliers(JSONObject jo) {
        this.suppliers = new ArrayList<>();
        JSONArray ja;

        // 内部供应商
        ja = BbgJSONUtil.getJSONArray(jo, Byte.toString((byte) 2));
        MainDO main = MainDO.getIns();
        if (ja != null) {
            for (int i = 0, len = ja.length(); i < len; i++) {
                JSONObject joSupplier = BbgJSONUtil.getJSONObjectAt(ja, i);
                long id = BbgJSONUtil.getLong(joSupplier, "id", 0);
                // Reuses the instance registered in MainDO for this id, so data already cached on
                // it is kept. An unknown id gets a new instance without permission, which is then
                // registered; a missing id reads as 0.
                SupplierInDO supplier = main.getSupplierIn(id);
                if (supplier == null) {
                    supplier = new SupplierInDO(joSupplier, false);
                    main.addSupplierIn(supplier);
                }
                suppliers.add(supplier);
            }
        }

        //供应商
        ja = BbgJSONUtil.getJSONArray(jo, Byte.toString((byte) 1));
        if (ja != null) {
            for (int i = 0, len = ja.length(); i < len; i++) {
                JSONObject joSupplier = BbgJSONUtil.getJSONObjectAt(ja, i);
                suppliers.add(getSupplierOut(main, joSupplier));
            }
        }
    }

    /**
     * Looks up, or creates and registers, the external supplier by id. It then calls setSids with
     * the current JSON every time, so a reused instance also takes the latest association data.
     */
    private SupplierOutDO getSupplierOut(MainDO main, JSONObject joSupplier) {
        long id = BbgJSONUtil.getLong(joSupplier, "id", 0);
        SupplierOutDO supplier = main.getSupplierOut(id);
        if (supplier == null) {
            supplier = new SupplierOutDO(joSupplier);
            main.addSupplierOut(supplier);
        }
        // 供应商关联客户
        supplier.setSids(joSupplier);
        return supplier;
    }

    /**
     * Created empty on first access; callers fill the returned list directly.
     */
    final List<ShopDO> getCustomers() {
        if (customers == null) {
            customers = new ArrayList<>();
        }
        return customers;
    }

    /**
     * 显示名称的逻辑
     */
    @Override
    public String toString() {
        // The display text is just the base name from getName.
        String shopNameLogo = getName();
        return shopNameLogo;
    }

    /** 销售统计  采购统计 */
	class StatRs {
		/**商品种数*/
		int num;
		/**总数*/
		int total;
        LongSparseArray<WdQueryDay.BeanStatRs> mapSupplier;
        /**
         * Stores the three values as given; the map is kept by reference.
         */
        StatRs(int num, int total, LongSparseArray<WdQueryDay.BeanStatRs> mapSupplier) {
            this.num = num;
            this.total = total;
            this.mapSupplier = mapSupplier;
        }
	}
}
