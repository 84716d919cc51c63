/*
 * Declares only a private long id, with no constructor or accessors.
 */
package com.seldevan.ct.supply;

public final class SupplierCtgDO {
	private long id;
}
