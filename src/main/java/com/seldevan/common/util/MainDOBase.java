package com.seldevan.common.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in session: the main org (id, name, local row idloc) and the signed-in user (wid
 * worker id, uid user id, udid, job, perm bits, tel, local row widloc). DBAccountBase fills it
 * after a sign-in from the stored rows, then calls init and the LoginWatchers; logout empties it
 * and calls the LoginOutWatchers. Ids are 0 while nobody is signed in.
 */
public abstract class MainDOBase {

    /**
     * Told after each sign-in, once the session is filled.
     */
    public interface LoginWatcher {
        void login();
    }

    /**
     * Told after each logout, once the session is emptied.
     */
    public interface LoginOutWatcher {
        void loginOut();
    }

    private long id;
    private long idloc;
    private String name;
    private long widloc;
    private long wid;
    private long uid;
    private long udid;
    private int job;
    private int perm;
    private String myName;
    private String myTel;

    private final List<LoginWatcher> loginWatchers = new ArrayList<LoginWatcher>();
    private final List<LoginOutWatcher> loginOutWatchers = new ArrayList<LoginOutWatcher>();

    protected MainDOBase() {
    }

    /**
     * Reads the app's own columns: curUser holds idloc then DBAccountBase.getInitUserParams(),
     * curDpm holds DBAccountBase.getInitDpmParams() from index 0; both sit on their row.
     */
    public abstract void init(Cursor curUser, Cursor curDpm);

    /**
     * Drops the app's cached data of the session; called by logout.
     */
    protected abstract void clear();

    final void set(long idloc, long id, String name, long widloc, long wid, long uid, long udid,
                   int job, int perm, String myTel) {
        this.idloc = idloc;
        this.id = id;
        this.name = name;
        this.widloc = widloc;
        this.wid = wid;
        this.uid = uid;
        this.udid = udid;
        this.job = job;
        this.perm = perm;
        this.myTel = myTel;
    }

    final void notifyLogin() {
        for (LoginWatcher w : new ArrayList<LoginWatcher>(loginWatchers)) {
            w.login();
        }
    }

    public final void addLoginWatcher(LoginWatcher watcher) {
        loginWatchers.add(watcher);
    }

    public final void addLoginOutWatcher(LoginOutWatcher watcher) {
        loginOutWatchers.add(watcher);
    }

    /**
     * Empties the session and tells the LoginOutWatchers. The stored account stays.
     */
    public final void logout() {
        set(0, 0, null, 0, 0, 0, 0, 0, 0, null);
        myName = null;
        clear();
        for (LoginOutWatcher w : new ArrayList<LoginOutWatcher>(loginOutWatchers)) {
            w.loginOut();
        }
    }

    /**
     * The main org's id on the server.
     */
    public final long getId() {
        return id;
    }

    /**
     * The main org's local row id (table main).
     */
    public final long getIdloc() {
        return idloc;
    }

    /**
     * The main org's name.
     */
    public final String getName() {
        return name;
    }

    /**
     * The signed-in user's local row id (table user).
     */
    public final long getWidloc() {
        return widloc;
    }

    public final long getWid() {
        return wid;
    }

    public final long getUid() {
        return uid;
    }

    public final long getUdid() {
        return udid;
    }

    /**
     * 1 or lower for the org's owner and caps, above 1 for a worker.
     */
    public final int getJob() {
        return job;
    }

    public final int getPerm() {
        return perm;
    }

    /**
     * Whether every bit of permBit is set in perm (2 feedback, 4 finance).
     */
    public final boolean hasPerm(int permBit) {
        return (perm & permBit) == permBit;
    }

    public final String getMyName() {
        return myName;
    }

    public final void setMyName(String myName) {
        this.myName = myName;
    }

    public final String getMyTel() {
        return myTel;
    }
}
