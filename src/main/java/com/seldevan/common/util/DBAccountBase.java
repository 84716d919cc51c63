package com.seldevan.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevan.common.account.BeanAccount;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of the accounts signed in on this device, over the tables main (one row a main org
 * and server: idloc, id, host_id, name, ...) and user (one row an account and server: idloc, fk =
 * main.idloc, host_id, wid, uid, udid, account, passwd, name, tel, job, perm, ...) of the app's
 * database, opened through BbgConfigCommon.getDbHelper.
 *
 * <p>A successful sign-in is saved by loginSuc from the reply's data object, which carries
 * {@code id} (long, main org id), {@code name} (main org name), {@code wid}, {@code uid},
 * {@code udid} (long), {@code job}, {@code perm} (int), {@code tel}, and whatever the app's hooks
 * read (fillDpmOfLoginSuc, fillUserOfLoginSuc, add/update*Finish). The session (MainDOBase) is then
 * filled from the stored rows, MainDOBase.init and initMainSuc run, and the LoginWatchers are told.
 */
public abstract class DBAccountBase {
    private static final String COLS_USER = "fk,wid,uid,udid,job,perm,tel,account";
    private static final int NUM_COLS_USER = 8;

    protected final SQLiteDatabase dbm;

    protected DBAccountBase(Context context) {
        BbgConfigCommon config = BbgConfigCommon.getIns();
        dbm = config.getDbHelper(context, config.getAppNameEn()).getWritableDatabase();
        config.setWidloc(config.getSharedPref().getWidloc());
    }

    /** Called after a new main row was inserted for a sign-in. */
    protected abstract void addMainFinish(long idloc, JSONObject jo);

    /** Called after the main row of a sign-in was updated. */
    protected abstract void updateMainFinish(long idloc, JSONObject jo);

    /** Called after a new user row was inserted for a sign-in. */
    protected abstract void addUserFinish(long uidloc, JSONObject jo);

    /** Called after the user row of a sign-in was updated. */
    protected abstract void updateUserFinish(long uidloc, JSONObject jo);

    /** Puts the app's own main columns of a sign-in reply. */
    protected abstract void fillDpmOfLoginSuc(ContentValues values, JSONObject jo);

    /** Puts the app's own user columns of a sign-in reply. */
    protected abstract void fillUserOfLoginSuc(ContentValues values, JSONObject jo);

    /**
     * The app's own user columns, each followed by a comma; MainDOBase.init finds them from index
     * 1 of the user cursor (index 0 is user.idloc).
     */
    public abstract String getInitUserParams();

    /**
     * The app's own main columns, each followed by a comma; MainDOBase.init finds them from index
     * 0 of the dpm cursor.
     */
    public abstract String getInitDpmParams();

    /** Called after MainDOBase.init with the same cursors, still on their rows. */
    public abstract void initMainSuc(Cursor curUser, long uidloc, Cursor curDpm, long didloc);

    /** Whether the app's user columns give the user's name; otherwise the account stands for it. */
    protected abstract boolean hasMyName();

    /**
     * Saves a successful sign-in (data = the reply's data object) with the account and password
     * it was made with, makes it the account signed in automatically, and fills the session.
     */
    public final void loginSuc(String account, String passwd, JSONObject data) {
        final short hostId = BbgConfigCommon.getIns().getHostId();
        final String host = Short.toString(hostId);
        final long uidloc;
        dbm.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            fillDpmOfLoginSuc(values, data);
            values.put("name", BbgJSONUtil.getString(data, "name"));
            final long id = BbgJSONUtil.getLong(data, "id", 0L);
            final long idloc = findIdloc("select idloc from main where id = ? and host_id = ?",
                    Long.toString(id), host);
            final long didloc;
            if (idloc > 0) {
                dbm.update("main", values, "idloc = ?", new String[]{Long.toString(idloc)});
                didloc = idloc;
                updateMainFinish(didloc, data);
            } else {
                values.put("id", id);
                values.put("host_id", hostId);
                didloc = dbm.insert("main", null, values);
                addMainFinish(didloc, data);
            }

            values = new ContentValues();
            fillUserOfLoginSuc(values, data);
            values.put("fk", didloc);
            values.put("wid", BbgJSONUtil.getLong(data, "wid", 0L));
            values.put("uid", BbgJSONUtil.getLong(data, "uid", 0L));
            values.put("udid", BbgJSONUtil.getLong(data, "udid", 0L));
            values.put("job", BbgJSONUtil.getInt(data, "job", 0));
            values.put("perm", BbgJSONUtil.getInt(data, "perm", 0));
            values.put("tel", BbgJSONUtil.getString(data, "tel"));
            values.put("passwd", passwd);
            final long idlocUser = findIdloc("select idloc from user where account = ? and host_id = ?",
                    account, host);
            if (idlocUser > 0) {
                dbm.update("user", values, "idloc = ?", new String[]{Long.toString(idlocUser)});
                uidloc = idlocUser;
                updateUserFinish(uidloc, data);
            } else {
                values.put("account", account);
                values.put("host_id", hostId);
                uidloc = dbm.insert("user", null, values);
                addUserFinish(uidloc, data);
            }
            dbm.setTransactionSuccessful();
        } finally {
            dbm.endTransaction();
        }
        switchAccount(uidloc, account);
        initMain(uidloc);
    }

    private long findIdloc(String sql, String... args) {
        Cursor cur = dbm.rawQuery(sql, args);
        try {
            return cur.moveToFirst() ? cur.getLong(0) : 0;
        } finally {
            cur.close();
        }
    }

    private void initMain(long uidloc) {
        Cursor curUser = dbm.rawQuery("select idloc," + getInitUserParams() + COLS_USER
                + " from user where idloc = ?", new String[]{Long.toString(uidloc)});
        Cursor curDpm = null;
        try {
            if (!curUser.moveToFirst()) {
                return;
            }
            final int b = curUser.getColumnCount() - NUM_COLS_USER;
            final long didloc = curUser.getLong(b);
            curDpm = dbm.rawQuery("select " + getInitDpmParams() + "id,name from main where idloc = ?",
                    new String[]{Long.toString(didloc)});
            if (!curDpm.moveToFirst()) {
                return;
            }
            final int d = curDpm.getColumnCount() - 2;
            final MainDOBase main = BbgConfigCommon.getIns().getMainDO();
            main.set(didloc, curDpm.getLong(d), curDpm.getString(d + 1), uidloc, curUser.getLong(b + 1),
                    curUser.getLong(b + 2), curUser.getLong(b + 3), curUser.getInt(b + 4), curUser.getInt(b + 5),
                    curUser.getString(b + 6));
            if (!hasMyName()) {
                main.setMyName(curUser.getString(b + 7));
            }
            main.init(curUser, curDpm);
            initMainSuc(curUser, uidloc, curDpm, didloc);
            main.notifyLogin();
        } finally {
            curUser.close();
            if (curDpm != null) {
                curDpm.close();
            }
        }
    }

    /**
     * The account signed in automatically at start (with the password it was saved with), or
     * null after a logout or before any sign-in.
     */
    public final BeanAccount getAccountAuto() {
        final long widloc = BbgConfigCommon.getIns().getSharedPref().getWidloc();
        if (widloc == 0) {
            return null;
        }
        List<BeanAccount> list = query("u.idloc = ?", Long.toString(widloc));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The accounts stored for this server, oldest first.
     */
    public final List<BeanAccount> getList() {
        return query("u.host_id = ?", Short.toString(BbgConfigCommon.getIns().getHostId()));
    }

    private List<BeanAccount> query(String where, String arg) {
        Cursor cur = dbm.rawQuery("select u.idloc, u.account, u.passwd, m.name from user u left join main m"
                + " on u.fk = m.idloc where " + where + " order by u.idloc", new String[]{arg});
        List<BeanAccount> list = new ArrayList<BeanAccount>(cur.getCount());
        try {
            while (cur.moveToNext()) {
                list.add(new BeanAccount(cur.getLong(0), cur.getString(1), cur.getString(2), cur.getString(3)));
            }
        } finally {
            cur.close();
        }
        return list;
    }

    /**
     * The account shown in the sign-in form.
     */
    public final void setAccount(String account) {
        BbgConfigCommon.getIns().getSharedPref().saveAccount(account);
    }

    /**
     * Makes the stored account widloc the one signed in automatically (the caller then goes
     * through sign-in).
     */
    public final void switchAccount(long widloc, String account) {
        BbgConfigCommon config = BbgConfigCommon.getIns();
        config.getSharedPref().saveAccount(account);
        config.getSharedPref().saveWidloc(widloc);
        config.setWidloc(widloc);
    }

    /**
     * Forgets a stored account; if it was the one signed in automatically, none is.
     */
    public final void del(long widloc) {
        dbm.delete("user", "idloc = ?", new String[]{Long.toString(widloc)});
        SharedPrefBase spf = BbgConfigCommon.getIns().getSharedPref();
        if (spf.getWidloc() == widloc) {
            spf.saveWidloc(0);
        }
    }
}
