/*
 * Lists the child organizations of a department held in static state, drilling into nested
 * departments or opening a per-shop screen chosen by the title resource. setDpm must be called
 * before this activity starts, because init reads both static fields. Tapping a non-shop entry
 * overwrites _dpm and starts another ActOrgs, which reads it in turn. The list arrives
 * asynchronously from rqGetRenters and is shown by showOrgs.
 */
package com.seldevan.manage.cer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.seldevan.common.activity.BaseActLv;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.UpdateManager;
import com.seldevan.ct.shopBuyLog.ActShopBuyShop;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.DpmDOInBase;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.cer.notice.DialogNotice;
import com.seldevan.shop.ActShopBuyLib;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import java.util.List;

public final class ActOrgs extends BaseActLv {

    private static DpmDO _dpm;
    private static int _residTitle;

    public static void setDpm(DpmDO dpm, int residTitle) {
        _dpm = dpm;
        _residTitle = residTitle;
    }

    @Override
    protected void init() {
        wtb.setText(_residTitle);
        // Only the success callback is handled; its result is cast unchecked to a list of
        // DpmDOInBase before the list is filled.
        _dpm.rqGetRenters(new CallbackBbg() {

            @Override
            public void suc(Object rs) {
                showOrgs((List<DpmDOInBase>) rs);
            }
        });

//      ---更新相关逻辑---
        if (_residTitle == R.string.shop_buy_log) {// 具体功能的模块，并且不是正门进来的，去掉自动更新
            // For a main department whose first page setting is 3, this screen stands in for the
            // entry page: it checks for updates, replaces back with a button to ActMain and checks
            // notices. A non-main department instead titles the screen with its full name.
            if (_dpm.isMain()) {
                if (MainDO.getIns().getFirstPage() == 3) {
                    new UpdateManager(this).checkNewVersion(false);
                    wtb.setGoneBack();
                    wtb.setTextLeft(R.string.main, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(ActOrgs.this, ActMain.class));
                        }
                    });
                    DialogNotice.check(this);
                }
            } else {
                wtb.setText(_dpm.getNameFull());
            }
        }
    }

    private void showOrgs(final List<DpmDOInBase> orgs) {
        final DpmDO dpm = _dpm; // this list's department: _dpm moves on to a nested ActOrgs and stays there after back
        lv.setAdapter(new ArrayAdapter<DpmDOInBase>(this, android.R.layout.simple_list_item_1, orgs));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DpmDOInBase org = orgs.get(position);
                // Entries of any type other than 1 are treated as departments and cast to DpmDO;
                // writing _dpm here is how the nested ActOrgs learns which department to list.
                if (org.getType() != 1) {
                    _dpm = (DpmDO) org;
                    startActivity(new Intent(ActOrgs.this, ActOrgs.class));
                } else {
                    // Type 1 entries are cast to ShopDO; a title other than the three cases starts
                    // nothing.
                    switch (_residTitle) {
                        case R.string.shop_buy_log:
                            ActShopBuyShop.setShop(dpm, (ShopDO) org);
                            startActivity(new Intent(ActOrgs.this, ActShopBuyShop.class));
                            break;
                        case R.string.health_certificate_title:
                            ActShopCertificate.setShop((ShopDO) org);
                            startActivity(new Intent(ActOrgs.this, ActShopCertificate.class));
                            break;
                        case R.string.shop_buy_lib:
                            ActShopBuyLib.setShop((ShopDO) org);
                            startActivity(new Intent(ActOrgs.this, ActShopBuyLib.class));
                            break;
                    }
                }
            }

        });
    }
}
