package com.seldevan.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: the account last signed in (shown in the sign-in form) and the widloc
 * (local row id of the user) signed in automatically at the next start, 0 for none.
 */
public class SharedPrefBase {
    private static final String NAME = "bbg";
    private static final String KEY_ACCOUNT = "a";
    private static final String KEY_WIDLOC = "w";

    protected final SharedPreferences spf;
    protected final SharedPreferences.Editor editor;

    protected SharedPrefBase(Context context) {
        spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = spf.edit();
    }

    public final String getAccount() {
        return spf.getString(KEY_ACCOUNT, null);
    }

    final void saveAccount(String account) {
        editor.putString(KEY_ACCOUNT, account);
        editor.apply();
    }

    public final long getWidloc() {
        return spf.getLong(KEY_WIDLOC, 0);
    }

    final void saveWidloc(long widloc) {
        editor.putLong(KEY_WIDLOC, widloc);
        editor.apply();
    }
}
