/*
 * Points the app at a development server: not production, APK prefix test and host id -1. The
 * domain, file and APK addresses are all built from getIp.
 */
package com.seldevan.manage.app;

import com.seldevan.common.R;

public final class UtilsLocal extends BbgConfig {
    private final String urlOss;

    public UtilsLocal() {
        // Built once from getIp plus /f/ and returned for both the OSS and the APK address.
        this.urlOss = new StringBuilder(getIp()).append("/f/").toString();
    }

    @Override
    public long ruleEffectiveDate() {
        return 1772875305452L;
    }

    @Override
    public boolean isProd() {
        return false;
    }

    @Override
    public boolean isNormal() {
        return true;
    }

    @Override
    public String getIp() {
        return "http://192.168.31.106:8080";
    }

    @Override
    public String getDomainName() {
        return getIp();
    }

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
        return R.string.v_local;
    }

    @Override
    public short getHostId() {
        return -1;
    }
}
