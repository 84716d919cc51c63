/*
 * Holds two lists of certificate types, organisation types and user types, fetched once from the
 * server and then looked up by byte id. The instance is a lazily created singleton, so the lists
 * are shared by every caller after the first successful load. Callers must go through
 * ensureTypesLoaded before relying on the lists, since both stay null until its response arrives.
 * Owner id and display name come from the current main account, preferring the department's full
 * name when a department is set.
 */
package com.seldevan.manage.cer;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.ct.supply.out.ContractDO;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.MainDO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogicCertificate implements ICertificates {
    /**
     * Created on the first getIns call and reused afterwards.
     */
    private static LogicCertificate ins;
    /**
     * Null until ensureTypesLoaded parses a response; non-null types is what ensureTypesLoaded
     * treats as already loaded.
     */
    private List<CertificateTypeDO> types;
    private List<CertificateTypeDO> userTypes;

    final List<CertificateTypeDO> getTypes() {
        return types;
    }

    final List<CertificateTypeDO> getUserTypes() {
        return userTypes;
    }

    @Override
    public long getCerOwnerId() {
        return MainDO.getIns().getId();
    }

    @Override
    public String getName() {
        DpmDO dpm = MainDO.getIns().getDpm();
        return dpm != null ? dpm.getNameFull() : MainDO.getIns().getName();
    }

    @Override
    public List<CertificateDO> getCers() {
        return null;
    }

    @Override
    public List<ContractDO> getContracts() {
        return null;
    }

    public CertificateTypeDO getUserType(byte type) {
        return getType(userTypes, type);
    }

    public String getOrgTypeName(byte typeCer) {
        final CertificateTypeDO t = getType(types, typeCer);
        return t != null ? t.getName() : "";
    }

    public String getUserTypeName(byte typeCer) {
        final CertificateTypeDO t = getUserType(typeCer);
        return t != null ? t.getName() : "";
    }

    /**
     * The callback runs exactly once: immediately if types is already set, otherwise after the
     * response. On a JSON error it still runs, and types or userTypes may then be null.
     */
    public void ensureTypesLoaded(final CallbackBbg callback) {
        if (types != null) {
            callback.suc(null);
            return;
        }
        NetBbg.getTextUi(new NetBbg.GetText() {
            @Override
            public void response(String rs) {
                try {
                    JSONObject jo = new JSONObject(rs);
                    // Key "1" fills the organisation types and key "2" fills the user types. If
                    // "2" fails after "1" succeeded, types is set but userTypes stays null.
                    types = parseTypes(jo.getJSONArray("1"));
                    userTypes = parseTypes(jo.getJSONArray("2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.suc(null);
            }

            @Override
            public String ipAndPathAndData() {
                // Request URL is the standard host prefix plus the fixed query that asks for type
                // lists.
                return new StringBuilder(NetBbg.getIpStandard()).append("cerGet?rqT=3").toString();
            }
        });
    }

    private List<CertificateTypeDO> parseTypes(JSONArray ja) {
        final int len = ja.length();
        List<CertificateTypeDO> list = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            list.add(new CertificateTypeDO(BbgJSONUtil.getJSONObjectAt(ja, i)));
        }
        // A default-constructed entry is appended after the parsed ones, so a response array of 3
        // yields a list of 4.
        list.add(new CertificateTypeDO());
        return list;
    }

    /**
     * Does a linear scan by id and returns the first match. If the list is null or has no match,
     * it returns a new entry built from the requested id and an empty string, so it never returns
     * null.
     */
    CertificateTypeDO getType(List<CertificateTypeDO> typeList, byte type) {
        if (typeList != null) {
            final int len = typeList.size();
            for (int i = 0; i < len; i++) {
                if (typeList.get(i).getId() == type) {
                    return typeList.get(i);
                }
            }
        }
        return new CertificateTypeDO(type, "");
    }

    private LogicCertificate() {
    }

    public static LogicCertificate getIns() {
        if (ins == null) {
            ins = new LogicCertificate();
        }
        return ins;
    }
}
