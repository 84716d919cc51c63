/*
 * Builds owner records from notice JSON and links them to department nodes. getIns looks up a
 * static cache by owner id: the first time an id is seen it creates a record, and later it merges
 * the new notices into that record, so later calls for the same id return the same object. Each
 * notice goes into certificates when its type is below 100 and into goods otherwise. Its related
 * ids register the owner with the matching BeanDpmCerExpired nodes.
 */
package com.seldevan.manage.cer.notice;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MapLongToObj;
import com.seldevan.manage.cer.LogicCertificate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class BeanOwnerCerExpired
{
	static BeanOwnerCerExpired getIns(JSONObject jo, LogicCertificate logicCerTypes, String inspection,
			String contract,List<BeanDpmCerExpired> dpms, long todayBegin)
	{
		final long id = BbgJSONUtil.getLong(jo, "id", 0);
		// The cache is static and is shared by every call; an entry without "id" is cached under
		// 0.
		BeanOwnerCerExpired ins = cacheOwner.get(id);
		if (ins == null)
		{
			ins = new BeanOwnerCerExpired(jo, logicCerTypes, inspection, contract, dpms, todayBegin);
			cacheOwner.put(id, ins);
		}
		else
			ins.addCers(jo, logicCerTypes, inspection, contract, dpms, todayBegin);
		return ins;
	}

	private BeanOwnerCerExpired(JSONObject jo, LogicCertificate logicCerTypes, String inspection,
			String contract,List<BeanDpmCerExpired> dpms, long todayBegin)
	{
		id = BbgJSONUtil.getLong(jo, "id", 0);
		name = BbgJSONUtil.getString(jo, "name");
		type = BbgJSONUtil.getByte(jo, "type", (byte)0);

		final JSONArray jaCers = BbgJSONUtil.getJSONArray(jo, "notices");
		final int len = jaCers.length();
		cersExpired = new ArrayList<BeanCerExpired>(len);
		goodsesExpired = new ArrayList<BeanCerExpired>(len);
		for (int i=0; i<len; ++i)
		{
			final BeanCerExpired cerExpired = new BeanCerExpired(
				BbgJSONUtil.getJSONObjectAt(jaCers, i), logicCerTypes, inspection, contract, todayBegin);
			// 类型100起为食品
			if (cerExpired.getType() < 100)
				cersExpired.add(cerExpired);
			else
				goodsesExpired.add(cerExpired);

			addToDpm(cerExpired.getIdsRelated(), dpms);
		}
	}

	private void addCers(JSONObject jo, LogicCertificate logicCerTypes, String inspection,
			String contract,List<BeanDpmCerExpired> dpms, long todayBegin)
	{
		final JSONArray jaCers = BbgJSONUtil.getJSONArray(jo, "notices");
		for (int i=0, len=jaCers.length(); i<len; ++i)
		{
			final JSONObject joCer = BbgJSONUtil.getJSONObjectAt(jaCers, i);
			final long id = BbgJSONUtil.getLong(joCer, "id", 0);
			final byte type = BbgJSONUtil.getByte(joCer, "type", (byte)0);

			// Same type split as in the constructor, so a merged notice lands in the same list it
			// would have started in.
			if (type < 100)
				addCers(cersExpired, id, type, joCer, logicCerTypes, inspection, contract, dpms, todayBegin);
			else
				addCers(goodsesExpired, id, type, joCer, logicCerTypes, inspection, contract, dpms, todayBegin);
		}
	}

	private void addCers(List<BeanCerExpired> listExpired, long id, byte type,
			JSONObject jo, LogicCertificate logicCerTypes, String inspection,
			String contract,List<BeanDpmCerExpired> dpms, long todayBegin)
	{
		List<Long> idsRelated = null;

		// Existing records are tried in order, and the first one whose bindToExist accepts jo ends
		// the search. Only the ids from this JSON are then registered. When none accepts, a new
		// record is appended and all of its ids are used.
		final int len = listExpired.size();
		for (int i=0; i<len; ++i)
			if ((idsRelated = listExpired.get(i).bindToExist(id, type, jo)) != null)
				break;

		if (idsRelated == null)
		{
			final BeanCerExpired cerExpired =
				new BeanCerExpired(jo, logicCerTypes, inspection, contract, todayBegin);
			listExpired.add(cerExpired);
			idsRelated = cerExpired.getIdsRelated();
		}

		addToDpm(idsRelated, dpms);
	}

	private void addToDpm(List<Long> idsRelated, List<BeanDpmCerExpired> dpms)
	{
		// A null node list skips registration entirely.
		if (dpms != null)
		{
			for (int j=0, lenj=idsRelated.size(); j<lenj; ++j)
			{
				final long id = idsRelated.get(j);
				// Only the given flat list of nodes is scanned, not their children; every node
				// whose dpm id equals a related id gets this owner.
				for (int i=0, leni=dpms.size(); i<leni; ++i)
					if (dpms.get(i).getDpm().getId() == id)
						dpms.get(i).addOwnerCerExpired(this);
			}
		}
	}

	final long getId()
	{
		return id;
	}
	final String getName()
	{
		return name;
	}
	final byte getType()
	{
		return type;
	}

	final List<BeanCerExpired> getCersExpired()
	{
		return cersExpired;
	}
	final List<BeanCerExpired> getGoodsesExpired()
	{
		return goodsesExpired;
	}

	private long id;
	private String name;
	private byte type;

	private List<BeanCerExpired> cersExpired, goodsesExpired;

	private static MapLongToObj<BeanOwnerCerExpired> cacheOwner = new MapLongToObj<BeanOwnerCerExpired>();
}
