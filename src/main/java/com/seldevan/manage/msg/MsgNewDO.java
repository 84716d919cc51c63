/*
 * Wraps one message record: id and type come straight from JSON, and the nested "cont" string is
 * parsed with contId, "resp" and "time" into a FeedbackDO. Ordering between messages is delegated
 * to that FeedbackDO's compareToForMsgList.
 */
package com.seldevan.manage.msg;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.manage.feedback.FeedbackDO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：消息总DO，暂时不对多种消息做区分
 */
public final class MsgNewDO implements Comparable<MsgNewDO> {

    /** 反馈消息，0 */
    public static final byte TYPE_FEEDBACK = 0;

    public static final byte MSG_TYPE_WORKER = 127;

    /** Id */
    private long id;
    /** 消息类型 */
    private byte type;
    /** 反馈Do */
    private FeedbackDO feedbackDO;

    protected MsgNewDO(JSONObject jo) {
        this.id = BbgJSONUtil.getLong(jo, "id", 0l);
        // The type is read as an int and narrowed to a byte, with 0 (TYPE_FEEDBACK) when the key
        // is absent.
        this.type = (byte) BbgJSONUtil.getInt(jo, "type", 0);
        long contId = BbgJSONUtil.getLong(jo, "contId", 0l);
        // If "cont" is not valid JSON, the exception is only printed, leaving feedbackDO null
        // while id and type stay set.
        try {
            this.feedbackDO = new FeedbackDO(contId,
                                             new JSONObject(BbgJSONUtil.getString(jo, "cont")),
                                             BbgJSONUtil.getString(jo, "resp"),
                                             BbgJSONUtil.getLong(jo, "time", 0l));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public byte getType() {
        return type;
    }

    public FeedbackDO getFeedbackDO() {
        return feedbackDO;
    }

    @Override
    public int compareTo(MsgNewDO o) {
        return feedbackDO.compareToForMsgList(o.feedbackDO);
    }

}
