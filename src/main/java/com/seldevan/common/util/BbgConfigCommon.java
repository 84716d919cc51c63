/*
 * Holds app-wide configuration as a single static instance. Each app supplies a subclass that
 * answers the abstract questions (server, names, terms, storage factories) and registers it once
 * through init with the Application. init builds the shared preferences and the account database
 * through the subclass factories and caches the package versionCode. The account methods then
 * delegate to those two stores and to the main data object from getMainDO. Until init has run,
 * getIns returns null and the store-backed methods cannot work.
 */
package com.seldevan.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.seldevan.common.R;
import com.seldevan.common.account.BeanAccount;
import com.seldevan.common.course.BeanCourse;

import java.io.File;
import java.util.List;

public abstract class BbgConfigCommon implements HostId {
    private static BbgConfigCommon ins;

    private SharedPrefBase spf;
    private DBAccountBase dbAccount;
    private int version;
    private long widloc;

    protected BbgConfigCommon() {
        // getIp and isProd are called from this constructor, before any subclass constructor body
        // runs, so their overrides must not depend on subclass instance fields.
        NetBbg.init(getIp(), isProd());
    }

    public static void init(Application application, BbgConfigCommon arg) {
        ins = arg;
        // ins is assigned before the factories run, so a subclass factory that calls getIns
        // already sees this instance.
        ins.spf = ins.initSharedPref(application);
        ins.dbAccount = ins.initDBAccount(application);

        MyUtils.init(application, arg);

        // If the package cannot be found, the error is printed and version stays 0.
        try {
            PackageInfo pi = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES);
            ins.version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static BbgConfigCommon getIns() {
        return ins;
    }

    /**
     * 维护多账号
     */
    protected abstract DBAccountBase initDBAccount(Application application);

    public final DBAccountBase getDBAccount() {
        return dbAccount;
    }

    public abstract byte getTerm();

    /**
     * The term byte is appended to the base name, so term 3 yields a page named
     * user-agreement3.html; getUriPrivacyPolicy follows the same pattern.
     */
    public final String getUriUserAgreement() {
        return "https://f.shopapp.example/f/policy/user-agreement" + getTerm() + ".html";
    }

    public final String getUriPrivacyPolicy() {
        return "https://f.shopapp.example/f/policy/privacy-policy" + getTerm() + ".html";
    }

    public final int getVersion() {
        return version;
    }

    public final long getWidloc() {
        return widloc;
    }

    /**
     * Package-private, so only classes in com.seldevan.common.util can change widloc.
     */
    final void setWidloc(long arg) {
        // This field is only read back through getWidloc; loginOut resets the value kept in
        // SharedPrefBase, not this field.
        widloc = arg;
    }


    public void openVideo(Context me, int course) {
        // getVideoUrl is called twice, once for the URI and once for the log, so it should return
        // the same value each time; startActivity throws ActivityNotFoundException if no installed
        // app can view the URI.
        Uri uri = Uri.parse(getVideoUrl(course));
        Log.d("BBgConfigCommon", "uri = " + getVideoUrl(course));

        // 创建Intent，使用ACTION_VIEW动作
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // 启动Activity
        me.startActivity(intent);
    }

    public final String getLocalPath() {
        // Builds the external-storage root plus the English app name with a trailing slash. mkdir
        // creates only this last level and its result is not checked, so the path is returned
        // whether or not the directory exists.
        String res = (new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/").append(getAppNameEn()).append("/").toString();

        File file = new File(res);
        if (!file.exists()) {
            file.mkdir();
        }

        return res;
    }

    // -------------------------------------------------------------------------------

    public final String getAccount() {
        return spf.getAccount();
    }

    public void saveAccount(String acc) {
        dbAccount.setAccount(acc);
    }


    public final String getMainName() {
        return getMainDO().getName();
    }

    public final List<BeanAccount> getAccountList() {
        return dbAccount.getList();
    }

    public final void switchAccount(long arg, String acc) {
        // The main data object is logged out first, and only then does the account store switch to
        // widloc arg and acc.
        getMainDO().logout();
        dbAccount.switchAccount(arg, acc);
    }

    public void loginOut(Activity act) {
        // Logs out, then stores widloc 0 in shared preferences.
        getMainDO().logout();
        spf.saveWidloc(0);
    }

    public final void delAccount(long widloc) {
        dbAccount.del(widloc);
    }

    public abstract Class<?> getActLogin();


    public final SharedPrefBase getSharedPref() {
        return spf;
    }

    // -------------------------------------------------------------------------------

    public final StringBuilder getServerLabel(Context me) {
        Resources res = me.getResources();
        // The label is the app name, server name and versionName run together, followed by the ICP
        // line on a new row; if the package lookup fails, the version is left out.
        StringBuilder sbServer = new StringBuilder(res.getString(R.string.app_name));
        sbServer.append(res.getString(getServerName()));

        try {
            PackageInfo pi = me.getPackageManager().getPackageInfo(me.getPackageName(), PackageManager.GET_ACTIVITIES);
            sbServer.append(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sbServer.append("\n").append(getIcp());
        return sbServer;
    }

    public final String getIcp() {
        // Appends the subclass number and the letter A to the fixed registration prefix, so
        // getIcpNum 2 gives a label ending in -2A.
        return "陕ICP备15006292号-" + getIcpNum() + "A";
    }

    // -------------------------------------------------------------------------------

    public abstract String getFileProvider();

    protected abstract SQLiteOpenHelper getDbHelper(Context context, String dbName);

    // ------------------------------下面方法设为抽象的, 方便子类设置-----------------------------------------

    public abstract String getUrlOss();

    protected abstract byte getIcpNum();

    public abstract String getVideoUrl(int key);

    public abstract BeanCourse[] getCourse();

    protected abstract SharedPrefBase initSharedPref(Application application);

    public abstract String getIp();

    public abstract MainDOBase getMainDO();

    public abstract int getServerName();

    public abstract String getApkServer();

    public abstract String getApkPre();

    public abstract boolean isProd();

    public abstract String getDomainName();

    public abstract int getAppName();

    // -------------------------------------------------------------------------------

    public abstract String getAppNameEnOld();

    public abstract String getAppNameEn();

    public abstract short getHostId();

    public abstract long ruleEffectiveDate();

}
