/*
 * Wraps the shared preferences helper as one app-wide instance that stores whether supplier counts
 * are shown.
 */
package com.seldevan.manage.app;

import android.content.Context;

import com.seldevan.common.util.SharedPrefBase;

public final class SharedPref extends SharedPrefBase {
    private static SharedPref util;

    private SharedPref(Context mContext) {
        super(mContext);
    }

    /**
     * Must run before getIns, which returns null until then; each call replaces the instance.
     */
    static SharedPref initSharedPref(Context mContext) {
        util = new SharedPref(mContext);
        return util;
    }

    public static SharedPref getIns() {
        return util;
    }

    public boolean isShowSupplierNum() {
        // Key c reads true when nothing has been saved; apply writes the new value asynchronously.
        return spf.getBoolean("c", true);
    }

    public void saveShowSupplierNum(boolean isShowSupplierNum) {
        editor.putBoolean("c", isShowSupplierNum);
        editor.apply();
    }
}
