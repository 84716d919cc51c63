/*
 * App-specific settings for the shared base: names, course videos, the login activity, and
 * factories for this app's database helper, preferences, MainDO and DBAccount. Every member except
 * isNormal is final, so a subclass only decides isNormal. AppContext.config supplies a UtilsBbg
 * instance of it.
 */
package com.seldevan.manage.app;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldevan.common.course.BeanCourse;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.MainDOBase;
import com.seldevan.manage.activity.ActLogin;
import com.vellerix.store.R;

/**
 * 资源信息
 */
public abstract class BbgConfig extends BbgConfigCommon {

  /**
   * This R is com.vellerix.store.R. getCourse names com.vellerix.manage.R explicitly.
   */
  public final int getAppName() {
    return R.string.app_name;
  }

  /**
   * 是否为正常版本
   * @return 是否正常
   */
  public abstract boolean isNormal();


  public final byte getTerm() {
    return 51;
  }

  public final String getAppNameEn() {
    return "BbgManage";
  }

  /**
   * 原先的 App 名称
   * @return oldAppName
   */
  public final String getAppNameEnOld() {
    return "bbgdemo";
  }

  public final String getFileProvider() {
    // Must match the authority that the manifest declares for its FileProvider.
    return "com.vellerix.manage.FileProvider";
  }

  public final BeanCourse[] getCourse() {
    // Two course entries built from string resources and video file names; the second is given no
    // description argument.
    return new BeanCourse[] {
        BeanCourse.getInsPath(0,
            MyUtils.getString(com.vellerix.manage.R.string.room_title),
            "dpmManage.mp4",
            MyUtils.getString(com.vellerix.manage.R.string.course_descr_dpm_manage)),
        BeanCourse.getInsPath(0,
            MyUtils.getString(com.vellerix.manage.R.string.course_supplier_out),
            "checkSupplierOut.mp4")};
  }

  @Override
  public final String getVideoUrl(int type) {
    // type is ignored, so every video type gets the same address.
    return "https://www.videoshop.example";
  }

  @Override
  public final Class<?> getActLogin() {
    return ActLogin.class;
  }

  @Override
  protected final SQLiteOpenHelper getDbHelper(Context context, String configName) {
    return DBHelper.getInstance(context, configName);
  }

  @Override
  protected final SharedPref initSharedPref(Application mContext) {
    return SharedPref.initSharedPref(mContext);
  }

  @Override
  public final MainDOBase getMainDO() {
    return MainDO.getIns();
  }

  @Override
  protected final DBAccount initDBAccount(Application mContext) {
    // Creates the DBAccount singleton that DBAccount.getIns returns from then on.
    return DBAccount.initDBAccount(mContext);
  }

  @Override
  protected final byte getIcpNum() {
    return 4;
  }
}
