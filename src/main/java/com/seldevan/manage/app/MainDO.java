/*
 * Holds the signed-in organisation's session state as one shared instance. It keeps the department
 * node, settlement fields and landing page read from two cursors, plus id-keyed caches of
 * departments, shops, suppliers and notice counts. init must run first, because getType,
 * rqGetAllOrgs and the settlement getters read what it sets. rqGetAllOrgs and rqSupplierIn each
 * fetch from the server, fill the caches and then answer from memory while their flag stays set.
 * clear resets the supplier flag and the notice counts.
 */
package com.seldevan.manage.app;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.MainDOBase;
import com.seldevan.common.util.MapLongToInt;
import com.seldevan.common.util.NetBbg;
import com.seldevan.ct.supply.LogicSupply;
import com.seldevan.ct.supply.SupplierBaseDO;
import com.seldevan.ct.supply.SupplierInDO;
import com.seldevan.ct.supply.out.SupplierOutDO;
import com.seldevan.manage.feedback.LogicFeedback;
import com.seldevan.shop.ShopDO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainDO extends MainDOBase {
    /**
     * Read from column 1 of the department cursor in init; it is 0 until init runs.
     */
    private long fid;
    /**
     * Columns 2 and 3 of the department cursor fill this field and typeSettle.
     */
    private byte daySettle;
    private byte typeSettle;

    private DpmDO dpm;
    /**
     * Department nodes keyed by account id. init reuses an existing node, so a second init with
     * the same id keeps the child tree already loaded.
     */
    private LongSparseArray<DpmDO> dpms = new LongSparseArray<DpmDO>();
    /**
     * Shops keyed by shop id, filled by addShop and by rqGetAllOrgs, which reuses an entry found
     * here instead of building a new ShopDO.
     */
    private LongSparseArray<ShopDO> shops = new LongSparseArray<ShopDO>();

    private LongSparseArray<SupplierOutDO> suppliersOut = new LongSparseArray<SupplierOutDO>();
    /**
     * Filled by addSupplierIn and by every list parsed in rqSupplierIn, so a lookup by id sees
     * suppliers from all four server lists.
     */
    private LongSparseArray<SupplierInDO> suppliersIn = new LongSparseArray<SupplierInDO>();
    /**
     * While isGotAllShops is true, rqGetAllOrgs answers without a request; isSupplierInInited does
     * the same for rqSupplierIn. Both start false.
     */
    private boolean isGotAllShops, isSupplierInInited = false;

    private MapLongToInt mapNoticeNum;
    private byte firstPage;

    private static MainDO ins;

    private MainDO() {
        mapNoticeNum = new MapLongToInt();
    }

    /**
     * Created on the first call and shared after that; init fills the per-login fields.
     */
    public static MainDO getIns() {
        if (ins == null) {
            ins = new MainDO();
        }
        return ins;
    }

    @Override
    public void init(Cursor curUser, Cursor curDpm) {
        // The node for the current id is looked up first. Only a new id builds a DpmDO from column
        // 0 and clears isGotAllShops, so the org tree is fetched again for that id.
        dpm = dpms.get(getId());
        if (dpm == null) {
            isGotAllShops = false;
            dpm = new DpmDO(getId(), (byte) curDpm.getInt(0));
            dpms.put(getId(), dpm);
        }
        fid = curDpm.getLong(1);
        daySettle = (byte) curDpm.getInt(2);
        typeSettle = (byte) curDpm.getInt(3);
        // The user cursor gives the display name from column 1 and the landing page from column 2.
        setMyName(curUser.getString(1));
        firstPage = (byte) curUser.getInt(2);
    }

    /**
     是否到了顶
     */
    public boolean isTop() {
        return getId() == LogicFeedback.getIns().getId();
    }

    public int getType() {
        byte type;
        // Before init has set dpm, this returns type 0 and records a diagnostic with the id and
        // both caches, instead of throwing.
        if (dpm == null) {
            type = 0;
            MyUtils.addBugInfo(getClass(), 2, "id=" + getId() + "-dpms=" + dpms + "-shops=" + shops);
        } else {
            type = dpm.getType();
        }
        return type;
    }

    public void addNoticeNum(long id, int num) {
        mapNoticeNum.put(id, num);
    }

    public int getNoticeNum(long id) {
        return mapNoticeNum.get(id);
    }

    public final long getFid() {
        return fid;
    }

    public final byte getFirstPage() {
        return firstPage;
    }

    public final void setFirstPage(byte firstPage) {
        this.firstPage = firstPage;
        // Also saved through DBAccount, so the value is kept beyond memory.
        DBAccount.getIns().saveFirstPage(firstPage);
    }

    public final byte getDaySettle() {
        return daySettle;
    }

    public final byte getTypeSettle() {
        return typeSettle;
    }

    public final DpmDO getDpm() {
        return dpm;
    }

    public final ShopDO getShop(long sid) {
        return shops.get(sid);
    }

    public final void addShop(ShopDO shopDO) {
        shops.put(shopDO.getId(), shopDO);
    }

    public final LongSparseArray<ShopDO> getShops() {
        return shops;
    }

    public final SupplierOutDO getSupplierOut(long sid) {
        return suppliersOut.get(sid);
    }

    public final void addSupplierOut(SupplierOutDO supplierDO) {
        suppliersOut.put(supplierDO.getId(), supplierDO);
    }

    public final SupplierInDO getSupplierIn(long sid) {
        return suppliersIn.get(sid);
    }

    public final void addSupplierIn(SupplierInDO supplierDO) {
        suppliersIn.put(supplierDO.getId(), supplierDO);
    }

    public final SupplierBaseDO getSupplier(long sid) {
        // When both maps hold the same id, the entry in suppliersIn wins over the one in
        // suppliersOut; the result is null when neither map has it.
        SupplierBaseDO rs = suppliersIn.get(sid);
        if (rs == null) {
            rs = suppliersOut.get(sid);
        }
        return rs;
    }

    public void rqGetAllOrgs(final CallbackBbg callback) {
        // Once the tree is loaded, the callback is answered at once with null. On a failed
        // response the callback is never called.
        if (isGotAllShops) {
            callback.suc(null);
        } else {
            NetBbg.getBbgUi(new NetBbg.GetBbg() {
                @Override
                public void response(JSONObject jo) {
                    if (NetBbg.isSuc(jo)) {
                        JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
                        // The flag is set before parsing, and even when data is absent, so a
                        // successful reply without data still counts as loaded.
                        isGotAllShops = true;
                        if (ja != null) {
                            parseRs(dpm, ja);
                        }
                        callback.suc(null);
                    }
                }

                // Rebuilds the node's children in server order. An entry with an orgs array
                // becomes a child DpmDO that is parsed recursively; any other entry is a shop.
                // Example: [{id:7},{orgs:[{id:9}]}] gives shop 7, then a department whose only
                // child is shop 9.
                private void parseRs(DpmDO dpmDO, JSONArray ja) {
                    int len = ja.length();
                    List<DpmDOInBase> dpmChildren = new ArrayList<DpmDOInBase>(len);
                    // The new list is attached before it is filled and replaces any children from
                    // an earlier load.
                    dpmDO.setDpms(dpmChildren);
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = BbgJSONUtil.getJSONObjectAt(ja, i);
                        JSONArray jaChild = BbgJSONUtil.getJSONArray(jo, "orgs");
                        if (jaChild == null) {
                            // A missing id reads as 0. A shop already cached keeps its own data;
                            // only a new shop takes the parent's full name.
                            long sid = BbgJSONUtil.getLong(jo, "id", 0L);
                            ShopDO shop = shops.get(sid);
                            if (shop == null) {
                                shop = new ShopDO(sid, dpmDO.getNameFull(), BbgJSONUtil.getString(jo, "name"), null);
                                shops.put(sid, shop);
                            }
                            dpmChildren.add(shop);
                        } else {
                            DpmDO dpmChild = new DpmDO(dpmDO, jo);
                            parseRs(dpmChild, jaChild);
                            dpmChildren.add(dpmChild);
                        }
                    }
                }

                @Override
                public StringBuilder urlPathAndData() {
                    return new StringBuilder(NetUrlBbg.ROOM_GET_ALL_RENTER).
                            append("?id=").append(MainDO.getIns().getId());
                }
            });
        }
    }

    public void rqSupplierIn(final CallbackBbg callback) {
        if (isSupplierInInited) {
            callback.suc(suppliersIn);
        } else {
            // The no-argument Handler binds to the calling thread's Looper, so this method must be
            // called on a thread that has one, such as the main thread.
            NetBbg.getBbgUi(new StringBuilder(NetUrlBbg.SUPPLY_GET_SUPPLIERS).append("?id=").append(getId()), false,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (NetBbg.isSuc(msg)) {
                                JSONObject jo = BbgJSONUtil.getJSONObject((JSONObject) msg.obj, "data");
                                JSONArray jaInner = BbgJSONUtil.getJSONArray(jo, "inner");
                                JSONArray jaOuter = BbgJSONUtil.getJSONArray(jo, "outer");
                                // Four lists go to LogicSupply in the order store, inner, outer,
                                // storeLow. When inner or outer is absent, the innerUp or outerUp
                                // array is used instead, and its suppliers get hasPerm false.
                                LogicSupply.getIns().setSuppliers(getRs(BbgJSONUtil.getJSONArray(jo, "store"), true),
                                        getRs(jaInner != null ? jaInner : BbgJSONUtil.getJSONArray(jo, "innerUp"), jaInner != null),
                                        getRs(jaOuter != null ? jaOuter : BbgJSONUtil.getJSONArray(jo, "outerUp"), jaOuter != null),
                                        getRs(BbgJSONUtil.getJSONArray(jo, "storeLow"), true));
                                // The callback gets the shared id map, not the four lists. A
                                // failed response never sets the flag, so the next call requests
                                // again.
                                callback.suc(suppliersIn);
                                isSupplierInInited = true;
                            }
                        }

                        // A missing array gives an empty list, so setSuppliers never receives
                        // null. Each supplier also goes into suppliersIn, where a later list
                        // overwrites an earlier entry with the same id.
                        private List<SupplierInDO> getRs(JSONArray ja, boolean hasPerm) {
                            List<SupplierInDO> suppliers;
                            if (ja == null) {
                                suppliers = new ArrayList<SupplierInDO>();
                            } else {
                                int len = ja.length();
                                suppliers = new ArrayList<SupplierInDO>(len);
                                for (int i = 0; i < len; i++) {
                                    SupplierInDO supplierInDO = new SupplierInDO(BbgJSONUtil.getJSONObjectAt(ja, i), hasPerm);
                                    suppliers.add(supplierInDO);
                                    suppliersIn.put(supplierInDO.getId(), supplierInDO);
                                }
                            }
                            return suppliers;
                        }
                    });
        }
    }

    @Override
    protected void clear() {
        isSupplierInInited = false;
        mapNoticeNum.clear();
    }
}
