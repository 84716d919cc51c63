/*
 * Shows a shop's purchase list as two linked lists: its suppliers and the goods of the selected
 * supplier. The shop comes from a static value set before the activity starts. onCreate wires the
 * goods list, then requests the shop's suppliers from the server. The response builds the supplier
 * adapter and selects the first supplier, which fills the goods adapter. Tapping a goods row loads
 * its inspection certificate into the preview widget, and the back key closes that preview before
 * leaving.
 */
package com.seldevan.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.pic.WdPicPreview;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.cer.InspectionCerPreview;
import com.seldevan.shop.buylib.AdapterBuyLibGoods;
import com.seldevan.shop.buylib.AdapterBuyLibSupplier;
import com.seldevan.shop.buylib.BeanBuyLibSupplier;
import com.seldevan.shop.buylib.BeanSupplyGoodsWsBasic;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最新采购列表
 */
public final class ActShopBuyLib extends BaseAct implements AdapterBuyLibSupplier.IOwner {
    // data
    private static ShopDO _shop;
    /**
     * Replaced as a whole by each successful list response and null before the first one, so every
     * index use checks it.
     */
    private List<BeanBuyLibSupplier> _suppliers;
    /**
     * -1 means no supplier is selected, and previewGoodsInspection does nothing while this is out
     * of range.
     */
    private int _selectedSupplierPosi = -1; // 当前选中的供货商位置
    private AdapterBuyLibGoods _adapterGoods; // 当前供货商的货物
    private AdapterBuyLibSupplier _adapterSupplier; // 所有的供货商，所有的货物在里面

    // widget
    @InjectView(id = R.id.bla_wtb)
    private WdTopBar wtb;
    @InjectView(id = R.id.bla_lv_supplier)
    private ListView lvSupplier;
    @InjectView(id = R.id.bla_lv_goods)
    private ListView lvGoods;
    @InjectView(id = R.id.bla_wpp)
    private WdPicPreview wpp; // preview cer

    /**
     * Must be called before the activity is created; being static, the value outlives the activity
     * and stays until replaced.
     */
    public static void setShop(ShopDO shop) {
        _shop = shop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_lib_act);
        // Without a shop the title is left as is, and rqGetList later reports an empty list.
        if (_shop != null) {
            wtb.setText(_shop.getNameFull());
        }

        // init widget
        _adapterGoods = new AdapterBuyLibGoods(this);
        lvGoods.setAdapter(_adapterGoods);
        lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                previewGoodsInspection(position);
            }
        });
        // get data
        rqGetList();
    }

    /**
     * Called by the supplier adapter through IOwner and by the list response with 0; an index
     * outside the list, e.g. 3 with two suppliers, clears the goods list.
     */
    @Override
    public void setSelectedItem(int adapterPosi) {
        _selectedSupplierPosi = adapterPosi;
        if (_suppliers != null && adapterPosi >= 0 && adapterPosi < _suppliers.size()) {
            BeanBuyLibSupplier supplier = _suppliers.get(adapterPosi);
            _adapterGoods.setGoods(supplier.getGoods());
        } else {
            _adapterGoods.setGoods(null);
        }

    }

    /**
     * Only goods with a positive certificate day under a valid selected supplier are previewed;
     * other taps are ignored.
     */
    private void previewGoodsInspection(int position) {
        BeanSupplyGoodsWsBasic goods = _adapterGoods.getGoods(position);
        if (goods == null || goods.getCerDay() <= 0 || _suppliers == null || _selectedSupplierPosi < 0
                || _selectedSupplierPosi >= _suppliers.size()) {
            return;
        }

        final BeanSupplyGoodsWsBasic final_goods = goods;
        BeanBuyLibSupplier supplier = _suppliers.get(_selectedSupplierPosi);
        // The supplier's type goes with the goods id, and the callback stores the returned
        // certificate file on that goods object, so later calls pass it in through getCer.
        InspectionCerPreview.loadAndPreview(this, wpp, goods.getId(), supplier.getType(), (byte) 0,
                goods.getCerDay(), goods.getCer(), new InspectionCerPreview.CerConsumer() {
                    @Override
                    public void onCer(String cerFile) {
                        final_goods.setCer(cerFile);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back first hides a visible certificate preview and only finishes the activity when none
        // is shown.
        if (wpp != null && wpp.getVisibility() == View.VISIBLE) {
            wpp.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void rqGetList() {
        // No shop means no request is sent; the user just sees the empty message.
        if (_shop == null) {
            Toast.makeText(this, R.string.buy_lib_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        final DialogProgressBbg dg = new DialogProgressBbg(this, com.vellerix.store.R.string.loading);
        NetBbg.getBbgUi(new StringBuilder("buyLib/getListNew").append("?id=").append(_shop.getId()), true,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Dismissed before the success check, so the progress dialog closes on
                        // failure as well.
                        dg.dismiss();
                        if (!NetBbg.isSuc(msg)) {
                            return;
                        }
                        JSONObject jo = BbgJSONUtil.getJSONObject((JSONObject) msg.obj, "data");
                        JSONArray ja = BbgJSONUtil.getJSONArray(jo, "suppliers");
                        List<BeanBuyLibSupplier> list = new ArrayList<BeanBuyLibSupplier>();
                        // A missing suppliers array gives an empty list, handled like a shop with
                        // no suppliers.
                        if (ja != null) {
                            int len = ja.length();
                            for (int i = 0; i < len; i++) {
                                list.add(new BeanBuyLibSupplier(BbgJSONUtil.getJSONObjectAt(ja, i)));
                            }
                        }
                        _suppliers = list;
                        if (list.isEmpty()) {
                            Toast.makeText(ActShopBuyLib.this, R.string.buy_lib_empty, Toast.LENGTH_SHORT).show();
                            // Clears the goods so none from an earlier response remain.
                            _adapterGoods.setGoods(null);
                        } else {
                            // A new supplier adapter is built for each response, and selecting
                            // position 0 shows the first supplier's goods at once.
                            _adapterSupplier = new AdapterBuyLibSupplier(ActShopBuyLib.this, list, ActShopBuyLib.this);
                            lvSupplier.setAdapter(_adapterSupplier);
                            setSelectedItem(0);
                        }
                    }
                });
    }

}
