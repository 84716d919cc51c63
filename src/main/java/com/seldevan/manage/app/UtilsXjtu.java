/*
 * Supplies one site's fixed values to UtilBaseLoc by overriding its hooks: rule date, server IP
 * and domain URLs, APK prefix "xjtu", server-name string resource and host id 1.
 */
package com.seldevan.manage.app;

import com.vellerix.manage.R;

public final class UtilsXjtu extends UtilBaseLoc {

  @Override
  public long ruleEffectiveDate() {
    return 1772875305452L;
  }

  @Override
  public String getIp() {
    return "http://203.0.113.40";
  }

  @Override
  public String getDomainName() {
    return "http://school-c.example";
  }

  @Override
  public String getApkPre() {
    return "xjtu";
  }

  @Override
  public int getServerName() {
    return R.string.v_xjtu;
  }

  @Override
  public short getHostId() {
    return 1;
  }
}
