/*
 * One statistic row: its type, name, current time span and the result shown. Each result is also
 * cached under the span that was current when it was stored, so picking that span again restores
 * it without a request.
 */
package com.seldevan.manage.stat;

import com.seldevan.common.util.BbgTimeSpan;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BeanStat
{
	static final byte TYPE_MONEY = 0,
		TYPE_FEEDBACK = 1;
	private String name, result;
	private byte type;
	private BbgTimeSpan timeSpan;
	/**
	 * Keyed by BbgTimeSpan objects; lookup by begin and end is done by hand in setTimeSpan.
	 */
	private Map<BbgTimeSpan, String> rsMap = new HashMap<BbgTimeSpan, String>();
	
	BeanStat(byte type, String name, long timeBegin)
	{
		this.type = type;
		this.name = name;
		this.timeSpan = new BbgTimeSpan(timeBegin);
	}
	
	final byte getType()
	{
		return type;
	}
	
	final String getName()
	{
		return name;
	}
	
	final String getResult()
	{
		return result;
	}
	
	final void setResult(String result)
	{
		// Stored under the span current at this call.
		rsMap.put(timeSpan, result);
		this.result = result;
	}
	
	final StringBuilder getTimeSpanText()
	{
		return timeSpan.getTimeSpanText();
	}
	
	/**
	 * Walks the cached spans and matches with span.equals(begin, end). On a match the cached
	 * result and span object are restored and true is returned; on a miss a new span is set,
	 * result keeps its old value until setResult, and false is returned.
	 */
	final boolean setTimeSpan(long timeBegin, long timeEnd)
	{
		boolean contains;
		Iterator<BbgTimeSpan> itr = rsMap.keySet().iterator();
		for(;;)
		{
			if(itr.hasNext())
			{
				BbgTimeSpan span = itr.next();
				if(span.equals(timeBegin, timeEnd))
				{
					contains = true;
					result = rsMap.get(span);
					timeSpan = span;
					break;
				}
			}
			else
			{
				contains = false;
				timeSpan = new BbgTimeSpan(timeBegin, timeEnd);
				break;
			}
		}
		return contains;
	}
	
	public final long getTimeBegin()
	{
		return timeSpan.getTimeBegin();
	}
	
	public final long getTimeEnd()
	{
		return timeSpan.getTimeEnd();
	}
	
	public final BbgTimeSpan getTimeSpan()
	{
		return timeSpan;
	}
}
