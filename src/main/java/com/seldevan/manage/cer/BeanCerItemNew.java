/*
 * Parses one node of a certificate tree from JSON: a party with contact fields, its workers,
 * certificates, contracts and own goods, plus nested supplier and factory nodes of the same class.
 * Each constructor fills every list, using an empty one when the array is missing, so the list
 * getters do not return null after construction. Certificate types are resolved through the
 * LogicCertificate passed in, which is handed down to every worker and child node.
 */
package com.seldevan.manage.cer;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.ct.supply.out.ContractDO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BeanCerItemNew {

	private long id;
	private String name;
	private String tel;
	private String dpmNo;
	private String addr;
	private byte type;
	private int ctg;
	private List<BeanCerItemWorker> workers;
	private List<CertificateDO> cers;
	private List<ContractDO> contracts;
	private List<BeanCerItemGoods> goodsesSelf;
	private List<BeanCerItemNew> goodsesSupplier;
	private List<BeanCerItemNew> goodsesFactory;

	/**
	 * Used for top-level and child nodes: the node's own parsed type is what parseGoodsSelf passes
	 * to each goods entry as its default status.
	 */
	BeanCerItemNew(JSONObject jo, LogicCertificate logic) {
		this.id = BbgJSONUtil.getLong(jo, "id", 0L);
		this.name = BbgJSONUtil.getString(jo, "name");
		this.tel = BbgJSONUtil.getString(jo, "tel");
		this.dpmNo = BbgJSONUtil.getString(jo, "dpmNo");
		this.addr = BbgJSONUtil.getString(jo, "addr");
		// The int is cast to byte, so only its low eight bits are kept.
		this.type = (byte) BbgJSONUtil.getInt(jo, "type", 0);
		this.ctg = BbgJSONUtil.getInt(jo, "ctg", 0);
		parseWorkers(BbgJSONUtil.getJSONArray(jo, "workers"), logic);
		parseCers(BbgJSONUtil.getJSONArray(jo, "cers"), logic);
		parseContracts(BbgJSONUtil.getJSONArray(jo, "contracts"));
		parseGoodsSelf(BbgJSONUtil.getJSONArray(jo, "goodsesSelf"));
		this.goodsesSupplier = parseChildren(BbgJSONUtil.getJSONArray(jo, "goodsesSupplier"), logic);
		this.goodsesFactory = parseChildren(BbgJSONUtil.getJSONArray(jo, "goodsesFactory"), logic);
	}

	/**
	 * Same parse as the two-argument constructor except that its own goods default to stInGoods.
	 * Nested supplier and factory nodes still use the two-argument form, so they default to their
	 * own type.
	 */
	BeanCerItemNew(JSONObject jo, LogicCertificate logic, byte stInGoods) {
		this.id = BbgJSONUtil.getLong(jo, "id", 0L);
		this.name = BbgJSONUtil.getString(jo, "name");
		this.tel = BbgJSONUtil.getString(jo, "tel");
		this.dpmNo = BbgJSONUtil.getString(jo, "dpmNo");
		this.addr = BbgJSONUtil.getString(jo, "addr");
		this.type = (byte) BbgJSONUtil.getInt(jo, "type", 0);
		this.ctg = BbgJSONUtil.getInt(jo, "ctg", 0);
		parseWorkers(BbgJSONUtil.getJSONArray(jo, "workers"), logic);
		parseCers(BbgJSONUtil.getJSONArray(jo, "cers"), logic);
		parseContracts(BbgJSONUtil.getJSONArray(jo, "contracts"));
		// type holds stInGoods only while parseGoodsSelf reads it as the default status.
		this.type = stInGoods;
		parseGoodsSelf(BbgJSONUtil.getJSONArray(jo, "goodsesSelf"));
		// Restores the parsed type after goods parsing, so getType reports the JSON value, not
		// stInGoods.
		this.type = (byte) BbgJSONUtil.getInt(jo, "type", 0);
		this.goodsesSupplier = parseChildren(BbgJSONUtil.getJSONArray(jo, "goodsesSupplier"), logic);
		this.goodsesFactory = parseChildren(BbgJSONUtil.getJSONArray(jo, "goodsesFactory"), logic);
	}

	private void parseWorkers(JSONArray ja, LogicCertificate logic) {
		if (ja == null) {
			this.workers = new ArrayList<BeanCerItemWorker>(0);
		} else {
			final int len = ja.length();
			this.workers = new ArrayList<BeanCerItemWorker>(len);
			for (int i = 0; i < len; ++i) {
				this.workers.add(new BeanCerItemWorker(BbgJSONUtil.getJSONObjectAt(ja, i), logic));
			}
		}
	}

	private void parseCers(JSONArray ja, LogicCertificate logic) {
		if (ja == null) {
			this.cers = new ArrayList<CertificateDO>(0);
		} else {
			final int len = ja.length();
			this.cers = new ArrayList<CertificateDO>(len);
			// The type list is fetched once, and each certificate's "type" byte is matched in it
			// through logic.getType.
			final List<CertificateTypeDO> types = logic.getTypes();
			for (int i = 0; i < len; ++i) {
				JSONObject joCer = BbgJSONUtil.getJSONObjectAt(ja, i);
				this.cers.add(new CertificateDO(joCer, logic.getType(types, (byte) BbgJSONUtil.getInt(joCer, "type", 0))));
			}
		}
	}

	private void parseContracts(JSONArray ja) {
		if (ja == null) {
			this.contracts = new ArrayList<ContractDO>(0);
		} else {
			final int len = ja.length();
			this.contracts = new ArrayList<ContractDO>(len);
			for (int i = 0; i < len; ++i) {
				this.contracts.add(new ContractDO(BbgJSONUtil.getJSONObjectAt(ja, i)));
			}
		}
	}

	private void parseGoodsSelf(JSONArray ja) {
		if (ja == null) {
			this.goodsesSelf = new ArrayList<BeanCerItemGoods>(0);
		} else {
			final int len = ja.length();
			this.goodsesSelf = new ArrayList<BeanCerItemGoods>(len);
			for (int i = 0; i < len; ++i) {
				// this.type must already hold the intended default status, which is why both
				// constructors set type before calling this.
				this.goodsesSelf.add(new BeanCerItemGoods(BbgJSONUtil.getJSONObjectAt(ja, i), this.type));
			}
		}
	}

	/**
	 * Recursive: each child is a full two-argument BeanCerItemNew, so nesting depth follows the
	 * JSON, and a null array yields an empty list.
	 */
	private static List<BeanCerItemNew> parseChildren(JSONArray ja, LogicCertificate logic) {
		final List<BeanCerItemNew> list;
		if (ja == null) {
			list = new ArrayList<BeanCerItemNew>(0);
		} else {
			final int len = ja.length();
			list = new ArrayList<BeanCerItemNew>(len);
			for (int i = 0; i < len; ++i) {
				list.add(new BeanCerItemNew(BbgJSONUtil.getJSONObjectAt(ja, i), logic));
			}
		}
		return list;
	}

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getTel() {
		return tel;
	}

	public final void setTel(String tel) {
		this.tel = tel;
	}

	public final String getDpmNo() {
		return dpmNo;
	}

	public final void setDpmNo(String dpmNo) {
		this.dpmNo = dpmNo;
	}

	public final String getAddr() {
		return addr;
	}

	public final void setAddr(String addr) {
		this.addr = addr;
	}

	public final byte getType() {
		return type;
	}

	public final void setType(byte type) {
		this.type = type;
	}

	public final int getCtg() {
		return ctg;
	}

	public final void setCtg(int ctg) {
		this.ctg = ctg;
	}

	/**
	 * The list getters return the internal lists themselves, so changes made through them alter
	 * this item.
	 */
	public final List<BeanCerItemWorker> getWorkers() {
		return workers;
	}

	public final List<CertificateDO> getCers() {
		return cers;
	}

	public final List<ContractDO> getContracts() {
		return contracts;
	}

	public final List<BeanCerItemGoods> getGoodsesSelf() {
		return goodsesSelf;
	}

	public final List<BeanCerItemNew> getGoodsesSupplier() {
		return goodsesSupplier;
	}

	public final List<BeanCerItemNew> getGoodsesFactory() {
		return goodsesFactory;
	}
}
