/*
 * Shows the message list screen: views are injected once the activity exists, and rows come from a
 * fragment-owned list that mirrors LogicMsg's cached list, which is fetched from the server only
 * when empty or on refresh. A fetch runs only when MainDO.hasPerm(2) holds; it builds MsgNewDO
 * objects, stores them in LogicMsg, copies them into the adapter's list, then schedules the next
 * fetch through a Handler that onDestroy clears. Long-pressing a feedback message can lead through
 * two dialogs to a server delete that removes the same index from both lists.
 */
package com.seldevan.manage.msg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.RsOrderComparable;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.cer.notice.DialogNotice;
import com.seldevan.manage.feedback.ActFeedbackDetail;
import com.seldevan.manage.feedback.ActFeedbackList;
import com.seldevan.manage.feedback.FeedbackDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：消息列表页面
 */
public final class MsgMainFg extends Fragment {

    @InjectView(id = R.id.mmf_lv)
    private ListView lvMsg;
    @InjectView(id = R.id.mmf_wtb)
    private WdTopBar wtb;

    /**
     * Adapter-backed copy of the cached list; its contents are replaced only by showMsgAll, and
     * its indices match LogicMsg's list, which delMsg relies on when removing by position.
     */
    private List<MsgNewDO> _msgs = new ArrayList<>();

    private AdapterMsg _adaMsg;
    private LogicMsg _logic = LogicMsg.getIns();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.msg_main_fg, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The @InjectView fields lvMsg and wtb stay null until this runs, and initView uses them
        // immediately.
        InjectUtil.inject(this);
        initView();
        // A cached list from an earlier visit is reused without a network call; it is null on
        // first use and after each login.
        if (_logic.getMsgs() == null) {
            rqGetMsg();
        } else
            showMsgAll();
    }

    private void initView() {
        // The footer with its feedback-list link appears only when hasPerm(2) holds, and it is
        // added before setAdapter below, which older Android ListView versions require.
        if (MainDO.getIns()
                .hasPerm(2)) {
            View vFooter = LayoutInflater.from(getContext())
                    .inflate(R.layout.msg_v_footer, null);
            vFooter.findViewById(R.id.mvf_tv_feedback)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 查看反馈
                            startActivity(new Intent(getContext(), ActFeedbackList.class));
                        }
                    });
            lvMsg.addFooterView(vFooter);
        }

        _adaMsg = new AdapterMsg(getContext(), _msgs);
        lvMsg.setAdapter(_adaMsg);
        // Registering the adapter lets LogicMsg.notifyMsgDataChanged redraw this screen's list.
        _logic.bindAdapterMsg(_adaMsg);

        wtb.setTextRight(R.string.scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 扫一扫
                Toast.makeText(getContext(), "暂未开通扫一扫", Toast.LENGTH_SHORT)
                        .show();
            }
        });
        wtb.setTextLeft(R.string.refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 刷新
                rqGetMsg();
            }
        });

        lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // The footer row's position equals _msgs.size(), so this check makes taps on the
                // footer do nothing here.
                if (position < _msgs.size())
                    switch (_msgs.get(position)
                            .getType()) {
                        case MsgNewDO.TYPE_FEEDBACK:
                            // 去反馈详情
                            Intent intentFeedback = new Intent(getContext(), ActFeedbackDetail.class);
                            // Only the list position is sent, under key "A", not the message id.
                            intentFeedback.putExtra("A", position);
                            startActivity(intentFeedback);
                            break;

                        default:
                            break;
                    }
            }
        });
        lvMsg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view,
                                           final int position,
                                           long id) {
                if (position < _msgs.size()) {
                    final MsgNewDO o = _msgs.get(position);
                    switch (o.getType()) {
                        case MsgNewDO.TYPE_FEEDBACK:
                            longClickFeedback(o, position);
                            break;

                        default:
                            break;
                    }
                }
                // Returning true consumes every long press, footer included, so no click event
                // follows it.
                return true;
            }
        });

        // 检查公告
        DialogNotice.check(getActivity());
    }

    /**
     * Feedback with a non-null getMsg is never deleted here: without a responding worker it shows
     * an informational dialog, otherwise a toast. Feedback without a message can be deleted only
     * when its type is below 2, e.g. type 1 offers a delete button while type 2 gets the
     * cannot-delete-complaint toast.
     */
    private final void longClickFeedback(final MsgNewDO o,
                                         final int position) {
        final FeedbackDO fbDO = o.getFeedbackDO();

        if (fbDO.getMsg() != null) {
            if (fbDO.getRespWorker() == null)
                MyUtils.showDialogRsNoCodeBbg(getContext(), "规划：可以长按后显示“已完结”按钮，或其他按钮名字，作用就是标记该条回复已经无需再次进行回复了，点击后，该消息不再置顶显示，会按时间顺序排下去，在师生端可以显示相应处理状态");
            else
                Toast.makeText(getContext(), R.string.msg_t_cannot_del_resp, Toast.LENGTH_SHORT)
                        .show();
        } else {
            if (fbDO.getType() < 2)
                // 类型小于2的可以删除
                new AlertDialog.Builder(getContext())
                        .setPositiveButton(com.seldevan.common.R.string.del, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The delete button opens a second, confirming dialog instead of
                                // deleting at once.
                                delMsg(o, position);
                            }
                        })
                        .create()
                        .show();
            else
                Toast.makeText(getContext(), R.string.msg_t_cannot_del_complain, Toast.LENGTH_SHORT)
                        .show();
        }
    }

    private final void delMsg(final MsgNewDO o,
                              final int position) {
        // The confirmation text is the delete prompt followed by the feedback content, naming the
        // message to be removed.
        new AlertDialog.Builder(getContext()).setTitle(com.vellerix.store.R.string.dialog_alert)
                // 确定删除
                .setMessage(new StringBuilder(getString(R.string.org_t_del)).append(o.getFeedbackDO()
                        .getCont()))
                // 取消
                .setNegativeButton(com.vellerix.store.R.string.cancel, null)
                .setPositiveButton(R.string.confirm_del, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        NetBbg.postBbgUi(new NetBbg.PostBbg() {

                            @Override
                            public void response(JSONObject jo) {
                                // On success the same index is removed from the adapter's list
                                // and, if present, from the cached list, keeping both aligned for
                                // later positions; a failed response leaves both untouched.
                                if (NetBbg.isSuc(jo)) {
                                    _msgs.remove(position);
                                    _adaMsg.notifyDataSetChanged();
                                    if (_logic.getMsgs() != null)
                                        _logic.getMsgs()
                                                .remove(position);
                                }
                            }

                            @Override
                            public String urlPath() {
                                return "msg/del";
                            }

                            @Override
                            public Map<String, Object> request() {
                                Map<String, Object> map = new HashMap<>();
                                // The server receives the message id, an rqT of byte -1 and the
                                // current user's uid as editor.
                                map.put("id", o.getId());
                                map.put("rqT", (byte) -1);
                                map.put("editor", MainDO.getIns()
                                        .getUid());
                                return map;
                            }
                        });
                    }
                })
                .create()
                .show();
    }

    /**
     * Copies instead of sharing the cached list, so the adapter keeps the same ArrayList instance
     * it was given in initView.
     */
    private void showMsgAll() {
        _msgs.clear();
        _msgs.addAll(_logic.getMsgs());
        _adaMsg.notifyDataSetChanged();
    }

    private Handler _handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            rqGetMsg();
        }
    };

    @Override
    public void onDestroy() {
        // Dropping pending messages stops a scheduled refresh from firing after the fragment is
        // gone.
        _handlerRefresh.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void rqGetMsg() {
        final MainDO mainDO = MainDO.getIns();
        if (mainDO.hasPerm(2)) {
            // No progress dialog is made while the fragment is detached, which is why dismissal
            // below checks for null.
            final DialogProgressBbg dg = getContext() != null
                    ? new DialogProgressBbg(getContext(), com.vellerix.store.R.string.loading)
                    : null;
            NetBbg.getBbgUi(new NetBbg.GetBbg() {

                @Override
                public void response(JSONObject jo) {
                    if (NetBbg.isSuc(jo)) {
                        // Each element becomes a MsgNewDO inserted into msgs through
                        // RsOrderComparable.addByDesc, so the final order is set by that helper.
                        JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
                        int len = ja.length();
                        List<MsgNewDO> msgs = new ArrayList<>(len);
                        for (int i = 0; i < len; i++)
                            RsOrderComparable.addByDesc(msgs, new MsgNewDO(BbgJSONUtil.getJSONObjectAt(ja, i)));

                        _logic.setMsgs(msgs);
                        showMsgAll();
                    }
                    // Dismissal and rescheduling happen whether or not the request succeeded, so a
                    // failed fetch is retried after the same delay.
                    if (dg != null)
                        dg.dismiss();

                    // 30分钟后自动刷新
                    _handlerRefresh.sendEmptyMessageDelayed(0, 1800000L);
                }

                @Override
                public StringBuilder urlPathAndData() {
                    // Example: with MainDO id 7 and uid 42 the path is
                    // msg/get_all?type=-1&fk=7&uid=42.
                    return new StringBuilder("msg/get_all").append("?type=")
                            .append(-1)
                            .append("&fk=")
                            .append(mainDO.getId())
                            .append("&uid=")
                            .append(mainDO.getUid());
                }
            });
        }
    }

}
