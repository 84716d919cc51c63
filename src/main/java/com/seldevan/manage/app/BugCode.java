package com.seldevan.manage.app;

/**
 * BUG 代码
 */
public final class BugCode extends com.seldevan.common.util.BugCode {

  /**
   * 点击未开通的功能
   */
  public static final byte CODE_CLICK_UNOPENED_FUNCTION = 1;

  /**
   * 用户所属的商户在主页面为空
   */
  public static final byte CODE_DPM_IN_MAIN_NULL = 2;

}
