/*
 * Builds a room tree from JSON, one RoomDO per object, with each child built under this room so
 * full names grow along the path. A room gets a tenant in org when its "b" field is positive and
 * differs from the signed-in id; a shop tenant is the ShopDO kept by MainDO, so one shop is shared
 * by all its rooms. rentForAddNew sets a tenant during the session, unrent clears it, and
 * isRentWhole reads back which shape a rent left. Position lookup works the same way as in
 * LogicRoom.
 */
package com.seldevan.manage.room;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.DpmDOInBase;
import com.seldevan.manage.app.MainDO;
import com.seldevan.shop.ShopDO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RoomDO implements IRoom
{
	/**
	 * time and editor are read only when a tenant from another id is recorded; otherwise they stay
	 * 0.
	 */
	private long id, time, editor;
	private String name, nameFull, descr;
	private byte num;
	private DpmDOInBase org;
	private List<RoomDO> fathers, roomList;
	private boolean childHasChild;
	
	public RoomDO(MainDO mainDO, IRoom roomFather, JSONObject jo)
	{
		id = BbgJSONUtil.getLong(jo, "id", 0);
		name = BbgJSONUtil.getString(jo, "name");
		descr = BbgJSONUtil.getString(jo, "descr");
		num = (byte) BbgJSONUtil.getInt(jo, "num", 0);
		// Tenant id; 0 or below means the room is not rented.
		final long b = BbgJSONUtil.getLong(jo, "b", 0);
		// Must run after name is read, because initNameFull compares the parent's full name with
		// it; the returned prefix names the tenant.
		String namePre = initNameFull(roomFather);
		
		if(b > 0)
		{
			// A room rented by the signed-in id itself gets no org and no time or editor.
			if(b != MainDO.getIns().getId())
			{
				final byte type = BbgJSONUtil.getByte(jo, "type", (byte) 0);
				switch(type)
				{
					case RqRentOpt.TYPE_SHOP:
					{
						// An existing shop is reused so every room rented by the same shop points
						// at one object.
						ShopDO shop = mainDO.getShop(b);
						if(shop == null)
						{
							shop = new ShopDO(b, namePre, BbgJSONUtil.getString(jo, "org"), BbgJSONUtil.getString(jo, "tel"));
							mainDO.addShop(shop);
						}
						org = shop;
					} break;
					// Every type other than TYPE_SHOP, including unknown ones, becomes a DpmDO.
					default: org = new DpmDO(b, namePre, BbgJSONUtil.getString(jo, "org"), BbgJSONUtil.getString(jo, "tel"),
							(byte) BbgJSONUtil.getInt(jo, "type", 0)); break;
				}
				time = BbgJSONUtil.getLong(jo, "time", 0);
				editor = BbgJSONUtil.getLong(jo, "editor", 0);
			}
		}
		else if(roomFather instanceof LogicRoom) nameFull = "";
		
		// Children are built only after this room's fields are set, because each child's
		// initNameFull reads this nameFull; an unrented top-level room under LogicRoom has
		// nameFull "", so its children's full names start from their own names.
		JSONArray jaRooms = BbgJSONUtil.getJSONArray(jo, "rooms");
		if(jaRooms != null)
		{
			int len = jaRooms.length();
			roomList = new ArrayList<RoomDO>(len);
			for(int i = 0; i < len; ++i)
				roomList.add(new RoomDO(mainDO, this, BbgJSONUtil.getJSONObjectAt(jaRooms, i)));
		}
		else roomList = new ArrayList<RoomDO>();
	}

	/**
	 * Used for a room added in the session and for the single copy made by a whole rent. It starts with no rooms.
	 */
	RoomDO(long id, String namePre, String name, String descr)
	{
		roomList = new ArrayList<RoomDO>();
		this.id = id;
		this.name = name;
		this.descr = descr;
		nameFull = new StringBuilder(namePre).append(name).toString();
	}
	
	/**
	 * Example: parent nameFull "B1-" and name "101" give nameFull "B1-101" and return "B1-". If
	 * the parent's full name already ends with name, as for the copy a whole rent makes, it is
	 * kept and the prefix before name is returned. A parent that is not a RoomDO, or has a null
	 * nameFull, gives nameFull = name and prefix "".
	 */
	private String initNameFull(IRoom roomFather)
	{
		if(roomFather instanceof RoomDO)
		{
			final String nameFull = ((RoomDO) roomFather).nameFull;
			if(nameFull != null)
			{
				if(nameFull.endsWith(name))
				{
					this.nameFull = nameFull;
					return nameFull.substring(0, nameFull.length() - name.length());
				}
				else
				{
					this.nameFull = new StringBuilder(nameFull).append(name).toString();
					return nameFull;
				}
			}
		}
		this.nameFull = name;
		return "";
	}
	
	void rentForAddNew(long didB, String account, String capName, String orgName, String tel, byte type, boolean isRentWhole)
	{
		// A whole rent replaces the children with one copy of this room that carries the tenant. A
		// partial rent sets the tenant on this room. A shop tenant is the shared ShopDO, as in the JSON path.
		final DpmDOInBase tenant;
		if(type == RqRentOpt.TYPE_SHOP)
		{
			MainDO mainDO = MainDO.getIns();
			// A shop is added only when MainDO has none for didB, then read back so the stored
			// instance is used.
			if(mainDO.getShop(didB) == null) mainDO.addShop(new ShopDO(didB, nameFull, orgName, tel));
			tenant = mainDO.getShop(didB);
		}
		else tenant = new DpmDO(didB, nameFull, account, capName, orgName, tel, type);
		if(isRentWhole)
		{
			// A whole rent drops every existing child.
			roomList.clear();
			// The prefix is cut the same way as in initNameFull, so the copy's nameFull equals
			// this room's.
			RoomDO roomDO = new RoomDO(id, nameFull.endsWith(name) ? nameFull.substring(0, nameFull.length() - name.length()) : nameFull, name, descr);
			roomDO.org = tenant;
			roomList.add(roomDO);
		}
		else org = tenant;
	}
	
	final Long getId()
	{
		return id;
	}
	
	@Override
	public long getDid()
	{
		// Needs a tenant; org is null for an unrented room.
		return org.getId();
	}
	
	public final String getName()
	{
		return name;
	}
	
	final String getNameFull()
	{
		return nameFull;
	}
	
	final void setName(String name)
	{
		this.name = name;
	}
	
	final String getDescr()
	{
		return descr;
	}
	
	void unrent()
	{
		org = null;
	}
	
	long getTime()
	{
		return time;
	}
	
	long getEditor()
	{
		return editor;
	}
	
	public List<RoomDO> getRoomList()
	{
		return roomList;
	}
	
	byte getNum()
	{
		return num;
	}
	
	public DpmDOInBase getOrg()
	{
		return org;
	}
	
	void addChild(RoomDO roomDO)
	{
		roomList.add(roomDO);
	}
	
	/**
	 * No children: rented when this room has a tenant. One child: rented when that child has one,
	 * the shape a whole rent builds. More children: never counted as rented whole.
	 */
	boolean isRentWhole()
	{
		boolean rentWhole;
		switch(roomList.size())
		{
			case 0: rentWhole = org != null; break;
			case 1:
				RoomDO roomDO = roomList.get(0);
				rentWhole = roomDO.getOrg() != null;
				break;
			default: rentWhole = false; break;
		}
		return rentWhole;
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
	
	/**
	 * Same lookup as LogicRoom.getRoomFather, over this room's fathers.
	 */
	RoomDO getRoomFather(int posiFather)
	{
		return childHasChild ? fathers.get(0).getRoomList().get(posiFather) : fathers.get(posiFather);
	}
	
	public RoomDO getRoom(int posiFather, int posiRoom)
	{
		RoomDO fatherDO = getRoomFather(posiFather);
		return posiRoom >= 0 && !fatherDO.getRoomList().isEmpty() ? fatherDO.getRoomList().get(posiRoom) : fatherDO;
	}
}
