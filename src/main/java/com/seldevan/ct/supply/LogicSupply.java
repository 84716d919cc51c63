/*
 * A lazily created singleton that holds four supplier lists. setSuppliers sets all four together
 * and marks them initialised. A login watcher registered in the constructor clears that mark on
 * every login, and isSuppliersInited then reports false until setSuppliers runs again. addSupplier
 * files a new supplier into one of the first three lists by its type code.
 */
package com.seldevan.ct.supply;

import com.seldevan.common.util.MainDOBase;
import com.seldevan.manage.app.MainDO;

import java.util.List;

public final class LogicSupply {
	private static LogicSupply ins;
	private List<SupplierInDO> stores, inners, outers, storeLows;
	private boolean isSuppliersInited;
	
	final boolean isSuppliersInited() {
		return isSuppliersInited;
	}

	public final void setSuppliers(List<SupplierInDO> stores,
			List<SupplierInDO> inners, List<SupplierInDO> outers,
			List<SupplierInDO> storeLows) {
		this.stores = stores;
		this.inners = inners;
		this.outers = outers;
		this.storeLows = storeLows;
		isSuppliersInited = true;
	}

	public final List<SupplierInDO> getStores() {
		return stores;
	}

	public final List<SupplierInDO> getInners() {
		return inners;
	}

	public final List<SupplierInDO> getOuters() {
		return outers;
	}

	public final List<SupplierInDO> getStoreLows() {
		return storeLows;
	}

	void addSupplier(SupplierInDO supplier) {
		// Types 13 and 14 go to stores, 15 to inners, and any other type to outers; storeLows
		// never gets entries here. The target list must be set by setSuppliers first, otherwise
		// add throws NullPointerException.
		switch (supplier.getType()) {
		case 13:
		case 14:
			stores.add(supplier);
			break;
		case 15:
			inners.add(supplier);
			break;
		default:
			outers.add(supplier);
			break;
		}
	}

	private LogicSupply() {
		MainDO.getIns().addLoginWatcher(new MainDOBase.LoginWatcher() {
			
			@Override
			public void login() {
				isSuppliersInited = false;
			}
		});
	}

	public static LogicSupply getIns() {
		if (ins == null) {
			ins = new LogicSupply();
		}
		return ins;
	}
}
