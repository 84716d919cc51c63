/*
 * Builds the main function tab: six WdMainItem sections are each filled with a list of MainItem
 * entries keyed by string resource id, and each section's click listener switches on that id to
 * open an activity, check a permission first, or show a contact dialog through clickOpen. Some
 * entries are added only when the MainDO instance reports a given dpm id, type or settle type, so
 * clicks are resolved by looking up the entry at the clicked position rather than by fixed
 * positions. The notice entry fires an implicit intent and, when no app handles it, offers to
 * download and install an APK. That download runs on a worker thread that reports through a
 * Handler to a progress dialog, sharing the fields interceptFlag, progress and mProgress with the
 * UI thread. A RESULT_OK from any activity result rebuilds all six sections.
 */
package com.seldevan.manage.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Toast;

import com.seldevan.accounting.ActAccounting;
import com.seldevan.common.account.ActSwitchAccount;
import com.seldevan.common.activity.AppManager;
import com.seldevan.common.myinfo.ActMyInfo;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.UpdateManager;
import com.seldevan.common.widget.RoundProgressBar;
import com.seldevan.common.widget.WdMainItem;
import com.seldevan.common.widget.WdMainItem.MainItem;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.ct.safety.check.ActCheckLog;
import com.seldevan.ct.sample.ActSampleDpm;
import com.seldevan.ct.supply.ActSupplier;
import com.seldevan.ct.supply.out.ActSupplierOut;
import com.seldevan.inquiry.InquiryGoodsActivity;
import com.seldevan.manage.activity.ActFirstPage;
import com.seldevan.manage.app.AppContext;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.cer.ActOrgs;
import com.seldevan.manage.cer.notice.DialogNotice;
import com.seldevan.manage.feedback.ActFeedbackList;
import com.seldevan.manage.hr.ActHr;
import com.seldevan.manage.room.ActRoom;
import com.seldevan.manage.vote.ActVote;
import com.seldevan.opt.coupon.ActCoupons2;
import com.seldevan.opt.draw.ActDrawLog;
import com.seldevan.opt.sellData.ActSellData;
import com.vellerix.manage.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

/**
 * 功能：首页功能
 */
public final class FgMainFuction extends Fragment {

    /**
     * Section views filled by InjectUtil.inject in onActivityCreated from ids in the main_tab_04
     * layout; they stay null until that call has run.
     */
    @InjectView(id = R.id.mt4_wtb)
    private WdTopBar wtb;
    @InjectView(id = R.id.wt3_wmi_supply)
    private WdMainItem wmiSupply;
    @InjectView(id = R.id.wt3_wmi_check)
    private WdMainItem wmiCheck;
    @InjectView(id = R.id.wt3_wmi_interaction)
    private WdMainItem wmiInteraction;
    @InjectView(id = R.id.wt3_wmi_manage)
    private WdMainItem wmiManage;
    @InjectView(id = R.id.wt3_wmi_operation)
    private WdMainItem wmiOperation;
    @InjectView(id = R.id.wt3_wmi_setting)
    private WdMainItem wmiSetting;

    /**
     * Instance taken when the fragment is constructed; every initView reads its dpm, type and
     * settle type again, so a rebuild reflects the current values.
     */
    private MainDO _main = MainDO.getIns();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.main_tab_04, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection must happen before initView, since every init method calls setData on an
        // injected field and would fail on a null reference otherwise.
        InjectUtil.inject(this);

        initView();
    }

    /**
     * Loop condition of the download thread: downloadBbgMall sets it to true before each download
     * and the dialog's cancel button sets it to false, which ends the read loop after the chunk in
     * progress and skips the install.
     */
    private boolean interceptFlag = true;

    /**
     * The same DpmDO is passed to all six builders and captured by their listeners, so a screen
     * opened later gets the dpm that was current when the sections were last built.
     */
    private void initView() {
        final DpmDO dpmMain = _main.getDpm();

        initSupply(dpmMain);
        initCheck(dpmMain);
        initInteraction(dpmMain);
        initManage(dpmMain);
        initOperation(dpmMain);
        initSetting(dpmMain);
    }


    private void initSupply(final DpmDO dpmMain) {
        // The capacity passed here is only a starting size; the list grows to hold the seven or
        // eight entries added below.
        List<MainItem> items = new ArrayList<MainItem>(5);
        items.add(new MainItem(R.string.shop_buy_log, false));
        items.add(new MainItem(R.string.shop_buy_lib, false));
        items.add(new MainItem(R.string.supply_title, false));
        items.add(new MainItem(R.string.supply_title_out, false));
        items.add(new MainItem(R.string.accounting, false));
        items.add(new MainItem(R.string.price_title, false));
        items.add(new MainItem(R.string.price_inquery, false));
        // The online inquiry entry is appended last and only when the dpm id equals 49545783, so
        // the positions of the other seven entries never shift.
        if (dpmMain.getId() == 49545783)
            items.add(new MainItem(R.string.inquiry_online, false));

        // setData receives the section title, the entry list and both listeners; the click
        // listener reads back from the same list, so the entry shown at a position must be the
        // list element at that position.
        wmiSupply.setData(R.string.mt3_title_supply, items, new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Switching on the resource id rather than the position keeps the cases
                        // correct whichever optional entries were added.
                        int residName = items.get(position).getName();
                        switch (residName) {
                            case R.string.supply_title:
                                startActivity(new Intent(getContext(),
                                        ActSupplier.class));
                                break;
                            case R.string.supply_title_out:
                                // The dpm is handed over through a static setter instead of intent
                                // extras, so it has to be set before the activity is started.
                                ActSupplierOut.setDpm(dpmMain);
                                startActivity(new Intent(getContext(),
                                        ActSupplierOut.class));
                                break;
                            // Entries routed to clickOpen have no screen here; they only show the
                            // contact dialog and record the click.
                            case R.string.price_title:
                                clickOpen(residName);
                                break;
                            case R.string.price_inquery:
                                clickOpen(residName);
                                break;
                            case R.string.inquiry_online:
                                startActivity(new Intent(getContext(),
                                        InquiryGoodsActivity.class));
                                break;
                            case R.string.shop_buy_log:
                                // 采购日志
                                ActOrgs.setDpm(dpmMain, R.string.shop_buy_log);
                                startActivity(new Intent(getContext(), ActOrgs.class));
                                break;
                            case R.string.shop_buy_lib:
                                // 采购库
                                ActOrgs.setDpm(dpmMain, R.string.shop_buy_lib);
                                startActivity(new Intent(getContext(), ActOrgs.class));
                                break;
                            case R.string.accounting:
                                // 食材收入+成本
                                ActAccounting.setDpm(dpmMain);
                                checkPermOpen(4, R.string.hr_perm_finance,
                                        ActAccounting.class);
                                break;
                        }
                    }
                },
                new OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        // Returning true marks the long press as consumed, so long presses on this
                        // section have no further effect; the other sections' long-click listeners
                        // do the same.
                        return true;
                    }
                });
    }

    private void initCheck(final DpmDO dpmMain) {
        // Fourteen entries are added, so the list grows past this starting capacity; none of them
        // depends on MainDO state.
        List<MainItem> items = new ArrayList<MainItem>(8);
        items.add(new MainItem(R.string.sample_title, false));
        items.add(new MainItem(R.string.trace, false));
        items.add(new MainItem(R.string.check_morning, false));
        items.add(new MainItem(R.string.check_day, false));
        items.add(new MainItem(R.string.check_week, false));
        items.add(new MainItem(R.string.check_month, false));
        items.add(new MainItem(R.string.review_title, false));
        items.add(new MainItem(R.string.hygiene_title, false));
        items.add(new MainItem(R.string.train_title, false));
        items.add(new MainItem(R.string.dinner_together_title, false));
        items.add(new MainItem(R.string.try_eat_title, false));
        items.add(new MainItem(R.string.monitor_title, false));
        items.add(new MainItem(R.string.health_certificate_title, false));
        items.add(new MainItem(R.string.notice_expire_remind, false));

        wmiCheck.setData(R.string.mt3_title_check, items, new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        int residName = items.get(position).getName();
                        switch (residName) {
                            case R.string.check_morning:
                                clickOpen(residName);
                                break;
                            case R.string.try_eat_title:
                                clickOpen(residName);
                                break;
                            case R.string.review_title:
                                // The review log screen is opened without handing over the dpm,
                                // unlike the sample entry below.
                                startActivity(new Intent(getContext(),
                                        ActCheckLog.class));
                                break;
                            case R.string.sample_title:
                                // As with the other static setters, the dpm must be in place
                                // before the activity starts.
                                ActSampleDpm.setDpm(dpmMain);
                                startActivity(new Intent(getContext(),
                                        ActSampleDpm.class));
                                break;
                            case R.string.health_certificate_title:
                                // 有效健康证监控
                                ActOrgs.setDpm(dpmMain, R.string.health_certificate_title);
                                startActivity(new Intent(getContext(),
                                        ActOrgs.class));
                                break;
                            case R.string.train_title:
                                // 员工培训
                                clickOpen(residName);
                                break;
                            case R.string.dinner_together_title:
                                // 和品刀会
                                clickOpen(residName);
                                break;
                            case R.string.hygiene_title:
                                // 员工健康体检
                                clickOpen(residName);
                                break;
                            case R.string.monitor_title:
                                // 员工监控
                                clickOpen(residName);
                                break;
                            case R.string.check_day:
                                clickOpen(residName);
                                break;
                            case R.string.check_week:
                                clickOpen(residName);
                                break;
                            case R.string.check_month:
                                clickOpen(residName);
                                break;
                            case R.string.trace:
                                clickOpen(residName);
                                break;
                            case R.string.notice_expire_remind:
                                // Needs the host activity rather than a plain context, so it uses
                                // getActivity().
                                DialogNotice.showAgain(getActivity());
                                break;
                        }
                    }
                }, new OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        return true;
                    }
                });
    }

    private void initInteraction(final DpmDO dpmMain) {
        List<MainItem> items = new ArrayList<MainItem>(4);
        items.add(new MainItem(R.string.feedback_title, false));
        // The notice entry is inserted second only when the main type is 10, which moves the
        // eat-up and vote entries down one position; the resource-id switch below absorbs that
        // shift.
        if (_main.getType() == 10)// 汇聚才可设置通知
            items.add(new MainItem(R.string.notice_title, false));
        items.add(new MainItem(R.string.eat_up_title, false));
        items.add(new MainItem(R.string.vote_title, false));

        wmiInteraction.setData(R.string.mt3_title_interaction, items, new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        int residName = items.get(position).getName();
                        switch (residName) {
                            case R.string.notice_title:
                                // Opens the notice module of another app, falling back to a
                                // download offer when it is not installed.
                                gotoNotice();
                                break;
                            case R.string.feedback_title:
                                // Feedback needs permission code 2; without it the denial dialog
                                // names feedback_title.
                                checkPermOpen(2, R.string.feedback_title,
                                        ActFeedbackList.class);
                                break;
                            case R.string.eat_up_title:
                                // 光盘改进单
                                clickOpen(residName);
                                break;
                            case R.string.vote_title:
                                startActivity(new Intent(getContext(),
                                        ActVote.class));
                                break;
                        }
                    }
                }, new OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        return true;
                    }
                }
        );
    }

    private void initManage(final DpmDO dpmMain) {
        // No entry here is conditional, so this section always shows the same six entries in this
        // order.
        List<MainItem> items = new ArrayList<MainItem>(6);
        items.add(new MainItem(R.string.room_title, false));
        items.add(new MainItem(R.string.hr_title, false));
        items.add(new MainItem(R.string.attendance_title, false));
        items.add(new MainItem(R.string.verify_title, false));
        items.add(new MainItem(R.string.assets_title, false));
        items.add(new MainItem(R.string.regulation_title, false));

        wmiManage.setData(R.string.mt3_title_manage, items, new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        int residName = items.get(position).getName();
                        switch (residName) {
                            case R.string.room_title:
                                startActivity(new Intent(getContext(),
                                        ActRoom.class));
                                break;
                            case R.string.hr_title:
                                // ActHr reads the dpm from this static setter, so it is set before
                                // the activity is started.
                                ActHr.setDpm(dpmMain);
                                startActivity(new Intent(getContext(),
                                        ActHr.class));
                                break;
                            case R.string.attendance_title:
                                clickOpen(residName);
                                break;
                            case R.string.verify_title:
                                clickOpen(residName);
                                break;
                            case R.string.assets_title:
                                clickOpen(residName);
                                break;
                            case R.string.regulation_title:
                                clickOpen(residName);
                                break;
                        }
                    }
                }, new OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        return true;
                    }
                }
        );
    }

    private void initOperation(final DpmDO dpmMain) {
        // The list may hold six entries, more than this starting capacity.
        List<MainItem> items = new ArrayList<MainItem>(3);
        items.add(new MainItem(R.string.sell_data, false));
        items.add(new MainItem(R.string.coupon, false));
        // The draw log entry appears third only when the settle type is 4, shifting the three
        // entries after it.
        if (_main.getTypeSettle() == 4)
            items.add(new MainItem(R.string.draw_log, false));
        items.add(new MainItem(R.string.food_ticket_title, false));
        items.add(new MainItem(R.string.worker_food_title, false));
        items.add(new MainItem(R.string.private_room_title, false));


        wmiOperation.setData(R.string.mt3_title_operation, items, new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        int residName = items.get(position).getName();
                        switch (residName) {
                            case R.string.sell_data:
                                startActivity(new Intent(getContext(),
                                        ActSellData.class));
                                break;
                            case R.string.coupon:
                                startActivity(new Intent(getContext(),ActCoupons2.class));
                                break;
                            case R.string.draw_log:
                                startActivity(new Intent(getContext(),
                                        ActDrawLog.class));
                                break;
                            case R.string.food_ticket_title:
                                // 快餐券
                                clickOpen(residName);
                                break;
                            case R.string.worker_food_title:
                                // 员工餐
                                clickOpen(residName);
                                break;
                            case R.string.private_room_title:
                                // 包房点单
                                clickOpen(residName);
                                break;
                        }
                    }
                }, new OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        return true;
                    }
                }

        );
    }

    private void initSetting(final DpmDO dpmMain) {
        List<MainItem> items = new ArrayList<MainItem>(4);
        // Entries come from three different R classes; the case labels below must use the same
        // class's id for each entry or the click falls through to no case.
        items.add(new MainItem(com.seldevan.common.R.string.title_ami, false));
        items.add(new MainItem(R.string.first_page_title, false));
        items.add(new MainItem(com.vellerix.store.R.string.setting_version, false));
        items.add(new MainItem(com.seldevan.common.R.string.setting_switch, false));
        items.add(new MainItem(com.seldevan.common.R.string.setting_logout, false));

        wmiSetting.setData(com.seldevan.common.R.string.system_setting, items, new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        int residName = items.get(position).getName();
                        switch (residName) {
                            case com.seldevan.common.R.string.title_ami:
                                startActivity(new Intent(getContext(),
                                        ActMyInfo.class));
                                break;
                            case R.string.first_page_title:
                                startActivity(new Intent(getContext(),
                                        ActFirstPage.class));
                                break;
                            case com.vellerix.store.R.string.setting_version:
                                // Runs the version check of UpdateManager with the host activity
                                // as context.
                                new UpdateManager(getActivity())
                                        .checkNewVersion(true);
                                break;
                            case com.seldevan.common.R.string.setting_switch:
                                startActivity(new Intent(getContext(),
                                        ActSwitchAccount.class));
                                break;
                            case com.seldevan.common.R.string.setting_logout:
                                // Logout order: stored login cleared, toast shown, all tracked
                                // activities finished, then the login activity class supplied by
                                // BbgConfigCommon is launched so the user lands on the login
                                // screen.
                                BbgConfigCommon.getIns().loginOut(getActivity());
                                Toast.makeText(getContext(), com.vellerix.store.R.string.setting_t_logout,
                                        Toast.LENGTH_SHORT).show();
                                AppManager.getAppManager().finishAllActivity();
                                startActivity(new Intent(getContext(),
                                        BbgConfigCommon.getIns().getActLogin()));
                                break;
                        }
                    }

                }, new OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        return true;
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code counts; only the result code is checked.
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK reruns initView, rebuilding every section so entries that depend on MainDO
        // type, settle type or dpm id are recalculated.
        if (resultCode == Activity.RESULT_OK)
            initView();
    }


    /**
     * Opens cls only when MainDO grants the integer permission code; otherwise MyUtils shows a
     * no-permission dialog naming residPerm. Example: feedback passes 2 and feedback_title,
     * accounting passes 4 and hr_perm_finance.
     */
    private void checkPermOpen(int perm, int residPerm, Class<?> cls) {
        if (MainDO.getIns().hasPerm(perm))
            startActivity(new Intent(getContext(), cls));
        else
            MyUtils.showDialogNoPerm(getContext(), residPerm);
    }

    /**
     * 跳转到汇聚平台通知模块
     */
    private void gotoNotice() {
        // Implicit intent addressed by action string, so any installed app that declares this
        // action can receive it; id and uid come from MainDO.
        Intent intentNotice = new Intent("com.vellerix.mall.notice");
        intentNotice.putExtra("id", _main.getId());
        intentNotice.putExtra("uid", _main.getUid());
        // startActivity throws ActivityNotFoundException when no app handles the action; catching
        // any Exception turns that into the download offer.
        try {
            startActivity(intentNotice);
        } catch (Exception e) {
            showDialogDownloadBbgMall();
        }
    }

    private void showDialogDownloadBbgMall() {
        // The negative button has no listener and only closes the dialog; the positive button
        // starts the download.
        new AlertDialog.Builder(getContext())
                .setTitle(com.vellerix.store.R.string.dialog_alert)
                .setMessage(R.string.t_no_bbgmall)
                .setNegativeButton(com.vellerix.store.R.string.cancel, null)
                .setPositiveButton(R.string.dbt_download,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadBbgMall();
                            }
                        }).create().show();
    }

    /**
     * 通过网络下载汇聚APP
     */
    private void downloadBbgMall() {
        // Reset so that a cancel from an earlier download does not stop this one on its first
        // pass.
        interceptFlag = true;
        // The file name is appended directly to getLocalPath() with no separator added, and the
        // same file object is later passed to installApk.
        final File apkFile = new File(AppContext.config.getLocalPath() + "bbgMall.apk");
        // The dialog is created and shown before the thread starts, so mProgress already points at
        // the dialog's bar when the first progress message arrives.
        final Dialog downloadDialog = showDownloadDialog();

        // Created on the calling UI thread, so handleMessage runs there and may touch the dialog
        // and progress bar that the worker thread must not.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 0 means failure and only closes the dialog, 1 means the progress
                // field changed, 2 means the file is complete and triggers the install.
                switch (msg.what) {
                    case 0:
                        downloadDialog.dismiss();
                        break;
                    case 1:
                        // Messages carry no data; the handler reads the shared progress field,
                        // which may already be newer than when the message was sent.
                        mProgress.setProgress(progress);
                        break;
                    case 2:
                        downloadDialog.dismiss();
                        installApk(apkFile);
                        break;
                    default:
                        break;
                }
            }
        };

        final Thread downLoadThread = new Thread() {
            @Override
            public void run() {
                // Asks the server for the current APK version with device=50; if the reply is not
                // a success, message 0 closes the dialog and nothing is downloaded.
                JSONObject jo = NetBbg.getBbg(new StringBuilder("business/get_apk_version").append("?device=50"));
                if (NetBbg.isSuc(jo)) {
                    jo = BbgJSONUtil.getJSONObject(jo, "data");
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        // Download URL layout: OSS base URL + "/software/BbgMall-" + APK prefix +
                        // "-" + the "server" value from the reply's data object + ".apk".
                        URL url = new URL(AppContext.config.getUrlOss() + "/software/BbgMall-"
                                + AppContext.config.getApkPre() + "-"
                                + BbgJSONUtil.getString(jo, "server") + ".apk");
                        conn = (HttpURLConnection) url
                                .openConnection();
                        conn.connect();
                        int length = conn.getContentLength();
                        is = conn.getInputStream();
                        // The folder is created first because FileOutputStream cannot create a
                        // file whose parent directory is missing.
                        File file = new File(AppContext.config.getLocalPath());
                        if (!file.exists())
                            file.mkdirs();

                        fos = new FileOutputStream(apkFile);
                        int count = 0;
                        int numread;
                        byte buf[] = new byte[1024];
                        // Reads up to 1024 bytes per pass; the float cast keeps the percentage
                        // from truncating to 0. Example: with a length of 4096 and 1024 bytes read
                        // so far, progress is (1024 / 4096) * 100 = 25.
                        do {
                            numread = is.read(buf);
                            count += numread;
                            progress = (int) (((float) count / length) * 100);
                            handler.sendEmptyMessage(1);
                            // A read of zero or fewer bytes (end of stream gives -1) sends the
                            // completion message and leaves the loop; the progress message for
                            // that pass is still sent first.
                            if (numread <= 0) {
                                handler.sendEmptyMessage(2);
                                break;
                            }
                            // Only the bytes actually read are written, so a short final chunk
                            // does not copy stale buffer contents.
                            fos.write(buf, 0, numread);
                        } while (interceptFlag);

                        // If interceptFlag turned false the loop ends here without message 2, so
                        // the partial file is never installed; the cancel button has already
                        // dismissed the dialog.
                        fos.close();
                        is.close();
                    } catch (MalformedURLException e) {
                        // Both exception paths send message 0 so the dialog is closed instead of
                        // staying on screen.
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    } finally {
                        closeQuietly(fos);
                        closeQuietly(is);
                        if (conn != null)
                            conn.disconnect();
                    }
                } else
                    handler.sendEmptyMessage(0);
            }
        };

        downLoadThread.start();
    }

    /**
     * Ignores null and prints an IOException instead of rethrowing it, so cleanup in a finally
     * block cannot replace the outcome of the download.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * mProgress is assigned by showDownloadDialog and updated by the handler; progress is a
     * percentage written by the download thread and read by the handler.
     */
    private RoundProgressBar mProgress;
    private int progress;

    private Dialog showDownloadDialog() {
        AlertDialog.Builder builderDownload = new AlertDialog.Builder(getContext());
        builderDownload.setTitle(com.vellerix.store.R.string.du_dm_download);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent because the AlertDialog builder places the view itself.
        View v = inflater.inflate(com.vellerix.store.R.layout.progress, null);
        mProgress = (RoundProgressBar) v.findViewById(com.vellerix.store.R.id.progress);
        builderDownload.setView(v);
        // Cancel both closes the dialog and clears interceptFlag, which is the only way the
        // running download is told to stop.
        builderDownload.setNegativeButton(com.vellerix.store.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        interceptFlag = false;
                    }
                });
        Dialog downloadDialog = builderDownload.create();
        // Not cancelable, so back presses and outside touches cannot close it; only the cancel
        // button or a handler message does.
        downloadDialog.setCancelable(false);
        downloadDialog.show();
        return downloadDialog;
    }

    private void installApk(File apk) {
        // Returns silently when the file is absent, so no installer is started.
        if (!apk.exists())
            return;
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 版本在7.0以上是不能直接通过uri访问的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 添加这一句表示对目标应用临时授权该Uri所代表的文件
            // The authority string must match a FileProvider declared for this app, and the file
            // must lie in a path that provider exposes, or getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile(getContext()
                            .getApplicationContext()
                    , "com.vellerix.manage.FileProvider"
                    , apk);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");

        } else {
            i.setDataAndType(Uri.parse("file://" + apk.toString()),
                    "application/vnd.android.package-archive");
        }
        startActivity(i);
    }

    /**
     * Shown for entries that have no screen: a dialog titled with the entry's name and a fixed
     * contact message, whose positive button calls the number and whose neutral button copies it,
     * followed by a record of the click.
     */
    private void clickOpen(int residName) {
        final String TEL = "13000000000";
        new AlertDialog.Builder(getContext())
                .setTitle(residName)
                .setMessage("如需开通该功能，请联系示例公司！王经理：" + TEL + "（同微信）")
                .setNegativeButton(com.vellerix.store.R.string.cancel, null)
                .setPositiveButton(R.string.dt_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyUtils.call(getContext(), TEL);
                    }
                })
                .setNeutralButton(R.string.dt_copy_tel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyUtils.copy(getContext(), TEL);
                    }
                })
                .create().show();
        // 追踪点击功能
        MainDO main = MainDO.getIns();
        // The record is built as "<entry name>-name=<user name>-tel=<user phone>-org=<organisation
        // name>" from MainDO and passed to MyUtils.addBugInfo with this class and the value 1.
        MyUtils.addBugInfo(getClass(), 1, new StringBuilder(getString(residName)).append("-name=").append(main.getMyName())
                .append("-tel=").append(main.getMyTel()).append("-org=").append(main.getName()));
    }
}
