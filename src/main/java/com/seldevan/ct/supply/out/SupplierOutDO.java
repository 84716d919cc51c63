/*
 * Models an outside supplier built from server JSON. Several static factories call the constructor
 * and then fill extra fields such as certificates, address or a single shop id, and
 * setRsGetCertificates later loads the full detail record. The supplier's shops are kept as a
 * comma-separated id string, `sids`. packOrgs turns it into a cached ShopDO array, fetching the
 * list from the server when it is still null, and isContainSid reads it to group customers for
 * inspection. Category and certificate display texts are built on first use and cached. Ordering
 * reads one static sort criterion shared by every instance, so setSortCriteria must run before a
 * list is sorted.
 */
package com.seldevan.ct.supply.out;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.ct.supply.GoodsCtgDO;
import com.seldevan.ct.supply.SupplierBaseDO;
import com.seldevan.manage.app.AppContext;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.DpmDOInBase;
import com.seldevan.manage.app.LogicCerType;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.cer.CertificateDO;
import com.seldevan.manage.hr.BeanWorker;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sorts in descending order by the field that the static sortCriteria selects, and displays as its
 * name through toString.
 */
public final class SupplierOutDO extends SupplierBaseDO implements Comparable<SupplierOutDO> {

    /**
     * Builds only the fields that the constructor reads; certificates, contracts and address stay
     * unset.
     */
    static SupplierOutDO getInsSupplier(JSONObject jSupplier) {
        SupplierOutDO ins = new SupplierOutDO(jSupplier);
        return ins;
    }

    /**
     * Replaces sids and dayLastOrder together, and only when the incoming array is longer than the
     * current customerNum. For example, with customerNum 2 a three-element array is taken and a
     * two-element one is ignored. An empty array is never taken.
     */
    public void setSids(JSONObject jSupplier) {
        JSONArray jaSids = BbgJSONUtil.getJSONArray(jSupplier,
                "sids");
        if ((null != jaSids) && (customerNum < jaSids.length())) {
            this.dayLastOrder = BbgJSONUtil.getInt(jSupplier,
                    "dayLastOrder", 0);
            String sidsNew = jaSids.toString();
            // The JSONArray text has the form "[3,8,12]", so dropping the first and last
            // characters leaves the comma-separated form "3,8,12" that isContainSid and packOrgs
            // split.
            this.sids = sidsNew.substring(1, sidsNew.length() - 1);
            this.customerNum = jaSids.length();
        }
    }

    /**
     * Also parses the "cers" and optional "contracts" arrays; setFactories uses this factory for
     * each child factory.
     */
    public static SupplierOutDO getInsFactory(JSONObject jSupplier) {
        SupplierOutDO ins = new SupplierOutDO(jSupplier);
        ins.setCertificates(jSupplier);
        return ins;
    }

    public static SupplierOutDO getInsFactoryFromGoods(JSONObject jSupplier) {
        SupplierOutDO ins = new SupplierOutDO(jSupplier);
        ins.addr = BbgJSONUtil.getString(jSupplier, "addr");
        return ins;
    }

    /**
     * Sets sids to the one given supplier shop id, so packOrgs and isContainSid see exactly that
     * shop.
     */
    public static SupplierOutDO getInsFactoryFromShop(JSONObject jFactory,
                                                      long sidSupplier) {
        SupplierOutDO ins = new SupplierOutDO(jFactory);
        ins.addr = BbgJSONUtil.getString(jFactory,
                "addr");
        ins.sids = Long.toString(sidSupplier);
        return ins;
    }

    /**
     * Reads "st" as the type code, narrowed to a byte, plus "tag" and the cooperation start
     * "time"; each missing key gives 0.
     */
    public SupplierOutDO(JSONObject jSupplier) {
        super(jSupplier);
        this.type = (byte) BbgJSONUtil.getInt(jSupplier,
                "st", 0);
        this.tag = BbgJSONUtil.getInt(jSupplier,
                "tag", 0);
        this.timeCoopBegin = BbgJSONUtil.getLong(jSupplier,
                "time", 0L);
    }

    /**
     * Type code that getResidType maps to a label: 10, 11, 12 or 8, with any other value shown as
     * empty.
     */
    private byte type;
    /**
     * Bit flags of supplied categories, read by getCtgText.
     */
    private int ctg;
    private int tag;
    private int dayLastOrder;// 最近一单订货日期
    private ShopDO[] orgs;
    /**
     * Null means the shop list is not known yet; packOrgs sets it to "" when the server returns no
     * matching shop.
     */
    private String sids;// 分隔符是“,”
    private List<BeanWorker> workers;
    private List<CertificateDO> certificates;
    private List<ContractDO> contracts;
    private List<SupplierOutDO> factories;
    /**
     * Kept in ascending id order by addCer.
     */
    private List<LogicCerType.TypeDO> cers = new ArrayList<>();
    private String cersText;// 企业资质文字描述
    private String ctgText;// 可供货种类文字描述
    private long timeCoopBegin;// 开始合作时间

    @Override
    public final byte getType() {
        return type;
    }

    /**
     * Builds the text once and caches it, including the empty result. For each flag that
     * MyUtils.and reports set, it appends ", " and the localized label, in the fixed order below
     * rather than by bit value. For example, if flags 1 and 8 match, the builder holds ", A, B"
     * and substring(2) gives "A, B".
     */
    String getCtgText(Resources resources) {
        if (null == ctgText) {
            int iCtg = ctg;
            if (iCtg > 0) {
                StringBuilder sbCtg = new StringBuilder();
                if (MyUtils.and(iCtg, 1)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.vegetable));
                }
                if (MyUtils.and(iCtg, 4194304)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.fruit));
                }
                if (MyUtils.and(iCtg, 2)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.staple_food));
                }
                if (MyUtils.and(iCtg, 4096)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.oil));
                }
                if (MyUtils.and(iCtg, 8)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.fresh_pork));
                }
                if (MyUtils.and(iCtg, 8388608)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.fresh_beef_mutton));
                }
                if (MyUtils.and(iCtg, 32)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.aquatic_products));
                }
                if (MyUtils.and(iCtg, 16777216)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.fresh_meat_other));
                }
                if (MyUtils.and(iCtg, 8192)) {
                    sbCtg.append(", ")
                            .append(resources.getString(R.string.egg));
                }
                if (MyUtils.and(iCtg, 16384)) {
                    sbCtg.append(", ")
                            .append(resources.getString(R.string.milk));
                }
                if (MyUtils.and(iCtg, 4)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.non_staple_food));
                }
                if (MyUtils.and(iCtg, 16)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.frozen_meat));
                }
                if (MyUtils.and(iCtg, 128)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.noodle));
                }
                if (MyUtils.and(iCtg, 64)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.bean_products));
                }
                if (MyUtils.and(iCtg, 2048)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.seasoning));
                }
                if (MyUtils.and(iCtg, 32768)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.sauce));
                }
                if (MyUtils.and(iCtg, 65536)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.imm_food));
                }
                if (MyUtils.and(iCtg, 1024)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.beverage));
                }
                if (MyUtils.and(iCtg, 1048576)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.other_ingredient));
                }
                if (MyUtils.and(iCtg, 256)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.tableware));
                }
                if (MyUtils.and(iCtg, 512)) {
                    sbCtg.append(", ").append(
                            resources.getString(R.string.other));
                }
                // Guards against a positive ctg that matches none of the listed flags; the builder
                // stays empty in that case and the code falls through to "".
                if (sbCtg.length() > 2) {
                    this.ctgText = sbCtg.substring(2);
                    return ctgText;
                }
            }
            // Caching "" for a zero ctg as well stops later calls from rechecking the flags.
            this.ctgText = "";
        }
        return ctgText;
    }

    /**
     * Joins the certificate type names with ", ", or uses the localized "no certificate" string
     * for an empty list. The result is computed on the first call and reused, so addCer calls made
     * after that do not change the returned text.
     */
    String getCersText() {
        if (null == cersText) {
            StringBuilder sb = new StringBuilder();
            List<LogicCerType.TypeDO> cers = this.cers;
            for (int i = 0, len = cers.size(); i < len; i++) {
                sb.append(", ").append(cers.get(i).getName());
            }
            cersText = (sb.length() > 0) ? sb.substring(2) : MyUtils
                    .getString(R.string.supply_check_no_cer);
        }
        return cersText;
    }

    final int getTag() {
        return tag;
    }

    /**
     * Keeps the longer id string. For example, "5" is replaced by "5,7", but "5,7" is not replaced
     * by "9".
     */
    public final void setSids(String sids) {
        if ((null == this.sids) || (this.sids.length() < sids.length())) {
            this.sids = sids;
        }
    }

    /**
     * Calls back at once with cached orgs. Otherwise it first makes MainDO load all organizations,
     * then builds orgs from sids when they are known, or asks the server for the cooperating
     * shops. If that request fails, the callback is not called.
     */
    final void packOrgs(final CallbackBbg callback) {
        if (null != this.orgs) {
            callback.suc(orgs);
        } else {
            final MainDO main = MainDO.getIns();
            main.rqGetAllOrgs(new CallbackBbg() {
                @Override
                public void suc(Object jo) {
                    // Known ids are mapped through MainDO.getShop without any network request.
                    if (null != sids) {
                        String[] arrSids = sids.split(",");
                        int len = arrSids.length;
                        orgs = new ShopDO[len];
                        for (int i = 0; i < len; i++) {
                            orgs[i] = main.getShop(Long
                                    .parseLong(arrSids[i]));
                        }
                        callback.suc(orgs);
                    } else {
                        // Queries the shops that cooperate with this supplier, passing its id and
                        // type code.
                        NetBbg.getBbgUi(
                                new StringBuilder("org/getCoopBs")
                                        .append("?id=").append(getId())
                                        .append("&st=").append(type), false, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (NetBbg.isSuc(msg)) {
                                            // Each data row is read as an array of shop id at
                                            // index 0 and owning host id at index 1.
                                            JSONArray ja = BbgJSONUtil.getJSONArray(
                                                    (JSONObject) msg.obj, "data");
                                            int len = ja.length();
                                            StringBuilder sbSids = new StringBuilder();
                                            ShopDO[] orgsTmp = new ShopDO[len];
                                            // i is the index of the last stored shop, so i + 1 is
                                            // the number of shops kept.
                                            int i = -1;
                                            int host = AppContext.config.getHostId();
                                            for (int j = 0; j < len; j++) {
                                                try {
                                                    JSONArray ja2 = ja.getJSONArray(j);
                                                    // 只保留当前商家的分店
                                                    if (host == ja2.getInt(1)) {
                                                        long sid = ja2.getLong(0);
                                                        ShopDO shop = main.getShop(sid);
                                                        // Shops that MainDO does not know are skipped, so
                                                        // the copied array has no gaps.
                                                        if (null != shop) {
                                                            i++;
                                                            orgsTmp[i] = shop;
                                                            sbSids.append(",").append(sid);
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (i >= 0) {
                                                // Trims the array to the kept count and drops the
                                                // leading comma. For example, kept ids 3 and 8 give
                                                // ",3,8", which becomes "3,8", and orgs has length
                                                // 2.
                                                orgs = Arrays.copyOf(orgsTmp, i + 1);
                                                sids = sbSids.deleteCharAt(0).toString();
                                            } else {
                                                // With no match, orgs is set to an empty array
                                                // rather than left null, so the next call returns it
                                                // without a request.
                                                orgs = new ShopDO[0];
                                                sids = "";
                                            }
                                            callback.suc(orgs);
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    final String getCapName() {
        return capName;
    }

    public final long getTimeCoopBegin() {
        return timeCoopBegin;
    }

    /**
     * A dayLastOrder of zero or below means no order yet and shows the localized "none" text.
     */
    public final CharSequence getDayLastOrderText() {
        return (dayLastOrder > 0) ? MyUtils.getDayFull(dayLastOrder) : MyUtils
                .getString(R.string.has_no);
    }

    final int getDayLastOrder() {
        return dayLastOrder;
    }

    public final ShopDO[] getOrgs() {
        return orgs;
    }

    final List<BeanWorker> getWorkers() {
        return workers;
    }

    final List<CertificateDO> getCertificates() {
        return certificates;
    }

    final List<ContractDO> getContracts() {
        return contracts;
    }

    public final List<SupplierOutDO> getFactories() {
        return factories;
    }

    /**
     * Fills the detail fields from a detail response. The "cers" array is required and read
     * through setCertificates, while "factories" and "workers" are optional. The worker list is
     * replaced only when the array is non-empty. Every worker object is expected to hold a "cers"
     * array, whose length is read directly. Worker certificates resolve their type through
     * getUserType, while supplier certificates use getType.
     */
    final void setRsGetCertificates(JSONObject jSupplier) {
        this.capName = BbgJSONUtil.getString(jSupplier,
                "name");
        setTel(BbgJSONUtil.getString(jSupplier,
                "tel"));
        this.addr = BbgJSONUtil.getString(jSupplier,
                "addr");
        this.dpmNo = BbgJSONUtil.getString(jSupplier,
                "dpmNo");
        this.ctg = BbgJSONUtil.getInt(jSupplier,
                "ctg", 0);
        setCertificates(jSupplier);
        this.setFactories(BbgJSONUtil.getJSONArray(jSupplier,
                "factories"));
        JSONArray jaWorkers = BbgJSONUtil.getJSONArray(jSupplier,
                "workers");
        if (null != jaWorkers) {
            int len = jaWorkers.length();
            if (len > 0) {
                List<BeanWorker> workers = new ArrayList<>(len);
                this.workers = workers;
                LogicCerType logic = LogicCerType.getIns();
                for (int i = 0; i < len; i++) {
                    JSONObject joWorker = BbgJSONUtil.getJSONObjectAt(jaWorkers, i);
                    JSONArray jaCer = BbgJSONUtil.getJSONArray(joWorker,
                            "cers");
                    int lenj = jaCer.length();
                    List<CertificateDO> cers = new ArrayList<>(lenj);
                    for (int j = 0; j < lenj; j++) {
                        JSONObject joCer = BbgJSONUtil.getJSONObjectAt(jaCer, j);
                        cers.add(new CertificateDO(joCer, logic
                                .getUserType((byte) BbgJSONUtil.getInt(joCer,
                                        "type", 0))));
                    }
                    workers.add(new BeanWorker(BbgJSONUtil.getLong(joWorker,
                            "uid", 0L), BbgJSONUtil.getString(
                            joWorker, "name"), cers));
                }
            }
        }
    }

    /**
     * Always rebuilds the certificate list from the "cers" array, whose length is read directly. A
     * missing "contracts" array returns early and leaves any earlier contracts in place.
     */
    protected void setCertificates(JSONObject jSupplier) {
        JSONArray ja = BbgJSONUtil.getJSONArray(jSupplier,
                "cers");
        int len = ja.length();
        List<CertificateDO> certificates = new ArrayList<>(len);
        this.certificates = certificates;
        LogicCerType logicCerType = LogicCerType.getIns();
        for (int i = 0; i < len; i++) {
            JSONObject jCer = BbgJSONUtil.getJSONObjectAt(ja, i);
            certificates.add(new CertificateDO(jCer, logicCerType
                    .getType((byte) BbgJSONUtil.getInt(jCer,
                            "type", 0))));
        }
        ja = BbgJSONUtil.getJSONArray(jSupplier,
                "contracts");
        if (null == ja) {
            return;
        }
        len = ja.length();
        List<ContractDO> contracts = new ArrayList<>(len);
        this.contracts = contracts;
        for (int i = 0; i < len; i++) {
            contracts.add(new ContractDO(BbgJSONUtil.getJSONObjectAt(ja, i)));
        }
    }

    /**
     * A null array leaves the earlier factories in place. Each child is built through
     * getInsFactory, so it carries its own certificates and contracts.
     */
    private void setFactories(JSONArray ja) {
        if (null == ja) {
            return;
        }
        int len = ja.length();
        List<SupplierOutDO> factories = new ArrayList<>(len);
        this.factories = factories;
        for (int i = 0; i < len; i++) {
            factories.add(getInsFactory(BbgJSONUtil.getJSONObjectAt(ja, i)));
        }
    }

    final String getDpmNo() {
        return dpmNo;
    }

    final String getAddr() {
        return addr;
    }

    final int getCtg() {
        return ctg;
    }

    final void setCtg(int ctg) {
        this.ctg = ctg;
    }

    final List<LogicCerType.TypeDO> getCers() {
        return cers;
    }

    /**
     * Inserts before the first element with a larger id, keeping the list ascending, and places
     * equal ids after existing ones. For example, ids [2,5] plus 3 give [2,3,5], and adding 5 then
     * gives [2,3,5,5]. Duplicates are not rejected.
     */
    final void addCer(LogicCerType.TypeDO cer) {
        final byte idCer = cer.getId();
        List<LogicCerType.TypeDO> list = this.cers;
        for (int i = 0, len = list.size(); i < len; i++) {
            if (list.get(i).getId() > idCer) {
                list.add(i, cer);
                return;
            }
        }
        list.add(cer);
    }

    private short factoryNum;// 供应商下属工厂数量

    final short getFactoryNum() {
        return factoryNum;
    }

    final void setFactoryNum(short factoryNum) {
        this.factoryNum = factoryNum;
    }

    private short inspectionLackNum;// 供应商待报检商品数量

    final short getInspectionLackNum() {
        return inspectionLackNum;
    }

    final void setInspectionLackNum(short inspectionLackNum) {
        this.inspectionLackNum = inspectionLackNum;
    }

    private short goodsNum;// 供应商商品数量

    final short getGoodsNum() {
        return goodsNum;
    }

    final void setGoodsNum(short goodsNum) {
        this.goodsNum = goodsNum;
    }

    /**
     * Maps the type code to a string resource id for display; any code not listed gives the common
     * empty string.
     */
    final int getResidType() {
        int residId;
        switch (this.type) {
            case 10:
                residId = R.string.supplier_chain;
                break;
            case 11:
                residId = R.string.supplier_factory;
                break;
            case 12:
                residId = R.string.supplier_workshop;
                break;
            case 8:
                residId = R.string.supplier_wholesale;
                break;
            default:
                residId = com.seldevan.common.R.string.empty;
        }
        return residId;
    }

    /**
     * Keyed by department id; each value holds the children of that department that this supplier
     * serves.
     */
    private LongSparseArray<List<DpmDOInBase>> customersForCheck;// 验货用，按部门 id 存放的客户集合
    private int customerNum;// 订货客户数量
    private String dpmNo;
    private String capName;
    private String addr;

    /**
     * For department did, keeps each child shop whose id appears in sids and each child department
     * that holds such a shop at any depth below it. The result replaces any earlier list stored
     * for the same did.
     */
    final void addCustomersForCheck(long did, List<DpmDOInBase> dpms) {
        if (null == this.customersForCheck) {
            this.customersForCheck = new LongSparseArray<>();
        }
        List<DpmDOInBase> customers = new ArrayList<>();
        for (int i = 0, len = dpms.size(); i < len; i++) {
            DpmDOInBase dpmChild = dpms.get(i);
            if (dpmChild instanceof ShopDO) {
                if (isContainSid(dpmChild.getId())) {
                    customers.add(dpmChild);
                }
            } else {
                if (isContainDpm((DpmDO) dpmChild)) {
                    customers.add(dpmChild);
                }
            }
        }
        this.customersForCheck.put(did, customers);
    }

    /**
     * Searches depth-first and stops at the first matching shop; a department with no children
     * gives false.
     */
    private boolean isContainDpm(DpmDO dpm) {
        boolean isContained = false;
        List<DpmDOInBase> dpmChildren = dpm.getDpms();
        for (int i = 0, len = dpmChildren.size(); i < len; i++) {
            DpmDOInBase dpmChild = dpmChildren.get(i);
            if (dpmChild instanceof ShopDO) {
                isContained = isContainSid(dpmChild.getId());
            } else {
                isContained = isContainDpm((DpmDO) dpmChild);
            }
            if (isContained) {
                break;
            }
        }
        return isContained;
    }

    /**
     * Splits and parses sids on every call; null or empty sids give false. A piece that is not a
     * number makes Long.parseLong throw.
     */
    private boolean isContainSid(long sid) {
        if (null != this.sids && !this.sids.isEmpty()) {
            String[] sidsTmp = sids.split(",");
            for (int i = 0, len = sidsTmp.length; i < len; i++) {
                if (Long.parseLong(sidsTmp[i]) == sid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The given did must have been added through addCustomersForCheck first, or get returns null
     * and size() fails. One customer shows by getName. Several are joined with "," through each
     * element's toString, so two entries build ",A,B" and substring(1) gives "A,B".
     */
    final CharSequence getCustomersForCheck(long did) {
        List<DpmDOInBase> customers = customersForCheck.get(did);
        String sCustomers;
        switch (customers.size()) {
            case 0:
                sCustomers = "";
                break;
            case 1:
                sCustomers = customers.get(0).getName();
                break;
            default:
                StringBuilder sb = new StringBuilder();
                for (int i = 0, len = customers.size(); i < len; i++) {
                    sb.append(",").append(customers.get(i));
                }
                sCustomers = sb.substring(1);
                break;
        }
        return sCustomers;
    }

    final int getCustomersNum() {
        return customerNum;
    }

    final String getSids() {
        return sids;
    }

    private List<GoodsCtgDO> goodses;

    final List<GoodsCtgDO> getGoodses() {
        return goodses;
    }

    final void setGoodses(List<GoodsCtgDO> goodses) {
        this.goodses = goodses;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Static, so one choice applies to every instance; it holds the radio button id that compareTo
     * switches on.
     */
    private static int sortCriteria;

    /**
     * Must be set before a list of suppliers is sorted, because compareTo reads it on every
     * comparison.
     */
    static void setSortCriteria(int requestCode) {
        sortCriteria = requestCode;
    }

    static int getSortCriteria() {
        return sortCriteria;
    }

    // 按所选条件降序排列
    @Override
    public int compareTo(SupplierOutDO o) {
        // A larger value sorts first. For example, customerNum 5 against 3 returns -1, so 5 comes
        // first. Equal values, or an id not listed here, return 0, and a stable sort then keeps
        // the existing order.
        switch (sortCriteria) {
            case R.id.sa_rb_sort_customer_num:
                if (this.customerNum > o.customerNum) {
                    return -1;
                } else if (this.customerNum < o.customerNum) {
                    return 1;
                }
                break;
            case R.id.sa_rb_sort_time_begin:
                if (this.timeCoopBegin > o.timeCoopBegin) {
                    return -1;
                } else if (this.timeCoopBegin < o.timeCoopBegin) {
                    return 1;
                }
                break;
            case R.id.sa_rb_sort_time_sold:
                if (this.dayLastOrder > o.dayLastOrder) {
                    return -1;
                } else if (this.dayLastOrder < o.dayLastOrder) {
                    return 1;
                }
                break;
        }
        return 0;
    }

}
