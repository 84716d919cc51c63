/*
 * Keeps the statistic list in one lazily created instance so it outlives MainTabStat views; each
 * login clears it, so the next view builds and requests a fresh list.
 */
package com.seldevan.manage.stat;

import com.seldevan.common.util.MainDOBase;
import com.seldevan.manage.app.MainDO;

import java.util.List;

public final class LogicStat
{
	private static LogicStat ins;
	private List<BeanStat> list;
	
	final List<BeanStat> getList()
	{
		return list;
	}
	
	final void setList(List<BeanStat> list)
	{
		this.list = list;
	}
	
	public final BeanStat getStatFeedback()
	{
		// Depends on the list order built by MainTabStat, where index 1 is the feedback stat,
		// matching TYPE_FEEDBACK.
		return list.get(BeanStat.TYPE_FEEDBACK);
	}
	
	private LogicStat()
	{
		MainDO.getIns().addLoginWatcher(new MainDOBase.LoginWatcher() {
			@Override
			public void login()
			{
				list = null;
			}
		});
	}
	
	public static final LogicStat getIns()
	{
		if(ins == null) ins = new LogicStat();
		return ins;
	}
}
