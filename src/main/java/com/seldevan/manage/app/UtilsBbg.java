/*
 * Production settings with host id 0 and the official APK prefix. Without the bbg.ip override, the
 * file and APK servers are separate hosts from the main one.
 */
package com.seldevan.manage.app;

import com.seldevan.common.R;

public final class UtilsBbg extends BbgConfig {
    /** The bbg.ip setting (a system property) points every server address at another host; unset, the addresses below stay. */
    private static final String IP = System.getProperty("bbg.ip");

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
        return IP != null ? IP : "http://shop.vendor.example";
    }

    @Override
    public String getDomainName() {
        // The domain name ignores the override and stays fixed.
        return "http://www.vendor.example";
    }

    @Override
    public String getUrlOss() {
        // With the override, the OSS and APK addresses are the same value: the override plus /f/.
        return IP != null ? IP + "/f/" : "http://ossd.vendor.example/";
    }

    @Override
    public String getApkServer() {
        // Without the override, the builder gives the files host with f/ appended.
        return IP != null ? IP + "/f/" : new StringBuilder("http://files.vendor.example/").append("f/").toString();
    }

    @Override
    public String getApkPre() {
        return "official";
    }

    @Override
    public int getServerName() {
        return R.string.v_bbg;
    }

    @Override
    public short getHostId() {
        return 0;
    }
}
