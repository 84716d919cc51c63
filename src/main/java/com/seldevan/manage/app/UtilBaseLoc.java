/*
 * Base for fixed-host setups that report production but not normal, and that serve files and APKs
 * from the subclass's host plus /f/.
 */
package com.seldevan.manage.app;

public abstract class UtilBaseLoc extends BbgConfig {
    private final String urlOss;

    public UtilBaseLoc() {
        // getIp is a subclass override called during construction, so its value must not depend on
        // subclass fields.
        this.urlOss = new StringBuilder(getIp()).append("/f/").toString();
    }

    @Override
    public boolean isProd() {
        return true;
    }

    @Override
    public boolean isNormal() {
        return false;
    }

    @Override
    public String getUrlOss() {
        return urlOss;
    }

    @Override
    public String getApkServer() {
        return urlOss;
    }
}
