/*
 * Holds one employee's ids, account, name, phone, job, perm and mark, filled from explicit
 * arguments or from differently keyed JSON depending on the constructor or factory used. Package
 * code can complete a partial instance later: setRsAdd fills ids and mark, setDetail fills account
 * and perm, and hasDetail reports whether the account part is present. As an ICertificates it
 * exposes its certificate list with the uid as owner id.
 */
package com.seldevan.manage.hr;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.ct.supply.out.ContractDO;
import com.seldevan.manage.cer.CertificateDO;
import com.seldevan.manage.cer.ICertificates;
import com.vellerix.manage.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 功能：员工对象
 */
public final class BeanWorker implements Job,
        ICertificates {

    /** 员工Id */
    private long id;
    /** 员工Uid */
    private long uid;
    /** 账号 */
    private String account;
    /** 姓名 */
    private String name;
    /** 电话 */
    private String tel;
    /** 职位 */
    private int job;
    /**
     * Permission value, written only by setDetail (0 when the key is absent) or setPerm.
     */
    private int perm;
    /**
     * Mark value, read from the "mark" key with default 0 by the JSON constructor and by setRsAdd.
     */
    private int mark;
    /** 资质证明图片 */
    private List<CertificateDO> cers;

    /**
     * 私有，静态方法{@code getInsCap(JSONObject, String)}使用
     */
    private BeanWorker() {
    }

    /**
     * @param uid 员工的uid
     * @param name 员工真实姓名
     * @param cers 员工相关证明图片
     */
    public BeanWorker(long uid, String name, List<CertificateDO> cers) {
        this.uid = uid;
        this.name = name;
        this.cers = cers;
    }

    /**
     * 从JSON中读取id、uid、姓名、电话、mark和职位
     *
     * @param jo
     */
    public BeanWorker(JSONObject jo) {
        // Numeric keys fall back to 0 when absent, so a record without "job" ends up with
        // JOB_OWNER (0); account stays null, so hasDetail is false.
        this.id = BbgJSONUtil.getLong(jo, "id", 0L);
        this.uid = BbgJSONUtil.getLong(jo, "uid", 0L);
        this.name = BbgJSONUtil.getString(jo, "name");
        this.tel = BbgJSONUtil.getString(jo, "tel");

        this.mark = BbgJSONUtil.getInt(jo, "mark", 0);
        this.job = BbgJSONUtil.getInt(jo, "job", 0);
    }

    /**
     * @param jo
     * @param uid 员工uid
     */
    BeanWorker(JSONObject jo,
               Long uid) {
        // Auto-unboxing the Long into the primitive field means a null uid throws
        // NullPointerException; id, job, mark and account keep their defaults.
        this.uid = uid;
        this.name = BbgJSONUtil.getString(jo, "name");
        this.tel = BbgJSONUtil.getString(jo, "tel");
    }

    /**
     * @param uid 员工uid
     * @param account 员工账号
     * @param name 员工姓名
     * @param tel 员工电话号码
     */
    BeanWorker(long uid,
               String account,
               String name,
               String tel) {
        this.uid = uid;
        this.account = account;
        this.name = name;
        this.tel = tel;
    }

    /**
     * @param account 员工账号
     * @param name 员工姓名
     * @param tel 员工电话号码
     */
    public BeanWorker(String account,
                      String name,
                      String tel) {
        this.account = account;
        this.name = name;
        this.tel = tel;
    }

    /**
     * 生成工长对象
     * 
     * @param jo
     * @param tel
     * @return
     */
    public static BeanWorker getInsCap(JSONObject jo,
                                              String tel) {
        BeanWorker worker = new BeanWorker();
        // A foreman record uses other keys: id comes from "wid" and name from "cap", while the
        // phone comes from the caller, not the JSON.
        worker.id = BbgJSONUtil.getLong(jo, "wid", 0l);
        worker.account = BbgJSONUtil.getString(jo, "account");
        worker.name = BbgJSONUtil.getString(jo, "cap");
        worker.tel = tel;
        return worker;
    }

    Long getId() {
        return this.id;
    }

    void setRsAdd(JSONObject jo) {
        this.id = BbgJSONUtil.getLong(jo, "id");
        this.uid = BbgJSONUtil.getLong(jo, "uid");
        this.mark = BbgJSONUtil.getInt(jo, "mark", 0);
    }

    void setDetail(JSONObject jo) {
        this.account = BbgJSONUtil.getString(jo, "account");
        this.perm = BbgJSONUtil.getInt(jo, "perm", 0);
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    /**
     * True once account has been set by an account-taking constructor, getInsCap, setAccount or
     * setDetail; JSON and uid-based instances report false until then.
     */
    boolean hasDetail() {
        return this.account != null;
    }

    public long getUid() {
        return this.uid;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getTel() {
        return this.tel;
    }

    int getJob() {
        return job;
    }

    void setJob(int job) {
        this.job = job;
    }

    /**
     * Only JOB_CAP and JOB_WORKER have their own labels; JOB_OWNER and any unknown code map to the
     * shared empty string, e.g. getJobResid(2) gives hr_job_worker and getJobResid(0) gives the
     * empty resource.
     */
    static final int getJobResid(int job) {
        int resid;
        switch (job) {
            case Job.JOB_CAP:
                resid = R.string.hr_job_cap;
                break;
            case Job.JOB_WORKER:
                resid = R.string.hr_job_worker;
                break;
            default:
                resid = com.seldevan.common.R.string.empty;
                break;
        }
        return resid;
    }

    final int getPerm() {
        return perm;
    }

    final void setPerm(int perm) {
        this.perm = perm;
    }

    public int getMark() {
        return mark;
    }

    @Override
    public final List<CertificateDO> getCers() {
        return this.cers;
    }

    /**
     * Certificates are keyed by uid, not by the id field, so lookups need the uid to have been
     * set.
     */
    @Override
    public long getCerOwnerId() {
        return uid;
    }

    @Override
    public List<ContractDO> getContracts() {
        return null;
    }

    public void setCers(List<CertificateDO> cers) {
        this.cers = cers;
    }

    @Override
    public String toString() {
        return name;
    }
}
