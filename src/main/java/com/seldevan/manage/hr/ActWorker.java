/*
 * Shows one worker's job, phone and permissions and lets a manager change the job and permissions,
 * reset the password or copy the account. The worker arrives through the static setWorker before
 * launch. initView fills the header, then shows the detail rows directly or first fetches
 * org/getWorker. Permission bit 2 maps to the reply/feedback entry and bit 4 to finance, both in
 * the text and in the checkboxes. A saved change posts org/setWorker, updates the shared
 * BeanWorker and sets RESULT_OK so the calling list redraws. Password reset posts org/resetPasswd.
 */
package com.seldevan.manage.hr;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.PermissionsBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.cons.PermOrg;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

/**
 * 显示我的职员信息和权限，我的职务和权限
 * 我的职员
 *
 */
public final class ActWorker extends BaseAct implements Job, PermOrg {

    /**
     * This is the same object as the caller's list entry, so changes made here show up there.
     */
    private static BeanWorker _worker;
    /**
     * Only setWorker writes this flag, and it always sets it to true.
     */
    private static boolean _isMain;
    /**
     * Maps a spinner position to the permission bits last known for it; it lives as long as the
     * activity, across repeated openings of the dialog.
     */
    private SparseIntArray _mapJopPerm;
    private CheckBox cbFinance, cbReply;//各个职务的权限不同，cbReply表示回复消息的按钮
    @InjectView(id = R.id.haw_wtb)
    private WdTopBar wtb;
    @InjectView(id = R.id.haw_tv_tel)
    private TextView tvTel;
    @InjectView(id = R.id.haw_tv_job)
    private TextView tvJob;
    @InjectView(click = "onClickCallBack", id = R.id.haw_v_account)
    private View vAccount;
    @InjectView(click = "onClickCallBack", id = R.id.haw_tv_account)
    private TextView tvAccount;
    @InjectView(click = "onClickCallBack", id = R.id.haw_tv_set_job_perm)
    private TextView tvModify;
    @InjectView(click = "onClickCallBack", id = R.id.haw_tv_reset_passwd)
    private TextView tvResetPasswd;
    @InjectView(id = R.id.haw_tv_perm)
    private TextView tvPerm;
    private Spinner spJob;

    public ActWorker() {
        _mapJopPerm = new SparseIntArray();
    }

    public static void setWorker(BeanWorker worker) {
        _worker = worker;
        _isMain = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hr_act_worker);
        initView();
    }

    private void initView() {
        final BeanWorker worker = _worker;
        // Null when the activity starts without setWorker having run in this process.
        if (worker == null) {
            Log.e("ActWorker", "发生了worker==null");
            Toast.makeText(this, "在ActWorker.initWorker中发生了71问题，请截屏发给示例团队", Toast.LENGTH_LONG).show();
        } else {
            wtb.setText(worker.getName());
            // Job 2 shows the worker label; every other value shows the captain label.
            tvJob.setText(worker.getJob() == 2 ? R.string.hr_job_worker : R.string.hr_job_cap);
            tvTel.setText(worker.getTel());
            // Draws the permission text from the bits already held, before any detail is loaded.
            updateForSet();
            tvTel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MyUtils.call(ActWorker.this, worker.getTel());
                    return true;
                }
            });
            // In main mode the server is asked only when the worker has no detail yet.
            if (_isMain) {
                if (worker.hasDetail()) {
                    showDetail();
                } else {
                    rqGetWorker();
                }
            } else {
                showDetail();
            }
        }
    }

    private void showPerm() {
        // For example, perm 6 has both bits set, so the text becomes comma, feedback, comma,
        // finance, and the first character is then removed.
        int perm = _worker.getPerm();
        StringBuilder sbPerm = new StringBuilder();
        Resources mRes = getResources();
        String comma = mRes.getString(com.seldevan.common.R.string.comma);
        if (MyUtils.and(perm, 2)) {
            sbPerm.append(comma).append(mRes.getString(R.string.feedback_title));
        }
        if (MyUtils.and(perm, 4)) {
            sbPerm.append(comma).append(mRes.getString(R.string.hr_perm_finance));
        }
        // Each entry starts with the comma, so deleting index 0 drops the leading one; with no
        // bits set the no-permission text is shown.
        if (sbPerm.length() > 0) {
            tvPerm.setText(sbPerm.deleteCharAt(0));
        } else {
            tvPerm.setText(R.string.haw_no_perm);
        }
    }

    private void updateForSet() {
        showPerm();
    }

    private void showDetail() {
        // Account, modify and permission rows appear only when the current user's job is 1 or less
        // and the screen is in main mode; otherwise all three are hidden.
        if (MainDO.getIns().getJob() <= 1 && _isMain) {
            tvAccount.setText(_worker.getAccount());
            showPerm();
        } else {
            vAccount.setVisibility(View.GONE);
            tvModify.setVisibility(View.GONE);
            tvPerm.setVisibility(View.GONE);
        }

    }

    private void rqGetWorker() {
        NetBbg.getBbgUi(new NetBbg.GetBbg() {
            @Override
            public void response(JSONObject jo) {
                if (NetBbg.isSuc(jo)) {
                    // The fetched data is stored on the shared bean. On failure showDetail is not
                    // called, so the rows keep their layout state.
                    _worker.setDetail(BbgJSONUtil.getJSONObject(jo, "data"));
                    showDetail();
                }
            }

            @Override
            public StringBuilder urlPathAndData() {
                // For example "org/getWorker?id=7&orgType=0".
                return new StringBuilder("org/getWorker").append("?id=").append(_worker.getId()).append("&orgType=").append(0);
            }
        });
    }

    public void onClickCallBack(View v) {
        switch (v.getId()) {
            case R.id.haw_tv_account:
                copyAccount();
                break;
            case R.id.haw_tv_reset_passwd:
                showDialogResetPasswd();
                break;
            case R.id.haw_tv_set_job_perm:
                showDialogJobAndPerm();
                break;
            default:
                break;
        }
    }

    private void copyAccount() {
        new AlertDialog.Builder(this).setPositiveButton(R.string.copy_account, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Copies the text shown in tvAccount, which showDetail set from the worker's
                // account.
                ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cbm.setText(tvAccount.getText().toString());
            }
        }).create().show();
    }

    //设置职务和权限
    private void showDialogJobAndPerm() {
        // These views are kept in fields so notifyPermChecked and getPerm can reach them; each
        // opening of the dialog replaces them.
        View v = LayoutInflater.from(this).inflate(R.layout.hr_dialog_job_perm, null);
        spJob = (Spinner) v.findViewById(R.id.hdjp_sp_job);
        cbReply = (CheckBox) v.findViewById(R.id.hdjp_cb_reply);
        cbFinance = (CheckBox) v.findViewById(R.id.hdjp_cb_finance);
        // Boxes are checked from the current bits before the spinner is positioned.
        notifyPermChecked(_worker.getPerm());
        initJob();
        // Stores the current bits under the starting position, so switching back to it restores
        // them.
        _mapJopPerm.put(spJob.getSelectedItemPosition(), _worker.getPerm());
        spJob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the bits remembered for this position, or -1 when none is stored, and the
                // checkboxes are then set from that value.
                int perm = _mapJopPerm.get(position, -1);
                if (perm < 0) {
                    _mapJopPerm.put(position, perm);
                }
                notifyPermChecked(perm);
            }
        });

        final AlertDialog mDialog = new AlertDialog.Builder(this).setTitle(R.string.haw_job_perm).setView(v).setNegativeButton(com.vellerix.store.R.string.cancel, null).setPositiveButton(com.vellerix.store.R.string.confirm, null).create();

        mDialog.show();
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 1 is the worker and 0 the captain, where an owner stays the owner.
                rqSetWorker(mDialog, spJob.getSelectedItemPosition() == 1 ? JOB_WORKER
                        : _worker.getJob() == JOB_OWNER ? JOB_OWNER : JOB_CAP);
            }
        });
    }

    private void notifyPermChecked(int perm) {
        // Bit 2 drives the reply box and bit 4 drives the finance box, matching showPerm.
        cbReply.setChecked(MyUtils.and(perm, 2));
        cbFinance.setChecked(MyUtils.and(perm, 4));
    }

    /**
     * For example, both boxes checked gives 2 | 4 = 6, and none checked gives 0.
     */
    private int getPerm() {
        int perm = 0x00000000;
        if (cbReply.isChecked()) {
            perm |= 2;
        }
        if (cbFinance.isChecked()) {
            perm |= 4;
        }
        return perm;
    }

    private void initJob() {
        int posi;
        // A worker (job 2) opens on spinner position 1, any other job on the captain at 0.
        switch (_worker.getJob()) {
            case 2:
                posi = 1;
                break;
            default:
                posi = 0;
                break;
        }
        spJob.setSelection(posi);
    }

    private int getPermDefOfJob(int job) {
        return 127;
    }

    private void rqSetWorker(final AlertDialog mDialog, final int job) {
        // The bits are read when confirm is pressed, so the request sends that state of the
        // checkboxes.
        final int perm = getPerm();
        NetBbg.postBbgUi(new NetBbg.PostBbg() {
            @Override
            public String urlPath() {
                return "org/setWorker";
            }

            @Override
            public Map<String, Object> request() {
                Map<String, Object> map = new HashMap<>();
                map.put("job", job);
                map.put("perm", perm);
                map.put("orgType", (byte) 0);
                map.put("id", _worker.getId());
                return map;
            }

            @Override
            public void response(JSONObject jo) {
                // The dialog closes whether or not the server accepts; on failure no message is
                // shown.
                mDialog.dismiss();
                if (NetBbg.isSuc(jo)) {
                    // The perm and job are saved locally only after the server accepts them.
                    // RESULT_OK makes ActHr redraw its list.
                    _worker.setPerm(perm);
                    _worker.setJob(job);
                    // Same label rule as initView: 2 for worker, anything else for captain.
                    tvJob.setText(job == 2 ? R.string.hr_job_worker : R.string.hr_job_cap);
                    updateForSet();
                    showDialogSetSuc();
                    setResult(RESULT_OK);
                    mDialog.dismiss();
                }
            }
        });
    }

    //重置密码
    private void showDialogResetPasswd() {
        new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert).setMessage(R.string.haw_dm_reset_passwd).setNegativeButton(com.vellerix.store.R.string.cancel, null).setPositiveButton(com.vellerix.store.R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rqResetPasswd();
            }
        }).create().show();
    }

    private void rqResetPasswd() {
        NetBbg.postBbgUi(new NetBbg.PostBbg() {
            @Override
            public String urlPath() {
                return "org/resetPasswd";
            }

            @Override
            public Map<String, Object> request() {
                Map<String, Object> map = new HashMap<>();
                map.put("id", _worker.getId());
                // The current user's uid is sent as editor.
                map.put("editor", MainDO.getIns().getUid());
                map.put("orgType", (byte) 0);
                return map;
            }

            @Override
            public void response(JSONObject jo) {
                if (NetBbg.isSuc(jo)) {
                    showDialogResetSuc();
                } else {
                    // On failure the server's msg text is shown as a toast.
                    Toast.makeText(ActWorker.this, BbgJSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showDialogResetSuc() {
        new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert).setMessage(R.string.haw_dm_reset_passwd_suc).setPositiveButton(com.vellerix.store.R.string.known, null).create().show();
    }

    private void showDialogSetSuc() {
        // The positive button dials the worker so they can be told of the change; the negative
        // button only closes the dialog.
        new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert).setMessage(R.string.haw_dm_set_worker_suc).setNegativeButton(R.string.haw_dm_face_to_face, null).setPositiveButton(R.string.haw_dm_tel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyUtils.call(ActWorker.this, _worker.getTel());
            }
        }).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every runtime-permission result for this activity is passed to PermissionsBbg.
        PermissionsBbg.onRequestPermissionsResult(this, permissions, grantResults);
    }
}
