/*
 * Supplies one site's fixed values to UtilBaseLoc by overriding its hooks: rule date, server IP
 * and domain URLs, APK prefix "xiyi", server-name string resource and host id 2.
 */
package com.seldevan.manage.app;

import com.vellerix.manage.R;

public final class UtilsXiyi extends UtilBaseLoc {

  @Override
  public long ruleEffectiveDate() {
    return 1772875305452L;
  }

  @Override
  public String getIp() {
    return "http://203.0.113.30:8800";
  }

  @Override
  public String getDomainName() {
    return "http://school-b.example:8800";
  }

  @Override
  public String getApkPre() {
    return "xiyi";
  }

  @Override
  public int getServerName() {
    return R.string.v_xiyi;
  }

  @Override
  public short getHostId() {
    return 2;
  }
}
