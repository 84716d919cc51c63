package com.seldevan.common.account;

/**
 * One stored account: the user's local row id (widloc), the account and password it signs in
 * with, and the name of its main org.
 */
public final class BeanAccount {
    private final long widloc;
    private final String account;
    private final String passwd;
    private final String name;

    public BeanAccount(long widloc, String account, String passwd, String name) {
        this.widloc = widloc;
        this.account = account;
        this.passwd = passwd;
        this.name = name;
    }

    public long getWidloc() {
        return widloc;
    }

    public String getAccount() {
        return account;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getName() {
        return name;
    }
}
