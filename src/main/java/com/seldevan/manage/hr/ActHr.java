/*
 * Lists the organisation's workers and lets a manager invite, add, call or remove them. onCreate
 * asks the static _dpm for the workers, and the callback installs the adapter and the list
 * listeners. The search box calls org/searchAccount and, depending on the returned code, opens the
 * add dialog in one of two modes or shows an alert. The add dialog posts org/addWorker and appends
 * the result to the shared list. Removal posts org/setWorkerStatus and drops the row. A tapped row
 * is handed to ActWorker through its static setter, and the list is redrawn when that activity
 * returns RESULT_OK.
 */
package com.seldevan.manage.hr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.manage.app.AppContext;
import com.seldevan.manage.app.DpmDOInBase;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

public final class ActHr extends BaseAct implements Job {

    /**
     * Static, so setDpm must run before this activity starts; onCreate, the search URL and the add
     * request all dereference it.
     */
    private static DpmDOInBase _dpm;
    /**
     * Null until the worker request answers. adapterWorker wraps this same list, so every add or
     * remove here is followed by notifyDataSetChanged to keep the rows in step.
     */
    private List<BeanWorker> workerList;
    @InjectView(id = R.id.id_hr_lv_workers)
    private ListView lvWorkers;
    private Resources mResource;
    private AdapterWorker adapterWorker;
    @InjectView(click = "onClickCallBack", id = R.id.ha_bt_new)
    private TextView btNew;
    @InjectView(click = "onClickCallBack", id = R.id.ash_bt_search)
    private TextView btSearch;
    @InjectView(id = R.id.ash_et_username)
    private EditText etUsername;


    public static void setDpm(DpmDOInBase dpm) {
        _dpm = dpm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hr_act);
        mResource = getResources();
        // The callback result is cast unchecked to a list of BeanWorker.
        _dpm.rqGetWorkers(new CallbackBbg() {

            public void suc(Object rs) {
                showWorker((List<BeanWorker>) rs);
            }
        });
    }

    /**
     * Adapter and click listeners are installed only once data arrives, so rows cannot be tapped
     * before the list is known.
     */
    private void showWorker(List<BeanWorker> rs) {
        workerList = rs;
        adapterWorker = new AdapterWorker(this, workerList);
        lvWorkers.setAdapter(adapterWorker);
        lvWorkers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDialogOpt(position);
                // Returning true consumes the long press, so the item click does not also open
                // ActWorker.
                return true;
            }
        });
        lvWorkers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gotoActWorker(position);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActWorker edits the very BeanWorker held in workerList, so a redraw is enough and no
        // reload is needed; any other result leaves the list as it is.
        if (resultCode == RESULT_OK) {
            adapterWorker.notifyDataSetChanged();
        }
    }

    private void gotoActWorker(int posi) {
        // setWorker also switches ActWorker to its main mode; request code 0 is not checked in
        // onActivityResult.
        ActWorker.setWorker(workerList.get(posi));
        startActivityForResult(new Intent(this, ActWorker.class), 0);
    }

    public void onClickCallBack(View view) {
        switch (view.getId()) {
            case R.id.ha_bt_new:
                // A null worker and an empty account open the blank registration form.
                showDialogWorker(null, "");
                break;
            case R.id.ash_bt_search:
                searchUser();
                break;
            default:
                break;
        }
    }

    private void searchUser() {
        final String username = etUsername.getText().toString().trim();
        // Input is trimmed first, so an all-space entry also only shows the toast and sends
        // nothing.
        if (username.length() == 0) {
            toast(R.string.ash_t_no_account);
        } else {
            NetBbg.getBbgUi(new NetBbg.GetBbg() {
                @Override
                public void response(JSONObject rs) {
                    // A missing code reads as 0, which matches no case, so nothing is shown.
                    final int code = BbgJSONUtil.getInt(rs, "code", 0);
                    final JSONObject jo = BbgJSONUtil.getJSONObject(rs, "data");
                    switch (code) {
                        //已经注册，但是未绑定
                        case 663:
                            // The typed username becomes the account, while uid, name and tel come
                            // from the response data; the dialog then only asks for the job.
                            showDialogWorker(new BeanWorker(BbgJSONUtil.getLong(jo, "uid"), username, BbgJSONUtil.getString(jo, "name"), BbgJSONUtil.getString(jo, "tel")), "");
                            break;
                        //不存在
                        case 680:
                            // The account field is prefilled with what was searched, so only name,
                            // phone and job remain to enter.
                            showDialogWorker(null, username);
                            break;
                        //已经存在
                        case 664:
                            // The message is the left quote, then name, mark, the job label for
                            // the returned job, then the already-exists text.
                            StringBuilder message = new StringBuilder(mResource.getString(R.string.double_quote_left)).append(BbgJSONUtil.getString(jo, "name")).append(BbgJSONUtil.getString(jo, "mark")).append(mResource.getString(BeanWorker.getJobResid(BbgJSONUtil.getInt(jo, "job", 0)))).append(mResource.getString(R.string.ash_d_worker_exist));
                            new AlertDialog.Builder(ActHr.this).setTitle(com.vellerix.store.R.string.dialog_alert).setMessage(message).setPositiveButton(com.vellerix.store.R.string.known, null).create().show();
                            break;
                        // Code 665 shows the server's own msg text.
                        case 665:
                            new AlertDialog.Builder(ActHr.this).setTitle(com.vellerix.store.R.string.dialog_alert).setMessage(BbgJSONUtil.getString(rs, "msg")).setPositiveButton(com.vellerix.store.R.string.known, null).create().show();
                            break;
                    }
                }

                @Override
                public StringBuilder urlPathAndData() {
                    // fk is the id of the organisation whose list is shown, e.g.
                    // "org/searchAccount?fk=12&orgType=0&account=alice".
                    return new StringBuilder("org/searchAccount").append("?fk=").append(_dpm.getId()).append("&orgType=").append(0).append("&account=").append(username);
                }
            });
        }
    }

    /**
     * The negative button leads to a second confirmation before firing; the positive one dials the
     * worker's tel.
     */
    private void showDialogOpt(final int position) {
        new AlertDialog.Builder(this).setNegativeButton(R.string.dr_d_fire_worker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDialogDel(position);
            }
        }).setPositiveButton(R.string.dt_call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyUtils.call(ActHr.this, workerList.get(position).getTel());
            }
        }).create().show();
    }

    private void showDialogDel(final int position) {
        // The confirmation prompt ends with the worker's name.
        StringBuilder sbMsg = new StringBuilder(getResources().getString(R.string.hr_d_set_status_msg)).append(workerList.get(position).getName());
        new AlertDialog.Builder(ActHr.this).setTitle(com.vellerix.store.R.string.dialog_alert).setMessage(sbMsg).setNegativeButton(com.vellerix.store.R.string.cancel, null).setPositiveButton(com.vellerix.store.R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rqSetStatus(position);
            }
        }).create().show();
    }

    /**
     * The same index picks the id sent and the row removed on success; on failure the list stays
     * untouched and no message is shown.
     */
    private void rqSetStatus(final int posi) {
        NetBbg.postBbgUi(new NetBbg.PostBbg() {


            @Override
            public String urlPath() {

                return "org/setWorkerStatus";
            }

            @Override
            public Map<String, Object> request() {
                Map<String, Object> map = new HashMap<>();
                map.put("id", workerList.get(posi).getId());
                map.put("status", (byte) 5);
                // orgType is sent as 0 here, as in the search and add requests.
                map.put("orgType", (byte) 0);
                return map;
            }

            @Override
            public void response(JSONObject jo) {
                if (NetBbg.isSuc(jo)) {
                    workerList.remove(posi);
                    adapterWorker.notifyDataSetChanged();
                    toast(R.string.hr_t_fire_suc);
                }
            }
        });
    }

    /**
     * With worker null the registration block is shown and the account prefilled; otherwise the
     * found user's account and name are shown read-only.
     */
    private void showDialogWorker(final BeanWorker worker, final String account) {
        View v = LayoutInflater.from(this).inflate(R.layout.hr_dialog_add, null);
        final EditText etAccount = (EditText) v.findViewById(R.id.hda_et_account);
        final EditText etName = (EditText) v.findViewById(R.id.hda_et_name);
        final EditText etTel = (EditText) v.findViewById(R.id.hda_et_tel);
        if (worker == null) { //没有被邀请加入的情况，账号未注册或未加入任何商户
            v.findViewById(R.id.hda_v_regist).setVisibility(View.VISIBLE);
            etAccount.setText(account);
        } else {//账户已经注册但未加入商户
            v.findViewById(R.id.hda_v_exist).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.hda_tv_username)).setText(worker.getAccount());
            ((TextView) v.findViewById(R.id.hda_tv_name)).setText(worker.getName());
        }
        // The positive button gets no listener here because a builder listener would close the
        // dialog; the handler attached below can return on bad input and keep it open.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.hr_dt_add_worker).setView(v).setNegativeButton(com.vellerix.store.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setPositiveButton(com.vellerix.store.R.string.confirm, null).create();
        // getButton only returns the button after show(), so the listener must be attached after
        // this call.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Map<String, Object> map = new HashMap<>();
                // A new account checks account, name and phone in that order and stops at the
                // first failure with its toast.
                if (worker == null) {
                    String username = com.seldevan.common.util.MyUtils.getTextTelAndAccountInput(etAccount);
                    if ("".equals(username)) {
                        etAccount.requestFocus();
                        toast(com.vellerix.store.R.string.t_account_null);
                        return;
                    }
                    String name = etName.getText().toString().trim();
                    if ("".equals(name)) {
                        toast(R.string.arn_t_name_null);
                        return;
                    }
                    String tel = com.seldevan.common.util.MyUtils.getTextTelAndAccountInput(etTel);
                    if (!MyUtils.isPhonenum(ActHr.this, tel)) {
                        toast(R.string.t_tel_error);
                        return;
                    }
                    map.put("account", username);
                    map.put("name", name);
                    map.put("tel", tel);
                } else {
                    // An existing account sends only uid and id, not account, name or tel.
                    map.put("uid", worker.getUid());
                    map.put("id", worker.getId());
                }
                Spinner spJob = (Spinner) v.findViewById(R.id.hda_sp_job);
                // The spinner position is turned into the job code by getJob.
                int position = spJob.getSelectedItemPosition();
                map.put("job", getJob(position));
                map.put("orgType", (byte) 0);
                map.put("fk", _dpm.getId());
                addorSetWorker(map, worker, etAccount, etName, etTel);
            }
        });
    }

    /**
     * Every position maps to 2, so position 0 and position 1 both send job 2.
     */
    private int getJob(int position) {
        switch (position) {
            default:
                return 2;
        }
    }

    /**
     * The etAccount, etName and etTel views are passed in only so a later success callback can
     * clear them.
     */
    private void addorSetWorker(final Map<String, Object> map, final BeanWorker worker, final EditText etAccount, final EditText etName, final EditText etTel) {
        NetBbg.postBbgUi(new NetBbg.PostBbg() {
            @Override
            public String urlPath() {
                return "org/addWorker";
            }

            @Override
            public Map<String, Object> request() {
                return map;
            }

            @Override
            public void response(JSONObject jo) {
                if (NetBbg.isSuc(jo)) {
                    // Clears the search box after a successful add.
                    etUsername.setText("");
                    JSONObject joData = BbgJSONUtil.getJSONObject(jo, "data");
                    final BeanWorker workerNew;
                    if (worker == null) {
                        // These map keys exist only in the new-account branch of the dialog, which
                        // is the same case as worker == null; uid falls back to 0 when the data
                        // has none.
                        workerNew = new BeanWorker(BbgJSONUtil.getLong(joData, "uid", 0L), map.get("account").toString(), map.get("name").toString(), map.get("tel").toString());
                    } else {
                        workerNew = worker;
                    }
                    // map holds the job as a boxed Integer from getJob, so this cast unboxes it.
                    workerNew.setJob((int) map.get("job"));
                    workerNew.setRsAdd(joData);
                    // The new worker is appended to the end of the shared list.
                    workerList.add(workerNew);
                    toast(R.string.hda_t_add_worker_suc);
                    adapterWorker.notifyDataSetChanged();

                    // The add dialog stays open because its positive handler never dismisses it,
                    // and the success callback clears its fields so another invitation can be
                    // entered.
                    MyUtils.showDialogAddSuc(ActHr.this, workerNew.getAccount(), getString(com.vellerix.store.R.string.app_name), getString(AppContext.config.getServerName()), "", new CallbackBbg() {
                        @Override
                        public void suc(Object rs) {
                            addContinue(etAccount, etName, etTel);
                        }
                    });

                } else {
                    // On failure the server's msg text is shown in an alert.
                    showDialogAddWorkerError(BbgJSONUtil.getString(jo, "msg"));
                }
            }
        });
    }

    private void showDialogAddWorkerError(String msg) {
        new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert).setMessage(msg).setPositiveButton(com.vellerix.store.R.string.known, null).create().show();
    }

    //持续邀请
    private void addContinue(EditText etAccount, EditText etName, EditText etTel) {
        // Clearing all three fields readies the still-open add dialog for the next entry.
        etAccount.setText("");
        etName.setText("");
        etTel.setText("");
    }
}
