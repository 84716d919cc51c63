/*
 * Parses one notice entry from JSON into a certificate or goods record. It works out the days left
 * until the end relative to a given day start, picks a display name from typeCer, type and the
 * JSON fields, and parses the comma-separated related ids. bindToExist merges the ids of a
 * repeated entry into an existing record.
 */
package com.seldevan.manage.cer.notice;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MyUtils;
import com.seldevan.manage.cer.LogicCertificate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 证效 主体(文本)/证效/食品 */
final class BeanCerExpired implements NoticeContType
{
	private long id;
	private byte type;
	private byte typeCer;
	private byte st;
	private String name;
	private String nameB;
	private int end;
	private int dayExpired;
	private List<Long> idsRelated;
	private String cerFileName;

	BeanCerExpired(JSONObject jo, LogicCertificate logicCerTypes, String inspection, String contract,
			long todayBegin)
	{
		id = BbgJSONUtil.getLong(jo, "id", 0);
		type = BbgJSONUtil.getByte(jo, "type", (byte)0);
		typeCer = BbgJSONUtil.getByte(jo, "typeCer", (byte)0);
		end = BbgJSONUtil.getInt(jo, "end", 0);
		final long timeEnd = MyUtils.getCalendar(end).getTimeInMillis();
		// 毫秒差换算为天数
		dayExpired = (int)Math.round((timeEnd-todayBegin)/86400000.0);
		idsRelated = parseIdsRelated(jo);

		// With typeCer set, the name comes from LogicCertificate, using the org table when type is
		// 1. Otherwise a present "name" gets the inspection suffix and sets st from type.
		// Otherwise the contract text is used together with nameB, and st stays 0.
		if (typeCer > 0)
		{
			if (type == 1)
				name = logicCerTypes.getOrgTypeName(typeCer);
			else
				name = logicCerTypes.getUserTypeName(typeCer);
		}
		else
		{
			final String goodsName = BbgJSONUtil.getString(jo, "name");
			if (goodsName != null)
			{
				name = goodsName+inspection;
				switch (type)
				{
					case 100: st = 11; break;
					case 101: st = 12; break;
					case 102: st = 10; break;
					default: st = 8; break;
				}
			}
			else
			{//名称
				name = contract;
				nameB = BbgJSONUtil.getString(jo, "nameB");
			}
		}
	}

	/**
	 * Matches on the id and type read from jo, not on the parameters, and returns null on a
	 * mismatch. Otherwise it appends the ids not yet held and returns every parsed id; e.g. held
	 * [1,2] and "2,3" give held [1,2,3] and return [2,3].
	 */
	List<Long> bindToExist(long id, byte type, JSONObject jo)
	{
		if (this.id != BbgJSONUtil.getLong(jo, "id", 0) || this.type != BbgJSONUtil.getByte(jo, "type", (byte)0))
			return null;

		final List<Long> list = parseIdsRelated(jo);
		final int len = list.size();
		for (int i=0; i<len; ++i)
			if (!idsRelated.contains(list.get(i)))
				idsRelated.add(list.get(i));

		return list;
	}

	private List<Long> parseIdsRelated(JSONObject jo)
	{
		// Pieces that are not numbers are skipped after a stack trace; e.g. "4,,7" gives [4,7],
		// because the empty piece throws NumberFormatException.
		final String[] jaIdsRelated = BbgJSONUtil.getString(jo, "idsRelated").split(",");
		final int len = jaIdsRelated.length;
		final List<Long> idsRelated = new ArrayList<Long>(len);
		for (int i=0; i<len; ++i)
			try
			{
				idsRelated.add(Long.parseLong(jaIdsRelated[i]));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		return idsRelated;
	}

	final long getId()
	{
		return id;
	}

	/** 主体/证效/食品 */
	final byte getType()
	{
		return type;
	}
	/** 证效类型 @see LogicCertificate */
	final byte getTypeCer()
	{
		return typeCer;
	}
	final String getName()
	{
		return name;
	}
	/** 合同名称, 名化名 */
	final String getNameB()
	{
		return nameB;
	}

	final int getEnd()
	{
		return end;
	}
	final byte getSt()
	{
		return st;
	}

	/** 到期/过期 天数 */
	final int getDayExpired()
	{
		return dayExpired;
	}

	/** 去向主体/供应商 */
	final List<Long> getIdsRelated()
	{
		return idsRelated;
	}

	final String getCerFileName()
	{
		return cerFileName;
	}
	final void setCerFileName(String cerFileName)
	{
		this.cerFileName = cerFileName;
	}
}
