/*
 * Supplies one site's fixed values to UtilBaseLoc by overriding its hooks: rule date, server IP
 * and domain URLs, APK prefix "xatzy", server-name string resource and host id 4.
 */
package com.seldevan.manage.app;

import com.vellerix.manage.R;

public final class UtilsXatzy extends UtilBaseLoc {

  @Override
  public long ruleEffectiveDate() {
    return 1772875305452L;
  }

  @Override
  public String getIp() {
    return "http://203.0.113.20:8093";
  }

  @Override
  public String getDomainName() {
    return "http://canteen-a.example:8093";
  }

  @Override
  public String getApkPre() {
    return "xatzy";
  }

  @Override
  public int getServerName() {
    return R.string.v_xatzy;
  }

  @Override
  public short getHostId() {
    return 4;
  }
}
