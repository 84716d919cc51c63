/*
 * Shows one incoming supplier's details on a single screen, switching the shared views between
 * modes picked from a tools dialog: current goods, stores, stock checks, purchase and sales
 * statistics, workers and related suppliers. Each check method first sets which shared views are
 * visible. It then reuses its adapter, builds the adapter from data already cached on the supplier
 * object, or fetches that data and builds the adapter in the response handler. The init methods
 * create an adapter and its listeners once, and the show methods re-attach them to the shared
 * right-hand list and date widget each time a mode is chosen. Date-range statistics are cached on
 * the supplier by range, and ids missing from the local lists are resolved through an extra org
 * lookup before results are shown.
 */
package com.seldevan.ct.supply;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdQueryDay;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.ct.supply.out.ActSupplierOutDetail;
import com.seldevan.ct.supply.out.SupplierOutDO;
import com.seldevan.manage.app.AppContext;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.DpmDOBase;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.hr.ActWorker;
import com.seldevan.manage.hr.AdapterWorker;
import com.seldevan.manage.hr.BeanWorker;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that receives its supplier through the static setter before it is started. Every mode
 * draws into the same two lists and the same date widget.
 */
public final class ActSupplierInDetail extends BaseAct {

    /**
     * Hand-off slot filled by setSupplier before this activity starts; onCreate reads it once.
     */
    private static SupplierInDO _supplierStatic;
    /**
     * Instance copy of the supplier. A later setSupplier call, such as the one the supplier list
     * makes before opening another instance of this activity, does not change what this instance
     * shows.
     */
    private SupplierInDO _supplier;
    @InjectView(id = R.id.sai_v_stat_type)
    private RadioGroup rgStatType;
    @InjectView(id = R.id.sai_wqd)
    private WdQueryDay wqd;
    @InjectView(id = R.id.sai_tv_num)
    private TextView tvNum;
    @InjectView(id = R.id.sai_tv_total)
    private TextView tvTotal;
    @InjectView(id = R.id.svg_lv_left)
    private ListView lvLeft;
    @InjectView(id = R.id.svg_lv_right)
    private ListView lvRight;
    @InjectView(id = R.id.sai_wtb)
    private WdTopBar wtb;
    @InjectView(id = R.id.svg_v_check)
    private View vCheck;
    @InjectView(id = R.id.sai_v_rs)
    private View vStatRsTotal;

    /**
     * Must be called before this activity starts, because onCreate dereferences the stored value
     * without a null check.
     */
    static void setSupplier(SupplierInDO supplier) {
        _supplierStatic = supplier;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier_act_in);

        _supplier = _supplierStatic;
        wtb.setText(_supplier.getName());
        // hasPerm chooses between the full tools dialog and the reduced second-org one. The
        // top-bar button reopens the same dialog, and the dialog is also opened once right away so
        // a mode is picked on entry.
        if (_supplier.hasPerm()) {
            wtb.setTextRight(R.string.tools, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogTools();
                }
            });
            showDialogTools();
        } else {
            wtb.setTextRight(R.string.tools,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialogToolsSecondOrg();
                        }
                    });
            showDialogToolsSecondOrg();
        }
    }

    /**
     * The init methods create these adapters lazily. Each check method treats a non-null adapter
     * as proof that its mode is already set up.
     */
    private AdapterGoodsSell _adaGoods;
    private AdapterGoodsStore _adaGoodsStore;
    private AdapterStatSupply<SupplierBaseDO> _adaBuy;
    private AdapterStatSupply<ShopDO> _adaSell;
    private AdapterCheck _adaCheck;
    private AdapterWorker _adaWorker;
    private ArrayAdapter<SupplierBaseDO> _adaSupplier;
    private AdapterLeft<StoreDO> _adaStoreLeft;
    private AdapterLeft<GoodsCtgDO> _adaGoodsLeft;

    /**
     * Click and query listeners are kept so the show methods can re-attach them, because every
     * mode shares the right-hand list and the date widget.
     */
    private AdapterView.OnItemClickListener _itemClickListenerWorker;
    private AdapterView.OnItemClickListener _itemClickListenerSupplier;
    private AdapterView.OnItemClickListener _itemClickListenerCheck;

    private WdQueryDay.OnQueryListener _queryListenerSell;
    private WdQueryDay.OnQueryListener _queryListenerBuy;
    private WdQueryDay.OnQueryListener _queryListenerCheck;


    /**
     * The click handler receives only the item index, so the labels and the switch cases must stay
     * in the same order. With MainDO permission 4, all seven modes are offered. Otherwise only
     * goods, workers and suppliers are offered, with the cases renumbered 0 to 2 to match.
     */
    private void showDialogTools() {
        Resources res = getResources();
        CharSequence[] tools;
        if (MainDO.getIns().hasPerm(4)) {
            tools = new String[]{
                    res.getString(R.string.goods_cur),
                    res.getString(R.string.store_cur),
                    res.getString(R.string.check_log),
                    res.getString(R.string.buy_log),
                    res.getString(R.string.sell_log),
                    res.getString(R.string.worker),
                    res.getString(R.string.supplier),
            };

            new AlertDialog.Builder(this).setItems(tools, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        default:
                            break;
                        case 0:
                            checkGoods();
                            break;
                        case 1:
                            checkStore();
                            break;
                        case 2:
                            checkCheck();
                            break;
                        case 3:
                            checkBuy();
                            break;
                        case 4:
                            checkSell();
                            break;
                        case 5:
                            checkWorker();
                            break;
                        case 6:
                            checkSupplier();
                            break;
                    }
                }
            }).create().show();
        } else {
            tools = new String[]{
                    res.getString(R.string.goods_cur),
                    res.getString(R.string.worker),
                    res.getString(R.string.supplier),
            };

            new AlertDialog.Builder(this).setItems(tools, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        default:
                            break;
                        case 0:
                            checkGoods();
                            break;
                        case 1:
                            checkWorker();
                            break;
                        case 2:
                            checkSupplier();
                            break;
                    }
                }
            }).create().show();
        }
    }

    /**
     * Without MainDO permission 4, no dialog appears and goods mode opens directly. With it, only
     * current goods and sales are offered.
     */
    private void showDialogToolsSecondOrg() {
        Resources res = getResources();
        CharSequence[] tools;
        if (MainDO.getIns().hasPerm(4)) {
            tools = new String[]{
                    res.getString(R.string.goods_cur),
                    res.getString(R.string.sell_log),
            };

            new AlertDialog.Builder(this).setItems(tools, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        default:
                            break;
                        case 0:
                            checkGoods();
                            break;
                        case 1:
                            checkSell();
                            break;
                    }
                }
            }).create().show();
        } else {
            checkGoods();
        }
    }

    /**
     * Goods mode uses the left category list and the check view, and hides the date widget, the
     * totals and the stat-type radios.
     */
    private void checkGoods() {
        wqd.setVisibility(View.GONE);
        vStatRsTotal.setVisibility(View.GONE);
        rgStatType.setVisibility(View.GONE);
        lvLeft.setVisibility(View.VISIBLE);
        vCheck.setVisibility(View.VISIBLE);

        // There are three cases: the adapters are already built, the categories are already cached
        // on the supplier, or neither. In the last case the request handler builds the adapters
        // when the response arrives. A failed request leaves both null, so choosing goods again
        // retries.
        if (_adaGoodsLeft != null) {
            showGoods();
        } else {
            if (_supplier.getCtgs() != null) {
                initGoods();
            } else {
                rqGetGoods();
            }
        }
    }

    private void initGoods() {
        _adaGoodsLeft = new AdapterLeft<>(this, _supplier.getCtgs());
        _adaGoods = new AdapterGoodsSell(this);
        showGoods();
    }

    /**
     * Clears any click listener another mode put on the shared right list. Tapping a left item
     * marks it selected and replaces the right list with that category's goods.
     */
    private void showGoods() {
        lvLeft.setAdapter(_adaGoodsLeft);
        lvRight.setAdapter(_adaGoods);
        lvRight.setOnItemClickListener(null);

        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodsCtgDO selCtg = _adaGoodsLeft.setSelectedPosition(position);
                _adaGoods.replaceGoodses(selCtg.getNormals());
            }
        });
        // Fills the right list from the first category so it is not empty on entry. With no
        // categories it stays as the new adapter left it.
        if (_adaGoodsLeft.getCount() > 0) {
            _adaGoods.replaceGoodses(_adaGoodsLeft.getItem(0).getNormals());
        }
    }

    /**
     * Fetches categories for this supplier's type and id and stores them on the supplier so later
     * entries skip the request. It then builds the adapters. On failure nothing changes.
     */
    private void rqGetGoods() {
        NetBbg.getBbgUi(new StringBuilder(25).append("supply/getShop")
                        .append("?st=").append(_supplier.getType())
                        .append("&id=").append(_supplier.getId()),
                false, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (NetBbg.isSuc(msg)) {
                            JSONObject jo = (JSONObject) msg.obj;
                            _supplier.setCtgs(
                                    BbgJSONUtil.getJSONArray(jo, "catas"));
                            initGoods();
                        }
                    }
                });
    }

    /**
     * Store mode mirrors goods mode but hides the check view. Stores come through rqGetStore,
     * which check mode also uses.
     */
    private void checkStore() {
        wqd.setVisibility(View.GONE);
        vStatRsTotal.setVisibility(View.GONE);
        rgStatType.setVisibility(View.GONE);

        vCheck.setVisibility(View.GONE);
        lvLeft.setVisibility(View.VISIBLE);

        if (_adaStoreLeft != null) {
            showStore();
        } else {
            if (_supplier.getStores() != null) {
                initStore();
            } else {
                rqGetStore(new CallbackBbg() {
                    @Override
                    public void suc(Object rs) {
                        initStore();
                    }
                });
            }
        }
    }

    private void initStore() {
        _adaStoreLeft = new AdapterLeft<>(this, _supplier.getStores());
        _adaGoodsStore = new AdapterGoodsStore(this);
        showStore();
    }

    /**
     * Works like showGoods, with stores on the left and the selected store's goods on the right,
     * starting from the first store if there is one.
     */
    private void showStore() {
        lvLeft.setAdapter(_adaStoreLeft);
        lvRight.setAdapter(_adaGoodsStore);
        lvRight.setOnItemClickListener(null);

        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoreDO selStore = _adaStoreLeft.setSelectedPosition(position);
                _adaGoodsStore.replaceGoodses(selStore.getListNormal());
            }
        });
        if (_adaStoreLeft.getCount() > 0) {
            _adaGoodsStore.replaceGoodses(_adaStoreLeft.getItem(0).getListNormal());
        }
    }

    /**
     * Stores the supplier's stores on the supplier object, then calls the callback. On failure the
     * callback is not called.
     */
    private void rqGetStore(final CallbackBbg callback) {
        NetBbg.getBbgUi(new StringBuilder(25).append("store/getStores")
                        .append("?st=").append(_supplier.getType())
                        .append("&fk=").append(_supplier.getId()),
                false, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (NetBbg.isSuc(msg)) {
                            JSONObject jo = (JSONObject) msg.obj;
                            _supplier.setStores(
                                    BbgJSONUtil.getJSONArray(jo, "data"));
                            callback.suc(null);
                        }
                    }
                });
    }

    /**
     * Check mode needs only the date widget and the right list. Query results arrive through the
     * listener set in initCheck.
     */
    private void checkCheck() {
        wqd.setVisibility(View.VISIBLE);
        vStatRsTotal.setVisibility(View.GONE);
        rgStatType.setVisibility(View.GONE);
        lvLeft.setVisibility(View.GONE);
        vCheck.setVisibility(View.GONE);

        if (_adaCheck != null) {
            showCheck();
        } else {
            initCheck();
        }
    }

    /**
     * The query listener first looks for a cached result for the range. On a miss it makes sure
     * stores are loaded before it requests checks, because each CheckDO is built with the store
     * list.
     */
    private void initCheck() {
        _adaCheck = new AdapterCheck(this);
        _queryListenerCheck = new WdQueryDay.OnQueryListener() {
            @Override
            public void query(final int begin, final int end) {
                List<CheckDO> rs =
                        _supplier.getCheckRs(wqd.new BeanTimeRangeQuery(begin, end));
                if (rs == null) {
                    if (_supplier.getStores() != null) {
                        rqQueryCheck(begin, end);
                    } else {
                        rqGetStore(new CallbackBbg() {
                            @Override
                            public void suc(Object rs) {
                                rqQueryCheck(begin, end);
                            }
                        });
                    }
                } else {
                    showCheckRs(rs);
                }
            }
        };

        // Opening a check passes the supplier and the tapped item through ActSupplierCheck's
        // static setter before starting that activity.
        _itemClickListenerCheck = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActSupplierCheck.setSupplier(_supplier,
                        _adaCheck.getItem(position));
                startActivity(new Intent(ActSupplierInDetail.this,
                        ActSupplierCheck.class));
            }
        };

        showCheck();
    }

    /**
     * The listener is re-attached every time because buy, sell and check modes share wqd. Without
     * it, a query would go to whichever mode's handler was set last.
     */
    private void showCheck() {
        lvRight.setAdapter(_adaCheck);
        lvRight.setOnItemClickListener(_itemClickListenerCheck);

        wqd.setOnQueryListener(_queryListenerCheck);
    }

    /**
     * Captures the supplier in a final local so the handler works on the supplier the request was
     * made for.
     */
    private void rqQueryCheck(final int begin, final int end) {
        final SupplierInDO supplier = _supplier;
        NetBbg.getBbgUi(new StringBuilder(30).append("store/getChecks")
                        .append("?st=").append(supplier.getType())
                        .append("&fk=").append(supplier.getId())
                        .append("&dayBegin=").append(begin)
                        .append("&dayEnd=").append(end),
                false, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (NetBbg.isSuc(msg)) {
                            JSONObject jo = (JSONObject) msg.obj;
                            JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");

                            // Builds one CheckDO per element of the data array, each with the
                            // store list, and shows the whole list.
                            int len = ja.length();
                            List<CheckDO> checks =
                                    new ArrayList<CheckDO>(len);
                            List<StoreDO> stores = supplier.getStores();
                            for (int i = 0; i < len; i++) {
                                checks.add(new CheckDO(
                                        BbgJSONUtil.getJSONObjectAt(ja, i), stores));
                            }
                            showCheckRs(checks);
                        }
                    }
                });
    }

    /**
     * Appends a comma and the id to sbUnbind when no element of dpms has that id; a found id adds
     * nothing. For example, with dpms ids 3 and 7, a did of 9 turns an empty builder into ",9",
     * and a later miss of 12 makes ",9,12", the form rqGetOrgs expects.
     */
    private void checkDpm(long did, StringBuilder sbUnbind,
                          List<? extends DpmDOBase> dpms) {
        int len = dpms.size();
        for (int i = 0; i < len; i++) {
            if (did == dpms.get(i).getId()) {
                return;
            }
        }
        sbUnbind.append(',').append(did);
    }

    private void showCheckRs(List<CheckDO> checks) {
        _adaCheck.replaceCheckRs(checks);
    }

    /**
     * Buy mode shows the date widget together with the totals and stat-type radios. The related
     * suppliers must be loaded first because the adapter is built over that list.
     */
    private void checkBuy() {
        wqd.setVisibility(View.VISIBLE);
        vStatRsTotal.setVisibility(View.VISIBLE);
        rgStatType.setVisibility(View.VISIBLE);
        lvLeft.setVisibility(View.GONE);
        vCheck.setVisibility(View.GONE);

        if (_adaBuy != null) {
            showBuy();
        } else {
            if (_supplier.getSuppliers() != null) {
                initBuy();
            } else {
                rqGetSupplier(new CallbackBbg() {
                    @Override
                    public void suc(Object rs) {
                        initBuy();
                    }
                });
            }
        }
    }

    private void initBuy() {
        _adaBuy = new AdapterStatSupply<SupplierBaseDO>(this,
                _supplier, _supplier.getSuppliers(), false);
        // Answers from the supplier's buy cache, keyed by the date range, and sends a request only
        // on a miss.
        _queryListenerBuy = new WdQueryDay.OnQueryListener() {
            @Override
            public void query(final int begin, final int end) {
                SupplierInDO.StatRs rs = _supplier.getBuyStatRs(
                        wqd.new BeanTimeRangeQuery(begin, end));
                if (rs == null) {
                    rqQueryBuy(begin, end);
                } else {
                    showBuyRs(rs);
                }
            }
        };
        showBuy();
    }

    private void showBuy() {
        lvRight.setAdapter(_adaBuy);
        wqd.setOnQueryListener(_queryListenerBuy);
    }

    /**
     * Captures the supplier in a final local so the handler updates the one the request was made
     * for.
     */
    private void rqQueryBuy(final int begin, final int end) {
        final SupplierInDO supplier = _supplier;

        //统计[供应商]采购(入库)
        NetBbg.getBbgUi(new StringBuilder(27).append("shop/statSupply")
                        .append("?stat=1")
                        .append("&a=").append(supplier.getId())
                        .append("&dayBegin=").append(begin)
                        .append("&dayEnd=").append(end),
                false, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (NetBbg.isSuc(msg)) {
                            JSONObject jo = (JSONObject) msg.obj;
                            jo = BbgJSONUtil.getJSONObject(jo, "data");

                            // The data object maps each key to an array of rows. Each row is
                            // itself an array parsed into a BeanStatRs, with element 4 read as the
                            // supplier id. num and total add up over every parsed row, while the
                            // map keeps one entry per id, so a repeated id leaves only its last
                            // row in the map.
                            LongSparseArray<WdQueryDay.BeanStatRs> mapSupplier =
                                    new LongSparseArray<WdQueryDay.BeanStatRs>();
                            StringBuilder sbUnbind = new StringBuilder();
                            final List<SupplierBaseDO> suppliers = supplier.getSuppliers();
                            int num = 0;
                            int total = 0;

                            for (Iterator<String> itr = jo.keys(); itr.hasNext(); ) {
                                String key = itr.next();
                                JSONArray ja = BbgJSONUtil.getJSONArray(jo, key);
                                int len = ja.length();
                                for (int i = 0; i < len; i++) {
                                    // A row that fails to parse is logged and skipped, which
                                    // leaves it out of both the map and the sums.
                                    try {
                                        JSONArray jaItem = ja.getJSONArray(i);
                                        WdQueryDay.BeanStatRs rsItem =
                                                new WdQueryDay.BeanStatRs(jaItem);
                                        long supplierId = jaItem.getLong(4);

                                        // Ids missing from the known suppliers are collected in
                                        // sbUnbind for one combined lookup.
                                        checkDpm(supplierId, sbUnbind, suppliers);
                                        mapSupplier.put(supplierId, rsItem);
                                        num += rsItem.getNum();
                                        total += rsItem.getTotal();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The result is cached for the range before it is shown, so querying
                            // the same range again is answered without a request, even while the
                            // org lookup is still pending.
                            final SupplierInDO.StatRs rs = _supplier.new StatRs(num, total, mapSupplier);
                            _supplier.addBuyStatRs(wqd.new BeanTimeRangeQuery(begin, end), rs);

                            // When every id was already known, the result is shown at once.
                            // Otherwise the missing orgs are fetched and appended to the supplier
                            // list as SupplierOutDO, and only then is the result shown.
                            if (sbUnbind.length() == 0) {
                                showBuyRs(rs);
                            } else {
                                rqGetOrgs(rs, sbUnbind, new CallbackBbg() {
                                    @Override
                                    public void suc(Object obj) {
                                        JSONArray ja = (JSONArray) obj;
                                        int len = ja.length();
                                        for (int i = 0; i < len; i++) {
                                            suppliers.add(new SupplierOutDO
                                                    (BbgJSONUtil.getJSONObjectAt(ja, i)));
                                        }
                                        showBuyRs(rs);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Sets the count and the formatted money total, then hands the per-id map to the adapter.
     */
    private void showBuyRs(SupplierInDO.StatRs rs) {
        tvNum.setText(Integer.toString(rs.num));
        tvTotal.setText(MyUtils.getMoneyNum(rs.total));
        _adaBuy.changeMapRs(rs.mapSupplier);
    }

    /**
     * Sell mode builds its adapter only in the callback of MainDO's rqGetAllOrgs, so the first
     * selection waits for that load.
     */
    private void checkSell() {
        wqd.setVisibility(View.VISIBLE);
        vStatRsTotal.setVisibility(View.VISIBLE);
        rgStatType.setVisibility(View.VISIBLE);
        lvLeft.setVisibility(View.GONE);
        vCheck.setVisibility(View.GONE);

        if (_adaSell != null) {
            showSell();
        } else {
            MainDO.getIns().rqGetAllOrgs(new CallbackBbg() {
                @Override
                public void suc(Object rs) {
                    initSell();
                }
            });
        }
    }

    private void initSell() {
        _adaSell = new AdapterStatSupply<ShopDO>(this,
                _supplier, _supplier.getCustomers(), true);
        // stat is 1 when the finish radio button is checked and 0 otherwise. It is part of the
        // cache key along with the range, so each radio choice caches its own result for the same
        // days.
        _queryListenerSell = new WdQueryDay.OnQueryListener() {
            @Override
            public void query(final int begin, final int end) {
                byte stat;
                if (rgStatType.getCheckedRadioButtonId() == R.id.sai_rb_finish) {
                    stat = 1;
                } else {
                    stat = 0;
                }

                SupplierInDO.StatRs rs =
                        _supplier.getSellStatRs(new BeanDayRangeQueryStat(begin, end, stat));

                if (rs == null) {
                    rqQuerySell(begin, end, stat);
                } else {
                    showSellRs(rs);
                }
            }
        };
        showSell();
    }

    /**
     * Builds the sales statistics base URL only once. For example, supplier id 5 with type 2 gives
     * "shop/statB?b=5&rqT=2". A top-level MainDO uses that as is, while otherwise the department's
     * canteen ids are appended in the dpm callback.
     */
    private void showSell() {
        lvRight.setAdapter(_adaSell);
        wqd.setOnQueryListener(_queryListenerSell);

        if (_urlSupplyStatB == null) {
            final SupplierInDO supplier = _supplier;
            final StringBuilder sbUrl = new StringBuilder(42)
                    .append("shop/statB")
                    .append("?b=").append(supplier.getId())
                    .append("&rqT=").append(supplier.getType());
            MainDO mainDO = MainDO.getIns();
            if (mainDO.isTop()) {
                _urlSupplyStatB = sbUrl.toString();
            } else {
                final DpmDO dpmDO = mainDO.getDpm();
                dpmDO.rqGetAllOrgs(new CallbackBbg() {
                    @Override
                    public void suc(Object rs) {
                        _urlSupplyStatB = sbUrl
                                .append("&canteens=").append(dpmDO.getCanteenIds())
                                .toString();
                    }
                });
            }
        }
    }

    /**
     * Base URL for sales statistics, null until showSell has built it. rqQuerySell copies it into
     * a new builder, so the base itself is never modified.
     */
    private String _urlSupplyStatB;

    /**
     * Extends _urlSupplyStatB; a query before showSell has set that URL (a department's orgs still
     * loading) does nothing.
     */
    private void rqQuerySell(final int begin, final int end, final byte stat) {
        if (_urlSupplyStatB == null) {
            return;
        }
        NetBbg.getBbgUi(new StringBuilder(_urlSupplyStatB)
                        .append("&dayBegin=").append(begin)
                        .append("&dayEnd=").append(end)
                        .append("&stat=").append(stat),
                false, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Unlike buy, data here is a flat array of rows; element 4 of each row is
                        // read as the customer id. Rows that fail to parse are logged and skipped.
                        if (NetBbg.isSuc(msg)) {
                            JSONObject jo = (JSONObject) msg.obj;
                            JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");

                            final StringBuilder sbUnbind = new StringBuilder();
                            final List<ShopDO> customers = _supplier.getCustomers();
                            MainDO mainDO = MainDO.getIns();
                            int len = ja.length();
                            int num = 0;
                            int total = 0;
                            final LongSparseArray<WdQueryDay.BeanStatRs> mapSupplier =
                                    new LongSparseArray<WdQueryDay.BeanStatRs>(len);
                            for (int i = 0; i < len; i++) {
                                try {
                                    JSONArray jaItem = ja.getJSONArray(i);
                                    WdQueryDay.BeanStatRs rsItem =
                                            new WdQueryDay.BeanStatRs(jaItem);
                                    long did = jaItem.getLong(4);

                                    // addCustomer resolves the id to a known shop where it can;
                                    // only unresolved ids go to sbUnbind.
                                    addCustomer(mainDO, customers, did, sbUnbind);

                                    mapSupplier.put(did, rsItem);
                                    num += rsItem.getNum();
                                    total += rsItem.getTotal();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Cached under the range and stat before showing, in the same way as
                            // the buy result.
                            final SupplierInDO.StatRs rs = _supplier.new StatRs(num, total, mapSupplier);
                            _supplier.addSellStatRs(new BeanDayRangeQueryStat(begin, end, stat), rs);
                            if (sbUnbind.length() == 0) {
                                showSellRs(rs);
                            } else {
                                // Each org returned for an unresolved id becomes a ShopDO built
                                // from its id (0 when absent), an empty second field, its name and
                                // its tel. The result is shown only after they are added.
                                rqGetOrgs(rs, sbUnbind, new CallbackBbg() {
                                    @Override
                                    public void suc(Object obj) {
                                        JSONArray ja = (JSONArray) obj;
                                        int len = ja.length();
                                        for (int i = 0; i < len; i++) {
                                            JSONObject jo =
                                                    BbgJSONUtil.getJSONObjectAt(ja, i);
                                            customers.add(new ShopDO(BbgJSONUtil.getLong(jo, "id", 0),
                                                    "", BbgJSONUtil.getString(jo, "name"),
                                                    BbgJSONUtil.getString(jo, "tel")));
                                        }
                                        showSellRs(rs);
                                    }
                                });
                            }
                        }
                    }

                    // Returns early if the id is already among the customers. A shop found through
                    // MainDO is added at once, so a later row with the same id stops in the first
                    // loop. An id MainDO does not know is appended to sbUnbind once for each row
                    // that carries it.
                    private void addCustomer(MainDO mainDO, List<ShopDO> customers,
                                             long customerId, StringBuilder sbUnbind) {
                        int len = customers.size();
                        for (int i = 0; i < len; i++) {
                            if (customers.get(i).getId() == customerId) {
                                return;
                            }
                        }

                        ShopDO shopDO = mainDO.getShop(customerId);
                        if (shopDO == null) {
                            sbUnbind.append(',').append(customerId);
                        } else {
                            customers.add(shopDO);
                        }
                    }
                });
    }

    private void showSellRs(SupplierInDO.StatRs rs) {
        tvNum.setText(Integer.toString(rs.num));
        tvTotal.setText(MyUtils.getMoneyNum(rs.total));
        _adaSell.changeMapRs(rs.mapSupplier);
    }

    /**
     * For example, ",12,34" becomes "org/getOrgs?ids=12,34", and the builder passed in is changed
     * in place. The callback gets the response's data array and is not called on failure, in which
     * case the cached statistics are not shown.
     */
    private void rqGetOrgs(final SupplierInDO.StatRs rs, StringBuilder ids,
                           final CallbackBbg callback) {
        // ids starts with a separator comma, which becomes the query prefix
        NetBbg.getBbgUi(ids.replace(0, 1, "?ids=").insert(0, "org/getOrgs"),
                false, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (NetBbg.isSuc(msg)) {
                            JSONObject jo = (JSONObject) msg.obj;
                            callback.suc(BbgJSONUtil.getJSONArray(jo, "data"));
                        }
                    }
                });
    }

    /**
     * Worker mode uses only the right list. Workers are fetched once and then kept on the
     * supplier.
     */
    private void checkWorker() {
        wqd.setVisibility(View.GONE);
        vStatRsTotal.setVisibility(View.GONE);
        rgStatType.setVisibility(View.GONE);
        lvLeft.setVisibility(View.GONE);
        vCheck.setVisibility(View.GONE);

        if (_adaWorker != null) {
            showWorker();
        } else {
            if (_supplier.getWorkers() != null) {
                initWorker();
            } else {
                rqGetWorker();
            }
        }
    }

    private void initWorker() {
        _adaWorker = new AdapterWorker(this, _supplier.getWorkers());

        _itemClickListenerWorker = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the supplier's worker list, which the adapter was
                // built over. The element is cast to BeanWorker for ActWorker's static hand-off.
                ActWorker.setWorker((BeanWorker) _supplier.getWorkers().get(position));
                startActivity(new Intent(ActSupplierInDetail.this, ActWorker.class));
            }
        };
        showWorker();
    }

    private void showWorker() {
        lvRight.setAdapter(_adaWorker);
        lvRight.setOnItemClickListener(_itemClickListenerWorker);
    }

    /**
     * Requests the worker list with orgType 1 and this supplier's id, stores it on the supplier
     * and builds the adapter. Nothing happens on failure, so the next selection retries.
     */
    private void rqGetWorker() {
        NetBbg.getBbgUi(new StringBuilder(34).append("org/getWorkerList")
                        .append("?orgType=").append(1)
                        .append("&fk=").append(_supplier.getId()),
                false, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (NetBbg.isSuc(msg)) {
                            JSONObject jo = (JSONObject) msg.obj;
                            _supplier.setWorkers(
                                    BbgJSONUtil.getJSONArray(jo, "data"));
                            initWorker();
                        }
                    }
                });
    }

    /**
     * Supplier mode shares its supplier list with buy mode, so whichever mode loads the list first
     * saves the other the request.
     */
    private void checkSupplier() {
        wqd.setVisibility(View.GONE);
        vStatRsTotal.setVisibility(View.GONE);
        rgStatType.setVisibility(View.GONE);
        lvLeft.setVisibility(View.GONE);
        vCheck.setVisibility(View.GONE);

        if (_adaSupplier != null) {
            showSupplier();
        } else {
            if (_supplier.getSuppliers() != null) {
                initSupplier();
            } else {
                rqGetSupplier(new CallbackBbg() {
                    @Override
                    public void suc(Object rs) {
                        initSupplier();
                    }
                });
            }
        }
    }

    private void initSupplier() {
        // simple_list_item_1 shows each element's toString in a plain text row.
        _adaSupplier = new ArrayAdapter<SupplierBaseDO>(this,
                android.R.layout.simple_list_item_1, _supplier.getSuppliers());

        _itemClickListenerSupplier = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An outgoing supplier opens its own detail screen. Anything else is cast to
                // SupplierInDO and opens a new instance of this activity through the static
                // hand-off, which leaves this instance's _supplier untouched.
                SupplierBaseDO supplierCur = _supplier.getSuppliers().get(position);
                if (supplierCur instanceof SupplierOutDO) {
                    ActSupplierOutDetail.setSupplyOut((SupplierOutDO) supplierCur, false);
                    startActivity(new Intent(ActSupplierInDetail.this,
                            ActSupplierOutDetail.class));
                } else {
                    ActSupplierInDetail.setSupplier((SupplierInDO) supplierCur);
                    startActivity(new Intent(ActSupplierInDetail.this,
                            ActSupplierInDetail.class));
                }
            }
        };
        showSupplier();
    }

    private void showSupplier() {
        lvRight.setAdapter(_adaSupplier);
        lvRight.setOnItemClickListener(_itemClickListenerSupplier);
    }

    /**
     * Loads related suppliers with buyFrom 3, this supplier's id and the configured host id. It
     * stores the data object on the supplier, then runs the callback; on failure the callback is
     * not run.
     */
    private void rqGetSupplier(final CallbackBbg callback) {
        NetBbg.getBbgUi(new StringBuilder(45).append("org/getSuppliersShop")
                        .append("?buyFrom=").append(3)
                        .append("&id=").append(_supplier.getId())
                        .append("&host=").append(AppContext.config.getHostId()),
                false, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (NetBbg.isSuc(msg)) {
                            JSONObject jo = (JSONObject) msg.obj;
                            _supplier.setSuppliers(
                                    BbgJSONUtil.getJSONObject(jo, "data"));
                            callback.suc(null);
                        }
                    }
                });
    }
}
