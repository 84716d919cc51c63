/*
 * Adds a type code and a display name to the dates held by CertificateDOBase. It is built either
 * from a CertificateTypeDO, which is also kept, or from a LogicCerType.TypeDO, which supplies only
 * the id and name. Without a type, the code stays 0 and matches no CerType constant, and getName
 * returns an empty string.
 */
package com.seldevan.manage.cer;

import android.util.Log;

import com.seldevan.manage.app.LogicCerType;

import org.json.JSONObject;

public final class CertificateDO extends CertificateDOBase {
	private CertificateTypeDO typeDO;
	private byte type;
	private String name;

	public CertificateDO(CertificateTypeDO type, int begin, int end) {
		super(begin, end);
		setType(type);
	}

	public CertificateDO(JSONObject jo, CertificateTypeDO type) {
		super(jo);
		setType(type);
	}

	public CertificateDO(JSONObject jo, LogicCerType.TypeDO type) {
		super(jo);
		// A null type is logged with the raw JSON and leaves type and name unset; typeDO is never
		// set on this path.
		if (type == null) {
			Log.e(CertificateDO.class.getSimpleName(), jo.toString());
			return;
		}
		name = type.getName();
		this.type = type.getId();
	}

	private void setType(CertificateTypeDO type) {
		typeDO = type;
		if (type != null) {
			name = type.getName();
			this.type = type.getId();
		}
	}

	final byte getType() {
		return type;
	}

	final CertificateTypeDO getTypeDO() {
		return typeDO;
	}

	@Override
	public final String getName() {
		return name != null ? name : "";
	}
}
