/*
 * Lazily created singleton that caches the last fetched message list and the message screen's
 * adapter; notifyMsgDataChanged redraws that adapter and so needs bindAdapterMsg to have run
 * first. A null list means nothing is cached, and the constructor registers a login watcher that
 * resets it to null on every login.
 */
package com.seldevan.manage.msg;

import com.seldevan.common.util.MainDOBase;
import com.seldevan.manage.app.MainDO;

import java.util.List;

public final class LogicMsg {

    private static LogicMsg ins;

    private AdapterMsg adapterMsg;
    private List<MsgNewDO> msgs;

    public List<MsgNewDO> getMsgs() {
        return msgs;
    }

    void setMsgs(List<MsgNewDO> msgs) {
        this.msgs = msgs;
    }

    void bindAdapterMsg(AdapterMsg adapter) {
        adapterMsg = adapter;
    }

    public void notifyMsgDataChanged(int firstVisiblePosi) {
        adapterMsg.notifyDataSetChanged();
    }

    private LogicMsg() {
        MainDO.getIns()
                .addLoginWatcher(new MainDOBase.LoginWatcher() {
                    @Override
                    public void login() {
                        LogicMsg.this.msgs = null;
                    }
                });
    }

    public static LogicMsg getIns() {
        if (ins == null)
            ins = new LogicMsg();
        return ins;
    }

}
