package com.seldevan.manage.app;

import com.seldevan.common.R;

public final class UtilsBbg extends BbgConfig {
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
        return "http://shop.vendor.example";
    }

    @Override
    public String getDomainName() {
        return "http://www.vendor.example";
    }

    @Override
    public String getUrlOss() {
        return "http://ossd.vendor.example/";
    }

    @Override
    public String getApkServer() {
        return new StringBuilder("http://files.vendor.example/").append("f/").toString();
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
