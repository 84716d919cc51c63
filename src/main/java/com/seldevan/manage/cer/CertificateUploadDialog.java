/*
 * Builds the dialogs that add or modify an owner's certificate, a contract or a worker's
 * certificate, and uploads each entry to "certificate/addNew" with either the chosen pictures or
 * one picked PDF. A caller opens a dialog through showCertificateType, showCertificate,
 * showContract or showFromNotice. The open dialog registers itself in a static field, so the host
 * activity's onActivityResult reaches it through the static onActivityResult. Picture paths, the
 * PDF URI and its cache copy are instance fields shared by the dialog's buttons, the result
 * handler and the upload, and they are reset whenever a dialog view is built. On a successful
 * reply the entry gets its id and pictures, the Callback learns which list index it replaces, and
 * the dialog closes.
 */
package com.seldevan.manage.cer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.pic.ActPicCheck;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.PermissionsBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.ct.supply.out.ContractDO;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.hr.BeanWorker;
import com.vellerix.manage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance is bound to one activity and holds the state of the dialog it last built. Reusing
 * an instance for a second dialog resets the shared picture and PDF fields.
 */
public final class CertificateUploadDialog implements NoticeConstType {
    /**
     * Request kinds sent as "rqT" with each upload and matched against a notice's "type" field;
     * buildRqMap chooses which extra fields to send from this value.
     */
    public static final byte RQ_T_CER = 1;
    public static final byte RQ_T_CONTRACT = 2;
    public static final byte RQ_T_WORKER = 3;//员工证
    /**
     * Sent as "rqT" when a new certificate type is created: the user-type list is used when the
     * owner is a BeanWorker, otherwise the organisation list.
     */
    private static final byte RQ_TYPE_ORG = 1;
    private static final byte RQ_TYPE_USER = 2;
    /**
     * Passed to startActivityForResult and matched again in handleActivityResult to tell a picture
     * pick from a PDF pick.
     */
    private static final int REQUEST_CODE_PIC = 10, REQUEST_CODE_PDF = 11;
    /**
     * The dialog that receives forwarded activity results. showCertificate and showContract set
     * it; dismissal, a successful save or a finished activity clears it.
     */
    private static CertificateUploadDialog _active;
    /** A dismissed dialog no longer takes the picked files' results. */
    private final DialogInterface.OnDismissListener _clearActive = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clears the field only while it still points here, so a newer dialog that has already
            // registered itself keeps receiving results.
            if (_active == CertificateUploadDialog.this) _active = null;
        }
    };
    /**
     * Shared source of the organisation and user certificate-type lists used by both type pickers.
     */
    private final LogicCertificate _logic = LogicCertificate.getIns();
    private final LayoutInflater _inf;
    private final Activity _act;
    /**
     * Size limit handed to postBbgPics for each picture: 400 * 1024 = 409600 bytes.
     */
    private final int MAX_PIC_SIZE = 400 * 1024;//400k算，1M=1024K
    /**
     * Certificate type currently chosen in the dialog. It is set from the entry being modified,
     * from a picker, or from the add-type dialog, and notifyTypeDO and the confirm button read it,
     * so it must be set before either runs.
     */
    private CertificateTypeDO _typeDO;
    /**
     * Local paths of the chosen pictures; null means none chosen. handleActivityResult replaces or
     * extends it, and the reset button and initDialogCerCommon set it back to null.
     */
    private String[] _picLocPath;
    /**
     * 选的pdf
     */
    private android.net.Uri file;
    /**
     * Cache copy of the picked PDF; its URI is what gets uploaded. clearPdfCacheFile deletes it
     * together with the PDF choice.
     */
    private File _pdfCacheFile;
    private GridView gvPicAdd;
    private EditText etBegin;
    private TextView tvAddPdf;
    private TextView tvAddPic, tvRecheckPic;//点击添加图片。 点击添加后就是编辑标签。
    private TextView tvReset;//重置图片选择为未选择状态
    private TextView tvFiles;
    /**
     * Begin date shared by the begin field's date picker, getBegin and notifyTypeDO; a fresh
     * instance is made for each dialog.
     */
    private Calendar cldBegin;
    /**
     * Kept as a field so notifyTypeDO can switch it between a plain begin-date picker and one that
     * also fills the end date for types with a fixed number of years.
     */
    private EtDayOnClickListener etDayBeginClickListener;
    /**
     * 是否重新加载图片. 默认false,如果是点击了重新加载按钮，则是true
     */
    private boolean _isReload;
    /**
     * Upload progress dialog, created per request and dropped in dismissDialogProgress.
     */
    private DialogProgressBbg _dgProgress;
    /**
     * One-shot title override set by openNoticeModify and consumed by resolveTitleOwnerName.
     */
    private String _titleOwnerName;//标题用的名字

    public CertificateUploadDialog(Activity act) {
        _act = act;
        _inf = LayoutInflater.from(act);
    }

    /**
     * 转交给当前显示的对话框处理，已处理返回true
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when no dialog is registered or the result is not RESULT_OK, so canceled
        // pickers and unrelated request codes fall through to the caller's own handling.
        return _active != null && resultCode == Activity.RESULT_OK ? _active.handleActivityResult(requestCode, data) : false;
    }

    /**
     * Waits until the type lists are loaded, because the stub built from the notice looks its type
     * up in them. The activity may have finished by the time the callback runs, so nothing opens
     * then.
     */
    public static void showFromNotice(final Activity activity, final JSONObject noticeJo, final Runnable onSuccess) {
        LogicCertificate.getIns().ensureTypesLoaded(new CallbackBbg() {
            @Override
            public void suc(Object rs) {
                if (!isActivityValid(activity)) return;
                final LogicCertificate owner = LogicCertificate.getIns();
                // An unknown notice type makes buildCerStubFromNotice return null, and
                // openNoticeModify then opens nothing.
                final byte noticeType = (byte) BbgJSONUtil.getInt(noticeJo, "type", 0);
                CertificateDOBase cer = buildCerStubFromNotice(owner, noticeJo, noticeType);
                openNoticeModify(activity, owner, noticeType, noticeJo, cer, onSuccess);
            }
        });
    }

    /**
     * Builds a placeholder entry that carries only the notice's id and its type or contract name,
     * with begin and end 0. The id is what buildRqMap sends as "id" in modify mode; the user
     * enters the dates again in the dialog.
     */
    private static CertificateDOBase buildCerStubFromNotice(LogicCertificate owner, JSONObject noticeJo, byte noticeType) {
        final long cerId = BbgJSONUtil.getLong(noticeJo, "id", 0);
        final byte typeCer = (byte) BbgJSONUtil.getInt(noticeJo, "typeCer", 0);
        final CertificateDOBase cer;
        switch (noticeType) {
            case RQ_T_CER:
                // Organisation certificates look the type up in the organisation list, worker
                // certificates (below) in the user list, both by the notice's "typeCer" value.
                cer = new CertificateDO(owner.getType(owner.getTypes(), typeCer), 0, 0);
                break;
            case RQ_T_CONTRACT:
                cer = new ContractDO(BbgJSONUtil.getString(noticeJo, "nameB"), 0, 0);
                break;
            case RQ_T_WORKER:
                cer = new CertificateDO(owner.getType(owner.getUserTypes(), typeCer), 0, 0);
                break;
            default:
                return null;
        }
        cer.setId(cerId);
        return cer;
    }

    /**
     * Opens the matching dialog in modify mode, since cer is never null past the first check, and
     * titles it with the notice's "name" field.
     */
    private static void openNoticeModify(final Activity activity, ICertificates owner, byte noticeType,
                                         JSONObject noticeJo, CertificateDOBase cer, final Runnable onSuccess) {
        if (cer == null) return;
        CertificateUploadDialog dialog = new CertificateUploadDialog(activity);
        dialog._titleOwnerName = BbgJSONUtil.getString(noticeJo, "name");
        Callback callback = makeNoticeCallback(activity, onSuccess);
        switch (noticeType) {
            case RQ_T_CER:
                // The cast matches how buildCerStubFromNotice built the stub for this notice type.
                dialog.showCertificate(owner, owner.getCerOwnerId(), (CertificateDO) cer, RQ_T_CER, callback);
                break;
            case RQ_T_CONTRACT:
                dialog.showContract(owner, owner.getCerOwnerId(), (ContractDO) cer, callback);
                break;
            case RQ_T_WORKER:
                // A worker built with uid 0 and the notice's name only supplies the title and an
                // empty lookup for findCerIndex; modify mode sends the id, not the fk or uid.
                BeanWorker worker = new BeanWorker(0, BbgJSONUtil.getString(noticeJo, "name"), null);
                dialog.showCertificate(worker, 0, (CertificateDO) cer, RQ_T_WORKER, callback);
                break;
        }
    }

    /**
     * Toasts success only while the activity is still usable, but runs onSuccess either way so the
     * caller can refresh its data.
     */
    private static Callback makeNoticeCallback(final Activity act, final Runnable onSuccess) {
        return new Callback() {
            @Override
            public void onSuccess(CertificateDOBase cer, byte rqT, int replaceIndex) {
                if (isActivityValid(act)) {
                    Toast.makeText(act, R.string.dbt_modify_suc, Toast.LENGTH_SHORT).show();
                }
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        };
    }

    /**
     * Activity.isDestroyed exists from API 17 (JELLY_BEAN_MR1) on, so on older versions only
     * isFinishing is checked.
     */
    private static boolean isActivityValid(Activity act) {
        return act != null && !act.isFinishing() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !act.isDestroyed());
    }

    private String resolveTitleOwnerName(ICertificates owner) {
        // The override is cleared on read, so a later dialog from the same instance falls back to
        // owner.getName(); an empty override also falls back.
        String name = _titleOwnerName;
        _titleOwnerName = null;
        return (name != null && name.length() > 0) ? name : owner.getName();
    }

    /**
     * Shows the type list for the owner's kind and runs onPicked once a type is stored in _typeDO.
     * Used by the type row of an add dialog, which stays open, unlike showCertificateType, which
     * opens a new certificate dialog.
     */
    private void pickCertificateType(final ICertificates owner, final long fk, final byte rqT, final Runnable onPicked) {
        List<CertificateTypeDO> types = owner instanceof BeanWorker ? _logic.getUserTypes() : _logic.getTypes();
        final List<CertificateTypeDO> list = types;
        final int rqType = owner instanceof BeanWorker ? RQ_TYPE_USER : RQ_TYPE_ORG;
        ArrayAdapter<CertificateTypeDO> adapterType = new ArrayAdapter<>(_act,
                android.R.layout.simple_spinner_dropdown_item, types);
        new AlertDialog.Builder(_act).setTitle(R.string.certificate_dt_check).setAdapter(adapterType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CertificateTypeDO type = list.get(which);
                // An entry with id 0 does not set a type; it opens the add-type dialog, which
                // later runs onPicked itself.
                if (type.getId() == 0) {
                    showDialogAddCerType(owner, fk, rqT, (byte) rqType, list, null, onPicked);
                } else {
                    _typeDO = type;
                    if (onPicked != null) onPicked.run();
                }
            }
        }).create().show();
    }

    /**
     * 选择证件类型
     *
     * @param owner 证书所属人信息
     * @param fk    用户id，用于提交
     * @param rqT   请求类型
     */
    public void showCertificateType(final ICertificates owner, final long fk, final byte rqT, final Callback callback) {
        // Entry point for adding a certificate: the user first picks a type, and only then is the
        // certificate dialog opened with that type in _typeDO.
        List<CertificateTypeDO> types = owner instanceof BeanWorker ? _logic.getUserTypes() : _logic.getTypes();
        final List<CertificateTypeDO> list = types;
        final int rqType = owner instanceof BeanWorker ? RQ_TYPE_USER : RQ_TYPE_ORG;
        ArrayAdapter<CertificateTypeDO> adapterType = new ArrayAdapter<>(_act,
                android.R.layout.simple_spinner_dropdown_item, types);
        new AlertDialog.Builder(_act).setTitle(R.string.certificate_dt_check).setAdapter(adapterType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CertificateTypeDO type = list.get(which);
                // Passes the callback and no onPicked, so the add-type dialog opens
                // showCertificate itself after a type is created or found.
                if (type.getId() == 0) {
                    showDialogAddCerType(owner, fk, rqT, (byte) rqType, list, callback, null);
                } else {
                    _typeDO = type;
                    showCertificate(owner, fk, null, rqT, callback);
                }
            }
        }).create().show();
    }

    /**
     * @param cerDO 编辑证件时传递，其它情况可置空
     * @param rqT   标记是什么请求 ，如果是修改员工证，标记为{@link #RQ_T_WORKER}
     */
    public void showCertificate(final ICertificates owner, final long fk, final CertificateDO cerDO, final byte rqT, final Callback callback) {
        // Registers before the picker activities can be launched, so their results are forwarded
        // to this dialog.
        CertificateUploadDialog._active = this;
        final Calendar cldEnd = Calendar.getInstance();
        View v = initDialogCerCommon();
        View vType = v.findViewById(R.id.cd_v_type);
        vType.setVisibility(View.VISIBLE);
        final TextView tvType = v.findViewById(R.id.cd_tv_type);
        v.findViewById(R.id.cd_v_end).setVisibility(View.VISIBLE);
        final TextView tvTypeAbs = v.findViewById(R.id.cd_tv_type_abs);
        final EditText etEnd = v.findViewById(R.id.cd_et_end);
        final CheckBox cbPermanent = v.findViewById(R.id.cd_cb_permanent);//请求接口时，永久有效的有效期传0
        cbPermanent.setVisibility(View.VISIBLE);
        final TextView tvDuration = v.findViewById(R.id.cd_tv_duration);
        cbPermanent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etEnd.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        etEnd.setOnClickListener(new EtDayOnClickListener(etEnd, cldEnd));//先给一个，tvType点时会清除前一个时间
        // In modify mode the type row cannot be changed and the type comes from the entry; in add
        // mode the row opens the type picker.
        boolean isModify = cerDO != null;
        if (isModify) {//编辑
            v.findViewById(R.id.cd_tv_type_modify).setVisibility(View.GONE);
            _typeDO = cerDO.getTypeDO();
        } else {
            // Only presets where the end date picker starts; the end field itself stays empty
            // until a date is picked or computed from a fixed number of years.
            cldEnd.set(Calendar.MONTH, Calendar.DECEMBER);
            cldEnd.set(Calendar.DAY_OF_MONTH, 31);
            vType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickCertificateType(owner, fk, rqT, new Runnable() {
                        @Override
                        public void run() {
                            // Refreshes the type label, description and end-date rules for the
                            // newly picked type.
                            notifyTypeDO(tvType, tvTypeAbs, etEnd, cldEnd, cbPermanent, tvDuration);
                        }
                    });
                }
            });
        }
        // Needs _typeDO to be set already, either from cerDO or from an earlier pick in
        // showCertificateType.
        notifyTypeDO(tvType, tvTypeAbs, etEnd, cldEnd, cbPermanent, tvDuration);
        // 对话框
        final AlertDialog dg = new AlertDialog.Builder(_act).setTitle(resolveTitleOwnerName(owner))
                .setView(v).setPositiveButton(com.vellerix.store.R.string.confirm, null)
                .setNegativeButton(com.vellerix.store.R.string.cancel, null).create();
        // The positive button gets its own listener after show(), because getButton returns the
        // view only once the dialog is shown. With no builder listener, a failed check leaves the
        // dialog open instead of closing it.
        dg.show();
        dg.setOnDismissListener(_clearActive);
        final boolean modifyFlag = isModify;
        // 点击确认
        dg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in this order: begin date, end date (or the permanent box),
                        // then pictures or a PDF. Each check shows its own toast and returns
                        // early.
                        int begin = getBegin();
                        if (begin == -1) return;
                        int end;
                        // The permanent box only counts while visible; a type with a fixed number
                        // of years hides it, so the computed end date is used.
                        if (cbPermanent.getVisibility() == View.VISIBLE && cbPermanent.isChecked()) end = 0;
                        else {
                            end = getEnd(etEnd, cldEnd);
                            if (end < 0) return;
                        }
                        if (noPicAndFiles()) return;
                        // 获取提交数据
                        CertificateDO cer = new CertificateDO(_typeDO, begin, end);
                        // In modify mode the replace index comes from the entry's original type.
                        // In add mode an existing entry of the same type needs confirmation first
                        // and is then replaced at its index.
                        if (modifyFlag) {//编辑
                            rqSaveCer(dg, cerDO, cer, fk, rqT, owner instanceof BeanWorker ? ((BeanWorker) owner).getUid() : 0,
                                    _typeDO.getId(), null, callback, findCerIndex(owner, cerDO.getType()));
                        } else {//添加
                            int iExist = findCerIndex(owner, cer.getType());
                            if (iExist < 0) {
                                rqSaveCer(dg, null, cer, fk, rqT, owner instanceof BeanWorker ? ((BeanWorker) owner).getUid() : 0, _typeDO.getId(), null, callback, -1);
                            } else {
                                showDialogHasAdded(dg, cerDO, cer, fk, rqT, owner instanceof BeanWorker ? ((BeanWorker) owner).getUid() : 0, _typeDO.getId(), null, callback, iExist);
                            }
                        }
                    }
                });
    }

    /**
     * 添加或修改合同的弹框
     */
    public void showContract(final ICertificates owner, final long fk, final ContractDO cerDO, final Callback callback) {
        // Same flow as showCertificate, but the contract is keyed by its party name instead of a
        // type, and it has no permanent option.
        CertificateUploadDialog._active = this;
        View v = initDialogCerCommon();
        v.findViewById(R.id.cd_v_org).setVisibility(View.VISIBLE);
        v.findViewById(R.id.cd_v_end).setVisibility(View.VISIBLE);//合同默认有结束时间
        final EditText etEnd = v.findViewById(R.id.cd_et_end);
        final EditText etOrg = v.findViewById(R.id.cd_et_org);
        final Calendar cldEnd = Calendar.getInstance();
        etEnd.setOnClickListener(new EtDayOnClickListener(etEnd, cldEnd));
        boolean isModify = cerDO != null;
        if (isModify) {//编辑
            // In modify mode the party name is locked, because findContractIndex uses it to find
            // the entry being replaced.
            etOrg.setText(cerDO.getName());
            etOrg.setEnabled(false);
        }
        // 对话框
        final AlertDialog dg = new AlertDialog.Builder(_act).setTitle(
                new StringBuilder(_act.getString(isModify ? R.string.modify : R.string.add1))
                        .append(resolveTitleOwnerName(owner)).append(_act.getString(R.string.contract_maker)))
                .setView(v).setPositiveButton(com.vellerix.store.R.string.confirm, null)
                .setNegativeButton(com.vellerix.store.R.string.cancel, null).create();
        dg.show();
        final boolean modifyFlag = isModify;
        dg.setOnDismissListener(_clearActive);
        // 点击确认。上传请求
        dg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int begin = getBegin();
                        if (begin < 0) return;
                        int end = getEnd(etEnd, cldEnd);
                        if (end < 0) return;
                        // The party name is required and trimmed; it is sent as "bname" and stored
                        // in the new ContractDO.
                        String bname = etOrg.getText().toString().trim();
                        if (bname.length() < 1) {
                            MyUtils.showToastNull(_act, R.string.manufacture);
                            return;
                        }
                        if (noPicAndFiles()) return;
                        ContractDO cer = new ContractDO(bname, begin, end);
                        if (modifyFlag) {//编辑
                            // Contracts send type 0; the request is told apart by RQ_T_CONTRACT
                            // and carries the name instead.
                            rqSaveCer(dg, cerDO, cer, fk, RQ_T_CONTRACT, 0, (byte) 0, bname, callback, findContractIndex(owner, bname));
                        } else {//添加
                            int iExist = findContractIndex(owner, bname);
                            if (iExist < 0) {
                                rqSaveCer(dg, null, cer, fk, RQ_T_CONTRACT, 0, (byte) 0, bname, callback, -1);
                            } else {
                                showDialogHasAdded(dg, cerDO, cer, fk, RQ_T_CONTRACT, 0, (byte) 0, bname, callback, iExist);
                            }
                        }
                    }
                });
    }

    /**
     * Returns the index of the first certificate whose type matches, or -1 when the list is null
     * or has no match; e.g. types [2, 5, 5] with type 5 give 1.
     */
    private int findCerIndex(ICertificates owner, byte type) {
        List<CertificateDO> cers = owner.getCers();
        if (cers == null) return -1;
        for (int i = 0, len = cers.size(); i < len; i++) {
            if (cers.get(i).getType() == type) return i;
        }
        return -1;
    }

    /**
     * Matches names exactly (case-sensitive, no trimming), returning the first index or -1 when
     * the list is null or has no match.
     */
    private int findContractIndex(ICertificates owner, String bname) {
        List<ContractDO> contracts = owner.getContracts();
        if (contracts == null) return -1;
        for (int i = 0, len = contracts.size(); i < len; i++) {
            if (contracts.get(i).getName().equals(bname)) return i;
        }
        return -1;
    }

    /**
     * Asks before overwriting an entry that already exists, and only on confirm goes on to
     * rqSaveCer with the same arguments. The add paths pass their cerDO, which is null there, so
     * the request is still sent as a new entry while replaceIndex tells the callback which list
     * item to replace.
     */
    private void showDialogHasAdded(final AlertDialog dg, final CertificateDOBase existingCer, final CertificateDOBase cerNew, final long fk, final byte rqT, final long workerUid, final byte type, final String bname, final Callback callback, final int replaceIndex) {
        new AlertDialog.Builder(_act)
                .setTitle(com.vellerix.store.R.string.dialog_alert)
                .setMessage(R.string.certificate_dm_has_added)
                .setNegativeButton(com.vellerix.store.R.string.cancel, null)
                .setPositiveButton(com.vellerix.store.R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rqSaveCer(dg, existingCer, cerNew, fk, rqT, workerUid, type, bname, callback, replaceIndex);
                    }
                }).create().show();
    }

    /**
     * Every request carries rqT, begin, end, the editor uid and the device udid. Modify sends only
     * the entry's "id" on top; add sends "fk", plus "uid" for worker certificates, "type" for
     * certificates and worker certificates, and "bname" for contracts. An added worker certificate
     * thus sends rqT 3, begin, end, editor, udid, fk, uid and type.
     */
    private Map<String, Object> buildRqMap(byte rqT, int begin, int end, CertificateDOBase existingCer, long fk,
                                           long workerUid, byte type, String bname, boolean isModify) {
        final Map<String, Object> rqMap = new HashMap<String, Object>();
        MainDO shop = MainDO.getIns();
        rqMap.put("rqT", rqT);
        rqMap.put("begin", begin);
        rqMap.put("end", end);
        rqMap.put("editor", shop.getUid());
        rqMap.put("udid", shop.getUdid());
        if (isModify) {
            rqMap.put("id", existingCer.getId());
        } else {//新添加
            rqMap.put("fk", fk);
            if (rqT == RQ_T_WORKER)
                rqMap.put("uid", workerUid);

            if (rqT == RQ_T_CER || rqT == RQ_T_WORKER)
                rqMap.put("type", type);
            if (rqT == RQ_T_CONTRACT)
                rqMap.put("bname", bname);
        }
        return rqMap;
    }

    /**
     * 提交证照请求，有pdf文件时传文件，否则传图片
     */
    private void rqSaveCer(final AlertDialog dg, final CertificateDOBase existingCer,
                           final CertificateDOBase cerNew, final long fk, final byte rqT, final long workerUid,
                           final byte type, final String bname, final Callback callback, final int replaceIndex) {
        // Modify mode is chosen purely by existingCer being non-null, which decides both the
        // request fields and how saveSuc applies the reply.
        boolean isModify = existingCer != null;
        final Map<String, Object> rqMap = buildRqMap(rqT, cerNew.getBegin(), cerNew.getEnd(), existingCer, fk, workerUid, type, bname, isModify);
        _dgProgress = new DialogProgressBbg(_act, com.seldevan.common.R.string.uploading);
        // The editor is set on the local object now, because saveSuc copies it into the existing
        // entry or hands it to the callback as is.
        cerNew.setEditor(MainDO.getIns().getUid());
        final boolean modifyFlag = isModify;
        // A non-null file is the URI of the PDF's cache copy, so a chosen PDF is uploaded alone
        // and the picture paths are ignored.
        if (file == null) {
            NetBbg.postBbgPics("certificate/addNew", rqMap, _picLocPath, MAX_PIC_SIZE, false, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // If the activity has gone away, only the registration and progress dialog are
                    // cleared and no views are touched.
                    if (!isActivityValid(_act)) {
                        _active = null;
                        dismissDialogProgress();
                        return;
                    }
                    // Replies that fail isCode200 only close the progress dialog here; server-side
                    // failures show the server's message through handleRqError.
                    if (NetBbg.isCode200(msg)) {
                        JSONObject jo = (JSONObject) msg.obj;
                        if (NetBbg.isSuc(jo)) {
                            saveSuc(jo, dg, existingCer, cerNew, rqT, callback, replaceIndex, modifyFlag);
                        } else {
                            handleRqError(jo);
                        }
                    }
                    dismissDialogProgress();
                }
            });
        } else {//传pdf文件
            NetBbg.postBbgFile(_act, "certificate/addNew", rqMap, file, false, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (!isActivityValid(_act)) {
                        _active = null;
                        clearPdfCacheFile();
                        dismissDialogProgress();
                        return;
                    }
                    if (NetBbg.isCode200(msg)) {
                        JSONObject jo = (JSONObject) msg.obj;
                        if (NetBbg.isSuc(jo)) {
                            saveSuc(jo, dg, existingCer, cerNew, rqT, callback, replaceIndex, modifyFlag);
                        } else {
                            handleRqError(jo);
                        }
                    }
                    // The cache copy is deleted after every reply, success or failure, which also
                    // clears file.
                    clearPdfCacheFile();
                    dismissDialogProgress();
                }
            });
        }
    }

    /**
     * 提交成功取返回值。值修改或添加在实体对象中
     */
    private void saveSuc(JSONObject jo, AlertDialog dg, CertificateDOBase existingCer,
                         CertificateDOBase cerNew, byte rqT, Callback callback, int replaceIndex, boolean isModify) {
        // In modify mode the reply's pictures and the new values are copied into the caller's
        // existing object, and that same object goes to the callback. In add mode the new object
        // gets the server's id and pictures from "data". The dialog is closed only after the
        // callback returns.
        if (!isActivityValid(_act)) {
            _active = null;
            return;
        }
        JSONObject jsonObject = BbgJSONUtil.getJSONObject(jo, "data");
        if (isModify) {
            existingCer.update(cerNew);
            existingCer.setPic(BbgJSONUtil.getString(jsonObject, "pics"));
            cerNew = existingCer;
        } else {
            cerNew.setId(BbgJSONUtil.getLong(jsonObject, "id", 0));
            cerNew.setPic(BbgJSONUtil.getString(jsonObject, "pics"));
        }
        if (callback != null) {
            callback.onSuccess(cerNew, rqT, replaceIndex);
        }
        dg.dismiss();
        _active = null;
    }

    private void handleRqError(JSONObject jo) {
        // Shows the reply's "msg" and "data" fields joined by a colon.
        MyUtils.showDialogRsNoCodeBbg(_act, new StringBuilder(BbgJSONUtil.getString(jo, "msg")).append(":").append(BbgJSONUtil.getString(jo, "data")));
    }

    private void dismissDialogProgress() {
        // Nulling the field makes a second call do nothing.
        if (_dgProgress != null) {
            _dgProgress.dismiss();
            _dgProgress = null;
        }
    }

    /**
     * 从选图片或选pdf页面返回
     */
    private boolean handleActivityResult(int requestCode, Intent data) {
        // Only the two request codes are claimed; any other code returns false so the caller can
        // handle it.
        switch (requestCode) {
            case REQUEST_CODE_PIC: {
                String[] pics = data.getStringArrayExtra("ActPicCheckC");
                if (pics == null || pics.length == 0) break;
                // A first pick, or a pick started from the recheck button (_isReload true),
                // replaces the list; a pick from the add button appends to it.
                if (_picLocPath == null || _isReload) {
                    _picLocPath = pics;
                } else {//图片允许多次添加
                    // Appends only paths not already in the earlier list, and then trims the
                    // unused slots. With earlier [a, b] and a new pick [b, c]: picsNew starts as
                    // [a, b, null, null] with j = 1, b is skipped, c goes to index 2, and the copy
                    // of length 3 gives [a, b, c]. Repeats inside the new pick itself are not
                    // compared with one another.
                    int lenPre = _picLocPath.length;
                    int lenAdd = pics.length;
                    int lenCur = lenPre + lenAdd;
                    String[] picsNew = Arrays.copyOf(_picLocPath, lenCur);
                    List<String> picsPre = Arrays.asList(_picLocPath);
                    int j = lenPre - 1;
                    for (int i = 0; i < lenAdd; i++) {
                        if (!picsPre.contains(pics[i]))
                            picsNew[++j] = pics[i];
                    }
                    _picLocPath = Arrays.copyOf(picsNew, ++j);
                }
                // Once pictures are chosen the PDF button is hidden and reset becomes available,
                // which is how the dialog offers pictures or a PDF but not both.
                tvRecheckPic.setText(R.string.certificate_recheck_pic);
                tvAddPic.setVisibility(View.VISIBLE);
                showPicLoc();
                tvAddPdf.setVisibility(View.GONE);
                tvReset.setVisibility(View.VISIBLE);
                break;
            }
            case REQUEST_CODE_PDF: {
                if (data != null) {
                    Uri picked = resolvePickedUri(data);
                    // This assignment is short-lived: copyPdfToCache clears file first and then
                    // sets it to the cache copy's URI on success or leaves it null on failure.
                    file = picked;
                    if (picked != null && copyPdfToCache(picked, data)) {
                        tvFiles.setText(MyUtils.getFileNameFromUri(_act, picked));
                        tvReset.setVisibility(View.VISIBLE);
                        tvRecheckPic.setVisibility(View.GONE);
                    }
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * 初始化证件对话框的通用部分
     *
     * @return view
     */
    private View initDialogCerCommon() {
        // Each dialog starts with no pictures and no PDF. The views are stored in fields shared
        // with handleActivityResult, so results always update the most recently built dialog.
        _picLocPath = null;//每次新选都重置
        clearPdfCacheFile();
        View v = _inf.inflate(R.layout.certificate_dg, null);
        gvPicAdd = v.findViewById(R.id.cd_gv_pic);
        tvAddPic = v.findViewById(R.id.cd_tv_add);
        tvRecheckPic = v.findViewById(R.id.cd_tv_recheck);
        tvAddPdf = v.findViewById(R.id.cd_tv_add_pdf);
        tvReset = v.findViewById(R.id.cd_tv_reset);
        tvFiles = v.findViewById(R.id.cd_tv_files);
        tvAddPdf.setVisibility(View.VISIBLE);
        etBegin = v.findViewById(R.id.cd_et_begin);
        cldBegin = Calendar.getInstance();
        v.findViewById(R.id.cd_v_begin).setVisibility(View.VISIBLE);
        etDayBeginClickListener = new EtDayOnClickListener(etBegin, cldBegin);
        etBegin.setOnClickListener(etDayBeginClickListener);
        tvAddPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button appends to the current pictures, and the recheck button (below)
                // replaces them; handleActivityResult reads this flag.
                _isReload = false;
                clickAddPic();
            }
        });
        tvRecheckPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _isReload = true;
                clickAddPic();
            }
        });
        tvAddPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAddPdf();
            }
        });
        tvReset.setOnClickListener(new View.OnClickListener() {//重置
            @Override
            public void onClick(View v) {
                // Returns the dialog to its initial state, with no pictures and no PDF, deleting
                // any cache copy and offering both pickers again.
                _picLocPath = null;
                tvAddPdf.setVisibility(View.VISIBLE);
                tvRecheckPic.setVisibility(View.VISIBLE);
                tvRecheckPic.setText(R.string.ga_add_pic);
                tvAddPic.setVisibility(View.GONE);
                tvReset.setVisibility(View.GONE);
                gvPicAdd.setAdapter(null);
                _isReload = false;
                clearPdfCacheFile();
                tvFiles.setText("");
            }
        });
        return v;
    }

    /**
     * 添加证件类型对话框。带输入及提示
     *
     * @param types     已有类型，添加时新加一个要加进去
     * @param rqTypeCer 标记是机构的还是员工的证件类型
     */
    private void showDialogAddCerType(final ICertificates owner,
                                      final long fk, final byte rqT, final byte rqTypeCer,
                                      final List<CertificateTypeDO> types, final Callback callback, final Runnable onPicked) {
        // Adds a type by name. An exact name match in the current list is reused without a
        // request; otherwise the name is posted to "cerAdd" with the owner kind, and the reply
        // becomes the new type's value. When callback is set the certificate dialog is opened
        // next; otherwise onPicked runs.
        final EditText etType = new EditText(_act);
        etType.setHint(R.string.certificate_add_type_et_hine);
        final AlertDialog dg = new AlertDialog.Builder(_act)
                .setTitle(R.string.certificate_add_type).setView(etType)
                .setPositiveButton(com.vellerix.store.R.string.confirm, null)
                .setNegativeButton(com.vellerix.store.R.string.cancel, null).create();
        dg.show();
        dg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String typeName = etType.getText().toString().trim();
                        // The trimmed name must not be empty; the dialog stays open with a toast.
                        if (typeName.length() == 0) {
                            MyUtils.showToastNull(_act, R.string.type);
                            return;
                        }
                        // 是否已添加
                        for (int i = 0, len = types.size(); i < len; i++) {
                            // Found by exact name, so only case or spelling differences create a
                            // new type.
                            if (types.get(i).getName().equals(typeName)) {
                                _typeDO = types.get(i);
                                if (callback != null)
                                    showCertificate(owner, fk, null, rqT, callback);
                                else if (onPicked != null) {
                                    onPicked.run();
                                }
                                dg.dismiss();
                                return;
                            }
                        }
                        // 检测报告要到商品中添加，这里拦截并提示
                        if (typeName.contains("检")) {
                            new AlertDialog.Builder(_act).setTitle(com.vellerix.store.R.string.dialog_alert)
                                    .setMessage("因检测报告是一个商品一个，所以要到商品中添加检测报告")
                                    .setPositiveButton(com.vellerix.store.R.string.known, null).create().show();
                            return;
                        }
                        // 提交新类型
                        NetBbg.postUiText(new NetBbg.PostText() {
                            @Override
                            public void response(String text) {
                                try {
                                    // The server reply must be a number that fits in a byte
                                    // (-128..127). Anything else is shown to the user, and the dialog
                                    // stays open with nothing selected.
                                    byte typeValue = Byte.parseByte(text);
                                    // The new type is inserted just before the list's last entry,
                                    // which keeps that entry last; the same list object is the one
                                    // the pickers show.
                                    CertificateTypeDO typeDO = new CertificateTypeDO(typeValue, typeName);//添加到列表中
                                    types.add(types.size() - 1, typeDO);// 插在最后一项之前
                                    _typeDO = typeDO;
                                    if (callback != null)
                                        showCertificate(owner, fk, null, rqT, callback);
                                    else if (onPicked != null) onPicked.run();
                                    dg.dismiss();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    MyUtils.showDialogRsNoCodeBbg(_act, new StringBuilder().append(text));
                                }
                            }

                            @Override
                            public StringBuilder ipAndPath() {
                                // The type endpoint is the standard server address with "cerAdd"
                                // appended, unlike the upload, which uses a path name.
                                return new StringBuilder(NetBbg.getIpStandard()).append("cerAdd");
                            }

                            @Override
                            public Map<String, Object> request() {
                                Map<String, Object> rqMap = new HashMap<String, Object>();
                                rqMap.put("name", typeName);
                                rqMap.put("rqT", rqTypeCer);
                                return rqMap;
                            }
                        });
                    }
                });
    }

    /**
     * Returns the day value from MyUtils.getDay, or -1 after a toast when no date was picked or
     * the date is not strictly before now.
     */
    private int getBegin() {
        if (etBegin.getText().toString().length() < 1) {
            MyUtils.showToastNull(_act, R.string.day_begin);
            return -1;
        }
        if (cldBegin.getTimeInMillis() >= System.currentTimeMillis()) {
            MyUtils.showToastNull(_act, R.string.certificate_t_begin_error);
            return -1;
        } else
            return MyUtils.getDay(cldBegin);
    }

    /**
     * Returns the end day value, or -1 after a toast when the field is empty or the date is not
     * after now. Callers treat any negative value as a failed check.
     */
    private int getEnd(final EditText etEnd, final Calendar cldEnd) {
        if (etEnd.getText().toString().length() < 1) {
            MyUtils.showToastNull(_act, R.string.certificate_t_no_day);
            return -1;
        } else {
            if (cldEnd.getTimeInMillis() <= System.currentTimeMillis()) {
                MyUtils.showToastNull(_act, R.string.certificate_t_expired);
                return -1;
            } else
                return MyUtils.getDay(cldEnd);
        }
    }

    private boolean noPicAndFiles() {
        // Either pictures or a PDF is enough; with neither, the check fails with a toast.
        if (_picLocPath == null && file == null) {
            MyUtils.showToastNull(_act, R.string.certificate_t_no_pic);
            return true;
        }
        return false;
    }

    /**
     * 点击更改显示当前选择的证件类型数据
     */
    private void notifyTypeDO(TextView tvType, TextView tvTypeAbs,
                              EditText etEnd, Calendar cldEnd, CheckBox cbPermanent, TextView tvDuration) {
        // Resets the end-date controls to their defaults and then applies the chosen type. A type
        // with a fixed number of years (getNum() > 0) hides the permanent box and turns off manual
        // end picking, and from then on the begin picker also fills the end date.
        final CertificateTypeDO cerType = _typeDO;
        //返回默认状态
        cbPermanent.setVisibility(View.VISIBLE);
        tvDuration.setText("");
        etEnd.setText("");
        etEnd.setVisibility(View.VISIBLE);
        // A fresh listener replaces any earlier one; it shares cldEnd with the dialog's confirm
        // handler, so picked values reach getEnd.
        etEnd.setOnClickListener(new EtDayOnClickListener(etEnd, cldEnd));
        // Clears any fixed duration from a previous type before the new one may set it again.
        etDayBeginClickListener.reset();
        tvType.setText(cerType.getName());
        if (cerType.getAbs() != null) {
            tvTypeAbs.setVisibility(View.VISIBLE);
            tvTypeAbs.setText(cerType.getAbs());
        } else {
            tvTypeAbs.setVisibility(View.GONE);
        }
        if (cerType.getNum() > 0) {//指定了有效期
            etEnd.setOnClickListener(null);
            cbPermanent.setVisibility(View.GONE);
            int num = cerType.getNum();
            tvDuration.setText(new StringBuilder().append(num).append(_act.getString(R.string.year)));
            // Links the begin picker to the end field, so each new begin date moves the end date
            // by num years.
            etDayBeginClickListener.set(etEnd, cldEnd, num);
            // If a begin date is already shown, the end date is computed at once: a begin of day
            // 15, month index 2, year Y with num 3 gives day 15, month index 2, year Y + 3.
            if (etBegin.getText().toString().length() > 0) {
                int year = cldBegin.get(Calendar.YEAR) + num;
                int month = cldBegin.get(Calendar.MONTH);
                int day = cldBegin.get(Calendar.DAY_OF_MONTH);
                cldEnd.set(year, month, day);
                etEnd.setText(MyUtils.getDayText(year, month, day));//结束日期为开始日期加有效年数
            }
        }
    }

    private void clickAddPic() {
        // With storage permission the picker opens at once; otherwise it opens from the watcher's
        // granted callback, and refused() supplies the message resource shown on denial.
        if (PermissionsBbg.hasPerm(_act, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            _act.startActivityForResult(new Intent(_act, ActPicCheck.class), REQUEST_CODE_PIC);
        } else {
            PermissionsBbg.addWatcherPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionsBbg.WatcherPermission() {
                @Override
                public int refused() {
                    return com.seldevan.common.R.string.permission_upload_pic;
                }

                @Override
                public void granted() {
                    _act.startActivityForResult(new Intent(_act, ActPicCheck.class), REQUEST_CODE_PIC);
                }
            });
        }
    }

    /**
     * 点击添加pdf文件
     */
    private void clickAddPdf() {
        // Same permission flow as clickAddPic, using the same message resource on denial.
        if (PermissionsBbg.hasPerm(_act, Manifest.permission.READ_EXTERNAL_STORAGE))
            gotoActPdfSelect();
        else {
            PermissionsBbg.addWatcherPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionsBbg.WatcherPermission() {
                @Override
                public int refused() {
                    return com.seldevan.common.R.string.permission_upload_pic;
                }

                @Override
                public void granted() {
                    gotoActPdfSelect();
                }
            });
        }
    }

    private void gotoActPdfSelect() {
        // Asks the system document picker for a PDF, with broader MIME types as extras so
        // providers that mislabel files still show them.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "application/*", "*/*"});
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try {
            _act.startActivityForResult(intent, REQUEST_CODE_PDF);
        } catch (ActivityNotFoundException e) {
            Intent fallback = new Intent(Intent.ACTION_GET_CONTENT);
            fallback.setType("*/*");
            fallback.addCategory(Intent.CATEGORY_OPENABLE);
            fallback.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            _act.startActivityForResult(fallback, REQUEST_CODE_PDF);
        }
    }

    private Uri resolvePickedUri(Intent data) {
        // Reads the picked URI from getData, then EXTRA_STREAM, then the first ClipData item, and
        // returns null if none has one.
        Uri uri = data.getData();
        if (uri == null) {
            uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
            uri = data.getClipData().getItemAt(0).getUri();
        }
        return uri;
    }

    private void acquireUriReadPermission(Intent data, Uri uri) {
        // Persists only the read and write grants present on the result intent; with no grant
        // flags nothing is attempted.
        if (data == null || uri == null) return;
        int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (flags == 0) return;
        try {
            _act.getContentResolver().takePersistableUriPermission(uri, flags);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * These three checks compare the URI authority with the platform's external-storage, downloads
     * and media document providers.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private InputStream openDocumentUriStream(Uri uri) throws java.io.IOException {
        // Maps document-provider URIs to a readable source when opening the URI directly failed.
        // It returns null for non-document URIs, below KITKAT, or when no mapping applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || !DocumentsContract.isDocumentUri(_act, uri)) {
            return null;
        }
        String docId = DocumentsContract.getDocumentId(uri);
        if (docId == null) return null;
        if (isExternalStorageDocument(uri)) {
            String[] split = docId.split(":");
            // A "primary:" id maps to a path under the external storage root;
            // "primary:Download/a.pdf" becomes that root plus "Download/a.pdf".
            if (split.length >= 2 && "primary".equalsIgnoreCase(split[0])) {
                File file = new File(Environment.getExternalStorageDirectory(), split[1]);
                if (file.exists() && file.isFile()) {
                    return new FileInputStream(file);
                }
            }
        } else if (isDownloadsDocument(uri)) {
            // A "raw:" id carries a path after its four-character prefix; absolute paths are used
            // as given, relative ones are taken from the external storage root.
            if (docId.startsWith("raw:")) {
                String path = docId.substring(4);
                File file = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
                if (file.exists() && file.isFile()) {
                    return new FileInputStream(file);
                }
            }
            try {
                // A numeric id is opened through the public downloads content URI; a non-numeric
                // id ends in a null return.
                Uri publicDownload = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(docId));
                return _act.getContentResolver().openInputStream(publicDownload);
            } catch (NumberFormatException ignored) {
            }
        } else if (isMediaDocument(uri)) {
            // An id such as "image:42" is opened as row 42 of the matching MediaStore table; kinds
            // other than image, video or audio give null.
            String[] split = docId.split(":");
            if (split.length >= 2) {
                Uri mediaUri = null;
                if ("image".equals(split[0])) {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (mediaUri != null) {
                    try {
                        Uri docUri = ContentUris.withAppendedId(mediaUri, Long.parseLong(split[1]));
                        return _act.getContentResolver().openInputStream(docUri);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return null;
    }

    private String queryLegacyFilePath(Uri uri) {
        // Looks up the MediaStore DATA column for content URIs only; any query failure or missing
        // column gives null, and the cursor is closed in all cases.
        if (!"content".equalsIgnoreCase(uri.getScheme())) return null;
        Cursor cursor = null;
        try {
            cursor = _act.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (idx >= 0) {
                    return cursor.getString(idx);
                }
            }
        } catch (Exception e) {
            // 无 _data 列时忽略
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    private InputStream openUriInputStream(Uri uri, Intent data) throws java.io.IOException {
        // Tries sources in a fixed order and returns the first stream that opens: a direct file
        // for file URIs, then the content resolver, the document-provider mapping, a legacy file
        // path, an asset descriptor, a file descriptor, and typed descriptors for PDF and then any
        // type. If all fail it throws FileNotFoundException, which copyPdfToCache catches as an
        // IOException.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            String path = uri.getPath();
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    return new FileInputStream(file);
                }
            }
            // A file URI with no path, or with a missing file, fails at once without trying the
            // content fallbacks.
            throw new FileNotFoundException("file not found: " + uri);
        }
        // The grant is taken before any read, so the later attempts can still read after the
        // picker's transient grant ends.
        acquireUriReadPermission(data, uri);
        ContentResolver resolver = _act.getContentResolver();
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in != null) return in;
        } catch (FileNotFoundException ignored) {
            ignored.printStackTrace();
        }
        InputStream documentIn = openDocumentUriStream(uri);
        if (documentIn != null) return documentIn;
        String legacyPath = queryLegacyFilePath(uri);
        if (legacyPath != null) {
            File file = new File(legacyPath);
            if (file.exists()) {
                return new FileInputStream(file);
            }
        }
        ParcelFileDescriptor pfd = null;
        AssetFileDescriptor afd = null;
        try {
            afd = resolver.openAssetFileDescriptor(uri, "r");
            if (afd != null) return afd.createInputStream();
        } catch (FileNotFoundException ignored) {
        }
        if (afd != null) {
            try {
                afd.close();
            } catch (java.io.IOException ignored) {
            }
        }
        try {
            pfd = resolver.openFileDescriptor(uri, "r");
            if (pfd != null) {
                return new FileInputStream(pfd.getFileDescriptor());
            }
        } catch (FileNotFoundException ignored) {
        }
        if (pfd != null) {
            try {
                pfd.close();
            } catch (java.io.IOException ignored) {
            }
        }
        afd = null;
        try {
            afd = resolver.openTypedAssetFileDescriptor(uri, "application/pdf", null);
            if (afd != null) return afd.createInputStream();
        } catch (FileNotFoundException ignored) {
        }
        if (afd != null) {
            try {
                afd.close();
            } catch (java.io.IOException ignored) {
            }
        }
        afd = null;
        try {
            afd = resolver.openTypedAssetFileDescriptor(uri, "*/*", null);
            if (afd != null) return afd.createInputStream();
        } catch (FileNotFoundException ignored) {
        }
        if (afd != null) {
            try {
                afd.close();
            } catch (java.io.IOException ignored) {
            }
        }
        throw new FileNotFoundException("cannot open uri: " + uri);
    }

    private void clearPdfCacheFile() {
        // Clears the PDF choice together with its copy, so a missing cache file never leaves file
        // pointing at it.
        file = null;
        if (_pdfCacheFile != null) {
            _pdfCacheFile.delete();
            _pdfCacheFile = null;
        }
    }

    /**
     * 选到的文件可能是只读 content://，先拷到应用缓存再上传
     */
    private boolean copyPdfToCache(Uri contentUri, Intent data) {
        // Starts by dropping any earlier copy and choice. The name comes from the URI, or
        // "upload.pdf" when none is known, with characters that are illegal in file names
        // replaced; "a:b.pdf" becomes "cer_<millis>_a_b.pdf" in the cache folder.
        clearPdfCacheFile();
        String name = MyUtils.getFileNameFromUri(_act, contentUri);
        if (name == null || name.length() == 0) name = "upload.pdf";
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        _pdfCacheFile = new File(_act.getCacheDir(), "cer_" + System.currentTimeMillis() + "_" + name);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = openUriInputStream(contentUri, data);
            // The output opens only after the input stream, so an unreadable URI leaves no empty
            // file in the cache.
            out = new FileOutputStream(_pdfCacheFile);
            // Copies in 8192-byte blocks until read returns -1.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            // From here on file points at the cache copy, which is what rqSaveCer uploads and
            // clearPdfCacheFile deletes.
            file = Uri.fromFile(_pdfCacheFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            clearPdfCacheFile();
            Toast.makeText(_act, R.string.t_file_deleted, Toast.LENGTH_SHORT).show();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showPicLoc() {
        WindowManager wm = (WindowManager) _act.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Thumbnails are one fifth of the screen width, and their height keeps the image's aspect
        // ratio: on a 1080-pixel screen a 400x300 image shows at 216 by 216 * 300 / 400 = 162.
        final int widthPic = metrics.widthPixels / 5;
        gvPicAdd.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call decodes the full file again and ignores convertView, so nothing is
                // cached between scrolls.
                Bitmap bitmap = BitmapFactory.decodeFile(_picLocPath[position]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPic, widthPic
                        * bitmap.getHeight() / bitmap.getWidth());
                ImageView iv = new ImageView(_act);
                iv.setLayoutParams(params);
                iv.setImageBitmap(bitmap);
                return iv;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return _picLocPath[position];
            }

            @Override
            public int getCount() {
                return _picLocPath.length;
            }
        });
    }

    /**
     * Told once per successful save. replaceIndex is the position to replace in the owner's list,
     * or -1 to add a new item.
     */
    public interface Callback {
        /**
         * @param cer    证照对象
         * @param replaceIndex 要被替换掉的原对象在列表中的索引，若是新建则是-1
         * @param rqT 类型{@link #RQ_T_CER}/{@link #RQ_T_CONTRACT}/{@link #RQ_T_WORKER}
         */
        void onSuccess(CertificateDOBase cer, byte rqT, int replaceIndex);
    }

    /**
     * Opens a date picker that starts at the calendar's current value, writes the pick into both
     * the calendar and the text field, and, while a duration is set, also fills a linked end field
     * with the same day duration years later.
     */
    private class EtDayOnClickListener implements View.OnClickListener {
        final EditText etDay;
        final Calendar cldDay;
        EditText etEnd;
        Calendar cldEnd;
        int duration;
        EtDayOnClickListener(EditText etDay, Calendar cldDay) {
            this.etDay = etDay;
            this.cldDay = cldDay;
        }
        @Override
        public void onClick(View v) {
            new DatePickerDialog(_act, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The calendar is updated first because getBegin and getEnd read the calendar,
                    // not the text.
                    cldDay.set(year, month, dayOfMonth);
                    etDay.setText(MyUtils.getDayText(year, month, dayOfMonth));
                    if (duration > 0) {
                        // Calendar is lenient by default, so a leap-day begin with a duration
                        // landing in a non-leap year rolls over to the first day of the next
                        // month.
                        cldEnd.set(year + duration, month, dayOfMonth);
                        etEnd.setText(MyUtils.getDayText(cldEnd.get(Calendar.YEAR), cldEnd.get(Calendar.MONTH), cldEnd.get(Calendar.DAY_OF_MONTH)));
                    }
                }
            }, cldDay.get(Calendar.YEAR), cldDay.get(Calendar.MONTH),
                    cldDay.get(Calendar.DAY_OF_MONTH)).show();
        }
        /**
         * 复位以防下一次不同的时效
         */
        void reset() {
            duration = 0;
        }

        /**
         * 设置按有效年数联动的结束日期
         */
        void set(EditText etEnd, Calendar cldEnd, int duration) {
            this.etEnd = etEnd;
            this.cldEnd = cldEnd;
            this.duration = duration;
        }
    }
}
