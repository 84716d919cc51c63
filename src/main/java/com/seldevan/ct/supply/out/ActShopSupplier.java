/*
 * Lists the suppliers of one shop and opens the detail screen of a tapped supplier. The shop
 * arrives through the static setShop, which has to be called before the activity starts because
 * init reads it at once. init titles the bar with the shop name and asks the shop for its
 * suppliers, and the success callback builds the list.
 */
package com.seldevan.ct.supply.out;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.seldevan.common.activity.BaseActLv;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.ct.supply.SupplierBaseDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.shop.ShopDO;

import java.util.List;

/**
 * 商户所有显示的供货商
 */
public final class ActShopSupplier extends BaseActLv {

    private static ShopDO _shop;

    public static void setShop(ShopDO shop){
        _shop=shop;
    }

    private ArrayAdapter<SupplierBaseDO> _adapterSupplier;

    @Override
    protected void init() {
        wtb.setText(_shop.getName());
        _shop.rqSupplier(this, new CallbackBbg() {
            @Override
            public void suc(Object rs) {
                showSupplier((List<SupplierBaseDO>) rs);
            }
        });
    }

    /**
     * Rows show each supplier's toString. List positions match indexes in suppliers because the
     * adapter wraps that same list.
     */
    private void showSupplier(final List<SupplierBaseDO> suppliers){
        _adapterSupplier=new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,suppliers);
        lv.setAdapter(_adapterSupplier);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SupplierBaseDO supplier=suppliers.get(position);
                // Only outside suppliers have a detail screen. It opens with false, so its
                // supplied-shops tab is left out; any other supplier type only shows a dialog with
                // its name.
                if (supplier instanceof SupplierOutDO) {
                    ActSupplierOutDetail.setSupplyOut((SupplierOutDO) supplier,false);
                    startActivity(new Intent(ActShopSupplier.this, ActSupplierOutDetail.class));
                }else {
                    MyUtils.showDialogRsNoCodeBbg(ActShopSupplier.this,"bbgManage.ct.supply.out.ActShopSupplier.showSupplier.supplier="+supplier.getName());
                }
            }
        });
    }
}
