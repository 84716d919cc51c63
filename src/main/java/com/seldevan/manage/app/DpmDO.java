/*
 * Models a node in an organization tree whose children (dpms) are nested DpmDO nodes or ShopDO
 * leaves, loaded lazily from the server and then cached. rqGetRenters loads one level, while
 * rqGetAllOrgs loads the whole subtree recursively. Both look up shops in the MainDO singleton by
 * id and register new ones, so one shop object is shared. rqSupplier fetches and caches a supplier
 * list ordered by cooperation start time. The supplier-check and supplier-address flags spread to
 * loaded child nodes, and getCanteenIds collects the ids of the nodes just above the shops.
 */
package com.seldevan.manage.app;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.ct.supply.out.SupplierOutDO;
import com.seldevan.manage.hr.BeanWorker;
import com.seldevan.shop.ShopDO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DpmDO extends DpmDOInBase {
	/**
	 * Child list; stays null until setDpms, rqGetRenters or rqGetAllOrgs assigns it.
	 */
	private List<DpmDOInBase> dpms;
	private ArrayList<SupplierOutDO> suppliers;
	/**
	 * Set by setRqSupplierCheck and cleared by rqSupplier when a supplier unknown to MainDO turns
	 * up.
	 */
	private boolean hasRqSupplierCheck;
	private byte type;
	private boolean hasRqSupplierAddr;
	private boolean isGotAllShops;
	private boolean isMain;

	/**
	 * Only this package-private constructor marks the node as main; every other constructor leaves
	 * isMain false.
	 */
	DpmDO(long id, byte type) {
		super(id);
		this.type = type;
		isMain = true;
	}
	
	public DpmDO(long id, String namePre, String name, String tel, byte type) {
		super(id, namePre, name, tel);
		this.type = type;
	}
	
	public DpmDO(long didB, String namePre, String account, String capName,
			String orgName, String tel, byte type) {
		this(didB, namePre, orgName, tel, type);
		setCap(new BeanWorker(account, capName, tel));
	}

	public DpmDO(DpmDO dpmFather, JSONObject jo) {
		super(dpmFather, jo);
		type = BbgJSONUtil.getByte(jo, "type", (byte) 0);
	}

	public final boolean isMain() {
		return isMain;
	}

	/**
	 * On a repeat call, the callback fires at once with null. Otherwise it fires only after a
	 * successful response, and it is never called when the response is not a success.
	 */
	public void rqGetAllOrgs(final CallbackBbg callback) {
		if (isGotAllShops) {
			callback.suc(null);
		} else {
			NetBbg.getBbgUi(new NetBbg.GetBbg() {
				
				@Override
				public void response(JSONObject jo) {
					if (NetBbg.isSuc(jo)) {
						JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
						// The loaded flag is set even when "data" is missing, so later calls skip
						// the request.
						isGotAllShops = true;
						if (ja != null) {
							parseRs(MainDO.getIns(), DpmDO.this, ja);
						}
						callback.suc(null);
					}
				}
	
				// An entry with an "orgs" array becomes a DpmDO and is parsed recursively; an
				// entry without one becomes a shop leaf. An existing MainDO shop is reused by id;
				// otherwise a new one is created with this node's full name as its prefix.
				private void parseRs(MainDO mainDO, DpmDO dpmDO, JSONArray ja) {
					int len = ja.length();
					List<DpmDOInBase> dpmChildren = new ArrayList<DpmDOInBase>(len);
					dpmDO.setDpms(dpmChildren);
					for (int i = 0; i < len; i++) {
						JSONObject jo = BbgJSONUtil.getJSONObjectAt(ja, i);
						JSONArray jaChild = BbgJSONUtil.getJSONArray(jo, "orgs");
						if (jaChild == null) {
							long sid = BbgJSONUtil.getLong(jo, "id", 0);
							ShopDO shop = mainDO.getShop(sid);
							if (shop == null) {
								shop = new ShopDO(sid, dpmDO.getNameFull(),
										BbgJSONUtil.getString(jo, "name"), null);
								mainDO.addShop(shop);
							}
							dpmChildren.add(shop);
						} else {
							DpmDO dpmChild = new DpmDO(dpmDO, jo);
							parseRs(mainDO, dpmChild, jaChild);
							dpmChildren.add(dpmChild);
						}
					}
				}
	
				@Override
				public StringBuilder urlPathAndData() {
					return new StringBuilder("org/getAllRenter")
					.append("?id=").append(getId());
				}
			});
		}
	}
	
	/**
	 * Returns the cached list unless none exists yet or isRefresh forces a new request, which then
	 * replaces the cache.
	 */
	public void rqSupplier(final boolean isRefresh, final CallbackBbg callback) {
		if (suppliers == null || isRefresh) {
			NetBbg.getBbgUi(new NetBbg.GetBbg() {
				
				@Override
				public void response(JSONObject jo) {
					if (NetBbg.isSuc(jo)) {
						MainDO main = MainDO.getIns();
						jo = BbgJSONUtil.getJSONObject(jo, "data");
						// The "shop" array is required here; "chain" below is optional.
						JSONArray ja = BbgJSONUtil.getJSONArray(jo, "shop");
						
						int len = ja.length();
						suppliers = new ArrayList<SupplierOutDO>(len);
						int i = 0;
						for (; i < len; i++) {
							JSONObject joSupplier = BbgJSONUtil.getJSONObjectAt(ja, i);
							long sid = BbgJSONUtil.getLong(joSupplier, "id", 0);
							SupplierOutDO supplier = main.getSupplierOut(sid);
							if (supplier == null) {
								supplier = new SupplierOutDO(joSupplier);
								supplier.setSids(joSupplier);
								hasRqSupplierCheck = false;
								main.addSupplierOut(supplier);
							} 
							// Known suppliers get their sids refreshed from the new JSON; new ones
							// pass through setSids twice, which yields the same data.
							supplier.setSids(joSupplier);
							addToSuppliers(suppliers, supplier);
						}
						
						// Chain entries are always new objects and are not registered with MainDO.
						ja = BbgJSONUtil.getJSONArray(jo, "chain");
						if (ja != null) {
							len = ja.length();
							SupplierOutDO supplier;
							for (i = 0; i < len; i++) {
								JSONObject joSupplier = BbgJSONUtil.getJSONObjectAt(ja, i);
								supplier = new SupplierOutDO(joSupplier);
								addToSuppliers(suppliers, supplier);
								supplier.setSids(joSupplier);
							}
						}
						
						callback.suc(suppliers);
					}
				}
	
				@Override
				public StringBuilder urlPathAndData() {
					return new StringBuilder("org/getSuppliersManage")
					.append("?id=").append(getId())
					.append("&buyFrom=15");
				}
				
				// Keeps the list in descending getTimeCoopBegin order by inserting before the
				// first smaller entry. For example, with [30, 10], adding 20 goes to index 1,
				// giving [30, 20, 10]. An equal value lands after the existing equal entries.
				private void addToSuppliers(ArrayList<SupplierOutDO> suppliers, 
						SupplierOutDO supplier) {
					long timeCoopBegin = supplier.getTimeCoopBegin();
					int len = suppliers.size();
					for (int i = 0; i < len; i++) {
						if (suppliers.get(i).getTimeCoopBegin() < timeCoopBegin) {
							suppliers.add(i, supplier);
							return;
						}
					}
					suppliers.add(supplier);
				}
			});
		} else {
			callback.suc(suppliers);
		}
	}

	public final boolean hasRqSupplierCheck() {
		return hasRqSupplierCheck;
	}

	/**
	 * Recurses through loaded DpmDO children, so every loaded descendant gets the flag; shop
	 * leaves are skipped.
	 */
	public final void setRqSupplierCheck() {
		hasRqSupplierCheck = true;
		setSupplierCheckChildren();
	}

	private void setSupplierCheckChildren() {
		if (dpms != null) {
			DpmDOInBase dpm;
			for (int i = 0, len = dpms.size(); i < len; i++) {
				dpm = dpms.get(i);
				if (dpm instanceof DpmDO) {
					((DpmDO) dpm).setRqSupplierCheck();
				}
			}
		}
	}

	/**
	 * The ids are gathered with a leading comma that substring(1) drops; for example, nodes 5 and
	 * 7 give ",5,7", which becomes "5,7".
	 */
	public final String getCanteenIds() {
		StringBuilder sbRs = new StringBuilder();
		appendCanteenId(sbRs, this);
		return sbRs.length() > 0 ? sbRs.substring(1).toString() : "";
	}

	private void appendCanteenId(StringBuilder sbRs, DpmDO dpmDO) {
		List<DpmDOInBase> dpms = dpmDO.dpms;
		// A node whose child list is empty, or whose first child is a ShopDO, contributes its own
		// id; any other node recurses into its DpmDO children. Each visited node's dpms must
		// already be loaded, because a null list throws NullPointerException.
		if (!dpms.isEmpty() && !(dpms.get(0) instanceof ShopDO)) {
			DpmDOInBase dpmTmp;
			for (int i = 0, len = dpms.size(); i < len; i++) {
				dpmTmp = dpms.get(i);
				if (dpmTmp instanceof DpmDO) {
					appendCanteenId(sbRs, (DpmDO) dpmTmp);
				}
			}
		} else {
			sbRs.append(",").append(dpmDO.getId());
		}
	}

	public final boolean hasRqSupplierAddr() {
		return hasRqSupplierAddr;
	}

	public final void setRqSupplierAddr() {
		hasRqSupplierAddr = true;
		setSupplierAddrChildren();
	}

	private void setSupplierAddrChildren() {
		if (dpms != null) {
			DpmDOInBase dpm;
			for (int i = 0, len = dpms.size(); i < len; i++) {
				dpm = dpms.get(i);
				if (dpm instanceof DpmDO) {
					((DpmDO) dpm).setRqSupplierAddr();
				}
			}
		}
	}

	@Override
	public final byte getType() {
		return type;
	}

	public final List<DpmDOInBase> getDpms() {
		return dpms;
	}

	public final void setDpms(List<DpmDOInBase> dpms) {
		this.dpms = dpms;
	}
	
	/**
	 * posi is a path of indices: every entry except the last selects a child that must be a DpmDO,
	 * and the last selects the returned element. For example, {2, 0} returns child 0 of child 2.
	 */
	public final DpmDOInBase getDpm(int[] posi) {
		List<DpmDOInBase> dpms = this.dpms;
		int i = 0, len = posi.length - 1;
		for (; i < len; i++) {
			dpms = ((DpmDO) dpms.get(posi[i])).getDpms();
		}
		return dpms.get(posi[i]);
	}

	/**
	 * Loads and caches one level of children: type 1 entries become shops, reused or registered
	 * through MainDO, and every other type becomes a DpmDO. The list is assigned to the field
	 * before it is filled.
	 */
	public void rqGetRenters(final CallbackBbg callback) {
		if (dpms != null) {
			callback.suc(dpms);
		} else {
			NetBbg.getBbgUi(new NetBbg.GetBbg() {
				
				@Override
				public void response(JSONObject jo) {
					if (NetBbg.isSuc(jo)) {
						JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
						int len = ja.length();
						JSONObject jsonObjectAt;
						byte type;
						MainDO mainDO = MainDO.getIns();
						List<DpmDOInBase> dpms = new ArrayList<DpmDOInBase>(len);
						DpmDO.this.dpms = dpms;
						for (int i = 0; i < len; i++) {
							jsonObjectAt = BbgJSONUtil.getJSONObjectAt(ja, i);
							type = (byte) BbgJSONUtil.getInt(jsonObjectAt, "type", 0);
							switch (type) {
							case 1:
								long sid = BbgJSONUtil.getLong(jsonObjectAt, "id", 0);
								ShopDO shop = mainDO.getShop(sid);
								if (shop == null) {
									shop = new ShopDO(DpmDO.this, jsonObjectAt);
									mainDO.addShop(shop);
								}
								dpms.add(shop);
								break;
							default:
								dpms.add(new DpmDO(DpmDO.this, jsonObjectAt));
								break;
							}
						}
						callback.suc(dpms);
					}
				}

				@Override
				public StringBuilder urlPathAndData() {
					return new StringBuilder("org/getRenters")
					.append("?id=").append(getId());
				}
			});
		}
	}
}
