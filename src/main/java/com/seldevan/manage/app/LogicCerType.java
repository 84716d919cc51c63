/*
 * Lazily created singleton that caches two lists of certificate types fetched from the server: the
 * JSON array under "1" becomes types, and the array under "2" becomes userTypes. getCerType
 * fetches once and reports completion with null. Lookups by id need that fetch to have succeeded
 * first, because they scan the lists. An id that is not found yields a new placeholder TypeDO
 * named from a localized unknown-type text followed by the id.
 */
package com.seldevan.manage.app;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogicCerType {
	private static LogicCerType ins;
	private List<TypeDO> types;
	private List<TypeDO> userTypes;
	
	public final List<TypeDO> getTypes() {
		return types;
	}
	
	final List<TypeDO> getUserTypes() {
		return userTypes;
	}
	
	public TypeDO getUserType(byte type) {
		return getType(userTypes, type);
	}
	
	public TypeDO getType(byte type) {
		return getType(types, type);
	}
	
	/**
	 * Linear scan by id; a miss returns a fresh placeholder each call and nothing is cached.
	 */
	TypeDO getType(List<TypeDO> types, byte type) {
		for (int i = 0, len = types.size(); i < len; i++) {
			if (types.get(i).getId() == type) {
				return types.get(i);
			}
		}
		return new TypeDO(type);
	}
	
	public void getCerType(final CallbackBbg callback) {
		if (types != null) {
			// Already loaded, so completion is reported at once without a new request.
			callback.suc(null);
		} else {
			NetBbg.getTextUi(new NetBbg.GetText() {
				
				@Override
				public void response(String rs) {
					try {
						JSONObject jo = new JSONObject(rs);
						types = getTypes(jo.getJSONArray("1"));
						userTypes = getTypes(jo.getJSONArray("2"));
						callback.suc(null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public String ipAndPathAndData() {
					return new StringBuilder(NetBbg.getIpStandard()).append("cerGet?rqT=3").toString();
				}
				
				private List<TypeDO> getTypes(JSONArray ja) {
					int len = ja.length();
					List<TypeDO> types = new ArrayList<TypeDO>(len);
					JSONObject jo;
					for (int i = 0; i < len; i++) {
						jo = BbgJSONUtil.getJSONObjectAt(ja, i);
						types.add(new TypeDO(jo));
					}
					return types;
				}
			});
		}
	}

	public static LogicCerType getIns() {
		if (ins == null) {
			ins = new LogicCerType();
		}
		return ins;
	}

	public class TypeDO {
		private byte id;
		private String name;
		
		TypeDO(JSONObject jo) {
			id = (byte) BbgJSONUtil.getInt(jo, "id", 0);
			name = BbgJSONUtil.getString(jo, "name");
		}
		
		TypeDO(byte id) {
			// The placeholder name is the unknown-type text with the id appended; for example, id
			// 9 gives that text followed by "9".
			name = new StringBuilder(MyUtils.getString(R.string.unknown_cer_type)).append(id).toString();
			this.id = id;
		}

		public final byte getId() {
			return id;
		}

		public final String getName() {
			return name;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
}
