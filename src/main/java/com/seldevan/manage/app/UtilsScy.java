/*
 * Fixed-host setup with host id 3 and APK prefix scy. UtilBaseLoc builds the file and APK
 * addresses from its getIp, while the domain name is a separate host.
 */
package com.seldevan.manage.app;

import com.vellerix.manage.R;

public final class UtilsScy extends UtilBaseLoc {

    @Override
    public long ruleEffectiveDate() {
        return 1772875305452L;
    }

    @Override
    public String getIp() {
        // Returns a constant, because UtilBaseLoc reads it during construction, before this
        // class's own setup runs.
        return "http://203.0.113.10:8081";
    }

    @Override
    public String getDomainName() {
        return "http://portal.customer.example:8081";
    }

    @Override
    public String getApkPre() {
        return "scy";
    }

    @Override
    public int getServerName() {
        return R.string.v_scy;
    }

    @Override
    public short getHostId() {
        return 3;
    }
}
