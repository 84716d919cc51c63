/*
 * Parses one worker from JSON into id, name, tel and a list of certificates whose types are
 * resolved against logic.getUserTypes(), not the getTypes() list BeanCerItemNew uses.
 */
package com.seldevan.manage.cer;

import com.seldevan.common.util.BbgJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BeanCerItemWorker {

	private long id;
	private String name;
	private String tel;
	private List<CertificateDO> cers;

	BeanCerItemWorker(JSONObject jo, LogicCertificate logic) {
		this.id = BbgJSONUtil.getLong(jo, "id", 0L);
		this.name = BbgJSONUtil.getString(jo, "name");
		this.tel = BbgJSONUtil.getString(jo, "tel");
		// A missing "cers" array gives an empty list, so getCers does not return null; each
		// entry's "type" is cast to byte before lookup.
		JSONArray ja = BbgJSONUtil.getJSONArray(jo, "cers");
		if (ja == null) {
			this.cers = new ArrayList<CertificateDO>(0);
		} else {
			final int len = ja.length();
			this.cers = new ArrayList<CertificateDO>(len);
			final List<CertificateTypeDO> userTypes = logic.getUserTypes();
			for (int i = 0; i < len; ++i) {
				JSONObject joCer = BbgJSONUtil.getJSONObjectAt(ja, i);
				this.cers.add(new CertificateDO(joCer, logic.getType(userTypes, (byte) BbgJSONUtil.getInt(joCer, "type", 0))));
			}
		}
	}

	public final long getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final String getTel() {
		return tel;
	}

	public final List<CertificateDO> getCers() {
		return cers;
	}
}
