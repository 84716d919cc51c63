/*
 * Keeps the signed-in org's top-level rooms as a single lazily created instance and finds a room
 * from position indexes. When childHasChild is set, the room list of the first father is used as
 * the top level instead of fathers itself. The watcher registered in the constructor clears both
 * fields on log-out, so the next session starts with no rooms.
 */
package com.seldevan.manage.room;

import com.seldevan.common.util.MainDOBase;
import com.seldevan.manage.app.MainDO;

import java.util.List;

public final class LogicRoom implements IRoom
{
	private static LogicRoom ins;
	private List<RoomDO> fathers;
	private boolean childHasChild;
	
	@Override
	public long getDid()
	{
		return MainDO.getIns().getId();
	}
	
	@Override
	public List<RoomDO> getFathers()
	{
		return fathers;
	}
	
	@Override
	public void setFathers(List<RoomDO> fathers)
	{
		this.fathers = fathers;
	}

	@Override
	public final boolean isChildHasChild()
	{
		return childHasChild;
	}

	@Override
	public final void setChildHasChild(boolean childHasChild)
	{
		this.childHasChild = childHasChild;
	}
	
	RoomDO getRoomFather(int posiFather)
	{
		// With childHasChild set, posiFather 2 reads fathers.get(0).getRoomList().get(2);
		// otherwise it reads fathers.get(2).
		return childHasChild ? fathers.get(0).getRoomList().get(posiFather) : fathers.get(posiFather);
	}
	
	public RoomDO getRoom(int posiFather, int posiRoom)
	{
		RoomDO fatherDO = getRoomFather(posiFather);
		// A negative posiRoom, or a father with no rooms, returns the father itself.
		return posiRoom >= 0 && !fatherDO.getRoomList().isEmpty() ? fatherDO.getRoomList().get(posiRoom) : fatherDO;
	}
	
	public RoomDO getRoom(int[] posiFather, int[] posiRoom)
	{
		RoomDO top = getRoom(posiFather[0], posiRoom[0]);
		// Each later level is looked up inside the room found one level above, using the same
		// index pair.
		for(int i = 1; i < posiFather.length; ++i) top = top.getRoom(posiFather[i], posiRoom[i]);
		return top;
	}
	
	private LogicRoom()
	{
		MainDO.getIns().addLoginOutWatcher(new MainDOBase.LoginOutWatcher() {
			@Override
			public void loginOut()
			{
				fathers = null;
				childHasChild = false;
			}
		});
	}
	
	public static LogicRoom getIns()
	{
		if(ins == null) ins = new LogicRoom();
		return ins;
	}
}
