/*
 * Shows one outside supplier in a tabbed pager: certificate, goods and, when requested, the shops
 * it supplies. setSupplyOut must set the static supplier and tab choice before the activity
 * starts, since onCreate reads them through initView. Goods and shops load only when their page is
 * selected; the shops arrive through a chain of success callbacks that ends by filling lvCustomer.
 * Tapping a shop hands it to ActShopSupplier, which can open this screen again. priviewPics lays a
 * full-size image over the page, and onBackPressed closes that overlay before leaving.
 */
package com.seldevan.ct.supply.out;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldevan.common.activity.AdapterPagerView;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.ImageViewBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 供货商详情
 */
public final class ActSupplierOutDetail extends BaseAct {
    /**
     * 供货商
     */
    private static SupplierOutDO _supplier;
    /**
     * 是否显示供货的商户页
     */
    private static boolean _showShops;

    /**
     * Both values are static and shared by every instance, so the call has to come right before
     * startActivity. A later call made before this screen is recreated would change what the
     * recreated screen shows.
     */
    public static void setSupplyOut(SupplierOutDO supply,boolean showShops) {
        _supplier = supply;
        _showShops=showShops;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only _supplier is cleared, and only when the screen closes, as a recreated one reads it
        // again; _showShops keeps its last value until the next setSupplyOut.
        if (isFinishing())
            _supplier=null;
    }

    @InjectView(id = R.id.soa_vp)
    private ViewPager vp;
    @InjectView(id = R.id.soa_tab)
    private TabLayout tab;

    @InjectView(id = R.id.soa_wtb)
    private WdTopBar wtb;

    /**
     * Built in code rather than taken from the layout. It only becomes a page when _showShops is
     * true, and initCustomer fills it.
     */
    private ListView lvCustomer;

    private ViewGoods _vGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supply_out_act);
        initView();
    }

    private void initView() {
        View[] views;
        String[] titleArray;

        lvCustomer = new ListView(this);
        _vGoods = new ViewGoods(this, _supplier);
        if (_showShops) {
            views = new View[]{new ViewSupplier(this, _supplier), _vGoods, lvCustomer};
            // Titles stay index-aligned with views, so page 1 is always goods and page 2, when
            // present, is the shops list. The switch in onPageSelected relies on this order.
            titleArray = new String[]{getString(R.string.supplier_certificate), getString(R.string.goods), getString(R.string.supply_shop)};
        }else{
            views = new View[]{new ViewSupplier(this, _supplier), _vGoods};
            titleArray = new String[]{getString(R.string.supplier_certificate), getString(R.string.goods)};
        }
        AdapterPagerView mOrderPageViewAdapter =new AdapterPagerView(views,titleArray);

        tab.setTabsFromPagerAdapter(mOrderPageViewAdapter);
        vp.setAdapter(mOrderPageViewAdapter);
        tab.setTabGravity(TabLayout.GRAVITY_FILL);
        tab.setupWithViewPager(vp);
        vp.setAdapter(mOrderPageViewAdapter);

        wtb.setText(_supplier.getName());
        // 切换到商品或商户页时再加载数据
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 1:
                        initGoods();
                        break;
                    case 2:
                        initCustomer();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void initGoods(){
        _vGoods.initGoods();
    }

    /**
     * Runs three steps, each started from the success of the one before: fetch all organisations,
     * have the supplier pack its orgs, then fill the list. Only the success path continues the
     * chain.
     */
    private void initCustomer(){
        MainDO.getIns().rqGetAllOrgs(new CallbackBbg() {
            @Override
            public void suc(Object rs) {
                packCustomerName();
            }
        });
    }

    @InjectView(id = R.id.soa_iv_cer)
    private ImageViewBbg ivPicBig;

    @InjectView(click = "onClickCallback", id = R.id.soa_tv_send)
    private View vSendMsg;

    @InjectView(click = "onClickCallback", id = R.id.soa_tv_pic)
    private View vSendPic;

    @InjectView(click = "onClickCallback", id = R.id.soa_tv_alert_cer)
    private View vAlertCer;

    @InjectView(click = "onClickCallback", id = R.id.soa_v_bg_pic)
    private View vPicBg;


    /**
     * Bound by name through the click attribute of the injected views, so renaming it means
     * editing those annotations too. The picture and send buttons both show the same
     * not-yet-available message.
     */
    public void onClickCallback(View v) {
        switch (v.getId()) {
            case R.id.soa_tv_alert_cer:
                showDialogNoCodeAlertCer();
                break;
            case R.id.soa_tv_pic:
                showDialogNoCodeSendMsg();
                break;
            case R.id.soa_v_bg_pic:
                closePic();
                break;
            case R.id.soa_tv_send:
                showDialogNoCodeSendMsg();
                break;
        }
    }

    private void showDialogNoCodeAlertCer(){
        MyUtils.showDialogRsNoCodeBbg(this, "当前思路是，选择需要供货商补充的证件，然后发送，发送后，供货商，供货商合租的商户，商户所在食堂均可以看到该消息，如果您有更好的思路，或认为该思路有问题请与示例公司联系！");
    }

    private void showDialogNoCodeSendMsg(){
        MyUtils.showDialogRsNoCodeBbg(this, "暂未开通给供货商发消息的功能！");
    }


    @Override
    public void onBackPressed() {
        // While the image overlay is showing, back only closes it; the activity is left only when
        // the overlay is hidden.
        if (vPicBg.getVisibility()==View.VISIBLE) {
            closePic();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 大图关闭
     */
    private void closePic() {
        ivPicBig.setVisibility(View.GONE);
        vPicBg.setVisibility(View.GONE);
    }


    private void packCustomerName() {
        _supplier.packOrgs(new CallbackBbg() {
            @Override
            public void suc(Object rs) {
                showCustomers();
            }
        });
    }

    private void showCustomers() {
        lvCustomer.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, _supplier.getOrgs()));
        lvCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The array is read again at click time. Its index matches the tapped row only
                // while getOrgs returns the same order the adapter was given.
                ShopDO shops[]=_supplier.getOrgs();
                // The static shop must be set before startActivity, because ActShopSupplier reads
                // it in init.
                ActShopSupplier.setShop(shops[position]);
                startActivity(new Intent(ActSupplierOutDetail.this, ActShopSupplier.class));
            }
        });
    }

    /**
     * 预览图片，非png时按pdf打开
     */
    void priviewPics(final String pics[]) {
        // Only pics[0] decides the mode. A name ending in lowercase "png" opens the overlay and
        // every entry is then paged as an image; anything else opens just pics[0] as a PDF. The
        // array must hold at least one element, or reading pics[0] throws.
        if (pics[0].endsWith("png")) {
            vPicBg.setVisibility(View.VISIBLE);
            ivPicBig.setVisibility(View.VISIBLE);
            previewPic(pics[0]);

            if (pics.length>1) {
                // Each call creates a new listener, which restarts posi at 0 to match the pics[0]
                // just shown.
                final int posiMax = pics.length - 1;
                // 左右滑动切换图片
                ivPicBig.setOnTouchListener(new View.OnTouchListener() {
                    private float mPosX;
                    private int posi = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                //获取X座标
                                mPosX = event.getX();
                                break;
                            case MotionEvent.ACTION_UP:
                                float mPosXMove = event.getX() - mPosX;
                                // A drag of more than 120 pixels to the left goes forward and more
                                // than 120 to the right goes back, both wrapping around; shorter
                                // moves do nothing. Example with three images (posiMax 2): at posi
                                // 2 a left swipe shows pics[0], and at posi 0 a right swipe shows
                                // pics[2].
                                if (mPosXMove < -120) {
                                    if (posi < posiMax) {
                                        posi++;
                                    } else {
                                        posi = 0;
                                    }

                                    previewPic(pics[posi]);
                                } else if (mPosXMove > 120) {
                                    if (posi > 0) {
                                        posi--;
                                    } else {
                                        posi = posiMax;
                                    }
                                    previewPic(pics[posi]);
                                }
                                break;
                        }
                        // Returning true for ACTION_DOWN is what makes the view receive the
                        // matching ACTION_UP.
                        return true;
                    }
                });
            }else{
                // A single image clears any swipe listener left by an earlier call, which would
                // otherwise keep paging through the old array.
                ivPicBig.setOnTouchListener(null);
            }
        } else {
            NetBbg.openPdfPublic(this,new String[]{"ce"},pics[0]);
        }
    }

    private void previewPic(String pic) {
        ivPicBig.setImagePrivate(new String[]{"ce"}, pic, true);
    }

}
