/*
 * Supplies fixed configuration values by overriding BbgConfig's hooks: production and normal flags
 * both set true, server and domain URLs, APK prefix, server-name string resource and host id.
 */
package com.seldevan.manage.app;

import com.seldevan.common.R;

public final class UtilsTest extends BbgConfig {

  @Override
  public long ruleEffectiveDate() {
    return 1772875305452L;
  }

  @Override
  public boolean isProd() {
    return true;
  }

  @Override
  public boolean isNormal() {
    return true;
  }

  @Override
  public String getIp() {
    return "http://203.0.113.10:80";
  }

  @Override
  public String getDomainName() {
    return "http://test.shop.example";
  }

  /**
   * Built during construction by appending "/f/" to getIp(); getUrlOss and getApkServer both
   * return this same string.
   */
  private final String urlOss = new StringBuilder(getIp()).append("/f/").toString();

  @Override
  public String getUrlOss() {
    return urlOss;
  }

  @Override
  public String getApkServer() {
    return urlOss;
  }

  @Override
  public String getApkPre() {
    return "test";
  }

  @Override
  public int getServerName() {
    return R.string.v_test;
  }

  @Override
  public short getHostId() {
    return -1;
  }
}
